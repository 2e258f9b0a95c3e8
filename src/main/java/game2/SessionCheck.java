/*
 * Gates an action on an account lock, prompting for unlock input when required.
 */
package game2;

public final class SessionCheck {
   public static boolean verifySession() {
      if(!AccountManager.hasFlag(2)) {
         return true;
      } else if(!AccountManager.hasFlag(4)) {
         return true;
      } else {
         // Both flags 2 and 4 are set at this point. If a prompt is already open the check passes;
         // otherwise a dismissed form or a failed send returns false, and success clears flag 4.
         if(PromptForm.current == null) {
            Packet reply;
            if((reply = PromptForm.awaitSession(PromptForm.createLockForm())) == null) {
               return false;
            }

            String session = reply.readString();
            Packet request;
            (request = new Packet(10009)).writeString(session);
            if(!PacketFactory.sendAndWait(request)) {
               return false;
            }

            AccountManager.setFlag(false, 4);
         }

         return true;
      }
   }
}
