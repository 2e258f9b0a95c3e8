package unnamed;

import java.util.Vector;

public final class Skill {
    public int skillId;

    public byte level;

    public byte bonusLevel;

    public String name;

    public byte type;

    private String description;

    public int skillPointCost;

    public int reqStrength;

    public int reqAgility;

    public int reqIntellect;

    public int sect;

    private short minLevel;
    public byte learnLevel;

    public short castRange;

    public short castTime;

    private byte weaponRestriction;
    public byte damageMin;
    public int attackBonus;

    public byte damageMax;

    public byte elementType;

    public int mpCost;

    public int hpCost;

    public int durationExtend;
    public short effect1Type;
    public short effect1Value;
    public byte effect1Extra;
    public short effect2Type;
    public short effect2Value;
    public byte effect2Extra;
    public short effect3Type;
    public short effect3Value;
    public byte effect3Extra;

    public static int[] defaults;

    public static Skill emptySkill;

    private static String buildRequirementText() {
        int amount;
        if ((amount = Skill.defaults[1]) <= 0) {
            return "";
        } else {
            String text = GameUtils.fillPlaceholder("Yêu cầu %U", new StringBuffer().append(Unit.nameOfCode(Skill.defaults[0])).append(amount).toString());
            return ColorText.colorize(text, 16711680);
        }
    }

    public final String getLevelText() {
        if (this.bonusLevel > 0) {
            return GameUtils.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(this.level - this.bonusLevel).append("+").append(this.bonusLevel).toString());
        } else {
            return GameUtils.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(this.level).append("").toString());
        }
    }

    public final boolean isBonusOnly() {
        return this.bonusLevel > 0 && this.level - this.bonusLevel <= 0;
    }

    public static Skill fromStreamBasic(Packet packet) {
        Skill skill = new Skill();
        readDetails(packet, skill);
        return skill;
    }

    public static Skill fromStreamFull(Packet packet) {
        Skill skill = new Skill();
        readDetails(packet, skill);
        readBasicStats(packet, skill);
        return skill;
    }

    private static Skill readBasicStats(Packet packet, Skill skill) {
        try {
            skill.skillPointCost = packet.readShort() & 65535;
            skill.reqStrength = packet.readShort() & 65535;
            skill.reqAgility = packet.readShort() & 65535;
            skill.reqIntellect = packet.readInt();
            skill.sect = packet.readByte();
            skill.minLevel = (short) packet.readByte();
        } catch (Exception ignored) {
        }

        return skill;
    }

    private static Skill readDetails(Packet packet, Skill skill) {
        try {
            skill.skillId = packet.readShort() & 65535;
            skill.level = packet.readByte();
            skill.name = packet.readString();
            skill.type = packet.readByte();
            skill.description = packet.readString();
            skill.weaponRestriction = packet.readByte();
            skill.effect1Type = MathUtil.widenByte(packet.readByte());
            skill.effect1Value = packet.readShort();
            skill.effect2Type = MathUtil.widenByte(packet.readByte());
            skill.effect2Value = packet.readShort();
            skill.effect3Type = MathUtil.widenByte(packet.readByte());
            skill.effect3Value = packet.readShort();
            if (skill.type != 1) {
                skill.damageMin = packet.readByte();
                skill.damageMax = packet.readByte();
                skill.durationExtend = packet.readByte();
                skill.attackBonus = packet.readByte();
                skill.mpCost = packet.readShort() & 65535;
                skill.hpCost = packet.readShort() & 65535;
                skill.learnLevel = packet.readByte();
                skill.castRange = packet.readShort();
                skill.castTime = packet.readShort();
                skill.elementType = packet.readByte();
                skill.effect1Extra = packet.readByte();
                skill.effect2Extra = packet.readByte();
                skill.effect3Extra = packet.readByte();
            }
        } catch (Exception ignored) {
        }

        return skill;
    }

    public final int getDamageMin(int index) {
        return this.damageMin;
    }

    public final int getPrimaryReq() {
        if (this.reqStrength > 0) {
            return this.reqStrength;
        } else if (this.reqAgility > 0) {
            return this.reqAgility;
        } else {
            return this.reqIntellect > 0 ? this.reqIntellect : 0;
        }
    }

    public final int getPrimaryReqCode() {
        if (this.reqStrength > 0) {
            return '\u000b';
        } else if (this.reqAgility > 0) {
            return '\f';
        } else {
            return this.reqIntellect > 0 ? '\r' : '\r';
        }
    }

    public final int getPrimaryReqIndex() {
        if (this.reqStrength > 0) {
            return 0;
        } else if (this.reqAgility > 0) {
            return 1;
        } else {
            return this.reqIntellect > 0 ? 2 : 2;
        }
    }

    public final int getEffectValue(int effectType) {
        int total = 0;
        if (this.effect1Type == effectType) {
            total += this.effect1Value;
        }

        if (this.effect2Type == effectType) {
            total += this.effect2Value;
        }

        if (this.effect3Type == effectType) {
            total += this.effect3Value;
        }

        return total;
    }

    public final boolean hasElementEffect() {
        if (this.effect1Type != 80 && this.effect1Type != 97) {
            if (this.effect2Type != 80 && this.effect2Type != 97) {
                if (this.effect3Type == 80 || this.effect3Type == 97) {
                    return true;
                }
            } else {
                return true;
            }

            return false;
        } else {
            return true;
        }
    }

    public final boolean hasEnoughHp(Player2 player) {
        if (this.hpCost <= 0) {
            return true;
        } else if (player == null) {
            return false;
        } else {
            return player.getStat(2) >= this.hpCost + 1;
        }
    }

    public final String getDisplayName() {
        return new StringBuffer().append(ColorText.colorize(this.name, 16776960)).append(" (")
                .append(GameUtils.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(this.level).append("").toString()))
                .append(")").toString();
    }

    public final String getDescription(boolean withRequirements) {
        return this.buildDescription(false, -1);
    }

    public final String buildDescription(boolean withRequirements, int style) {
        StringBuffer buffer = new StringBuffer();
        Vector lines = new Vector();
        if (withRequirements) {
            String stats = "";
            if (this.reqStrength > 0) {
                stats = stats + ColorText.colorize(" " + Unit.nameOfCode(11) + this.reqStrength, 16776960);
            }

            if (this.reqAgility > 0) {
                stats = stats + ColorText.colorize(" " + Unit.nameOfCode(12) + this.reqAgility, 10144511);
            }

            if (this.reqIntellect > 0) {
                stats = stats + ColorText.colorize(" " + Unit.nameOfCode(13) + this.reqIntellect, 12867346);
            }

            if (!MathUtil.isBlankText(stats)) {
                buffer.append(GameUtils.fillPlaceholder("Tiêu: %U", stats + "\n"));
            }

            if (this.skillPointCost > 0) {
                buffer.append(GameUtils.fillPlaceholder("Điểm kĩ năng tiêu hao: %U điểm\n", this.skillPointCost + ""));
            }

            String limits = "";
            if (this.sect != 0) {
                limits = limits + GameUtils.fillPlaceholder(" Phái %U", GameTables.getJobName((byte) this.sect));
            }

            if (this.minLevel != 0) {
                limits = limits + GameUtils.fillPlaceholder(" Cấp %U", this.minLevel + "");
            }

            if (!MathUtil.isBlankText(limits)) {
                GameUtils.fillPlaceholder("Yêu cầu: %U", limits + "");
            }
        }

        if (this.name != null) {
            buffer.append(this.getDisplayName());
            buffer.append("    " + GameTables.getSkillTypeName(this.type));
            buffer.append("\n");
        }

        if (this.type != 1) {
            buffer.append(GameTables.getSkillAreaName(this.damageMax));
            buffer.append("    " + GameTables.getAtkTypeName(this.damageMin) + "\n");
        }

        if (this.effect1Type != 0) {
            if (this.effect1Value != 0) {
                String text = GameTables.describeEffectValue(this.effect1Type, this.effect1Value, this);
                if (this.effect1Extra != 0) {
                    text = text + "," + GameTables.getBuffName(this.effect1Extra);
                }

                lines.addElement(new Object[]{text, new Integer(65280)});
            } else if (this.effect1Extra != 0) {
                lines.addElement(new Object[]{GameTables.getBuffName(this.effect1Extra), new Integer(65280)});
            }
        }

        if (this.effect2Type != 0) {
            if (this.effect2Value != 0) {
                String text = GameTables.describeEffectValue(this.effect2Type, this.effect2Value, this);
                if (this.effect2Extra != 0) {
                    text = text + "," + GameTables.getBuffName(this.effect2Extra);
                }

                lines.addElement(new Object[]{text, new Integer(65280)});
            } else if (this.effect2Extra != 0) {
                lines.addElement(new Object[]{GameTables.getBuffName(this.effect2Extra), new Integer(65280)});
            }
        }

        if (this.effect3Type != 0) {
            if (this.effect3Value != 0) {
                String text = GameTables.describeEffectValue(this.effect3Type, this.effect3Value, this);
                if (this.effect3Extra != 0) {
                    text = text + "," + GameTables.getBuffName(this.effect3Extra);
                }

                lines.addElement(new Object[]{text, new Integer(65280)});
            } else if (this.effect3Extra != 0) {
                lines.addElement(new Object[]{GameTables.getBuffName(this.effect3Extra), new Integer(65280)});
            }
        }

        if (this.durationExtend > 0) {
            lines.addElement(new Object[]{GameUtils.fillPlaceholder("Kéo dài %U hiệp", this.durationExtend + ""), null});
        }

        if (this.attackBonus != 0) {
            String sign = this.attackBonus > 0 ? "+" : "";
            lines.addElement(new Object[]{GameUtils.fillPlaceholder("Lần Tấn Công: %U", sign + this.attackBonus), null});
        }

        String cost = "";
        if (this.mpCost != 0) {
            cost = cost + " " + GameUtils.fillPlaceholder("%U MP", this.mpCost + "");
        }

        if (this.hpCost != 0) {
            cost = cost + " " + GameUtils.fillPlaceholder("%U HP", this.hpCost + "");
        }

        if (!MathUtil.isBlankText(cost)) {
            lines.addElement(new Object[]{GameUtils.fillPlaceholder("Kĩ năng tiêu hao: %U", cost), null});
        }

        if (this.weaponRestriction > 0) {
            String restriction = GameUtils.fillPlaceholder("Hạn chế vũ khí: %U", GameTables.getWeaponTypeName(this.weaponRestriction));
            // red when the current player's weapons do not fit the restriction
            if (!isWeaponValid(AccountManager.player.getStat(71), AccountManager.player.getStat(72), this)) {
                lines.addElement(new Object[]{restriction, new Integer(16711680)});
            } else {
                lines.addElement(new Object[]{restriction, null});
            }
        }

        buffer.append(GameUtils.formatTable(lines, style));
        new Vector();
        if (this.description != null) {
            buffer.append(this.description + "\n");
        }

        return buffer.toString();
    }

    public static boolean canLearn(Player2 player, Skill skill, StringBuffer reason) {
        if (player != null && skill != null) {
            if (player.getStat(3) < skill.mpCost) {
                if (reason != null) {
                    reason.append("MP không đủ");
                }

                return false;
            }

            if (!skill.hasEnoughHp(player)) {
                if (reason != null) {
                    reason.append("HP không đủ");
                }

                return false;
            }

            if (player.getClassType() == 3) {
                int mainWeapon = player.getStat(71);
                int offWeapon = player.getStat(72);
                if (skill.type == 3 && (mainWeapon == -400 && offWeapon == -400 || mainWeapon == -400 && offWeapon == -1 || mainWeapon == -1 && offWeapon == -400)) {
                    if (reason != null) {
                        reason.append("Vũ khí hỏng");
                    }

                    return false;
                }

                if (!isWeaponValid(mainWeapon, offWeapon, skill)) {
                    if (reason != null) {
                        reason.append("Vũ khí không hợp");
                    }

                    return false;
                }
            }

            return true;
        }

        return false;
    }

    public static boolean isWeaponValid(int mainWeapon, int offWeapon, Skill skill) {
        switch (skill.weaponRestriction) {
            case 0:
                return true;
            case 1:
                if (!GameTables.bothNegative(mainWeapon, offWeapon) && !GameTables.isGroupA(mainWeapon, offWeapon) && !GameTables.isGroupB(mainWeapon, offWeapon) && !GameTables.isGroupC(mainWeapon, offWeapon) && !GameTables.hasId20(mainWeapon, offWeapon)) {
                    return false;
                }

                return true;
            case 2:
                if (GameTables.hasId13(mainWeapon, offWeapon) || GameTables.hasId15(mainWeapon, offWeapon)) {
                    return true;
                }

                return false;
            case 3:
                if (!GameTables.hasId14(mainWeapon, offWeapon) && !GameTables.hasId16(mainWeapon, offWeapon) && !GameTables.hasId18(mainWeapon, offWeapon) && !GameTables.hasId20(mainWeapon, offWeapon)) {
                    return false;
                }

                return true;
            case 4:
                if (!GameTables.isGroupD(mainWeapon, offWeapon) && !GameTables.hasId23(mainWeapon, offWeapon)) {
                    return false;
                }

                return true;
            case 5:
                if (!GameTables.isPairExcluded(mainWeapon, offWeapon) && !GameTables.bothNegative(mainWeapon, offWeapon)) {
                    return false;
                }

                return true;
            case 6:
                if (GameTables.isPairExcluded(mainWeapon, offWeapon) && GameTables.hasId13(mainWeapon, offWeapon)) {
                    return true;
                }

                return false;
            case 7:
                if (mainWeapon == 13 && offWeapon == 13) {
                    return true;
                }

                return false;
            case 8:
                if (GameTables.hasId14(mainWeapon, offWeapon)) {
                    return true;
                }

                return false;
            case 9:
                if (GameTables.isGroupB(mainWeapon, offWeapon)) {
                    return true;
                }

                return false;
            case 10:
                if (mainWeapon == 15 && offWeapon == 15) {
                    return true;
                }

                return false;
            case 11:
                if (GameTables.hasId16(mainWeapon, offWeapon)) {
                    return true;
                }

                return false;
            case 12:
                if (GameTables.hasId18(mainWeapon, offWeapon)) {
                    return true;
                }

                return false;
            case 13:
                if (GameTables.hasId20(mainWeapon, offWeapon)) {
                    return true;
                }

                return false;
            case 14:
                if (GameTables.isGroupD(mainWeapon, offWeapon)) {
                    return true;
                }

                return false;
            case 15:
                if (mainWeapon == 21 && offWeapon == 21) {
                    return true;
                }

                return false;
            case 16:
                if (GameTables.hasId22(mainWeapon, offWeapon)) {
                    return true;
                }

                return false;
            case 17:
                if (GameTables.hasId23(mainWeapon, offWeapon)) {
                    return true;
                }

                return false;
            case 18:
                if (GameTables.bothNegative(mainWeapon, offWeapon)) {
                    return true;
                }

                return false;
            case 19:
                if (GameTables.hasId19(mainWeapon, offWeapon)) {
                    return true;
                }

                return false;
            case 20:
                if (GameTables.isGroupA(mainWeapon, offWeapon)) {
                    return true;
                }

                return false;
            case 21:
                if (GameTables.isPairExcluded(mainWeapon, offWeapon) && GameTables.hasId15(mainWeapon, offWeapon)) {
                    return true;
                }

                return false;
            case 22:
                if (GameTables.hasId34(mainWeapon, offWeapon)) {
                    return true;
                }

                return false;
            default:
                return false;
        }
    }

    public static boolean tryUpgrade(MenuScreen menu, Card card, boolean forPet, Pet pet, Card petCard) {
        Player2 player;
        if ((player = AccountManager.player) == null) {
            return false;
        } else {
            Inventory inventory;
            if ((inventory = player.inventory) == null) {
                return false;
            } else if (!SessionChecker.checkSession()) {
                return false;
            } else if (menu != null && card != null) {
                Packet request;
                (request = new Packet(14007)).writeShort(card.category);
                short petCategory = -1;
                if (forPet) {
                    if (pet == null || petCard == null) {
                        MenuScreen.createHelpWindow("Vào giao diện chi tiết trân thú sử dụng!");
                        return false;
                    }

                    petCategory = petCard.category;
                }

                request.writeShort(petCategory);
                if (!PacketBuilder.sendAndWait(request)) {
                    return false;
                } else {
                    Packet response;
                    if ((response = PacketBuilder.getCurrentRequest()) == null) {
                        return false;
                    } else {
                        StringBuffer buffer = new StringBuffer();
                        response.readInt();
                        response.readByte();
                        int spCost = response.readInt();
                        short skillCode = response.readShort();
                        byte targetLevel = response.readByte();
                        byte hasSkill = response.readByte();
                        Skill preview = null;
                        if (hasSkill > 0) {
                            preview = fromStreamBasic(response);
                        }

                        String owner = TextTable.getText(214);
                        if (forPet) {
                            owner = TextTable.getText(77);
                        }

                        if (targetLevel == 1) {
                            buffer.append(GameUtils.fillPlaceholders("%U sẽ học kĩ năng mới /cffff00%U/p, cần tiêu hao %Usp, tiếp tục không?\n",
                                    new String[]{owner, preview != null ? preview.getDisplayName() : "", spCost + ""}));
                        } else {
                            buffer.append(GameUtils.fillPlaceholders("%U có /cffff00%U/p thăng cấp lên /cffff00%U/p, cần tiêu hao %Usp, tiếp tục không?\n",
                                    new String[]{owner, preview != null ? preview.name : "", targetLevel + "", spCost + ""}));
                        }

                        if (preview != null) {
                            buffer.append(preview.buildDescription(false, -1));
                        }

                        if (MenuScreen.showMessageTimed(TextTable.getText(15), buffer.toString(), 6) != 10) {
                            return false;
                        } else {
                            byte menuType;
                            if ((menuType = menu.getType()) != 0 && menuType != 1) {
                                menu.markDirty();
                            }

                            Packet confirm;
                            (confirm = new Packet(14008)).writeInt(skillCode);
                            confirm.writeByte(targetLevel);
                            confirm.writeBoolean(true);
                            confirm.writeShort(card.category);
                            confirm.writeShort(petCategory);
                            if (!PacketBuilder.sendAndWait(confirm)) {
                                return false;
                            } else if ((response = PacketBuilder.getCurrentRequest()) == null) {
                                return false;
                            } else {
                                int pending = response.readInt();
                                Skill learned = fromStreamBasic(response);
                                boolean hasBonus = response.readBoolean();
                                byte bonus = 0;
                                if (hasBonus) {
                                    learned.bonusLevel = response.readByte();
                                    bonus = learned.bonusLevel;
                                }

                                if (forPet) {
                                    pet.addSkill(learned);
                                    pet.pendingValue = pending;
                                    pet.refreshState();
                                } else {
                                    player.addSkill(learned);
                                    player.pendingValue = pending;
                                    player.refreshState();
                                }

                                MenuScreen.enableOption4();
                                byte itemCount = response.readByte();
                                short itemSlot = response.readShort();
                                if (itemCount > 0) {
                                    inventory.setSlot(itemSlot, (int) itemCount);
                                }

                                MenuScreen parent;
                                if ((parent = menu.getParent()) != null) {
                                    parent.notifyHandler(50);
                                }

                                MenuScreen.bindItem(MenuScreen.findScreen(2), AccountManager.player, false);
                                String header = "";
                                if (bonus > 0) {
                                    header = ColorText.colorize(learned.name + "(" + (learned.level - bonus) + "+" + bonus + ")", 65280) + "\n";
                                }

                                MenuScreen.createHelpWindow(header + learned.buildDescription(false, -1));
                                return true;
                            }
                        }
                    }
                }
            } else {
                return false;
            }
        }
    }

    public static boolean handleMenuAction(MenuScreen menu, Player2 player, Skill skill, int action) {
        if (menu != null && player != null && skill != null) {
            boolean refresh = false;
            if (action == -1) {
                refresh = false;
            } else if (action == 11019) {
                MenuScreen.showMessage("Thông tin kĩ năng", skill.buildDescription(false, Canvas2.defaultStyle), 6, true);
                refresh = false;
            } else if (action == 11020) {
                showUnlearnConfirm(player, skill, menu, false);
            } else if (action == 11021) {
                Skill selected = null;
                if (SessionChecker.checkSession()) {
                    PageNavigator view;
                    if ((view = menu.getView()) != null) {
                        if (Unit.checkAfford(skill.reqStrength, skill.reqAgility, skill.reqIntellect, false)) {
                            if (PacketBuilder.sendAndWait(PacketBuilder.createSkillRequest(AccountManager.actionId, skill))) {
                                Packet response;
                                if ((response = PacketBuilder.getCurrentRequest()) != null) {
                                    byte status;
                                    if ((status = response.readByte()) < 0) {
                                        MenuScreen.createInfoWindow(response.readString());
                                    } else if (status == 1) {
                                        // prices changed on the server: reload the list
                                        Object[] data = AccountManager.loadSkillData(AccountManager.actionId);
                                        view.setItemSource((Vector) data[0]);
                                        view.data = data[1];
                                        menu.notifyHandler(109);
                                        MenuScreen.createHelpWindow("Người quản lý đã điều chỉnh thuế suất khiến giá tiền thay đổi, mời bạn xem!");
                                    } else if (status == 0) {
                                        int learnedId = response.readInt();
                                        int pending = response.readInt();
                                        int cost1 = response.readInt();
                                        int cost2 = response.readInt();
                                        int cost3 = response.readInt();
                                        Skill listed = null;
                                        if (response.readByte() > 0) {
                                            listed = fromStreamFull(response);
                                        }

                                        player.pendingValue = pending;
                                        Unit.applyCost(cost1, cost2, cost3, null);
                                        Vector items;
                                        if ((items = view.getItemSource()) != null) {
                                            Skill learned = null;
                                            int index = -1;
                                            for (int i = 0; i < items.size(); i++) {
                                                Skill item;
                                                if ((item = (Skill) items.elementAt(i)) != null && item.skillId == learnedId) {
                                                    index = i;
                                                    learned = item;
                                                    break;
                                                }
                                            }

                                            if (response.readBoolean()) {
                                                (learned = fromStreamBasic(response)).bonusLevel = response.readByte();
                                            }

                                            if (index != -1 && learned != null) {
                                                player.addSkill(learned);
                                                player.refreshState();
                                                MenuScreen.enableOption4();
                                                if (listed != null) {
                                                    if (listed.skillId == learned.skillId) {
                                                        items.removeElementAt(index);
                                                        items.insertElementAt(listed, index);
                                                        selected = listed;
                                                    }
                                                } else {
                                                    selected = skill;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                boolean success = selected != null;
                menu.getView().selectSkill(selected);
                if (menu.getParent() != null && success) {
                    menu.getParent().notifyHandler(109);
                }

                return success;
            } else if (action == 11022) {
                boolean adding = player.indexOfSkill(skill.skillId) < 0;
                if (!PacketBuilder.sendAndWait(PacketBuilder.createSkillToggle(player, skill.skillId, adding))) {
                    refresh = false;
                } else {
                    if (adding) {
                        if (player.slotIds != null) {
                            for (int slot = 0; slot < player.slotIds.length; ++slot) {
                                if (player.slotIds[slot] == 0) {
                                    player.slotIds[slot] = (short) skill.skillId;
                                    break;
                                }
                            }
                        }
                    } else {
                        player.removeSkillById(skill.skillId);
                    }

                    refresh = true;
                }
            } else if (action == 11039) {
                if (player.autoSkillId == skill.skillId) {
                    Packet request = new Packet(14010);
                    int ownerFlag = 0;
                    if (player.getClassType() == 4) {
                        ownerFlag = 1;
                    }

                    request.writeByte((byte) ownerFlag);
                    if (!PacketBuilder.sendAndWait(request)) {
                        refresh = false;
                    } else if (PacketBuilder.getCurrentRequest() == null) {
                        refresh = false;
                    } else {
                        player.autoSkillId = -1;
                        MenuScreen.createHelpWindow("Đã hủy cài kĩ năng tự động chiến đấu.");
                        refresh = true;
                    }
                } else {
                    Packet request = new Packet(14009);
                    int ownerFlag = 0;
                    if (player.getClassType() == 4) {
                        ownerFlag = 1;
                    }

                    request.writeByte((byte) ownerFlag);
                    request.writeInt(skill.skillId);
                    if (!PacketBuilder.sendAndWait(request)) {
                        refresh = false;
                    } else if (PacketBuilder.getCurrentRequest() == null) {
                        refresh = false;
                    } else {
                        player.autoSkillId = skill.skillId;
                        MenuScreen.createHelpWindow(GameUtils.fillPlaceholder("Mi đã cài đặt /cffff00%U/p thành kĩ năng tự động chiến đấu, trong chiến đấu sử dụng tự động chiến đấu sẽ tự động dùng kĩ năng này.", skill.name));
                        refresh = true;
                    }
                }
            }

            if (refresh) {
                menu.notifyHandler(109);
            }

            return refresh;
        } else {
            return false;
        }
    }

    private static void showUnlearnConfirm(Player2 player, Skill skill, MenuScreen menu, boolean reopen) {
        if (reopen && skill == null) {
            if (menu != null) {
                menu.markDirty();
            }

            return;
        }

        if (player != null && menu != null && skill != null) {
            boolean canCancel = true;
            if (menu.getIndex() == 52 && AccountManager.player.getPlayerUnit() != player) {
                canCancel = false;
            } else if (menu.getIndex() == 3 && AccountManager.player != player) {
                canCancel = false;
            } else if (menu.getIndex() == 127) {
                canCancel = false;
            }

            Vector options;
            (options = new Vector()).addElement(TextTable.getText(4));
            if (canCancel) {
                if (skill.level > 1) {
                    options.addElement("Hủy 1 cấp ");
                }

                options.addElement("Hủy tất cả");
            }

            if (reopen) {
                MenuScreen.showActionDialog(menu, skill.buildDescription(false, Canvas2.defaultStyle), MathUtil.joinList(options), new Object[]{player, skill});
            } else {
                MenuScreen.showActionPrompt(skill.buildDescription(false, Canvas2.defaultStyle), MathUtil.joinList(options), new Object[]{player, skill}, ActionDispatcher.getInstance(), (byte) 44, menu);
            }
        }
    }

    public static void handleAction(Player2 player, Skill skill, MenuScreen menu, String option) {
        if (player != null && skill != null && menu != null) {
            MenuScreen parent;
            if ((parent = menu.getParent()) == null) {
                return;
            }

            boolean refresh = false;
            if (option.equals("Hủy tất cả")) {
                if (!SessionChecker.checkSession()) {
                    refresh = false;
                } else {
                    String requirement = buildRequirementText();
                    if (MenuScreen.showMessageTimed(TextTable.getText(13),
                            GameUtils.fillPlaceholders("Mi đồng ý hủy  kĩ năng %U sao? %U",
                                    new String[]{skill.name, "\n" + requirement + "\n" + skill.buildDescription(false, Canvas2.defaultStyle)}), 6) == 20) {
                        refresh = false;
                    } else {
                        int[] cost = AccountManager.calculateStatBonus(defaults);
                        if (!Unit.checkAfford(cost[0], cost[1], cost[2], false)) {
                            refresh = false;
                        } else {
                            int ownerFlag = 0;
                            if (player.getClassType() == 4) {
                                ownerFlag = 1;
                            }

                            Packet response;
                            if (!PacketBuilder.sendAndWait(PacketBuilder.createSkillForget(skill.skillId, (byte) ownerFlag))) {
                                refresh = false;
                            } else if ((response = PacketBuilder.getCurrentRequest()) == null) {
                                refresh = false;
                            } else {
                                int removedId = response.readInt();
                                int pending = response.readInt();
                                int cost1 = response.readInt();
                                int cost2 = response.readInt();
                                int cost3 = response.readInt();
                                Skill owned;
                                if ((owned = player.findSkillById(removedId)) == null) {
                                    refresh = false;
                                } else {
                                    if (response.readBoolean()) {
                                        Skill remaining;
                                        (remaining = fromStreamBasic(response)).bonusLevel = response.readByte();
                                        player.addSkill(remaining);
                                    } else {
                                        player.replaceSkill(owned);
                                    }

                                    player.pendingValue = pending;
                                    player.refreshState();
                                    Unit.applyCost(cost1, cost2, cost3, null);
                                    MenuScreen.enableOption4();
                                    refresh = true;
                                }
                            }
                        }
                    }
                }
            } else if (option.equals("Hủy 1 cấp ")) {
                if (!SessionChecker.checkSession()) {
                    refresh = false;
                } else {
                    String requirement = buildRequirementText();
                    if (MenuScreen.showMessageTimed(TextTable.getText(13),
                            GameUtils.fillPlaceholders("Mi đồng ý hủy kĩ năng %U/cff00001 cấp/p chứ?%U",
                                    new String[]{skill.name, "\n" + requirement + "\n" + skill.buildDescription(false, Canvas2.defaultStyle)}), 6) == 20) {
                        refresh = false;
                    } else {
                        int[] cost = AccountManager.calculateStatBonus(defaults);
                        if (!Unit.checkAfford(cost[0], cost[1], cost[2], false)) {
                            refresh = false;
                        } else {
                            int ownerFlag = 0;
                            if (player.getClassType() == 4) {
                                ownerFlag = 1;
                            }

                            Packet response;
                            if (!PacketBuilder.sendAndWait(PacketBuilder.createSkillUpgrade(skill.skillId, (byte) ownerFlag))) {
                                refresh = false;
                            } else if ((response = PacketBuilder.getCurrentRequest()) == null) {
                                refresh = false;
                            } else {
                                int changedId = response.readInt();
                                int pending = response.readInt();
                                int cost1 = response.readInt();
                                int cost2 = response.readInt();
                                int cost3 = response.readInt();
                                Skill owned;
                                if ((owned = player.findSkillById(changedId)) == null) {
                                    refresh = false;
                                } else {
                                    if (response.readBoolean()) {
                                        Skill remaining;
                                        (remaining = fromStreamBasic(response)).bonusLevel = response.readByte();
                                        player.addSkill(remaining);
                                    } else {
                                        player.replaceSkill(owned);
                                    }

                                    player.pendingValue = pending;
                                    player.refreshState();
                                    Unit.applyCost(cost1, cost2, cost3, null);
                                    MenuScreen.enableOption4();
                                    refresh = true;
                                }
                            }
                        }
                    }
                }
            } else if (!option.equals(TextTable.getText(11)) && !option.equals(TextTable.getText(12))) {
                if (option.equals("Cài tự động chiến đấu") || option.equals("Đóng tự động chiến đấu")) {
                    refresh = handleMenuAction(menu, player, skill, 11039);
                }
            } else {
                refresh = handleMenuAction(menu, player, skill, 11022);
            }

            if (refresh) {
                parent.notifyHandler(109);
            }

            showUnlearnConfirm(player, player.findSkillById(skill.skillId), menu, true);
        }
    }

    public static void readPlayerSkills(Packet packet) {
        if (packet == null) {
            return;
        }

        Player2 player;
        if ((player = AccountManager.player) == null) {
            return;
        }

        player.payload = PacketBuilder.parsePayload(packet, true);
        byte count = packet.readByte();
        player.slotIds = new short[count];

        for (int i = 0; i < count; ++i) {
            player.slotIds[i] = packet.readShort();
        }

        player.autoSkillId = packet.readShort();
    }

    public static void cinitclone() {
        defaults = new int[]{12, 0};
        emptySkill = new Skill();
    }

    public static void clears() {
        defaults = null;
        emptySkill = null;
    }

    static {
        Static.regClass(28);
        cinitclone();
    }
}
