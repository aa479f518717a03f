/*
 * Plain record for one mailbox entry: device and box IDs, owner phone, times, status and contact,
 * all with defaults.
 */
package com.galtelio.mailbox.datalist;

public class MailEntity {
	public int index = 0;
	public int Status = 0; // 0:正常，1：未读，2：未读页面前退，3：参数错误
	public String DeviceName = "";
	public String Phone = "";
	public String Time = "";
	public String TimeStamp = "";
	public String DeviceID = "";
	public String BoxID = "";
	public String Type = "0"; // 0:正常
	public String Contact = "";
}
