/*
 * Runs connection attempts and server responses on background threads. startRequest starts a
 * one-off worker in state 0 that builds a request for the given server, processes the result, and
 * marks the server info with kind 1 on a version of 200 or kind 2 otherwise. submitResponse lazily
 * starts one shared worker in state 1, which sleeps until a response is handed over, processes it,
 * and clears the slot for the next one; stop ends that loop. Processing forwards the response to
 * Display2 and, on a non-200 version, may toggle the proxy and process it a second time.
 */
package game3;

public final class NetworkWorker implements Runnable {
    /**
     * Selects the branch in run: 0 for a single connection attempt, 1 for the shared response
     * loop.
     */
    private byte state = (byte) -1;
    private ResourceFile response;
    private ServerInfo request;
    private static NetworkWorker instance;
    private boolean running = true;
    private boolean waiting = false;

    static {
        Static.regClass(55);
        cinitclone();
    }

    private synchronized void wakeUp() {
        // notify is sent only while the worker thread is parked in wait, which is marked by the
        // waiting flag.
        if (this.waiting) {
            notify();
        }
    }

    public static void stop() {
        if (instance != null) {
            instance.running = false;
            instance.wakeUp();
        }
    }

    public static void startRequest(ServerInfo request) {
        NetworkWorker worker;
        (worker = new NetworkWorker()).request = request;
        worker.state = 0;
        Thread thread;
        (thread = new Thread(worker)).start();
    }

    /**
     * Only one response can be pending at a time: while the shared worker still holds one, a new
     * response is refused with false.
     */
    public static boolean submitResponse(ResourceFile response) {
        if (instance == null) {
            (instance = new NetworkWorker()).response = response;
            instance.state = (byte) 1;
            Thread thread;
            (thread = new Thread(instance)).start();
        } else {
            if (instance.response != null) {
                return false;
            }
            instance.response = response;
            instance.wakeUp();
        }
        return true;
    }

    public final void run() {
        switch (this.state) {
            case 0:
                try {
                    NetworkWorker worker = this;
                    // The attempt is skipped when a session is already active or the request has
                    // been cleared.
                    if (this.request != null && PacketFactory.activeSession == null) {
                        String title = worker.request.title;
                        NetworkWorker sameWorker = worker;
                        PacketFactory.currentUser = "Thử kết nối 2, hãy đợi...";
                        PacketFactory.connectStartTime = System.currentTimeMillis();
                        ResourceFile result = PacketFactory.buildRequest(title, PacketFactory.newQuitRequest());
                        sameWorker.response = result;
                        // Processed with quiet set, so an active session suppresses the proxy
                        // switch.
                        this.handleResponse(true);
                        int ok;
                        if ((ok = result.version == 200 ? 1 : 0) == 1) {
                            worker.request.kind = 1;
                        } else {
                            worker.request.kind = 2;
                        }
                        worker.request = null;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case 1:
                NetworkWorker worker = this;
                while (this.running) {
                    synchronized (this) {
                        // After each wakeup, from either a new response or stop, the running flag
                        // is checked before waiting again.
                        while (this.response == null) {
                            try {
                                this.waiting = true;
                                wait();
                                this.waiting = false;
                            } catch (Exception e) {
                            }
                            if (!this.running) {
                                return;
                            }
                        }
                    }
                    // Handling runs outside the lock, so wakeUp calls are not blocked while a
                    // response is processed.
                    if (this.response != null) {
                        worker.handleResponse(false);
                    }
                }
        }

    }

    /**
     * Returns true in every path; the quiet flag only decides whether an active session prevents
     * the proxy retry.
     */
    private final boolean handleResponse(boolean quiet) {
        if (this.response == null) {
            return true;
        }
        applyResponse();
        // A non-200 version triggers one proxy toggle and a second processing pass, unless the
        // proxy is fixed or a quiet call finds an active session.
        if (this.response.version == 200) {
            Display2.onConnected();
        } else if (!Display2.proxyFixed) {
            boolean show = true;
            if (quiet && PacketFactory.activeSession != null) {
                show = false;
            }
            if (show) {
                Display2.toggleProxy();
                PacketFactory.currentUser = ScreenUtil.fillPlaceholder("Đổi đại diện (%U), hãy đợi...", Display2.proxyEnabled ? "Mở" : "Đóng");
                PacketFactory.connectStartTime = System.currentTimeMillis();
                applyResponse();
            }
        }
        // Flag 4 is set on the response before the slot is emptied, and the emptied slot lets
        // submitResponse accept the next response.
        this.response.setFlag(true, 4);
        this.response = null;
        return true;
    }

    private final void applyResponse() {
        if (this.response == null) {
            return;
        }
        // Responses with flag 2 are processed with their extra data, and all others with false.
        if (this.response.hasFlag(2)) {
            Display2.process(this.response, this.response.extraData);
            return;
        }
        Display2.process(this.response, false);
    }


    /**
     * Resetting the shared instance makes the next submitResponse start a fresh worker thread.
     */
    public static void cinitclone() {
        instance = null;
    }

    public static void clears() {
        instance = null;
    }
}
