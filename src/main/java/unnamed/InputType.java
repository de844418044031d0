package unnamed;

// 输入框的 数据类型
public enum InputType
{
    TEXT,   // 普通文本类型
    /**
     * The only type the visibility toggle acts on.
     */
    PASW    // 密码类型
}
