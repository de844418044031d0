package unnamed;

/**
 * Nil stands for a click on neither side.
 */
public enum TopSide {
    Nil,    // 空白
    Left,
    Right
}
