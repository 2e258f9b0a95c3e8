/*
 * Holds the state of one refine session as received from the server, and drives the packet
 * exchanges that change it. requestRefine sends packet 11514 with an action id kept in
 * AccountManager.actionId, decodes the reply into a new instance and passes it to
 * MenuScreen.showRefineData. consumeMaterial (11517) and refineItem reuse that stored action id.
 * refineItem sends 11516 when the uses are exhausted and 11515 otherwise. Each step confirms
 * through a dialog, checks the session or funds, sends and waits, then updates the instance held
 * by the screen's view and the player's currencies, and refreshes the screen. Every reply must be
 * read in exactly the order the server writes it.
 */
package unnamed;

import java.util.Vector;

/**
 * 精炼数据类
 * 存储和管理装备精炼相关数据，包括精炼等级、属性加成、材料需求等信息。
 * 提供精炼状态管理和操作方法。
 */
public final class RefineData
{

   /**
    * 阶级
    */
    public byte tier;

   /**
    * 子类型
    */
    public byte subType;

   /**
    * 等级
    */
    public int level;

   /**
    * 最大等级
    */
    public int maxLevel;

   /**
    * 经验
    */
    public int exp;

   /**
    * 品质
    */
    public byte quality;

   /**
    * 基础值
    */
    public int baseValue;

   /**
    * 额外值
    */
    public int extraValue;

   /**
    * 加成值
    */
    public int bonusValue;

   /**
    * 价格
    */
    private int price;

   /**
    * 结果物品
    */
    public Card result;

   /**
    * 描述
    */
    public String description;

   /**
    * 可增加的次数
    */
    private byte usageCount;

   /**
    * 附加说明文本
    */
    private String itemName;

   /**
    * 货币类型
    */
    public byte currencyType;

   /**
    * 货币数量
    */
    public int currencyAmount;

   /**
    * 材料
    */
    public Vector materials;

   /**
    * 物品列表
    */
    public Vector haveDropDown;

   /**
    * 是否仍需显示确认提示
    */
    private boolean warned;

   /**
    * 请求精炼action
    * 向服务器发送精炼请求
    * @param actionId 操作ID
    */
    public static void requestRefine(short actionId) {
        final Packet packet;
        (packet = new Packet(11514)).write(actionId);
        // Stored before sending so that the later packets 11515, 11516 and 11517 all target the
        // same action.
        AccountManager.actionId = actionId;
        // If the send fails or the wait gives up, nothing is shown.
        if (!PacketBuilder.sendAndWait(packet)) {
            return;
        }

        final Packet response;
        if ((response = PacketBuilder.getCurrentRequest()) == null) {
            return;
        }
        final RefineData data;
        (data = new RefineData()).tier = response.readByte();
        data.subType = response.readByte();
        data.level = response.readInt();
        data.maxLevel = response.readInt();
        data.exp = response.readInt();
        data.quality = response.readByte();
        data.baseValue = response.readInt();
        data.extraValue = response.readInt();
        data.bonusValue = response.readInt();
        data.price = response.readInt();
        data.description = response.readString();
        data.materials = new Vector();
        // The count is read as a signed byte, so a count of 0 or less leaves the list empty.
        final byte materialCount = response.readByte();
        for (int i = 0; i < materialCount; ++i) {
            final RewardInfo material = readMaterial(response);
            data.materials.addElement(material);
        }
        // A boolean announces the result card. Exceptions while decoding it or requesting item
        // data are swallowed, and reading continues with usageCount.
        if (response.readBoolean()) {
            try {
                final Vector cards = new Vector();
                data.result = new Card();
                Card.decodeDetail(data.result, response);
                // The card's durability is taken from its hpBonus.
                data.result.durability = data.result.hpBonus;
                cards.addElement(data.result);
                AccountManager.requestItemData(cards);
            } catch (Exception ex) {
            }
        }
        data.usageCount = response.readByte();
        data.itemName = response.readString();
        MenuScreen.showRefineData(data);
    }

   /**
    * 读取材料
    * 从Packet中读取材料信息
    * @param packet 包含材料数据的Packet
    * @return 材料对象
    */
    private static RewardInfo readMaterial(Packet packet) {
        final RewardInfo material;
        (material = new RewardInfo()).kind = packet.readByte();
        material.active = packet.readBoolean();
        material.count = packet.readInt();
        material.name = packet.readString();
        material.label = packet.readString();
        return material;
    }

   /**
    * 消耗材料
    * 向服务器发送材料消耗请求
    * @param screen 当前屏幕
    * @param material 要消耗的材料
    */
    public static void consumeMaterial(MenuScreen screen, RewardInfo material) {
        if (screen == null || material == null) {
            return;
        }
        final NavigatorPage canvas;
        if ((canvas = screen.getView()) == null) {
            return;
        }
        final RefineData data;
        // Works on the RefineData held by the screen's view rather than on a value passed in.
        if ((data = canvas.getValidator()) == null) {
            return;
        }
        final Player2 playerInfo;
        if ((playerInfo = AccountManager.player) == null) {
            return;
        }
        final byte result;
        // Only a dialog result of 10 continues; any other result returns silently. The placeholder
        // is filled with the material's count.
        if ((result = MenuScreen.showMessageTimed(TextTable.getText(15),
                GameUtils.fillPlaceholder("ti\u1ebfp t\u1ee5c thao t\u00e1c chi tr\u1ea3/cFF0000%Uv\u00e0ng/p, c\u00f3 \u0111\u1ed3ng \u00fd kh\u00f4ng?", "" + material.count), 3)) != 10) {
            return;
        }
        if (!SessionChecker.checkSession()) {
            return;
        }
        // The count is checked against the first currency slot, the same slot that currency type 0
        // uses in refineItem.
        if (!Unit.checkAfford(material.count, 0, 0, false)) {
            return;
        }
        final Packet packet;
        (packet = new Packet(11517)).write(AccountManager.actionId);
        packet.write(material.count);
        if (!PacketBuilder.sendAndWait(packet)) {
            return;
        }

        final Packet response;
        if ((response = PacketBuilder.getCurrentRequest()) == null) {
            return;
        }
        if (data.materials == null) {
            data.materials = new Vector();
        }
        // The list is cleared and refilled from the reply, so it mirrors the server's material
        // state.
        data.materials.removeAllElements();
        for (int n = response.readByte(), i = 0; i < n; ++i) {
            final RewardInfo item = readMaterial(response);
            data.materials.addElement(item);
        }
        // The reply ends with the new first currency and a text shown in a help window.
        playerInfo.currency1 = response.readInt();
        MenuScreen.createHelpWindow(response.readString());
        canvas.setRefineData(data);
        MenuScreen.enableOption4();
        MenuScreen.refreshDisplay(screen, false);
    }

   /**
    * 精炼物品
    * 向服务器发送物品精炼请求
    * @param screen 当前屏幕
    * @param data 精炼数据
    */
    public static void refineItem(MenuScreen screen, RefineData data) {
        if (screen == null || data == null) {
            return;
        }
        final NavigatorPage canvas;
        if ((canvas = screen.getView()) == null) {
            return;
        }
        final RefineData refineData;
        if ((refineData = canvas.getValidator()) == null) {
            return;
        }
        final Player2 playerInfo;
        if ((playerInfo = AccountManager.player) == null) {
            return;
        }
        if (!SessionChecker.checkSession()) {
            return;
        }
        // When level has reached maxLevel, this branch buys more uses instead of refining.
        if (refineData.level == refineData.maxLevel) {
            // 次数已用完：确认后花费KNB增加次数
            final RefineData refineData3 = refineData;
            final MenuScreen screen3 = screen;
            if (screen3 == null || refineData3 == null) {
                return;
            }
            final NavigatorPage view;
            if ((view = screen3.getView()) == null) {
                return;
            }
            final RefineData validator;
            if ((validator = view.getValidator()) == null) {
                return;
            }
            final Player2 player;
            if ((player = AccountManager.player) == null) {
                return;
            }
            final byte result;
            // The two placeholders receive usageCount and price followed by KNB. Only a result of
            // 10 goes on.
            if ((result = MenuScreen.showMessageTimed(TextTable.getText(15), GameUtils.fillPlaceholders("S\u1ed1 l\u1ea7n c\u1ee7a b\u1ea1n \u0111\u00e3 d\u00f9ng h\u1ebft, c\u1ea7n t\u0103ng s\u1ed1 l\u1ea7n \u0111\u1ec3 ti\u1ebfp t\u1ee5c luy\u1ec7n ch\u1ebf,  gia t\u0103ng/c00FF00%U/p s\u1ed1 l\u1ea7n c\u1ea7n/cFF0000%U/p, c\u00f3 mu\u1ed1n gia t\u0103ng?", new String[] { refineData3.usageCount + "", refineData3.price + "KNB" }), 3)) != 10) {
                return;
            }
            if (!Unit.checkAfford(refineData3.price, 0, 0, false)) {
                return;
            }
            final Packet packet;
            (packet = new Packet(11516)).write(AccountManager.actionId);
            // Packet 11516 carries the action id and then the price.
            packet.write(refineData3.price);
            if (!PacketBuilder.sendAndWait(packet)) {
                return;
            }

            final Packet response;
            if ((response = PacketBuilder.getCurrentRequest()) == null) {
                return;
            }
            // The reply gives the new level, description, first currency and a help text, in that
            // order.
            validator.level = response.readInt();
            validator.description = response.readString();
            player.currency1 = response.readInt();
            final String string = response.readString();
            MenuScreen.enableOption4();
            view.setRefineData(validator);
            MenuScreen.refreshDisplay(screen3, false);
            MenuScreen.createHelpWindow(string);
            return;
        } else {
            String currencyName = "";
            // currencyType picks which checkAfford slot is tested: 0 the first, 1 the second, 2
            // the third. Any other type checks nothing and leaves the name empty.
            switch (data.currencyType) {
                case 0: {
                    currencyName = "KNB";
                    if (!Unit.checkAfford(data.currencyAmount, 0, 0, false)) {
                        return;
                    }
                    break;
                }
                case 1: {
                    currencyName = "L\u00e1";
                    if (!Unit.checkAfford(0, data.currencyAmount, 0, false)) {
                        return;
                    }
                    break;
                }
                case 2: {
                    currencyName = "B\u1ea1c";
                    if (!Unit.checkAfford(0, 0, data.currencyAmount, false)) {
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
            // 首次精炼时提示当前使用的货币
            if (refineData.warned) {
                // warned starts true in the constructor and is cleared before the dialog, so this
                // prompt appears at most once per instance even if it is declined.
                refineData.warned = false;
                if (MenuScreen.showMessageTimed(TextTable.getText(15), GameUtils.fillPlaceholders("Hi\u1ec7n t\u1ea1i b\u1ea1n m\u1eb7c \u0111\u1ecbnh d\u00f9ng/cFF0000%U/p \u0111\u1ec3 luy\u1ec7n ch\u1ebf, c\u00f3 mu\u1ed1n ti\u1ebfp t\u1ee5c? \n%U", new String[]{currencyName, refineData.itemName}), 3) != 10) {
                    return;
                }
            }
            final Packet packet2;
            (packet2 = new Packet(11515)).write(AccountManager.actionId);
            // The currency type and amount come from the data parameter, while the reply updates
            // the view's instance.
            packet2.write(data.currencyType);
            packet2.write(data.currencyAmount);
            if (!PacketBuilder.sendAndWait(packet2)) {
                return;
            }

            final Packet response2;
            if ((response2 = PacketBuilder.getCurrentRequest()) == null) {
                return;
            }
            // An optional message may be followed by a flag that appends a description built from
            // the same reply.
            final boolean hasMessage = response2.readBoolean();
            String buildDescription = null;
            if (hasMessage) {
                buildDescription = response2.readString();
                if (response2.readBoolean()) {
                    buildDescription = new StringBuffer().append(buildDescription).append("\n").append(PacketBuilder.buildDescription(response2, 2)).toString();
                }
            }
            // Unlike requestRefine, this reply omits the three value ints and price and goes
            // straight to the description.
            refineData.tier = response2.readByte();
            refineData.subType = response2.readByte();
            refineData.level = response2.readInt();
            refineData.maxLevel = response2.readInt();
            refineData.exp = response2.readInt();
            refineData.quality = response2.readByte();
            refineData.description = response2.readString();
            if (refineData.materials == null) {
                refineData.materials = new Vector();
            }
            refineData.materials.removeAllElements();
            for (int n7 = response2.readByte(), i = 0; i < n7; ++i) {
                final RewardInfo material = readMaterial(response2);
                refineData.materials.addElement(material);
            }
            if (response2.readBoolean()) {
                try {
                    final Vector cards = new Vector();
                    refineData.result = new Card();
                    Card.decodeDetail(refineData.result, response2);
                    refineData.result.durability = refineData.result.hpBonus;
                    cards.addElement(refineData.result);
                    AccountManager.requestItemData(cards);
                } catch (Exception ex) {}
            } else {
                // A reply without a card clears any earlier result.
                refineData.result = null;
            }
            // All three currencies are replaced from the reply.
            playerInfo.currency1 = response2.readInt();
            playerInfo.currency2 = response2.readInt();
            playerInfo.currency3 = response2.readInt();
            if (response2.readBoolean()) {
                MenuScreen.createHelpWindow(response2.readString());
            }
            canvas.setRefineData(refineData);
            MenuScreen.enableOption4();
            MenuScreen.refreshDisplay(screen, false);
            MenuScreen.createHelpWindow(buildDescription);
        }
    }

   /**
    * 判断所有材料是否均已就绪
    * @return 没有材料或所有材料均就绪时返回true，否则返回false
    */
    public final boolean allMaterialsReady()
    {
        // An absent or empty list counts as ready, and null entries are skipped.
        if (materials == null || materials.size() <= 0)
        {
            return true;
        }
        for (int i = 0; i < materials.size(); i++)
        {
            final RewardInfo material;
            if ((material = (RewardInfo) materials.elementAt(i)) != null && !material.active)
            {
                return false;
            }
        }
        return true;
    }

   /**
    * 获取指定index的道具
    * @param index 道具索引
    * @return 道具对象
    */
    public final Card getItem(int index)
    {
        // Returns null for an absent or empty list, and for an index that MathUtil.isOutOfRange
        // rejects.
        if (this.haveDropDown == null || this.haveDropDown.isEmpty()) return null;
        if (MathUtil.isOutOfRange(index, this.haveDropDown)) return null;
        return (Card) this.haveDropDown.elementAt(index);
    }

    /**
     * warned starts true so the first refine shows the currency prompt; price starts at 0 until a
     * reply fills it.
     */
    public RefineData()
    {
        price = 0;
        warned = true;
    }
}
