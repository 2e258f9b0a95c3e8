/*
 * Runs connection work on background threads, in one of two modes picked by state. Mode 0 is a
 * one-shot connect for a TreeItem job. Mode 1 is a single shared worker, held in instance, that
 * waits for submitted RecordFile responses and handles them one at a time. submitResponse feeds
 * that worker through a one-slot handoff in response. stop clears running and wakes the worker so
 * its loop exits. cinitclone and clears drop the static instance.
 */
package app.ui;

public final class ConnectTask implements Runnable {
	private static ConnectTask instance;
	private byte state;
	private TreeItem job;
	private RecordFile response;
	private boolean running;
	private boolean waiting;

	static {
		Static.regClass(55);
		ConnectTask.cinitclone();
	}

	public ConnectTask() {
		this.state = (byte) -1;
		this.running = true;
		this.waiting = false;
	}

	/**
	 * notify is sent only while the worker is inside wait. The waiting flag is read and written
	 * under this same monitor.
	 */
	private synchronized void wakeUp() {
		if (this.waiting) {
			this.notify();
		}
	}

	public static void stop() {
		if (ConnectTask.instance != null) {
			instance.running = false;
			instance.wakeUp();
		}
	}

	/**
	 * Each call creates a fresh task and thread in mode 0. The shared instance is left untouched.
	 */
	public static void startJob(TreeItem node) {
		ConnectTask job = new ConnectTask();
		job.job = node;
		job.state = (byte) 0;
		Thread th = new Thread(job);
		th.start();
	}

	/**
	 * The first call creates the shared mode-1 worker with the response already loaded. Later
	 * calls hand over a response only when the slot is empty, which happens after handleResponse
	 * clears it. While a response is pending, the call returns false.
	 */
	public static boolean submitResponse(RecordFile rs) {
		if (ConnectTask.instance == null) {
			instance = new ConnectTask();
			instance.response = rs;
			instance.state = (byte) 1;
			Thread th = new Thread(instance);
			th.start();
		} else {
			if (instance.response != null) {
				return false;
			}
			instance.response = rs;
			instance.wakeUp();
		}
		return true;
	}

	public final void run() {
		switch (this.state) {
			case 0 : {
				try {
					if (this.job == null) {
						return;
					}
					// No new connect is attempted when PacketFactory.http is already set.
					if (PacketFactory.http != null) {
						return;
					}
					String url = this.job.subtitle;
					PacketFactory.hint = "Thử kết nối 2, hãy đợi...";
					PacketFactory.startTime = System.currentTimeMillis();
					RecordFile rs = PacketFactory.connect(url, PacketFactory.getServerUrl());
					this.response = rs;
					this.handleResponse(true);
					// Status 200 marks the job with kind 1, and any other status marks it with
					// kind 2. Exceptions are swallowed, so the job's kind then stays unchanged.
					boolean ok = rs.typeId == 200;
					if (ok) {
						this.job.kind = (byte) 1;
					} else {
						this.job.kind = (byte) 2;
					}
					this.job = null;
				} catch (Exception e) {
				}
			} break;
			case 1 : {
				while (this.running) {
					synchronized (this) {
						// sleep until a response is submitted or the task is stopped
						while (this.response == null) {
							try {
								this.waiting = true;
								this.wait();
								this.waiting = false;
							} catch (Exception ex) {
							}
							// After a wake-up with no response, the loop waits again while running
							// is true. Once running is false, the thread ends.
							if (this.running) continue;
							return;
						}
					}
					// The response is checked again outside the monitor before it is handled.
					if (this.response == null) continue;
					this.handleResponse(false);
				} break;
			}
		}
	}

	/**
	 * Dispatches the response first. Status 200 marks the link as connected. Otherwise, if the
	 * link is not connected, it reconnects, shows a status hint and dispatches again. This retry
	 * is skipped on the first call from mode 0 when http is already set. Setting flag 4 and
	 * clearing response lets submitResponse accept the next one. The method always returns true.
	 */
	private final boolean handleResponse(boolean first) {
		if (this.response == null) {
			return true;
		}
		this.dispatch();
		if (this.response.typeId == 200) {
			SocketLink.markConnected();
		} else if (!SocketLink.connected) {
			boolean retry = true;
			if (first && PacketFactory.http != null) {
				retry = false;
			}
			if (retry) {
				SocketLink.reconnect();
				String status = SocketLink.opened ? "Mở" : "Đóng";
				PacketFactory.hint = GameUtil.fillPlaceholder("Đổi đại diện (%U), hãy đợi...", status);
				PacketFactory.startTime = System.currentTimeMillis();
				this.dispatch();
			}
		}
		this.response.setFlag(true, 4);
		this.response = null;
		return true;
	}

	private final void dispatch() {
		if (this.response == null) {
			return;
		}
		// Flag 2 decides whether response.extra or false is passed to connect.
		if (this.response.hasFlag(2)) {
			SocketLink.connect(this.response, this.response.extra);
		} else {
			SocketLink.connect(this.response, false);
		}
	}

	public static void cinitclone() {
		ConnectTask.instance = null;
	}

	public static void clears() {
		ConnectTask.instance = null;
	}
}
