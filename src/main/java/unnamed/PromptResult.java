package unnamed;

/**
 * TimOut is sent by PromptTimeoutTask when it runs.
 */
public enum PromptResult {
    TimOut, // 超时
    No,     // 取消
    Ok      // 确定
}
