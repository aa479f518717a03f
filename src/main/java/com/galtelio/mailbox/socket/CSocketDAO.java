/*
 * Owns the TCP socket: ConnectServer opens it and starts a ReadThread, Send writes frames from the
 * caller's thread, and StopConnection tears the socket down. The reader polls every 100 ms and
 * copies the available bytes through a 10 KB chunk into a 100 KB CByteBuffer. It then hands that
 * buffer to CProtocolHandle one packet at a time. The flags m_bConnection and m_bExit and the
 * lastRecvTime stamp are shared between the caller and the reader thread, and the read loop ends
 * once either flag says the link is down.
 */
package com.galtelio.mailbox.socket;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class CSocketDAO
{
	int recvSourceSize = 10*1024;
	int recvBufferSize = 100*1024;
	/**
	 * Set only when bytes are read; CPacketHandle.StartNet compares it against its 8 second
	 * timeout.
	 */
	long lastRecvTime;
   	
	Socket m_socket;					// Socket
	InputStream inputstream;
	OutputStream os;
	CByteBuffer m_recvBuffer = new CByteBuffer(recvBufferSize);
	CProtocolHandle m_handle = new CProtocolHandle();
	CProtocolAnalysis m_analysis = new CProtocolAnalysis();
	
	boolean  m_bProcessEnd;
	boolean  m_bExit;
	boolean  m_bConnection;// 是否正在联接
   
	byte[] source = new byte[recvSourceSize];
	String m_strip = "127.0.0.1";
    int m_iport = 0;
		
	public CSocketDAO(String serverIP,int Port)
	{
		m_strip = serverIP;
		m_iport = Port;
	}
	
	public boolean GetConnectionState() {
		return m_bConnection;
	}
	
	public long GetLastRecvTime()
	{
		return lastRecvTime;
	}
	
	public boolean ConnectServer()
	{
		// Cleared first so that a failed connect returns false.
		m_bConnection = false;
		try
		{
			//建立连接
			m_socket = new Socket(m_strip, m_iport);
			m_socket.setReceiveBufferSize(recvBufferSize); 
			
			//创建收包线程
			m_recvBuffer.Clear();
			m_bConnection = true;
			m_bExit = false;
			new Thread(new ReadThread(m_socket)).start();				
		} 
		catch (Exception e) 
		{
			Log.i("[Error]", "ConnectServer:"+e.getMessage());
		}
		return m_bConnection;
	}
		    
	public void StopConnection(String strError)
	{
		// Set before the early return, so the flag is raised even when already disconnected;
		// ConnectServer clears it again.
		m_bExit = true;
		//
		if (false == m_bConnection) return;
		//
		m_bConnection = false;
		Log.i("[Error]", "StopConnection,"+strError);
		//关闭socket
		if (m_socket != null)
		{
			// Each close step is wrapped on its own so that one failure does not skip the rest.
			try  { m_socket.shutdownInput(); 	} 	catch (Exception e) {	} 
			try  { m_socket.shutdownOutput(); 	} 	catch (Exception e) {	}
			try  { m_socket.close(); 			} 	catch (Exception e) {	}
			try  { inputstream.close(); 		} 	catch (Exception e) {	}
			try  { os.close(); 					} 	catch (Exception e) {	}
		}
	}
	
	public boolean Send(byte[] arrByte)
	{
		if (false == m_bConnection) return false;
		//
		try 
		{
			if (m_socket == null) 
			{
				StopConnection("send,m_socket==null");
				return false;
			}
			os = m_socket.getOutputStream();
			os.write(arrByte, 0, arrByte.length);
			os.flush();
		} 
		catch (Exception e) 
		{
			// Any write failure tears the connection down, so the next StartNet call reconnects.
			StopConnection("send,exception"+e.getMessage());
			return false;
		}
		return true;
	}

	class ReadThread implements Runnable
	{
		public Socket       m_socket       = null;

		public ReadThread(Socket socket)
		{
			m_socket = socket;
		}
		
		@Override
		public void run() 
		{
			while (!m_bExit && m_bConnection) 
			{
				try 
				{
					Thread.sleep(100);	//100毫秒取一次
				} catch (InterruptedException e) 
				{
				}
				//是否有剩余包未被解析
				if(ContinuetoAnalysis())continue;
				try 
				{
					if (m_socket == null)
					{
						StopConnection("recv,m_socket==null");
						break;
					}
					inputstream = m_socket.getInputStream();
					//获得可读长度
					int available = inputstream.available();
					// Checking available() first keeps read from blocking, so the loop keeps
					// rechecking the exit flags.
					if (available <= 0)	continue;	//未读到数据					
					int iSize = inputstream.read(source);
					//记录最新包接收时间
					if(iSize>0)
					{
						lastRecvTime = System.currentTimeMillis();
						//放入缓存
						m_recvBuffer.Put(source, 0, iSize);	
						//处理剩余包
						ContinuetoAnalysis();
					}else
					{
						// read returns -1 at end of stream, which ends the link.
						StopConnection("recv,iSize=0");
						break;
					}					
				} 
				catch (Exception e) 
				{
					StopConnection("recv,exception:"+e.getMessage());
					break;
				}
			}
		}
		
		boolean ContinuetoAnalysis()
		{	
			boolean bStickBag=false;
			try 
			{
				//有剩余包
				if (m_recvBuffer.HasRemaining() )
				{
					//解析包
					m_bProcessEnd = m_handle.Process(m_recvBuffer,m_analysis);
					if(m_bProcessEnd)
					{						
						//处理包的数据
						m_handle.Analysis(m_analysis);
					}else
					{
						//有剩余包
						if(CProtocolAnalysis.BagStick == m_analysis.BagStatus) 
							bStickBag = true;
					}					
				}
			} catch (Exception e) {
				Log.i("[Error]", "ContinuetoAnalysis,"+e.getMessage());
			}	
			return bStickBag;
		}
	}
}
