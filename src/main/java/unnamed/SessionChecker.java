/*
 * Asks for a security code when account flags 2 and 4 are both set and no dialog is open,
 * returning false only if the dialog is cancelled or the send fails.
 */
package unnamed;

public final class SessionChecker {
    public static boolean checkSession() {
        if (!AccountManager.hasFlag(2))
            return true;
        if (!AccountManager.hasFlag(4))
            return true;
        if (GameDialog.activeDialog != null)
            return true;
        GameDialog dialog = GameDialog.createSecurityCodeLockDialog();
        Packet reply;
        if ((reply = GameDialog.awaitSession(dialog)) == null)
            return false;
        String code = reply.readString();
        Packet request = new Packet(10009);
        request.writeString(code);
        if (!PacketBuilder.sendAndWait(request))
            return false;
        // Clearing flag 4 lets later checks pass without asking again.
        AccountManager.setFlag(false, 4);
        return true;
    }
}
