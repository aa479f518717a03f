package com.galtelio.mailbox.socket;

/**
 * Receive buffer of the push socket. Bytes are put at the end and read from the position; a read
 * that finds too few bytes returns nothing and sets GetWaitRecvRemain(), so the caller can rewind
 * to the frame's start and read it again once the rest has arrived.
 */
public class CByteBuffer
{
	byte[] buffer;
	int position = 0;
	int limit = 0;
	boolean waitRecvRemain = false;

	public CByteBuffer(int capacity)
	{
		buffer = new byte[capacity];
	}

	public void Put(byte[] source, int offset, int length)
	{
		if (limit + length > buffer.length)
		{
			// move the unread bytes to the front, and grow if they still do not fit
			int remain = limit - position;
			byte[] target = remain + length > buffer.length ? new byte[remain + length] : buffer;
			System.arraycopy(buffer, position, target, 0, remain);
			buffer = target;
			position = 0;
			limit = remain;
		}
		System.arraycopy(source, offset, buffer, limit, length);
		limit += length;
	}

	public byte GetByte()
	{
		waitRecvRemain = position >= limit;
		return waitRecvRemain ? 0 : buffer[position++];
	}

	public byte[] GetByteArray(int length)
	{
		waitRecvRemain = length < 0 || limit - position < length;
		if (waitRecvRemain) return new byte[0];
		byte[] result = new byte[length];
		System.arraycopy(buffer, position, result, 0, length);
		position += length;
		return result;
	}

	public int GetPosition()
	{
		return position;
	}

	public void SetPosition(int position)
	{
		this.position = position;
	}

	public boolean HasRemaining()
	{
		return position < limit;
	}

	public boolean GetWaitRecvRemain()
	{
		return waitRecvRemain;
	}

	public void Clear()
	{
		position = 0;
		limit = 0;
		waitRecvRemain = false;
	}
}
