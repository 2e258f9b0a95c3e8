/*
 * Returns true right away unless AccountManager flags 2 and 4 are both set and no form is open. In
 * that case it asks for a password on a lock form and sends it as packet 10009. Flag 4 is cleared
 * only after a successful send.
 */
package app.ui;

public final class ConnectionGate {
	public static boolean canStart() {
		if (!AccountManager.hasFlag(2)) {
			return true;
		}
		if (!AccountManager.hasFlag(4)) {
			return true;
		}
		if (FormScreen.current != null) {
			return true;
		}
		FormScreen form = FormScreen.createLockForm();
		Packet input = FormScreen.waitForForm(form);
		if (input == null) {
			return false;
		}
		String pwd = input.readString();
		Packet pk = new Packet(10009);
		pk.writeString(pwd);
		if (!PacketFactory.sendWithTimeout(pk)) {
			return false;
		}
		AccountManager.setFlag(false, 4);
		return true;
	}
}
