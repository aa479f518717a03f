/*
 * Wraps a remote SQL-over-HTTP service. Each query method builds a parameterised SQL string,
 * passes it with its ? values to GetDataTable or ExecuteNonQuery, and maps the returned JSON rows
 * into entities, string arrays or result codes. SqlRequest DES-encodes both the command and a JSON
 * array of its parameters and tags the body with CDataMgr.Phone; CRestHelper then posts it.
 * Methods leave their outcome in the LastError and LastCode fields, which the instance from
 * getInstance shares across all callers, so a caller reads GetLastError and GetLastCode right
 * after the call it cares about. Account registration and updates go instead as form posts to
 * CDataMgr.MyAccountBaseUrl, whose JSON reply is reduced to an empty string on success or an error
 * text.
 */
package com.galtelio.mailbox.rest;

import android.util.SparseArray;

import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.commond.SecurityHelper;
import com.galtelio.mailbox.datalist.MailEntity;
import com.galtelio.mailbox.datalist.NotifyEntity;
import com.galtelio.mailbox.datalist.OrderEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class CRestDAO {
    String Service = "RestService/";
    /**
     * Built from CDataMgr.ServerIp once, when the instance is constructed; the URL fields below
     * copy this string, so a later change to ServerIp does not reach them.
     */
    String RestUrlBase = "http://" + CDataMgr.ServerIp + ":9500/";
    String RestUrl_GetDataTable = RestUrlBase + Service + "GetDataTable";
    String RestUrl_ExecuteNonQuery = RestUrlBase + Service + "Execute";
    String RestUrl_SendAppSMS = RestUrlBase + Service + "SendAppSms";
    String RestUrl_AppOpenLock = RestUrlBase + Service + "AppOpenLock";
    /**
     * Form endpoints used by ChangeServerUser rather than the SQL service.
     */
    String RestUrl_RegisterSubmit = CDataMgr.MyAccountBaseUrl + "login/RegisterSubmit";
    String RestUrl_UpdateUserInfo = CDataMgr.MyAccountBaseUrl + "UserInfo/Update";
    public static final String REST_CALLBACK = "REST_CALLBACK";
    public static final String REST_ERR = "REST_ERR";
    public static final String REST_RET = "REST_RET";
    public static final String REST_MSG = "REST_MSG";

    /**
     * Result codes used by CRestEntity.GetResult and LastCode. NETERROR means no parseable reply,
     * NONE means zero rows (CheckDXMM also uses it for an expired code), and OK means rows came
     * back. Only SelectDeviceInfoFromServer sets Multiple.
     */
    public static final int NETERROR = -1;
    public static final int NONE = 0;
    public static final int OK = 1;
    public static final int Multiple = 2;

    /**
     * Most public methods reset this to "". GetDataTable then sets it to CWordLibrary.RestError on
     * NETERROR or to the caller's errmsg on NONE, and leaves it alone on OK.
     */
    String LastError = "";

    public String GetLastError() {
        return LastError;
    }

    /**
     * Not reset by every method: CheckLogin never sets it, and the Convert methods set it only on
     * failure, so after a successful call it may still hold an earlier value.
     */
    int LastCode = 0;

    public int GetLastCode() {
        return LastCode;
    }

    /**
     * The JVM initialises this holder class once, on the first getInstance call, so the shared
     * instance is built lazily and only once.
     */
    private static class RestStoreHolder {
        static CRestDAO instance = new CRestDAO();
    }

    public static CRestDAO getInstance() {
        return RestStoreHolder.instance;
    }

    /**
     * Returns NETERROR, NONE or OK according to whether any tb_DeviceUser row matches. An empty
     * phone gives "where 1=1" so that strWhere can still begin with " and". For example, phone ""
     * with strWhere " and Email=?" and one whereParam sends "... where 1=1 and Email=?" with that
     * single value.
     */
    public int CheckLogin(String phone, String strWhere, String errmsg, String... whereParams) {
        int nReturn = -1;
        LastError = "";

        String strCmd = "select top 1 RowID from tb_DeviceUser ";
        ArrayList<String> params = new ArrayList<String>();

        if (!phone.equals("")) {
            strCmd += "where UserID=?";
            params.add(phone);
        } else {
            strCmd += "where 1=1";
        }
        // an extra SQL condition may be appended to the where clause, its values given as ? and whereParams
        if ( !"".equalsIgnoreCase(strWhere)) {
            strCmd += strWhere ;
            Collections.addAll(params, whereParams);
            CRestEntity restEntity = GetDataTable(strCmd, errmsg, params.toArray(new String[0]));
            nReturn = restEntity.GetResult();
        }else{
            CRestEntity restEntity = GetDataTable(strCmd, errmsg, params.toArray(new String[0]));
            nReturn = restEntity.GetResult();
        }

        return nReturn;
    }

    /**
     * Returns "" on no reply, no row, or a row without Email, and sets LastCode only in the first
     * two cases. A missing row leaves LastError as "no data".
     */
    public String ConvertPhoneToEmail(String uid) {
        String strCmd = "";
        String strEmail = "";
        LastError = "";

        strCmd = "select top 1 Email from tb_DeviceUser where UserID=?";
        CRestEntity restEntity = GetDataTable(strCmd, "no data", uid);
        if (OK != restEntity.GetResult()) {
            LastCode = restEntity.GetResult();
            return "";
        }
        JSONArray jsonArray = restEntity.GetJsonArray();
        try {
            strEmail = jsonArray.getJSONObject(0).getString("Email");
        } catch (JSONException e) {
            strEmail = "";
        }
        return strEmail;
    }

    /**
     * Same flow as ConvertPhoneToEmail, keyed by Email, returning the row's UserID or "".
     */
    public String ConvertEmailToPhone(String email) {
        String szCmd = "";
        String strPhone = "";
        LastError = "";

        szCmd = "select top 1 UserID from tb_DeviceUser where Email=?";
        CRestEntity rEntity = GetDataTable(szCmd, "no data", email);
        if (OK != rEntity.GetResult()) {
            LastCode = rEntity.GetResult();
            return "";
        }
        JSONArray jsonArray = rEntity.GetJsonArray();
        try {
            strPhone = jsonArray.getJSONObject(0).getString("UserID");
        } catch (JSONException e) {
            strPhone = "";
        }
        return strPhone;
    }

    /**
     * True only when a tb_AppUser row matches both phone and SmsCode and its age, computed by the
     * server as seconds since RegistTime, is inside the window. On JSONException it returns false
     * and leaves LastCode unchanged.
     */
    public boolean CheckDXMM(String phone, String pwd, String errmsg) {
        boolean bReturn = false;
        LastError = "";

        String strCmd = "select top 1 DATEDIFF(SECOND, RegistTime, getdate()) as ValidTime  from tb_AppUser where Phone=?"
                + " and SmsCode=?";
        CRestEntity restEntity = GetDataTable(strCmd, errmsg, phone, pwd);
        if (OK != restEntity.GetResult()) {
            LastCode = restEntity.GetResult();
            return bReturn;
        }

        JSONArray jsonArray = restEntity.GetJsonArray();
        try {
            // For example, 1799 seconds passes with LastCode OK, 1801 fails with NONE and
            // CodeTimeError, and 0 or a negative age, from a RegistTime now or later, also fails.
            int nValidTime = jsonArray.getJSONObject(0).getInt("ValidTime");
            // the SMS code is valid for 30 minutes
            if (nValidTime <= 0 || nValidTime > (30 * 60)) {
                LastCode = NONE;
                LastError = CWordLibrary.CodeTimeError;
            } else {
                LastCode = OK;
                bReturn = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bReturn;
    }

    public SparseArray<OrderEntity> lstSelectOrderEntity = new SparseArray<OrderEntity>();
    public SparseArray<MailEntity> lstMailDeviceEntity = new SparseArray<MailEntity>();
    public SparseArray<MailEntity> lstMailMessageEntity = new SparseArray<MailEntity>();
    public SparseArray<NotifyEntity> lstNotifyEntity = new SparseArray<NotifyEntity>();

    /**
     * Joins the order with its device and an app user, and returns rows keyed by position. It
     * returns null with NETERROR or NONE when nothing comes back, or with NONE and a security
     * message when a row fails the user checks. An empty ddzt drops the status filter.
     */
    public SparseArray<OrderEntity> SelectOrderInfoFromServer(String ddh, String phone, String ddzt, String errmsg) {
        SparseArray<OrderEntity> lstOrderEntity = null;
        LastError = "";
        LastCode = NETERROR;

        String strCmd = "select A.RowID,OrderID,A.OrderStatus,Contact,A.SmsCode,DeliverTime,PickUpTime,A.DeviceID,B.DeviceName,BoxID,C.UserStatus,C.Password from tb_Order A,tb_Device B,tb_AppUser C where A.DeviceID=B.DeviceID ";
        // When phone is not the logged-in CDataMgr.Phone, the user checked below is the order's
        // deliverer; otherwise it is the order's contact.
        if (!CDataMgr.Phone.equalsIgnoreCase(phone)) {
            strCmd += " and A.DeliverID=C.Phone";
        } else {
            strCmd += " and A.Contact=C.Phone";
        }
        strCmd += " and OrderID=? and Contact=?";
        // Order must follow the ? marks: OrderID, then Contact, then the optional OrderStatus.
        ArrayList<String> params = new ArrayList<String>(Arrays.asList(ddh, phone));
        if (!"".equals(ddzt)) {
            strCmd += " and OrderStatus=?";
            params.add(ddzt);
        }

        CRestEntity restEntity = GetDataTable(strCmd, errmsg, params.toArray(new String[0]));
        if (OK != restEntity.GetResult()) {
            LastCode = restEntity.GetResult();
            return lstOrderEntity;
        }
        JSONArray jsonArray = restEntity.GetJsonArray();
        lstOrderEntity = new SparseArray<OrderEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                int type = jsonArray.getJSONObject(i).getInt("UserStatus");
                String pwd = jsonArray.getJSONObject(i).getString("Password");
                // Each row's user must have UserStatus 1 and a stored Password equal to
                // CDataMgr.Password. If both fail, SecurityError2 replaces SecurityError1, and any
                // failure returns null, dropping rows already added.
                if (1 != type) {
                    LastError = CWordLibrary.SecurityError1;
                }
                if (!CDataMgr.Password.equals(pwd)) {
                    LastError = CWordLibrary.SecurityError2;
                }
                if ("" != LastError) {
                    LastCode = NONE;
                    return null;
                }
                OrderEntity orderEntity = new OrderEntity();
                // The key is the row position i, so a row that throws JSONException leaves a gap;
                // if row 1 lacks BoxID, only keys 0 and 2 exist.
                orderEntity.index = i;
                orderEntity.ddh = jsonArray.getJSONObject(i).getString("OrderID");
                orderEntity.ddzt = Integer.parseInt(jsonArray.getJSONObject(i).getString("OrderStatus"));
                orderEntity.yhsj = jsonArray.getJSONObject(i).getString("Contact");
                orderEntity.qjmm = jsonArray.getJSONObject(i).getString("SmsCode");
                // Any 'T', such as the separator in an ISO 8601 date-time, becomes a space.
                orderEntity.cjsj = jsonArray.getJSONObject(i).getString("DeliverTime").replace('T', ' ');
                orderEntity.qjsj = jsonArray.getJSONObject(i).getString("PickUpTime").replace('T', ' ');
                orderEntity.sbbh = jsonArray.getJSONObject(i).getString("DeviceID");
                orderEntity.sbdz = jsonArray.getJSONObject(i).getString("DeviceName");
                orderEntity.gkbh = jsonArray.getJSONObject(i).getString("BoxID");
                lstOrderEntity.put(orderEntity.index, orderEntity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only OK reaches here, so LastCode becomes OK.
        LastCode = restEntity.GetResult();

        return lstOrderEntity;
    }

    /**
     * Returns only the result code: OK if the box sbbh/gkbh maps to a user whose Contact equals
     * phone. On no match it sets LastError to the empty errmsg.
     */
    public int SelectDeviceContactFromServer(String sbbh, String gkbh, String phone) {
        String strCmd = "select B.Contact from tb_BoxUserMap A" + " left join tb_DeviceUser B on A.UserID=B.RowID"
                + " left join tb_Device D on A.DeviceID=D.DeviceID" + " where A.DeviceID=? and A.BoxID=?"
                + " and B.Contact=?";
        CRestEntity restEntity = GetDataTable(strCmd, "", sbbh, gkbh, phone);
        return restEntity.GetResult();
    }

    /**
     * Finds boxes whose device user has UserType '12504' and lists phone as any of its four
     * contacts, and turns each into a MailEntity with Type "0". strWhere is appended after the
     * closing parenthesis, so it is ANDed with the contact group, and its ? values follow the four
     * phone values.
     */
    public SparseArray<MailEntity> SelectDeviceInfoFromServer(String phone, String strWhere, String errmsg, String... whereParams) {
        // This local shadows the field of the same name, so the field is not filled here.
        SparseArray<MailEntity> lstMailDeviceEntity = null;
        LastError = "";
        LastCode = NETERROR;

        String strCmd = "select A.DeviceID,A.BoxID,D.DeviceName,B.Contact from tb_BoxUserMap A";
        strCmd += " left join tb_DeviceUser B on A.UserID=B.RowID";
        strCmd += " left join tb_Device D on A.DeviceID=D.DeviceID";
        strCmd += " where B.UserType = '12504'";
        strCmd += " and (B.Contact=?";
        strCmd += " or B.Contact2=? or B.Contact3=? or B.Contact4=?)";
        ArrayList<String> params = new ArrayList<String>(Arrays.asList(phone, phone, phone, phone));
        if (!strWhere.equals("")) {
            strCmd += strWhere;
            Collections.addAll(params, whereParams);
        }

        CRestEntity restEntity = GetDataTable(strCmd, errmsg, params.toArray(new String[0]));
        if (OK != restEntity.GetResult()) {
            LastCode = restEntity.GetResult();
            return lstMailDeviceEntity;
        }
        JSONArray jsonArray = restEntity.GetJsonArray();
        lstMailDeviceEntity = new SparseArray<MailEntity>();

        int nIndex = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                MailEntity dEntity = new MailEntity();
                dEntity.index = nIndex++;
                dEntity.Contact = jsonArray.getJSONObject(i).getString("Contact");
                dEntity.DeviceID = jsonArray.getJSONObject(i).getString("DeviceID");
                dEntity.DeviceName = jsonArray.getJSONObject(i).getString("DeviceName");
                dEntity.BoxID = jsonArray.getJSONObject(i).getString("BoxID");
                dEntity.Phone = phone;
                dEntity.Type = "0";
                lstMailDeviceEntity.put(dEntity.index, dEntity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LastCode = restEntity.GetResult();
        // With two or more rows, LastCode becomes Multiple (2) while the full list is still
        // returned.
        if (jsonArray.length() > 1) {
            LastCode = Multiple;
        }

        return lstMailDeviceEntity;
    }

    /**
     * Returns {VersionCode, UpdateFilePath} from the SoftType 1002 row, or null on no reply or no
     * row. A missing column also gives null, yet LastCode is still set to OK.
     */
    public String[] CheckAppUpdate() {
        String[] strUpdate = null;
        LastError = "";
        LastCode = NETERROR;

        String strCmd = "select top 1 VersionCode,UpdateFilePath from tb_AppVersion where SoftType=1002 ";
        CRestEntity restEntity = GetDataTable(strCmd, "");
        if (OK != restEntity.GetResult()) {
            LastCode = restEntity.GetResult();
            return strUpdate;
        }
        strUpdate = new String[2];
        JSONArray jsonArray = restEntity.GetJsonArray();
        try {
            strUpdate[0] = jsonArray.getJSONObject(0).getString("VersionCode");
            strUpdate[1] = jsonArray.getJSONObject(0).getString("UpdateFilePath");
        } catch (JSONException e) {
            strUpdate = null;
        }
        LastCode = restEntity.GetResult();
        return strUpdate;
    }

    /** The request body for strCmd, whose ? the server binds to params in order; both DES-encoded. */
    String SqlRequest(String strCmd, String... params) {
        String strMsg = strCmd;
        // Values are serialised in order as a JSON array, for example ("a","b") gives ["a","b"].
        String strParams = new JSONArray(Arrays.asList(params)).toString();
        try {
            strMsg = SecurityHelper.EncryptDES(SecurityHelper.key, strMsg);
            strParams = SecurityHelper.EncryptDES(SecurityHelper.key, strParams);
        } catch (Exception ex) {
        }
        // The id field carries the logged-in phone from CDataMgr.
        return "{\"id\":\"" + CDataMgr.Phone + "\",\"text\":\"" + strMsg + "\",\"params\":\"" + strParams + "\"}";
    }

    /** Runs strCmd on the server with each ? bound to the next of params, in order. */
    CRestEntity GetDataTable(String strCmd, String errmsg, String... params) {
        JSONArray jsonArray = CRestHelper.getInstance().GetDataTable(RestUrl_GetDataTable, SqlRequest(strCmd, params));
        // A null array means the helper got no parseable reply, while an empty array means the
        // query matched nothing; only these two cases write LastError.
        if (null == jsonArray) {
            LastError = CWordLibrary.RestError;
            return new CRestEntity(NETERROR, jsonArray);
        }
        if (0 == jsonArray.length()) {
            LastError = errmsg;
            return new CRestEntity(NONE, jsonArray);
        }
        return new CRestEntity(OK, jsonArray);
    }

    /** Runs strCmd on the server with each ? bound to the next of params, in order. */
    public int ExecuteNonQuery(String strCmd, String... params) {
        int nRet = NONE;
        LastError = "";

        nRet = CRestHelper.getInstance().ExecuteNonQuery(RestUrl_ExecuteNonQuery, SqlRequest(strCmd, params), null);

        return nRet;
    }

    public int SendAppSMS(String phone, String str) {
        int nRet = NONE;
        LastError = "";

        // Phone and text travel as one encoded string, joined by '|'.
        String strResult = phone + "|" + str;
        try {
            strResult = SecurityHelper.EncryptDES(SecurityHelper.key, strResult);
        } catch (Exception ex) {
        }
        String strJson = "{\"id\":\"" + CDataMgr.Phone + "\",\"text\":\"" + strResult + "\"}";
        nRet = CRestHelper.getInstance().ExecuteNonQuery(RestUrl_SendAppSMS, strJson, null);
        return nRet;
    }

    /**
     * Sends strResult encoded and copies the server's msg into LastError. When the reply cannot be
     * parsed, the helper leaves errmsg empty, so LastError is "".
     */
    public int AppOpenLock(String strResult) {
        int nRet = NONE;
        LastError = "";

        StringBuffer errmsg = new StringBuffer();
        try {
            strResult = SecurityHelper.EncryptDES(SecurityHelper.key, strResult);
        } catch (Exception ex) {
        }
        String strJson = "{\"id\":\"" + CDataMgr.Phone + "\",\"text\":\"" + strResult + "\"}";
        nRet = CRestHelper.getInstance().ExecuteNonQuery(RestUrl_AppOpenLock, strJson, errmsg);
        LastError = errmsg.toString();
        return nRet;
    }

    /**
     * Returns "" when the server reports success; otherwise it returns
     * CWordLibrary.SubmitServerFailed followed by the reason from ChangeServerUser.
     */
    public String NotificationServer_RegisterSubmit(String phone, String strPassword, String email) {
        LastError = "";
        String strParam = "phoneNumber=" + URLEncoder.encode(phone) + "&password=" + URLEncoder.encode(strPassword)
                + "&email=" + URLEncoder.encode(email);
        String strResult = ChangeServerUser(RestUrl_RegisterSubmit, strParam);
        if (!strResult.equalsIgnoreCase("")) {
            strResult = CWordLibrary.SubmitServerFailed + strResult;
        } else {
            strResult = "";
        }
        return strResult;
    }

    public String NotificationServer_UpdateUserInfo(String phone, String strPassword) {
        LastError = "";

        String strParam = "UserID=" + URLEncoder.encode(phone) + "&UserPwd=" + URLEncoder.encode(strPassword);
        String strResult = ChangeServerUser(RestUrl_UpdateUserInfo, strParam);
        if (!strResult.equalsIgnoreCase("")) {
            strResult = CWordLibrary.SubmitServerFailed + strResult;
        }
        return strResult;
    }

    /**
     * Returns RestError when there is no parseable reply and "" when result equals "success",
     * ignoring case. Otherwise it returns the reply's error field, or "JSONException" when either
     * field is missing.
     */
    private String ChangeServerUser(String url, String strParam) {
        String strResult = "";
        LastError = "";

        JSONObject jsonResult = CRestHelper.getInstance().FormSubmit(url, strParam);
        if (null == jsonResult) {
            return CWordLibrary.RestError;
        }
        try {
            strResult = jsonResult.getString("result");
            if (!strResult.equalsIgnoreCase("success")) {
                strResult = jsonResult.getString("error");
            } else {
                strResult = "";
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            strResult = "JSONException";
        }
        return strResult;
    }

}
