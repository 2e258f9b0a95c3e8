/*
 * Holds a profile read from a server record and applies the actions offered for it. load sends a
 * request and hands the answer to read, which fills a new profile field by field in wire order.
 * applyAction edits the display name or signature through a one-field form, withdraws the stored
 * currency, or clears window flag 16 and sends a validation request; only a confirmed rename,
 * signature edit or withdrawal rebinds the profile to the screen.
 */
package game3;

public final class PlayerProfile
{
    public int bonus;
    public boolean locked;
    public int rank;
    public int silver;
    public int gold;
    public int coins;
    public String displayName;
    public String title;
    public String motto;
    public String signature;
    public String guild;
    public byte gender;
    public int accountId;
    public String description;
    public String notes;

    /**
     * Built from posX, posY and posZ on the first getPosition call and reused afterwards; those
     * coordinates are set only by read on a fresh profile, before any caller can ask for the
     * position.
     */
    private Sprite cachedPosition;
    private int posX;
    private int posY;
    private int posZ;


    public PlayerProfile()
    {
        // Every string starts empty and every number zero; these are the values read leaves in
        // place for fields it does not reach.
        this.locked = false;
        this.title = "";
        this.motto = "";
        this.rank = 0;
        this.bonus = 0;
        this.gold = 0;
        this.silver = 0;
        this.coins = 0;
        this.displayName = "";
        this.signature = "";
        this.posX = 0;
        this.posY = 0;
        this.posZ = 0;
        this.gender = 0;
        this.guild = "";
        this.description = "";
        this.notes = "";
    }

    public final Sprite getPosition()
    {
        if (this.cachedPosition == null)
            this.cachedPosition = Sprite.createUnit(this.posX, this.posY, this.posZ, false);

        return this.cachedPosition;
    }


    public static PlayerProfile read(Packet packet)
    {
        PlayerProfile profile = new PlayerProfile();
        // Any exception ends parsing at that point; fields already read stay set and the rest keep
        // their constructor values, and the profile is still returned.
        try
        {
            profile.displayName = packet.readString();
            profile.title = packet.readString();
            profile.motto = packet.readString();
            profile.signature = packet.readString();
            profile.accountId = packet.readInt();
            profile.guild = packet.readString();
            profile.gender = packet.readByte();
            profile.posX = packet.readInt();
            profile.posY = packet.readInt();
            profile.posZ = packet.readInt();

            profile.rank = packet.readInt();
            profile.bonus = packet.readInt();
            profile.description = packet.readString();
            profile.notes = packet.readString();
            profile.gold = packet.readInt();
            profile.silver = packet.readInt();
            profile.coins = packet.readInt();
        }
        catch (Exception e)
        {
        }
        return profile;
    }


    /**
     * Returns null when the request cannot be sent or no answer arrives; otherwise the answer is
     * parsed by read.
     */
    public static PlayerProfile load(int accountId)
    {
        Packet request = PacketFactory.newUseRequest(accountId);
        if (!PacketFactory.sendSimple(request))
            return null;

        Packet response = PacketFactory.getCurrentRequest();
        if (response == null)
            return null;

        return read(response);
    }


    /**
     * Sends a request with code 64 for the account through PacketFactory.sendBlocking with
     * arguments 90 and 180 and returns that call's result.
     */
    public static boolean validate(int accountId)
    {
        Packet request = PacketFactory.newSkillRequest(accountId, 64);
        return PacketFactory.sendBlocking(request, 90, 180);
    }


    /**
     * Action codes 11140 to 11143 each run one operation and any other code does nothing.
     * requiresUpdate becomes true only when a change was sent and accepted, and only then does
     * Screen.bindItemInfo redraw the given screen with the updated profile.
     */
    public static void applyAction(int action, PlayerProfile profile, Screen screen)
    {
        if (profile == null)
            return;

        boolean requiresUpdate = false;
        switch (action)
        {
            case 11140:
                if (!ConnectCheck.checkReady())
                {
                    requiresUpdate = false;
                }
                else
                {
                    ActionForm form = ActionForm.createSingleFieldForm(11, "Sửa tên thành", "Tên thành", profile.displayName, 20, 0);
                    Packet response = ActionForm.awaitDraft(form);
                    if (response == null)
                    {
                        requiresUpdate = false;
                    } else
                    {
                        String newDisplayName = response.readString();
                        Packet packet = PacketFactory.newNameRequest(profile.accountId, newDisplayName);
                        if (!PacketFactory.sendSimple(packet))
                        {
                            requiresUpdate = false;
                        } else
                        {
                            // displayName changes only after the request is sent, so a failed send
                            // keeps the old name.
                            profile.displayName = newDisplayName;
                            requiresUpdate = true;
                        }
                    }
                }
                break;
            case 11141:
                // Unlike the rename, the signature edit does not check ConnectCheck.checkReady
                // first.
                ActionForm form = ActionForm.createSingleFieldForm(12, "Sửa kí tên thành", "Nội dung kí tên", profile.signature, 100, 0);
                Packet response = ActionForm.awaitDraft(form);
                if (response == null)
                {
                    requiresUpdate = false;
                }
                else
                {
                    String newSignature = response.readString();
                    Packet packet = PacketFactory.newTitleRequest(profile.accountId, newSignature);
                    if (!PacketFactory.sendSimple(packet))
                    {
                        requiresUpdate = false;
                    }
                    else
                    {
                        profile.signature = newSignature;
                        requiresUpdate = true;
                    }
                }
                break;

            case 11142:
                // Withdrawal is refused with an error window when gold, silver and coins are all
                // zero.
                if (profile.gold == 0 && profile.silver == 0 && profile.coins == 0)
                {
                    Screen.createErrorWindow("Kim Khố đã hết tiền để lấy!");
                    requiresUpdate = false;
                }
                else
                {
                    Packet packet = PacketFactory.newLevelRequest(profile.accountId);
                    if (!PacketFactory.sendSimple(packet))
                    {
                        requiresUpdate = false;
                    }
                    else
                    {
                        Packet packet2 = PacketFactory.getCurrentRequest();
                        if (packet2 == null)
                        {
                            requiresUpdate = false;
                        }
                        else
                        {
                            // The answer gives the withdrawn amounts, which are subtracted from
                            // the stored balance and passed to the local player's stats 11, 12 and
                            // 13: withdrawing 500 gold from a balance of 500 leaves 0 stored.
                            int amountWithdrawnGold = packet2.readInt();
                            int amountWithdrawnSilver = packet2.readInt();
                            int amountWithdrawnCoins = packet2.readInt();

                            profile.gold -= amountWithdrawnGold;
                            profile.silver -= amountWithdrawnSilver;
                            profile.coins -= amountWithdrawnCoins;

                            Player4 player = ActionDispatcher2.player;
                            if (player != null)
                            {
                                player.setStat(11, amountWithdrawnGold);
                                player.setStat(12, amountWithdrawnSilver);
                                player.setStat(13, amountWithdrawnCoins);
                            }
                            requiresUpdate = true;
                        }
                    }
                }
                break;

            case 11143:
                // Clears flag 16 on the window data and reapplies the border layout before
                // validating; this case never sets requiresUpdate, so no rebind follows.
                if (screen != null && screen.getWindowData() != null)
                {
                    screen.getWindowData().setFlag(false, 16);
                    Border.apply(screen.getLayout());
                }
                PlayerProfile.validate(profile.accountId);
        }
        if (requiresUpdate && screen != null)
        {
            Screen.bindItemInfo(screen, profile, false);
        }
    }


}
