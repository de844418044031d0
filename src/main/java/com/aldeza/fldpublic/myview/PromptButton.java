package com.aldeza.fldpublic.myview;

/**
 * TimOut is sent by PromptTimeoutTask when it runs.
 */
public enum PromptButton {
    TimOut, // 超时
    No,     // 取消
    Ok      // 确定
}
