package com.galtelio.mailbox.socket;

public class CProtocolAnalysis 
{
	public static final int  BagNone = 0;			// 0:没有异常包
	public static final int	 BagLost = 1;			// 1:丢失包，数据包不完整
	public static final int	 BagStick = 2;			// 2:粘包, 没有处理完成， 需要接着处理
	public byte CmdType = 0;
	public String Content;
	
	public int BagStatus = BagNone;		// 0:没有异常包, 1:丢失包，数据包不完整,2:粘包, 没有处理完成， 需要接着处理
	
	//之前处理是否 存在剩余包
	public boolean IsRemainData(int	position, CByteBuffer buff, CProtocolAnalysis ana) 
	{
		//数据不完整,需等待接收剩余数据
		if(buff.GetWaitRecvRemain())
		{
			//位置跟着原数据包返回
			buff.SetPosition(position);
			//包状态:未处理完
			ana.BagStatus = BagLost;
			//未处理完成
			return false;
		}
		//正常处理完成
		return true;
	}
}
