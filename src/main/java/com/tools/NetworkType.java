/*
 * The two kinds of network connection: Wi-Fi or cellular.
 */
package com.tools;

public enum NetworkType{
    WiFi, CELLULAR,
}
