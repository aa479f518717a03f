/*
 * Pairs a NETERROR/NONE/OK code with the returned JSON rows, which are null when no reply came.
 */
package com.galtelio.mailbox.rest;

import org.json.JSONArray;

public class CRestEntity {
	int m_ret = 0;
	public int GetResult(){return m_ret;}
	
	JSONArray m_jsonArray = null;
	public JSONArray GetJsonArray(){return m_jsonArray;}
		
	public CRestEntity(int ret,JSONArray jsonArray) {
		m_ret = ret;
		m_jsonArray = jsonArray;
	}
}
