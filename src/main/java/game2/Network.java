/*
 * Manages the game's link to its server, which is either a direct ServerConnection session (mode
 * 1) or a SceneView listener that carries packets as HTTP requests (mode 2). connect picks the
 * mode and stores it, and sendPacket routes each packet to whichever link is open. Packets given
 * to send while no session exists wait in outbox until buildRequest folds them, through encode,
 * into the next request's D parameter. keepAlive and pollHttp send periodic traffic, and
 * sendAndWaitTimed blocks while repainting until a reply or a timeout. All state is static and
 * shared, and drawConnecting reads hintText and lastTime to draw the wait box.
 */
package game2;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 网络通信类
 * 负责游戏的网络连接管理和数据包处理
 */
public final class Network
{
  public static String notice;
  private static String host;
  public static byte platformId;
  public static byte clientType;
  public static byte channel;
  public static byte subChannel;
  private static byte pendingState;
  public static byte currentState;
  private static byte defaultGate;
  public static byte dataArrived;
  public static boolean busy;
  public static long lastTime;
  /**
   * Count of consecutive wait timeouts; at 3, sendAndWaitTimed drops both links.
   */
  private static byte phase;
  public static String hintText;
  /**
   * 1 when gameSession is the active link, 2 when the SceneView listener is.
   */
  private static int connectionMode;
  public static int sessionId;
  public static Packet lastPacket;
  /**
   * Command id of the last reply, held with cachedPacket; -1 means none since the last send.
   */
  private static int currentId;
  private static Packet cachedPacket;
  public static long lastSyncTime;
  /**
   * Packets waiting for the next HTTP request; encode empties it when it flushes.
   */
  private static Vector outbox;
  /**
   * Last cell sent in a 10504 packet, used to skip unchanged positions.
   */
  private static byte lastX;
  private static byte lastY;
  /**
   * Cycles 1 to 9 and is sent as Q in each request.
   */
  private static byte requestSeq;
  private static String currentUrl;
  public static SceneView listener;
  private static long deadline;
  public static ServerConnection gameSession;
  private static Vector pendingList;
  private static boolean disabled;

  static {
    Static.regClass(29);
    cinitclone();
  }

  public static void drawConnecting(Graphics g) {
    String message = hintText;
    long elapsed = System.currentTimeMillis() - lastTime;
    // Whole seconds waited; after 10 s the count is shown, e.g. 11500 ms gives "(11)" appended.
    int i = (int) (elapsed / 1000L);
    boolean overdue = i > 10;
    if (overdue) {
      message = message + "(" + i + ")";
    }
    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    int j = Formatter.font.stringWidth(message)+10; //kich thuoc cua dong thong bao
    // The box is never narrower than half the screen width.
    if (j < GameState.centerX) j=GameState.centerX;
    int k = Formatter.fontHeight + 10; //kich thuoc cua dong thong bao
    int x = (GameState.screenWidth - j) / 2;
    int y = (GameState.screenHeight - k) / 2;
    Painter.drawFrame(g, x, y, j, k,
    new int[] { 16770981, 5583650 },
    null, null, null, -1, -1);
    g.setColor(5583650);
    g.drawString(message, GameState.centerX, GameState.centerY - Formatter.halfFontHeight, 17);
    // Progress bar below the text, shown until the wait is counted in seconds
    if (overdue || elapsed <= 0L) return;
    // The bar grows 1 px per 100 ms, e.g. 2500 ms gives 25 px, and is capped at the box width and
    // centred.
    int k2 = (int) (elapsed / 100L);
    if (k2 >= j) k2 = j;
    int m2 = GameState.centerY + Formatter.halfFontHeight;
    int n2 = GameState.centerX - (k2 / 2);
    g.setColor(5583650);
    g.fillRect(n2, m2, k2, 2);
  }

  public static void clearQueue() {
    outbox.removeAllElements();
    // phase is reset too, so earlier timeouts no longer count toward the disconnect limit.
    resetCurrent();
    phase = 0;
  }

  /**
   * 重置当前数据包
   */
  private static void resetCurrent() {
    currentId = -1;
    cachedPacket = null;
  }

  /**
   * 设置当前数据包
   */
  private static void setCurrent(int packetId, Packet packet) {
    currentId = packetId;
    cachedPacket = packet;
  }

  /**
   * 获取当前数据包
   */
  public static Packet getCurrent()
  {
    return cachedPacket;
  }

  /**
   * 发送数据包到队列
   */
  public static void send(Packet packet) {
    // With a session the packet goes out at once; otherwise it waits for buildRequest to flush it.
    if (packet == null)
      return;
    if (gameSession != null) {
      sendPacket(packet);
    } else {
      outbox.addElement(packet);
    }
  }

  /**
   * 编码数据包
   */
  public static String encode(Packet packet, boolean flush) {
    String result = null;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);

    try {
      byte[] data = null;

      // Queued packets are written before the given one, so they reach the server in send order;
      // null packets and null byte arrays are skipped.
      if (flush) {
        for (int i = 0; i < outbox.size(); i++) {
          Packet pkt = (Packet) outbox.elementAt(i);
          if (pkt == null)
            continue;
          data = pkt.toByteArray();
          if (data == null)
            continue;
          dos.write(data);
        }
        outbox.removeAllElements();
      }

      if (packet != null) {
        data = packet.toByteArray();
        if (data != null) {
          dos.write(data);
        }
      }

      byte[] bytes = bos.toByteArray();
      result = StringUtil.encodeBytes(bytes);
    }
    catch (Exception e) {
      // Any write or encoding error yields null, and the queue is left uncleared if the error came
      // before the removal.
      result = null;
    } finally {
      StringUtil.closeQuietly(bos);
      StringUtil.closeQuietly(dos);
    }

    return result;
  }

  /**
   * 保活检查
   */
  public static void keepAlive() {
    // lastSyncTime is the earliest time of the next sync, moved forward after each one.
    if (System.currentTimeMillis() < lastSyncTime)
      return;

    if (listener != null) {
      // No sync while the listener still has a request in flight.
      if (listener.isBusy())
        return;

      sendPositionIfChanged();
      sendPing();
      sendPacket(newHeartbeat());

      // Next sync in 10 s with the listener, 5 s without it.
      lastSyncTime = System.currentTimeMillis() + 20 * 500L;
    } else {
      sendPositionIfChanged();
      sendPing();
      lastSyncTime = System.currentTimeMillis() + 5 * 1000L;
    }
  }

  /**
   * 保存已发送的位置
   */
  public static void saveSentPosition() {
    Unit player = Game.player;
    if (player == null)
      return;
    lastX = (byte) player.getCellX();
    lastY = (byte) player.getCellY();
  }

  /**
   * 发送位置更新（如果位置有变化）
   */
  public static void sendPositionIfChanged() {
    Unit player = Game.player;
    if (player == null)
      return;
    // No position or ping traffic while GameState.state is 31.
    if (GameState.state == 31)
      return;
    if (player.isPositionLocked())
      return;

    // Cells are cut to a byte, so only the low 8 bits are compared and sent.
    byte x = (byte) player.getCellX();
    byte y = (byte) player.getCellY();
    if (x == lastX && y == lastY)
      return;

    Packet packet = new Packet(10504);
    packet.writeByte(x);
    packet.writeByte(y);
    send(packet);

    // The position is stored only after the packet is handed off, so a skipped update is retried
    // later.
    lastX = x;
    lastY = y;
  }

  private static void sendPing() {
    if (GameState.state == 31)
      return;
    Packet packet = new Packet(10505);
    send(packet);
  }

  private static void closeSocket() {
    if (listener != null) {
      listener.running = false;
      listener.stop();
    }
    listener = null;
  }

  public static void pollHttp() {
    if (gameSession == null)
      return;

    long now = System.currentTimeMillis();
    // deadline spaces heartbeats on a session at least 15 s apart.
    if (now < deadline)
      return;

    Packet packet = newHeartbeat();
    sendPacket(packet);
    deadline = System.currentTimeMillis() + 15000L;
  }

  public static void closeHttp() {
    if (gameSession != null) {
      try {
        gameSession.setFlag(true, (byte) 4);
        gameSession.closeStreams();
      } catch (Exception e) {
      }
      gameSession = null;
    }
  }

  public static boolean isHttpOpen() {
    // True only when the open session targets the current socket address.
    return gameSession != null && gameSession.url != null
        && gameSession.url.equals(getSocketUrl());
  }

  public static boolean connectHttp() {
    String serverAddr = host;
    // A saved server name overrides host for both the HTTP and socket addresses.
    if (!StringUtil.isEmpty(SaveData.serverName)) {
      serverAddr = SaveData.serverName;
    }
    String httpUrl = "http://" + serverAddr + ":" + "8079" + "/A?";
    return connect(httpUrl, getSocketUrl());
  }

  private static String getSocketUrl() {
    String serverAddr = host;
    if (!StringUtil.isEmpty(SaveData.serverName)) {
      serverAddr = SaveData.serverName;
    }
    return "socket://" + serverAddr + ":" + "30000";
  }

  public static boolean connect(String httpUrl, String socketUrl) {
    boolean flag = true;
    boolean socketConnected = connectionMode == 2 && listener != null;
    boolean httpConnected = connectionMode == 1 && gameSession != null;

    // An existing listener link is kept; only the session is closed and the request base URL
    // updated.
    if (socketConnected) {
      if (gameSession != null)
        Chat.postNotice("Socket \u0111ang k\u1ebft n\u1ed1i, http t\u1ea1i sao v\u1eabn m\u1edf??");
      closeHttp();
      currentUrl = httpUrl;
      return true;
    }

    // A session opened to the given socketUrl is kept when that address differs from the current
    // socket address.
    if (httpConnected && gameSession.url != null && socketUrl != null
        && gameSession.url.equals(socketUrl) && !socketUrl.equals(getSocketUrl())) {
      if (listener != null)
        Chat.postNotice("Socket \u0111ang k\u1ebft n\u1ed1i, http t\u1ea1i sao v\u1eabn m\u1edf??");
      closeSocket();
      return true;
    }

    TreeNode task = TreeNode.create(httpUrl, socketUrl);
    busy = true;
    hintText = "\u0110ang k\u1ebft n\u1ed1i......";
    lastTime = System.currentTimeMillis();

    closeSocket();
    closeHttp();

    // The fallback starts after 12 s, or 24 s if a session was open before.
    task.serial = System.currentTimeMillis() + 12000L;
    if (httpConnected) {
      task.serial += 12000L;
    }

    ServerConnection conn = ServerConnection.connect(task.subtitle);
    boolean flag3 = false;

    // Polls every 50 ms with repaints until the connection is flagged and ready, or until the
    // task's kind becomes nonzero.
    while (!(conn.hasFlag((byte) 1) && conn.isReady())) {
      if (task.kind != 0)
        break;

      // The fallback connect starts at most once, and only when the deadline has passed.
      if (!flag3 && System.currentTimeMillis() >= task.serial) {
        ConnectTask.startConnect(task);
        flag3 = true;
      }

      GameState.instance.repaintCanvas();
      StringUtil.sleep(50L);
    }

    busy = false;
    hintText = "H\u00e3y \u0111\u1ee3i...";

    if (!conn.isReady()) {
      // kind 1 switches to the listener link, with its base URL taken from task.title.
      if (task.kind == 1) {
        closeHttp();
        conn.shutdown();

        connectionMode = 2;
        SceneView.reset();
        currentUrl = task.title;
        if (listener == null) {
          listener = new SceneView();
        }
        flag = true;
      } else {
        conn.shutdown();
        flag = false;
      }
    } else {
      closeSocket();
      connectionMode = 1;
      // A ready connection becomes the session, and its thread reference is cleared.
      conn.thread = null;
      gameSession = conn;
      flag = true;
    }

    return flag;
  }

  public static void disconnect() {
    closeSocket();
    closeHttp();
  }

  /**
   * 发送数据包
   */
  public static HttpRequest sendPacket(Packet packet) {
    // Clears the stored reply so that sendAndWaitTimed can tell whether a new one arrived.
    resetCurrent();
    HttpRequest request = null;
    if (gameSession != null) {
      if (packet == null)
        return null;
      // A failed session send opens the status dialog; with no link at all nothing is sent and
      // null is returned.
      if (!gameSession.send(packet)) {
        Dialog2.initStatus();
      }
    } else if (listener != null) {
      // With the listener, even a null packet builds a request, which still carries any queued
      // packets.
      request = buildRequest(currentUrl, packet);
      listener.enqueue(request);
    }
    return request;
  }

  public static HttpRequest buildRequest(String baseUrl, Packet packet) {
    String url = baseUrl;
    requestSeq++;
    // Example: 9 becomes 10 and wraps to 1.
    if (requestSeq >= 10)
      requestSeq = 1;

    url += "S=" + Game.clickCount;
    url += "&T=" + sessionId;
    url += "&Q=" + requestSeq;

    short protocolId = -1;
    if (packet != null) {
      protocolId = packet.getCommand();
    }

    int playerId = Game.getPlayerId();
    if (playerId > 0) {
      // With a player id, commands 2 and 10001 send only P, and every other command adds A, plus P
      // for command 3.
      if (protocolId == 2 || protocolId == 10001) {
        url += "&P=" + Game.frameTime;
      } else {
        url += "&A=" + playerId;
        if (protocolId == 3) {
          url += "&P=" + Game.frameTime;
        }
      }
    } else {
            // Without a player id, fixed L, G, E and N values go with the frame time and counter.
            url += "&P=" + Game.frameTime;
            url += "&L=" + 5;
            url += "&G=" + 1000;
            url += "&C=" + Game.counter2;
            int CodeAcc = 0;
            url += "&E=" + 310200;
            url += "&N=" + (CodeAcc+1);
    }

    // M is checked before encode, because the flush empties outbox.
    if (outbox.size() > 0) {
      url += "&M=0";
    }

    String data = encode(packet, true);
    if (data != null) {
      url += "&D=" + data;
    }

    return new HttpRequest(url);
  }

  public static boolean sendAndWait(Packet packet) {
    return sendAndWaitTimed(packet, 90, 90);
  }

  public static boolean sendAndWaitTimed(Packet packet,
                                          int totalTimeout, int receiveTimeout) {
    if (packet == null)
      return false;

    busy = true;

    long startTime = System.currentTimeMillis();
    lastTime = startTime;
    // The session wait always ends 90 s after start; receiveTimeout sets the listener wait.
    long totalEnd = lastTime + 90 * 1000;
    long receiveEnd = lastTime + 1000 * receiveTimeout;

    HttpRequest request = sendPacket(packet);
    String savedHint = hintText;
    int remaining = 0;
    dataArrived = 0;

    while (true) {
      if (listener != null) {
        if (System.currentTimeMillis() >= receiveEnd) {
          phase++;
          ChatLog.addNotice(Formatter.fillPlaceholder("K\u1ebft n\u1ed1i qu\u00e1 l\u00e2u %U", phase + ""));
          break;
        }
        // The listener wait ends without error once the listener is idle or reports this request
        // done.
        if (!listener.isBusy()) {
          phase = 0;
          break;
        }
        if (listener.isDone(request)) {
          phase = 0;
          break;
        }
        // Arriving data shows a receiving hint for 5 more 50 ms rounds and restarts
        // drawConnecting's timer.
        if (dataArrived != 0) {
          remaining = 5;
          hintText = "Nh\u1eadn d\u1eef li\u1ec7u";
          dataArrived = 0;
          lastTime = System.currentTimeMillis();
        } else if (remaining > 0) {
          remaining--;
        } else {
          hintText = savedHint;
        }
      } else {
        if (System.currentTimeMillis() >= totalEnd) {
          phase++;
          ChatLog.addNotice(Formatter.fillPlaceholder("K\u1ebft n\u1ed1i qu\u00e1 l\u00e2u %U", phase + ""));
          break;
        }
        if (gameSession == null || !gameSession.isReady()) {
          break;
        }
        // The session wait ends once containsCode reports the sent command.
        if (containsCode(packet.getCommand(), true)) {
          phase = 0;
          break;
        }
        if (dataArrived != 0) {
          remaining = 5;
          hintText = "Nh\u1eadn d\u1eef li\u1ec7u";
          dataArrived = 0;
          lastTime = System.currentTimeMillis();
        } else if (remaining > 0) {
          remaining--;
        } else {
          hintText = savedHint;
        }
      }
      GameState.instance.repaintCanvas();
      StringUtil.sleep(50L);
    }

    busy = false;
    hintText = "H\u00e3y \u0111\u1ee3i...";
    processQueue();

    boolean failed = false;
    // Three timeouts in a row drop both links and open the status dialog.
    if (phase >= 3) {
      failed = true;
      closeSocket();
      closeHttp();
      Dialog2.initStatus();
    }

    if (failed)
      return false;
    // Success also needs currentId to equal the sent command, since sendPacket set it to -1.
    if (currentId != packet.getCommand())
      return false;

    return true;
  }


  public static void enqueue(Packet packet) {
    // The wait loops treat a nonzero dataArrived as progress and clear it.
    dataArrived = defaultGate;
    pendingList.addElement(packet);
  }
}
