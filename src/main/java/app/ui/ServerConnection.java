/*
 * Manages one socket connection to a server on a background thread. open creates the object and
 * starts the thread. run connects to the address and wraps the socket's output and input streams
 * in a PacketWriter and a PacketReader. Two flag bits are shared between that thread and callers:
 * bit 1 records that a connect attempt or a disconnect has finished, and bit 2 records that a
 * disconnect was requested. send queues a packet's bytes on the writer, and closeStreams stops
 * both packet workers and closes the socket.
 */
package app.ui;

import java.io.IOException;

import javax.microedition.io.SocketConnection;

import lib.Connector;

public final class ServerConnection implements Runnable
{
	/**
	 * True when any bit of flag is present in flags.
	 */
	public final boolean hasFlag(byte flag) {
		if ((flags & flag) != 0) return true;
	    return false;
	}

	public final synchronized void setFlag(boolean set, byte flag) {
		// the flag is always set; the first argument is not used
		flags = (byte) Util.withFlag(true, flag, flags);
	}

	private PacketWriter writer = null;  
    private PacketReader reader = null; 
    private SocketConnection socket = null; 
    /**
     * flags is volatile because the connection thread writes it in run while other threads read
     * and change it through hasFlag, disconnect and setFlag.
     */
    private volatile byte flags;
    public String address;
    public Thread thread;


    /**
     * The constructor is private, so instances come only from open, and every connection has its
     * thread started.
     */
    private ServerConnection(String address) 
    {
        this.address = "";
        this.address = address;
    }
    
    /**
     * Both the writer and the reader must exist and report isRunning; a connection where either
     * has stopped counts as disconnected.
     */
    public final boolean isConnected()
    {
        if (this.writer != null && this.writer.isRunning() && this.reader != null && this.reader.isRunning())
        {
            return true;
        }
        return false;
    }
    
    public static ServerConnection open(String address)
    {
        ServerConnection connection = new ServerConnection(address);
        connection.thread = new Thread(connection);
        connection.thread.start();
        return connection;        
    }
    
    /**
     * Bit 2 is set before the streams are closed. If this runs while run is still connecting, the
     * fields may still be null here, and run then sees bit 2 and closes what it opened. Bit 1 is
     * set even if closing throws.
     */
    public final void disconnect()
    {
        try 
        { 
        	setFlag(true, (byte) 2);
            closeStreams();
        }
        catch (Exception e) 
        {
             
        }
        setFlag(true, (byte) 1);
    }

    /**
     * On any failure while connecting, whatever was opened is closed, and bit 1 is still set so
     * waiters can see the attempt has ended.
     */
    public final void run()
    {
        try 
        {
            this.socket = (SocketConnection) Connector.open(this.address);
            this.writer = new PacketWriter(this.socket.openDataOutputStream(), this);
            this.reader = new PacketReader(this.socket.openDataInputStream(), this);
        }
        catch (Exception ex)
        {
            closeStreams();
        }
        setFlag(true, (byte) 1);
        
        // Closes a connection that finished opening after disconnect had already been requested.
        if (hasFlag((byte) 2))
        {
            try
            {
                closeStreams();
            }
            catch (Exception ex)
            {
                
            }
        }
    }
    
    /**
     * Returns false only when there is no writer yet or it has been stopped. A packet whose
     * toBytes is null counts as sent without anything being queued.
     */
    public final boolean send(Packet packet) 
    {
        PacketWriter w = this.writer;
        if (w == null)
        {
            return false;
        }
        byte [] data = packet.toBytes();
        if (data == null)        
        {
            return true;
        }        
        w.enqueue(data);
        return true;
    }    

    /**
     * Stops the writer and the reader and closes the socket, setting each field to null. An
     * IOException from socket.close is ignored so the reference is still cleared.
     */
    public final void closeStreams()
    {
        if (this.writer != null)
        {
        	this.writer.stop();
            this.writer = null;
        }
        if (this.reader != null)
        {
            this.reader.stop();
            this.reader = null;
        }        
        if (this.socket != null)
        {
            try
            {
                this.socket.close();
            }
            catch (IOException ex)
            {
                
            }
            this.socket = null;
            
        }
    }

}
