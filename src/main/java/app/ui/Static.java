/*
 * Central registry for resetting static state across the program's classes. A class calls regClass
 * with its own fixed number, as SaveData does with 0 and GameMIDlet with 27 in their static
 * blocks. Each number is appended to one shared vector that every Static instance passes to the
 * Stack superclass. cinitclones and clears map that same number to the class's static reset
 * methods: cinitclone reapplies initial field values, and clears nulls references and zeroes
 * fields, as the SaveData and GameMIDlet versions here do. The number a class registers with must
 * match its case in both switches.
 */
package app.ui;

import app.ui.com.hz.GameMIDlet;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack {
    /**
     * Holds the registered numbers in the order classes run their static blocks. A class's static
     * block runs once, so each registering class adds its number once.
     */
    private static Vector registeredClasses = new Vector();

    /**
     * The number is boxed because Vector stores objects; nothing checks it for repeats or range.
     */
    public static void regClass(int number) {
        registeredClasses.addElement(new Integer(number));
    }

    /**
     * Passes the shared vector itself rather than a new one, so every instance hands the same list
     * to Stack.
     */
    public Static() {
        super(registeredClasses);
    }

    /**
     * Runs the initial-value method of the class registered under index; for 0,
     * SaveData.cinitclone sets playerName back to an empty string.
     */
    public final void cinitclones(int index) {
        // Indices 0 to 55 each name one class; any other value matches no case and the call does
        // nothing.
        switch (index) {
            // 0 is the number SaveData registers in its static block.
            case 0:
                SaveData.cinitclone();
                return;
            case 1:
                MapView.cinitclone();
                return;
            case 2:
                TextTable.cinitclone();
                return;
            case 3:
                MainCanvas.cinitclone();
                return;
            case 4:
                PlayerCharacter.cinitclone();
                return;
            case 5:
                ActionMenu.cinitclone();
                return;
            case 6:
                ChallengeState.cinitclone();
                return;
            case 7:
                ActionDispatcher.cinitclone();
                return;
            case 8:
                TileMap.cinitclone();
                return;
            case 9:
                PacketWriter.cinitclone();
                return;
            case 10:
                HelpPanel.cinitclone();
                return;
            case 11:
                Zip.cinitclone();
                return;
            case 12:
                Widget.cinitclone();
                return;
            case 13:
                Tournament.cinitclone();
                return;
            case 14:
                Photo.cinitclone();
                return;
            case 15:
                ActionCommand.cinitclone();
                return;
            case 16:
                Quest2.cinitclone();
                return;
            case 17:
                MenuScreen.cinitclone();
                return;
            case 18:
                Command22.cinitclone();
                return;
            case 19:
                Nation.cinitclone();
                return;
            case 20:
                MessageList.cinitclone();
                return;
            case 21:
                SocketLink.cinitclone();
                return;
            case 22:
                Util.cinitclone();
                return;
            case 23:
                Game.cinitclone();
                return;
            case 24:
                TextBubble.cinitclone();
                return;
            case 25:
                Achievement.cinitclone();
                return;
            case 26:
                FormScreen.cinitclone();
                return;
            // 27 is GameMIDlet's number; its cinitclone has an empty body, so this case changes
            // nothing.
            case 27:
                GameMIDlet.cinitclone();
                return;
            case 28:
                SkillInfo.cinitclone();
                return;
            case 29:
                PacketFactory.cinitclone();
                return;
            case 30:
                MapItem.cinitclone();
                return;
            case 31:
                Pet.cinitclone();
                return;
            case 32:
                Icon.cinitclone();
                return;
            case 33:
                GameUtil.cinitclone();
                return;
            case 34:
                BitmapFont.cinitclone();
                return;
            case 35:
                BadgeSprite.cinitclone();
                return;
            case 36:
                TreeItem.cinitclone();
                return;
            case 37:
                OpponentTeam.cinitclone();
                return;
            case 38:
                DataCache.cinitclone();
                return;
            case 39:
                StatAllocator.cinitclone();
                return;
            case 40:
                ResourceTable.cinitclone();
                return;
            case 41:
                Invitation.cinitclone();
                return;
            case 42:
                PopupManager.cinitclone();
                return;
            case 43:
                PacketReader.cinitclone();
                return;
            case 44:
                PathFinder.cinitclone();
                return;
            case 45:
                Group.cinitclone();
                return;
            case 46:
                ParticleEffect2.cinitclone();
                return;
            case 47:
                ChatMessage.cinitclone();
                return;
            case 48:
                GameTables.cinitclone();
                return;
            case 49:
                Shop.cinitclone();
                return;
            case 50:
                Events.cinitclone();
                return;
            case 51:
                Quest3.cinitclone();
                return;
            case 52:
                Notice.cinitclone();
                return;
            case 53:
                Painter.cinitclone();
                return;
            case 54:
                Offer.cinitclone();
                return;
            // 55 is the highest index. A new class needs the next number here, in clears and in
            // its own regClass call.
            case 55:
                ConnectTask.cinitclone();
                return;
        }
    }

    /**
     * Uses the same index-to-class table as cinitclones but calls each class's clears instead. An
     * index here and in cinitclones must name the same class, or a reset would act on the wrong
     * class.
     */
    public final void clears(int index) {
        switch (index) {
            // For SaveData this zeroes flagsA and unlockFlags and sets playerName to null.
            case 0:
                SaveData.clears();
                return;
            case 1:
                MapView.clears();
                return;
            case 2:
                TextTable.clears();
                return;
            case 3:
                MainCanvas.clears();
                return;
            case 4:
                PlayerCharacter.clears();
                return;
            case 5:
                ActionMenu.clears();
                return;
            case 6:
                ChallengeState.clears();
                return;
            case 7:
                ActionDispatcher.clears();
                return;
            case 8:
                TileMap.clears();
                return;
            case 9:
                PacketWriter.clears();
                return;
            case 10:
                HelpPanel.clears();
                return;
            case 11:
                Zip.clears();
                return;
            case 12:
                Widget.clears();
                return;
            case 13:
                Tournament.clears();
                return;
            case 14:
                Photo.clears();
                return;
            case 15:
                ActionCommand.clears();
                return;
            case 16:
                Quest2.clears();
                return;
            case 17:
                MenuScreen.clears();
                return;
            case 18:
                Command22.clears();
                return;
            case 19:
                Nation.clears();
                return;
            case 20:
                MessageList.clears();
                return;
            case 21:
                SocketLink.clears();
                return;
            case 22:
                Util.clears();
                return;
            case 23:
                Game.clears();
                return;
            case 24:
                TextBubble.clears();
                return;
            case 25:
                Achievement.clears();
                return;
            case 26:
                FormScreen.clears();
                return;
            // For GameMIDlet this nulls display and instance.
            case 27:
                GameMIDlet.clears();
                return;
            case 28:
                SkillInfo.clears();
                return;
            case 29:
                PacketFactory.clears();
                return;
            case 30:
                MapItem.clears();
                return;
            case 31:
                Pet.clears();
                return;
            case 32:
                Icon.clears();
                return;
            case 33:
                GameUtil.clears();
                return;
            case 34:
                BitmapFont.clears();
                return;
            case 35:
                BadgeSprite.clears();
                return;
            case 36:
                TreeItem.clears();
                return;
            case 37:
                OpponentTeam.clears();
                return;
            case 38:
                DataCache.clears();
                return;
            case 39:
                StatAllocator.clears();
                return;
            case 40:
                ResourceTable.clears();
                return;
            case 41:
                Invitation.clears();
                return;
            case 42:
                PopupManager.clears();
                return;
            case 43:
                PacketReader.clears();
                return;
            case 44:
                PathFinder.clears();
                return;
            case 45:
                Group.clears();
                return;
            case 46:
                ParticleEffect2.clears();
                return;
            case 47:
                ChatMessage.clears();
                return;
            case 48:
                GameTables.clears();
                return;
            case 49:
                Shop.clears();
                return;
            case 50:
                Events.clears();
                return;
            case 51:
                Quest3.clears();
                return;
            case 52:
                Notice.clears();
                return;
            case 53:
                Painter.clears();
                return;
            case 54:
                Offer.clears();
                return;
            // As in cinitclones, an index above 55 or below 0 matches no case and does nothing.
            case 55:
                ConnectTask.clears();
                return;
        }
    }
}
