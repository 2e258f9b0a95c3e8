/*
 * Holds the game's display strings in static tables indexed by number. The static initializer
 * registers the class and calls cinitclone. cinitclone fills texts first, then builds the smaller
 * label and option tables by calling getText with fixed indexes, so those tables copy strings out
 * of texts at that moment. getText returns placeholder strings instead of failing when texts is
 * missing or the index is out of range. clears drops every table, and only a new call to
 * cinitclone fills them again, since the static block runs once per class load.
 */
package game3;

public final class TextTables {
    /**
     * Master string table, read only through getText. It is null before initialization and after
     * clears.
     */
    private static String[] texts = null;
    public static String[][] textPairs = null;
    public static String[] nameLabels = null;
    public static String[] optionNames = null;
    public static String[] shortLabels = null;
    public static int[] flagBits = null;
    /**
     * Kept apart from texts and changed through setWelcomeText. cinitclone resets it to its
     * default.
     */
    private static String welcomeText = null;

    static {
        // This runs on first use of the class. A first call to setWelcomeText therefore triggers
        // it before storing its value, and that value is kept.
        Static.regClass(2);
        cinitclone();
    }

    public static String getText(int index) {
        // With no table loaded, index 7 yields "T_7". With a table loaded, -1 or any index at or
        // past texts.length yields "TX_" plus the index, for example "TX_-1", so a bad index never
        // throws.
        if (texts == null) {
            return new StringBuffer().append("T_").append(index).toString();
        }
        if (index >= 0 && index < texts.length) {
            return texts[index];
        }
        return new StringBuffer().append("TX_").append(index).toString();
    }

    /**
     * Returns null after clears until cinitclone or setWelcomeText runs.
     */
    public static String getWelcomeText() {
        return welcomeText;
    }

    /**
     * The value is neither copied nor checked: null is stored as given, just as clears does.
     */
    public static void setWelcomeText(String welcomeText) {
        TextTables.welcomeText = welcomeText;
    }

    /**
     * Called by the static initializer and again after clears to rebuild every table. Each call
     * allocates fresh arrays, so arrays handed out earlier keep their old contents.
     */
    public static void cinitclone() {
        String[] longLabels;
        String[] tabLabels;

        // texts must be assigned before any getText call below. If it came later, every derived
        // label would be a "T_" placeholder instead of a table string.
        texts = new String[]{"T.B\u1ecb", "Kh\u1ea3m b\u1ea3o th\u1ea1ch", "H\u1ee7y", "So s\u00e1nh", "Tr\u1edf v\u1ec1",
            "Th\u00e1o", "Nh\u00e2n v\u1eadt", "Ki\u1ec3m tra", "D\u00f9ng", "Tr\u1edf v\u1ec1 so s\u00e1nh", "Xem",
            "C\u00e0i th\u00e0nh h\u1eefu hi\u1ec7u", "H\u1ee7y h\u1eefu hi\u1ec7u", "B\u1ecf k\u0129 n\u0103ng",
            "L\u1ed7i", "G\u1ee3i \u00fd", "Xin v\u00e0o \u0111\u1ed9i", "R\u1eddi \u0111\u1ed9i",
            "M\u1eddi \u0111\u1ed9i", "Gi\u1ea3i t\u00e1n", "K\u00edch",
            "Th\u0103ng l\u00e0m \u0111\u1ed9i tr\u01b0\u1edfng", "Quy\u1ebft \u0111\u1ea5u",
            "\u0110\u1ed3ng \u00fd", "R\u1edbt m\u1ea1ng, v\u1ec1 giao di\u1ec7n ch\u00ednh!",
            "\u0110ang t\u1ea3i...", "\u0110ang t\u1ea3i b\u1ea3n \u0111\u1ed3...", "Nh\u1eadn nhi\u1ec7m v\u1ee5",
            "Xong nhi\u1ec7m v\u1ee5", "H\u1ee7y", "Kh\u00f4ng th\u1ec3 nh\u1eadn", "Th\u0103ng c\u1ea5p/H\u1ecdc",
            "Th\u01b0\u1edfng nhi\u1ec7m v\u1ee5", "T\u00fai \u0111\u1ea7y", "Chat", "PM", "B\u00e1n 1",
            "B\u00e1n 10", "B\u00e1n h\u1ebft", "Nhi\u1ec7m v\u1ee5", "Quanh",
            "Kh\u00f4ng c\u00f3 k\u0129 n\u0103ng ch\u1ee7 \u0111\u1ed9ng", "G\u1eedi th\u01b0",
            "Th\u01b0 nh\u1eadn", "Th\u01b0 h\u1ec7 th\u1ed1ng", "Th\u01b0 n\u1ea1p th\u1ebb",
            "Th\u01b0 th\u01b0\u1edfng nhi\u1ec7m v\u1ee5", "CS/Th\u01b0 h\u1ec7 th\u1ed1ng",
            "Th\u01b0 ng\u01b0\u1eddi ch\u01a1i", "X\u00e1c nh\u1eadn/Th\u01b0 tr\u1ea3 v\u1ec1",
            "Th\u01b0 x\u00e1c nh\u1eadn", "L\u1ea5y \u0111\u00ednh k\u00e8m", "X\u00f3a",
            "Th\u01b0 giao d\u1ecbch \u0111\u00e3 g\u1eedi", "Th\u01b0 nh\u1eadn", "Th\u01b0 g\u1eedi",
            "Li\u00ean h\u1ec7 CS", "C\u1ea3nh c\u00e1o", "Tr\u1ea3 l\u1eddi", "Mua 99", "Mua 30", "Mua 1", "Mua",
            "B\u00e1n", " x ", "D\u00f2 \u0111\u01b0\u1eddng", "T\u1eeb ch\u1ed1i", "Nh\u1eadn th\u01b0\u1edfng",
            "Li\u00ean h\u1ec7 ng\u01b0\u1eddi ch\u01a1i", "Vi\u1ebft th\u01b0", "Kh\u00e1c",
            "Tr\u00e2n th\u00fa", "Chi\u1ebfn", "Ngh\u1ec9", "P.sinh", "\u0110\u1ea1o c\u1ee5",
            "Kh\u00f4ng nh\u1eadn th\u01b0", "Pet", "Th\u00e0nh c\u00e1 nh\u00e2n", "Chi Ti\u1ebft",
            "Thu\u00ea", "Kh\u00f4ng thu\u00ea", "S\u1eafp x\u1ebfp", "M\u1edf", "Ng\u1eebng",
            "V\u00e0o v\u1ecb tr\u00ed b\u00e1n", "Th\u01b0", "X\u00e3 giao", "L\u00ednh thu\u00ea",
            "\u0110\u00e1nh", "Skill", "VP", "T\u1ef1 \u0111\u1ed9ng", "TT",
            "Ch\u1ea1y", "B\u00e0y b\u00e1n", "H\u1ea1 xu\u1ed1ng", "S\u1eeda \u0111\u01a1n gi\u00e1",
            "Nh\u1eadt k\u00ed", "B\u00e1n", "V\u1ecb tr\u00ed b\u00e1n", "Ch\u1ee7 ti\u1ec7m",
            "Th\u1ebf Gi\u1edbi", "Khu v\u1ef1c", "Q.Gia", "\u0110\u1ed9i", "PM", "H\u1ec7 th\u1ed1ng",
            "Chat th\u1ebf gi\u1edbi", "Chat khu v\u1ef1c", "Chat qu\u1ed1c gia", "Chat \u0111\u1ed9i", "PM",
            "T.b\u00e1n", "C.\u1ee8ng", "T.Mua", "Kho", "B.B\u00e1n", "H\u1ee7y b\u1ecf", "Danh s\u00e1ch mua",
            "Danh s\u00e1ch mua l\u1ea1i", "Ph\u00e1t \u0111\u01a1n h\u00e0ng", "Ch\u1ecdn l\u1ea1i",
            "L\u1ea5y \u0111\u01a1n h\u00e0ng", "H\u1ee7y \u0111\u01a1n h\u00e0ng", "Xem \u0111\u01a1n h\u00e0ng",
            "B\u1ea1n", "Th\u00eam s\u1ed5 \u0111en", "Gi\u00e1m \u0111\u1ecbnh", "Danh s\u00e1ch b\u1ea1n",
            "S\u1ed5 \u0111en", "\u1ea8n", "Kh\u00f3a", "S\u1eeda", "M\u1eddi v\u00e0o n\u01b0\u1edbc",
            "Th\u00e0nh", "Q.Gia", "Xem", "H\u1ee7y \u1ea9n", "Chia thu\u1ed9c t\u00ednh", "Th\u0103ng", "H\u1ecdc",
            "X\u00e2y", "Ch\u1ee7 t\u01b0\u1edbng", "Ph\u00f3 t\u01b0\u1edbng", "T\u1ea1m",
            "V\u00e0o b\u1ea3n \u0111\u1ed3 s\u1ef1 ki\u1ec7n", "R\u1eddi \u0111i", "Pet Khi\u1ec3n", "Pet auto",
            "S\u01b0 \u0111\u1ed3", "N\u00f3i", "Ti\u1ebfp t\u1ee5c gi\u00e1m \u0111\u1ecbnh",
            "Thay thu\u1ed9c t\u00ednh", "X\u00f3a", "Th\u00eam", "K\u00edch", "V\u00e0o",
            "T\u1ef1 \u0111\u1ed9ng chi\u1ebfn \u0111\u1ea5u", "P.Gi\u1ea3i", "Ph\u00e2n h\u1ee7y",
            "C\u00e0i kh\u00f3a an to\u00e0n", "S\u1eeda kh\u00f3a an to\u00e0n", "H\u1ee7y kh\u00f3a an to\u00e0n",
            "C\u00e0i l\u1ea1i kh\u00f3a an to\u00e0n", "T\u1ed1 c\u00e1o", "T\u1eeb kh\u00f3a",
            "\u0110\u01a1n h\u00e0ng", "T\u00fai", "L\u00e0m m\u1edbi", "G\u1eedi", "Giao nhi\u1ec7m v\u1ee5",
            "Nh\u1eadn", "C\u00e0i l\u1ea1i nhi\u1ec7m v\u1ee5", "Online", "--", "Tr\u01b0\u1edbc", "Lv %U",
            "Tr\u01b0\u1edbc", "Sau", "Xem", "Xem chi\u1ebfn", "Xem th\u00e0nh t\u1ef1u", "Th\u00eam b\u1ea1n",
            "M\u1eddi t\u1ed5 \u0111\u1ed9i", "Xem v\u1eadt ph\u1ea9m", "Xem nhi\u1ec7m v\u1ee5",
            "Xem qu\u1ed1c gia", "\u0110\u0103ng k\u00ed \u0111i\u1ec7n tho\u1ea1i",
            "Th\u01b0 \u0111\u0103ng k\u00ed", "T.T\u1ef1u", "Duy tr\u00ec", "Chat k\u00eanh", "C\u00e0i k\u00eanh",
            "X\u00f3a b\u1ea1n", "D\u1ecbch chuy\u1ec3n", "H\u1ee7y s\u01b0 \u0111\u1ed3",
            "K\u00edch kh\u1ecfi qu\u1ed1c gia", "B\u1ed5/Mi\u1ec5n nhi\u1ec7m ch\u1ee9c",
            "Nh\u01b0\u1eddng ch\u1ee9c qu\u1ed1c v\u01b0\u01a1ng", "K\u00edch kh\u1ecfi qu\u00e2n \u0111\u1ed9i",
            "Mua nh\u00e2n v\u1eadt", "Xem thu\u1ed9c t\u00ednh", "Xem t\u00fai", "Xem tr\u00e2n th\u00fa",
            "Xem kho", "Li\u00ean h\u1ec7 ng\u01b0\u1eddi b\u00e1n", "B\u00e1i s\u01b0", "D.Thi\u1ebfp",
            "Hi\u1ec3n th\u1ecb", "\u1ea8n", "%U ng\u00e0y", "K\u00edch ho\u1ea1t", "Ti\u00eau hao", "B\u1ea1n",
            "Khi\u00eau chi\u1ebfn", "Xem th\u01b0", "B\u00ecnh lu\u1eadn"};
        // Each inner array is a pair of strings taken from fixed positions of texts. Inserting or
        // removing an entry in texts shifts every one of these indexes.
        textPairs = new String[][]{{getText(62), getText(99)}, {getText(100), getText(101)}};
        // The four indexes here are out of table order (126, 131, 150, 145), so positions in
        // nameLabels do not follow positions in texts.
        nameLabels = new String[]{getText(126), getText(131), getText(150), getText(145)};
        String[] menuLabels = new String[]{getText(102), getText(103), getText(104), getText(105), getText(106), getText(107)};
        // The last option name is a literal rather than a table lookup, and its position lines up
        // with the last value in flagBits.
        optionNames = new String[]{getText(108), getText(109), getText(110), getText(111), getText(112), "Li\u00ean bang"};
        // Each value is a single bit (8 = 1<<3 up to 65536 = 1<<16), one per entry of optionNames
        // at the same index, so both arrays must keep the same length and order.
        flagBits = new int[]{8, 16, 32, 64, 128, 65536};
        // longLabels, tabLabels and menuLabels are locals, so they are discarded when this method
        // returns and only their getText calls take effect.
        shortLabels = new String[]{getText(55), getText(43), getText(4)};
        longLabels = new String[]{getText(53), getText(44), getText(45), getText(46), getText(47), getText(48), getText(49), getText(50), getText(4)};
        tabLabels = new String[]{getText(4), getText(16), getText(18), getText(17), getText(20), getText(19), getText(21), getText(22), getText(35), getText(78), getText(85), getText(126), getText(127)};
        // Any value set earlier through setWelcomeText is replaced here whenever cinitclone runs.
        welcomeText = "Ch\u00e0o m\u1eebng v\u00e0o game";
    }

    /**
     * Afterwards getText keeps working but returns "T_" placeholders. Direct readers of the public
     * arrays see null until cinitclone is called again.
     */
    public static void clears() {
        texts = null;
        textPairs = null;
        nameLabels = null;
        optionNames = null;
        shortLabels = null;
        flagBits = null;
        welcomeText = null;
    }
}
