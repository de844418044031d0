package com.briviLio;

/**
 * The one lxPro instance the app's camera device talks through.
 */
public class lxSigPro extends lxPro {
    private static lxSigPro instance = null;

    private lxSigPro() {
        super("");
    }

    public static synchronized lxSigPro getInstance() {
        if (instance == null) {
            instance = new lxSigPro();
        }
        return instance;
    }
}
