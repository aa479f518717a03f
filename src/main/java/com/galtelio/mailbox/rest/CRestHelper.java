/*
 * Posts request bodies over HttpURLConnection and unpacks the server's replies. RestPost sends a
 * body and returns the whole response as one string. GetDataTable and ExecuteNonQuery pass that
 * string through FormatStr, which extracts a one-field JSON wrapper's value and DES-decodes it,
 * before reading its data field. FormSubmit parses the reply directly as a JSON object. Failures
 * are printed and reported as null or -1 instead of being thrown.
 */
package com.galtelio.mailbox.rest;

import com.galtelio.mailbox.commond.SecurityHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRestHelper {
	private static class RestStoreHolder {
		static CRestHelper instance = new CRestHelper();
	}
	public static CRestHelper getInstance() {
		return RestStoreHolder.instance;
	}
	
	/**
	 * Keeps the text from two characters after the first ':' to two before the last '}', then
	 * removes backslashes. For {"d":"XYZ"}, that is substring(6, 9), giving "XYZ". An empty reply
	 * makes substring throw, giving "-2", which callers then fail to parse as JSON.
	 */
	String FormatStr(String str) {
		try {
			int beginIndex = str.indexOf(':');
			int endIndex = str.lastIndexOf('}');
			String tmp = str.substring(beginIndex + 2, endIndex - 1);
			str = tmp.replace("\\", "");
		} catch (Exception e) {
			return "-2";
		}
		try {
			// Two-character values are returned without decoding; if decoding fails, the unwrapped
			// text is returned as is.
			if (2 != str.length()) {
				str = SecurityHelper.DecryptDES(SecurityHelper.key, str);
			} else {
				return str;
			}
		} catch (Exception ex) {
		}
		return str;
	}

	/**
	 * IOExceptions, including a malformed URL, are caught inside, so callers get whatever text was
	 * read, usually "" after a failure.
	 */
	String RestPost(String urlpath,String jsonstring,String requstType) throws MalformedURLException, IOException {

		String resultString = "";
		try {
			URL url = new URL(urlpath);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();

			connection.setDoOutput(true); // 使用 URL 连接进行输出
			connection.setDoInput(true); // 使用 URL 连接进行输入

			connection.setRequestMethod("POST"); // 使用 POST
													// 方法

			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Content-Type", "application/"
					+ requstType);

			// Connecting and reading each give up after 10 seconds.
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);

			connection.connect();

			OutputStream dos = connection.getOutputStream();
			dos.write(jsonstring.getBytes("UTF-8"));
			dos.close();

			String readLine = null;
			BufferedReader responseReader = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));
			// Lines are joined without separators.
			while ((readLine = responseReader.readLine()) != null) {
				resultString += readLine;
			}
			responseReader.close();
		} catch (IOException ex) {
			System.out.println("IOException:" + ex.getMessage());
		}
		return resultString;
	}

	public JSONArray GetDataTable(String urlpath,String paramsStrings) {

		try {
			String str = RestPost(urlpath,paramsStrings,"json");
			str = FormatStr(str);
			//字段中包含了"\"要replaceAll("\\\\","")
			str = str.replaceAll("\\\\", "");
			JSONObject jsonobject = new JSONObject(str);
			// The data field is itself a JSON array held as a string, so it is parsed a second
			// time.
			str = jsonobject.getString("data");
			return new JSONArray(str);
		} catch (IOException ex) {
			System.out.println("IOException:" + ex.getMessage());
		} catch (JSONException e) {
			System.out.println("IOException:" + e.getMessage());
		}
		return null;
	}
	
	public int ExecuteNonQuery(String urlpath,String paramsStrings,StringBuffer errinfo){
		int count = -1;
		// A null errinfo gets a throwaway buffer so the steps below need no null checks; a given
		// buffer is cleared first.
		if(null==errinfo){
			errinfo = new StringBuffer();
		}else{
			errinfo.delete(0, errinfo.length());
		}
		try {
			String str = RestPost(urlpath,paramsStrings,"json");
			str = FormatStr(str);
			JSONObject jsonobject = new JSONObject(str);
			str = jsonobject.getString("data");
			count = Integer.parseInt(str);
			// msg is appended only after data parses as an int, for example "1" gives 1; on any
			// failure errinfo stays empty and -1 is returned.
			errinfo.append(jsonobject.getString("msg"));
		} catch (IOException ex) {
			System.out.println("IOException:" + ex.getMessage());
		} catch (JSONException e) {
			System.out.println("JSONException:" + e.getMessage());
		} catch (NumberFormatException e) {
			System.out.println("NumberFormatException:" + e.getMessage());
		}
		return count;
	}
	
	public JSONObject FormSubmit(String urlpath,String paramsStrings){
		try {
			String str = RestPost(urlpath, paramsStrings, "x-www-form-urlencoded");
			return new JSONObject(str);
		} catch (IOException ex) {
			System.out.println("IOException:" + ex.getMessage());
		} catch (JSONException e) {
			System.out.println("IOException:" + e.getMessage());
		}
		return null;
	}
}
