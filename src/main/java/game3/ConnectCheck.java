/*
 * Returns true unless dispatcher flags 2 and 4 are both set and no action form is open. In that
 * case it shows a lock notice form, sends the entered string, and clears flag 4 once sending
 * succeeds; a cancelled form or failed send gives false.
 */
package game3;

public final class ConnectCheck {
    public static boolean checkReady() {
        if (!ActionDispatcher2.hasFlag(2)) {
            return true;
        }
        if (!ActionDispatcher2.hasFlag(4)) {
            return true;
        }
        if (ActionForm.current != null) {
            return true;
        }
        ActionForm form;
        Packet packet;
        if ((packet = ActionForm.awaitDraft(form = ActionForm.createLockNoticeForm())) == null) {
            return false;
        }
        String name = packet.readString();
        Packet request;
        (request = new Packet(10009)).writeString(name);
        if (PacketFactory.sendSimple(request)) {
            ActionDispatcher2.setFlags(false, 4);
            return true;
        }
        return false;
    }
}
