/*
 * Enum of four file kinds, with no fields or methods.
 */
package com.tools;

public enum FileType {
    Nil, PIC, MOV, TMP
}
