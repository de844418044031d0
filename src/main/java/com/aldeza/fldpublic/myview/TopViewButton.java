/*
 * Marks which part of lxTopView a click landed on; Nil is blank space.
 */
package com.aldeza.fldpublic.myview;

public enum TopViewButton {
    Nil,    // 空白
    Left,
    Right
}
