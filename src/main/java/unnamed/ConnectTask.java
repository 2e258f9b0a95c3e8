/*
 * Runs network work on background threads in two ways. submit feeds responses to one shared worker
 * that sleeps in wait() until a response arrives, applies it through handleResponse, then sleeps
 * again, with at most one response pending. startConnect launches a separate one-shot thread that
 * sends a connection probe for a menu item and records on that item whether it succeeded. stop
 * ends the shared worker by clearing running and waking it.
 */
package unnamed;

public final class ConnectTask implements Runnable {
    private static ConnectTask instance;
    
    private byte state = -1;
    
    private MenuItem endpoint;
    private RecordEntry response;
    
    private boolean running = true;
    private boolean waiting = false;

    static {
        Static.regClass(55);
        cinitclone();
    }
    
    /**
     * Notifies only while the worker is blocked in wait(); waiting is changed under the same lock,
     * so a wake with nobody waiting is dropped and the worker sees the new state on its next
     * check.
     */
    private synchronized void wake() {
        if (waiting)
            notify();
    }
    
    public static void stop() {
        if (instance != null) {
            instance.running = false;
            instance.wake();
        }
    }
    
    public static void startConnect(MenuItem item) {
        // This instance is not stored in the static field, so stop and submit never reach it.
        ConnectTask instance = new ConnectTask();
        instance.endpoint = item;
        instance.state = 0;
        Thread thread;
        (thread = new Thread(instance)).start();
    }
    
    public static boolean submit(RecordEntry response) {
        // A new worker starts when none exists or the last was stopped; it begins with this
        // response queued, so its loop handles it without waiting.
        if (instance == null || !instance.running) {
            instance = new ConnectTask();
            instance.response = response;
            instance.state = 1;
            (new Thread(instance)).start();
            return true;
        } else {
            // Returns false while an earlier response is still being handled, since handleResponse
            // clears the field only when done.
            if (instance.response != null)
                return false;
            instance.response = response;
            instance.wake();
            return true;
        }
    }

    public final void run() {
        switch (state) {
            case 1:
                // worker loop: sleep until a response is submitted, then handle it outside the lock
                while (running) {
                    synchronized (this) {
                        while (response == null) {
                            try {
                                waiting = true;
                                wait();
                                waiting = false;
                            } catch (Exception e) {
                                
                            }
                            // Checked after every wake-up so stop ends the thread even with no
                            // response pending.
                            if (!running)
                                return;
                        }
                    }
                    if (response != null) {
                        this.handleResponse(false);
                    }
                }
                return;
            case 0:
                try {
                    // The probe runs only while no connection is open; any exception ends the
                    // thread and leaves the item's kind unchanged.
                    if (endpoint != null && PacketBuilder.connection == null) {
                        String address = endpoint.detail;
                        PacketBuilder.label = "Th\u1eed k\u1ebft n\u1ed1i 2, h\u00e3y \u0111\u1ee3i...";
                        PacketBuilder.connectStartTime = System.currentTimeMillis();
                        RecordEntry entry = PacketBuilder.buildRequest(address, PacketBuilder.newPacket5008());
                        this.response = entry;
                        this.handleResponse(true);
                        // Record type 200 marks success and sets the item's kind to 1; any other
                        // type sets it to 2.
                        int success = (entry.recordType == 200) ? 1 : 0;
                        if (success == 1) {
                            endpoint.kind = 1;
                        } else {
                            endpoint.kind = 2;
                        }
                        endpoint = null;
                    }
                } catch (Exception e) {
                    
                }
                return;
        }
    }

    private final boolean handleResponse(boolean useOriginal) {
        if (response == null)
            return true;
        updateView();
        if (response.recordType == 200) {
            Connector2.resetRepresentative();
        } else {
            if (!Connector2.locked) {
                boolean shouldSwitch = true;
                // From the probe (useOriginal true), the representative is not switched if a
                // connection was opened meanwhile.
                if (useOriginal && PacketBuilder.connection != null) {
                    shouldSwitch = false;
                }
                if (shouldSwitch == true) {
                    Connector2.switchRepresentative();
                    PacketBuilder.label = GameUtils.fillPlaceholder("\u0110\u1ed5i \u0111\u1ea1i di\u1ec7n (%U), h\u00e3y \u0111\u1ee3i...",
                        Connector2.opened ? "M\u1edf" : "\u0110\u00f3ng");
                    PacketBuilder.connectStartTime = System.currentTimeMillis();
                    updateView();
                }
            }
        }
        // Marking the entry with flag 4 and clearing the field lets submit accept the next
        // response.
        response.setFlag(true, 4);
        response = null;
        return true;
    }

    private final void updateView() {
        if (response == null)
            return;
        // With flag 2 the entry's own extra value goes to applyEntry; otherwise false is passed.
        if (response.hasFlag(2)) {
            Connector2.applyEntry(response, response.extra);
        } else {
            Connector2.applyEntry(response, false);
        }
    }
    
    public static void cinitclone() {
        instance = null;
    }
    
    public static void clears() {
        instance = null;
    }
}
