/*
 * Plain record of one notification: owner phone, text and timestamp.
 */
package com.galtelio.mailbox.datalist;

public class NotifyEntity {
	public int index = 0;
	public String Phone = "";
	public String Data = "";
	public String TimeStamp = "";
}
