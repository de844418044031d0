package unnamed;

/**
 * Dialog layouts, from untitled through three input fields.
 */
public enum DialogMode {
    Notitle,    // 不带标题
    Prompt,     // 提示
    Iput1,      // 输入框1
    Iput2,      // 输入框2
    Iput3       // 输入框3
}
