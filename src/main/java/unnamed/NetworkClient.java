/*
 * Opens a socket connection on its own thread and wraps the connection's output and input streams
 * in a PacketWriter and a PacketReader, each of which also receives this client. open builds the
 * client and starts the thread. run opens the connection through Connector, creates the writer and
 * reader, and releases everything if any step throws. Two flag values coordinate with callers: 1
 * marks that the connect attempt or a close has finished, and 2 records a close request. run
 * checks 2 after setting 1, so a close requested while connecting still tears down what run
 * opened. Sends are queued on the writer and accepted only once it exists.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

import lib.Connector;

/**
 * 网络客户端类
 * 负责管理客户端与服务器的连接，提供连接、数据传输和断开功能。
 * 实现Runnable接口，支持在独立线程中处理网络操作。
 */
public final class NetworkClient implements Runnable
{

   /**
    * 状态标志
    */
    private byte flags;

   /**
    * 网络客户端写入器
    */
    private PacketWriter writer;

   /**
    * 数据包读取器
    */
    private PacketReader reader;

   /**
    * 网络连接
    */
    private SocketConnection connection;

   /**
    * 服务器地址
    */
    public String address;

   /**
    * 线程
    */
    public Thread thread;

   /**
    * 检查指定标志是否已设置
    * @param flag 要检查的标志位
    * @return true表示已设置，false表示未设置
    */
    public final boolean hasFlag(byte flag)
    {
        // Uses a bitwise AND, so a mask holding several bits returns true when any one of them is
        // set.
        if((this.flags & flag) != 0) return true;
        else return false;
    }

   /**
    * 设置指定标志（参数set未被使用，标志总是被设置）
    * @param set 未使用
    * @param flag 要设置的标志位
    */
    public final void setFlag(boolean set, byte flag) { this.flags = (byte) MathUtil.withFlag(true, flag, this.flags); }

   /**
    * 私有构造函数
    * @param address 服务器地址
    */
    private NetworkClient(String address) {
        this.writer = null;
        this.reader = null;
        this.connection = null;
        this.address = "";
        this.address = address;
    }

   /**
    * 检查网络连接是否已建立
    * @return 读写两端均在运行时返回true，否则返回false
    */
    public final boolean isConnected() {
        // Both ends must exist and report running. A client whose connect attempt failed, or which
        // has not finished connecting, returns false.
        if (writer != null && writer.isRunning() && reader != null && reader.isRunning()) {
            return true;
        }
        return false;
    }

   /**
    * 打开网络连接
    * 创建NetworkClient实例并启动连接线程
    * @param address 服务器地址
    * @return NetworkClient实例
    */
    public static NetworkClient open(String address) {
        final NetworkClient client;
        (client = new NetworkClient(address)).thread = new Thread(client);
        // The thread starts before the client is returned, so the caller may get it while the
        // connection is still being opened.
        client.thread.start();
        return client;
    }

   /**
    * 请求关闭连接
    * 设置关闭标志并释放所有网络资源
    */
    public final void close2() {
        try {
            // The close request is recorded before resources are released, so a run() that is
            // still connecting will see flag 2 once it sets flag 1, and will close what it just
            // opened.
            this.setFlag(true, (byte) 2);
            this.closeAll();
        } catch (Exception e) {}
        this.setFlag(true, (byte) 1);
    }

   /**线程方法，会执行Socket的连接
    * 在独立线程中处理连接建立过程
    * 创建Socket连接并初始化读写流
    */
    @Override
    public final void run() {
        try {
            this.address = this.address;
            final NetworkClient client = this;
            // A failure to open the connection, or a connection that is not a SocketConnection,
            // lands in the catch and releases whatever was created so far.
            client.connection = (SocketConnection) Connector.open(this.address);
            client.writer = new PacketWriter(((OutputConnection) client.connection).openDataOutputStream(), client);
            client.reader = new PacketReader(((InputConnection) client.connection).openDataInputStream(), client);
        } catch (Exception e) {
            this.closeAll();
        }
        // Set whether the connection succeeded or failed, marking the attempt as finished.
        this.setFlag(true, (byte) 1);
        // 如果连接期间收到了关闭请求，立即关闭
        if (this.hasFlag((byte) 2)) {
            try {
                this.closeAll();
            } catch (Exception e2) {
            }
        }
    }

    /**
    * 发送数据包
    * 将数据包加入写入器的发送队列
    * @param data 数据包对象
    * @return 写入器不存在时返回false，否则返回true
    */
    public final boolean sendAndCloseDecl(Packet data) {
        // Returns false only when no writer exists yet. A packet whose toBytes gives null still
        // returns true, but nothing is queued.
        if (writer == null) {
            return false;
        }
        final byte[] bytes;
        if ((bytes = data.toBytes()) == null) {
            return true;
        }
        writer.enqueue(bytes);
        return true;
    }

    /**
    * 关闭所有网络连接和相关资源
    * 安全关闭写入器、读取器和Socket连接
    */
    public final void closeAll() {
        // 停止写入器
        if (this.writer != null) {
            // The writer and reader are stopped and nulled before the socket closes. Nulling the
            // fields makes a repeated closeAll do nothing and makes isConnected false.
            this.writer.stop();
            this.writer = null;
        }
        // 停止读取器
        if (this.reader != null) {
            this.reader.stop();
            this.reader = null;
        }
        // 关闭连接
        if (this.connection != null) {
            try {
                ((Connection) this.connection).close();
            } catch (IOException e) {
            }
            this.connection = null;
        }
    }
}
