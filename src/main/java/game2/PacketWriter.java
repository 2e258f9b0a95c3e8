/*
 * Sends byte frames on a background thread that the constructor starts. send appends a frame and
 * wakes the thread. run writes frames in FIFO order, flushes each one, adds its length to a static
 * byte total, and waits on this object's monitor while the queue is empty. stop clears running and
 * wakes the thread, which then closes the stream. A write failure tells the connection to close
 * its streams and also ends the loop.
 */
package game2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PacketWriter implements Runnable
{
	private DataOutputStream os;
	private Vector queue;
	private boolean running;
	private ServerConnection listener;
	private static int sentBytes;
	
	static
	{
		Static.regClass(9);
		cinitclone();
	}
	
	public PacketWriter(DataOutputStream out, ServerConnection connection)
	{
		os = null;
		queue = new Vector();
		running = true;
		listener = null;
		os = out;
		listener = connection;
		new Thread(this).start();
	}
	
	public final boolean isRunning()
	{
		return running;
	}
	
	public final void stop()
	{
		running = false;
		synchronized (this)
		{
			notifyAll();
		}
	}
	
	public final void send(byte[] stream)
	{
		queue.addElement(stream);
		synchronized (this)
		{
			notifyAll();
		}
	}
	
	public final void run()
	{
		while (running)
		{
			if (queue.size() > 0)
			{
				byte[] frame = (byte[])queue.elementAt(0);
				
				queue.removeElementAt(0);
				
				try
				{
					os.write(frame);
					os.flush();
					sentBytes += frame.length;
				}
				catch (Exception ignored)
				{
					// a failed write ends the writer thread
					listener.closeStreams();
					break;
				}
			}
			else
			{
				synchronized (this)
				{
					if (running)
					{
						try
						{
							// The queue is checked again inside the monitor, so a frame added just
							// before this point still wakes the thread: send must get the monitor
							// to notify, which happens only after wait has released it.
							if (queue.size() == 0)
								this.wait();
						}
						catch (InterruptedException ie) {}
					}
					else
					{
						break;
					}
				}
			}
		}
		
		try
		{
			os.close();
		}
		catch (IOException ignored) {}
	}
	
	public static void cinitclone()
	{
		sentBytes = 0;
	}
	
	public static void clears()
	{
		sentBytes = 0;
	}
}
