package com.galtelio.mailbox.datalist;

public class OrderEntity {
	public int index = 0;
	public String ddh = ""; // 订单号
	public int ddzt = 0; // 订单状态
	public String yhsj = ""; // 用户手机号码
	public String qjmm = ""; // 取件密码
	public String tdy = ""; // 条形码
	public String cjsj = ""; // 创建时间
	public String qjsj = ""; // 取件时间
	public String sbbh = ""; // 设备编号
	public String sbdz = ""; // 设备地址
	public String gkbh = ""; // GP编号
	public int xxzt = 0; // 消息状态
}
