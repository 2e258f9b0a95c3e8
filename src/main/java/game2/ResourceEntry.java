/*
 * Holds a named byte blob and decodes it into Packet objects. In the blob, each record is a short
 * length that includes a 4-byte header, then a short id, then the payload. readRecord decodes a
 * single record. readRecords decodes a batch: an int session id, which is stored in PacketFactory
 * when it is not negative, then a short count, then the records. Any decoding exception makes
 * either method return null. setFlag and hasFlag manage a private bit set.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ResourceEntry
{
	private int flags;
	
	public String name;
	public int kind;
	public byte[] data;
	public byte[] extraData;
	
	public final void setFlag(boolean enable, int flag)
	{
		if (enable)
			flags |= flag;
		else
			flags &= ~flag;
	}
	
	public final boolean hasFlag(int flag)
	{
		if ((flags & flag) != 0)
			return true;
		
		return false;
	}
	
	public ResourceEntry(String hostString)
	{
		name = null;
		kind = 103;
		data = null;
		extraData = null;
		name = hostString;
	}
	
	public final Packet readRecord()
	{
		if (data == null)
			return null;
		
		ByteArrayInputStream byteis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(byteis);
		
		Packet packet = null;
		
		try
		{
			short totalLen = dis.readShort();
			short id = dis.readShort();
			
			// The total length includes the two header shorts; a totalLen of 10 gives 6 payload
			// bytes, and a negative result gives null.
			short payloadLen = (short) (totalLen - 4);
			
			if (payloadLen < 0)
			{
				packet = null;
			}
			else
			{
				byte[] payload = new byte[payloadLen];
				if (payloadLen > 0)
					dis.readFully(payload);
				
				packet = new Packet(id, payload);
			}
		}
		catch (Exception e)
		{
			packet = null;
		}
		finally
		{
			StringUtil.closeStream(dis);
		}
		
		return packet;
	}
	
	public final Packet[] readRecords()
	{
		if (data == null)
			return null;
		
		ByteArrayInputStream byteis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(byteis);
		
		Packet[] records = null;
		byte[] payload = null;
		
		try
		{
			int sessionId = dis.readInt();
			if (sessionId >= 0)
				PacketFactory.sessionId = sessionId;
			
			short count = dis.readShort();
			// A negative count throws when the array is allocated; the catch below turns that into
			// a null result.
			records = new Packet[count];
			
			for (int i = 0; i < count; ++i)
			{
				// Unlike readRecord, the length here is read unsigned, so 0x8000 means 32768 and
				// not a negative value.
				int msgLen = dis.readShort() & 0xFFFF;
				short id = dis.readShort();
				
				int dataLen = msgLen - 4;
				
				// A record shorter than its 4-byte header reads no payload and leaves a null slot
				// in the array.
				if (dataLen >= 0)
				{
					payload = new byte[dataLen];
					if (dataLen > 0)
						dis.readFully(payload);
					
					records[i] = new Packet(id, payload);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure drops the whole batch, but by then the session id may already have been
			// stored.
			records = null;
		}
		finally
		{
			StringUtil.closeStream(dis);
		}
		
		return records;
	}
}
