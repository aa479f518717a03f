/*
 * Builds outgoing frames and keeps the link to the server on port 8904 alive. StartNet is meant to
 * be called repeatedly: it drops a link that has received nothing for 8 seconds, then either
 * reconnects and logs in with the phone number or sends a heartbeat. ProcessBase builds every
 * frame as two header bytes, a command byte, a 4-byte little-endian length and the GB2312 payload,
 * and passes it to CSocketDAO.Send.
 */
package com.galtelio.mailbox.socket;

import android.util.Log;

import com.galtelio.mailbox.commond.CDataMgr;

import java.io.UnsupportedEncodingException;

public class CPacketHandle 
{
	final byte HEAD1 = 0x0a;
	final byte HEAD2 = 0x0f;
	CSocketDAO  socketDao;
	/**
	 * Scratch output of Int2Byte, overwritten for each frame.
	 */
	byte[] arrlen = new byte[4];

	public CPacketHandle()
	{
		socketDao = new CSocketDAO(CDataMgr.ServerIp,8904);
	}
	
	public void StartNet()
	{
		try 
		{
			// Nothing is sent until a phone number is set.
			if(false==CDataMgr.Phone.equals(""))
			{
				//判断网络异常
				if(System.currentTimeMillis()-socketDao.GetLastRecvTime()>8000)
					socketDao.StopConnection("recv: Over Time");
				//连接网络
				if (socketDao.GetConnectionState()==false)
				{
					// Command 1 carries the phone number right after a successful connect.
					if (socketDao.ConnectServer())
						ProcessBase((byte) 1, CDataMgr.Phone);
				}else
				{
					//发送心跳包
					ProcessBase((byte) 2, "activate");
				}
			}
		} catch (Exception e) 
		{
			Log.i("[Error]", "CPacketHandle,runnable,"+e.getMessage());	
		}
	}

	public boolean ReloadHistory()
	{
		return ProcessBase((byte) 4, CDataMgr.Phone);
	}
	/*CmdType=发送的命令 类型*/
	public boolean ProcessBase(byte CmdType,String content)
	{
		if("".equals(content)) return false;
		//未格式化的字节数组
		byte[] source = StringToByte(content);
		//未加包头包头 的字节数组长度
		int iLen = GetStringLength(content);
		//获得格式化长度 4个字节 的数组,存放于class变量arrlen中
		Int2Byte(iLen);
		//对外发送的字节数组
		byte[] arrPacket = new byte[iLen+(1 + 1 + 1 + 4)];
		arrPacket[0] = HEAD1;
		arrPacket[1] = HEAD2;
		arrPacket[2] = CmdType;
		arrPacket[3] = arrlen[0];
		arrPacket[4] = arrlen[1];
		arrPacket[5] = arrlen[2];
		arrPacket[6] = arrlen[3];
		for (int i = 0; i < source.length; i++)
		{
			arrPacket[i + (1 + 1 + 1 + 4)] = source[i];
		}	
		
		return socketDao.Send(arrPacket);
	}
	
	//得到长度
	int GetStringLength(String strPacket)
	{
		byte[] bytes;
		int iLen = 0;
		try
		{
			// Counts bytes by decoding the GB2312 bytes as ISO-8859-1, which gives one char per
			// byte; returns 0 if the encoding is unavailable.
			bytes = strPacket.getBytes("gb2312");
			String text = new String(bytes, "iso-8859-1");
			iLen = text.length();
		} catch (UnsupportedEncodingException e) {	}
		return iLen;
	}
	
	void Int2Byte(int values)
	{
		// Little-endian: a length of 300 (0x012C) gives 0x2C, 0x01, 0x00, 0x00.
		arrlen[0] = (byte) (values & 0xff);
		arrlen[1] = (byte) ((values & 0xff00) >> 8);
		arrlen[2] = (byte) ((values & 0xff0000) >> 16);
		arrlen[3] = (byte) ((values & 0xff000000) >> 24);
	}

	byte[] StringToByte(String strPacket)
	{
		try
		{
			return strPacket.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) 
		{
			Log.i("[Error]", "StringToByte,"+e.getMessage());
		}
		return null;
		
	}
	
	
}
