/*
 * Parses frames out of the receive buffer and acts on them. Process scans for the 0x0A 0x0F
 * header, reads the command byte, the 4-byte little-endian length and the payload, and fills the
 * shared CProtocolAnalysis. Analysis then logs commands 1 and 2 and forwards command 3 content.
 * After each read, IsRemainData checks for a short read; on one, it rewinds to the packet start
 * and marks BagLost, so the packet is parsed again once more bytes arrive.
 */
package com.galtelio.mailbox.socket;

import android.util.Log;

import com.galtelio.mailbox.commond.CDataMgr;

import java.io.UnsupportedEncodingException;

public class CProtocolHandle 
{
	final int HEAD1 = 0x0a;
	final int HEAD2 = 0x0f;
	
	public boolean Process(CByteBuffer buff,CProtocolAnalysis ana) 
	{
		ana.BagStatus = CProtocolAnalysis.BagNone;
		ana.CmdType = 0;
		ana.Content = "";
		
		//无剩余数据
		if (!buff.HasRemaining())return false;
		
		byte head1 = 0;
		byte head2 = 0;
		// 包起始位置，包头开始的位置
		int position = buff.GetPosition();
		
		//包头"0X0A,0X0F"===========================================
		while (true) 
		{
			//无剩余数据,未找到包头
			if(!buff.HasRemaining()) return false;
			
			//第一位,不是包头则继续循环
			head1 = buff.GetByte();
			
			//是否存在剩余包
			if(!ana.IsRemainData( position, buff, ana)) return false;
			
			// Bytes before a header are skipped one at a time and logged.
			if (HEAD1 != head1) 
			{
				Log.i("[Error]", "Unable to parse the data1:Position="+position+",Index="+buff.GetPosition()+",Head1="+head1);
				continue;
			}
			head2 = buff.GetByte();
			//是否存在剩余包
			if( !ana.IsRemainData(position, buff, ana)) return false;
			if (HEAD2 == head2)	break;
			Log.i("[Error]", "Unable to parse the data2:Position="+position+",Index="+buff.GetPosition()+",Head2="+head2);
			// 该字节可能是真正包头的第一位，退回重新判断
			if (HEAD1 == head2) buff.SetPosition(buff.GetPosition() - 1);
		}		

		//无剩余数据
		if(!buff.HasRemaining()) 
		{
			//格式错误
			if(!ana.IsRemainData(position, buff, ana)) return false;
			return false;
		}
				
		// 获取命令类型======================================================
		byte Type = buff.GetByte();
		// 格式错误
		if(!ana.IsRemainData( position, buff, ana)) return false;
		
		//获取长度========================================================
		byte[] lengths = buff.GetByteArray(4);		
		//格式错误
		if(!ana.IsRemainData( position, buff, ana)) return false;		

		//获取数据========================================================
		int iLen = GetInt(lengths);
		byte[] arrData = buff.GetByteArray(iLen);		

		//格式错误
		if(!ana.IsRemainData( position, buff, ana)) return false;
	
		//是否存在粘包========
		if (!buff.HasRemaining()) 
		{
			// A fully consumed buffer is emptied; leftover bytes mean another packet follows, so
			// BagStick is set.
			buff.Clear();
		}else
		{
			//重新分析包
			ana.BagStatus = CProtocolAnalysis.BagStick;
		}
		//命令类型
		ana.CmdType = Type;
		//命令内容
		ana.Content = ArrayByteToString(arrData);
		
		return true;
	}
	
	public void Analysis(CProtocolAnalysis CMsg)
	{
		switch (CMsg.CmdType)
		{
			case 1://login
				Log.i("login", CMsg.Content);
				break;
			case 2://heart
				Log.i("heart", CMsg.Content);
				break;
			case 3://record
				Log.i("data", CMsg.Content);
				String[] s = CMsg.Content.split("#");
				// Record content with exactly one '#', such as "a#b", is dropped; "a#b#c" reaches
				// UpdateMsg.
				if(2==s.length)
				{
					return;
				}
				CDataMgr.MainHandle.UpdateMsg(CMsg.Content);
				break;				
		}
	}
	
	int GetInt(byte[] length) 
	{
		// Inverse of CPacketHandle.Int2Byte: the bytes 2C 01 00 00 give 300.
		return (length[0] & 0xff) | (length[1] << 8 & 0xff00)
				| (length[2] << 16 & 0xff0000)
				| (length[3] << 24 & 0xff000000);
	}

	String ArrayByteToString(byte[] array) 
	{
		String str = "";
		try {
			// The payload is decoded as UTF-8; an empty string is returned if that fails.
			str = new String(array, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.i("[Error]", "<ArrayByteToString>:"+e.getMessage());
		}		
		return str;
	}

}
