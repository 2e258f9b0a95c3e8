package unnamed;

/**
 * 物品信息类
 * 存储物品的各种属性信息
 */
public final class ItemStats
{
    // ==================== 字段 ====================
    public byte firstKind;      // 第一类别
    public byte secondKind;     // 第二类别
    public short durability;    // 耐久度
    public byte level;         // 等级
    public int posX;            // X坐标
    public int posY;           // Y坐标
    public int width;          // 宽度
    public int height;         // 高度
    public int count;          // 数量
    public byte flags;          // 标志位

    /**
     * 判断物品是否耗尽
     * @return 如果耐久度小于等于0返回true
     */
    public final boolean isDepleted()
    {
        // Zero or negative durability counts as depleted.
        return durability <= 0;
    }
}
