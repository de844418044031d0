/*
 * Runs the decoder's decode loop on a worker thread, first clearing its stop flag.
 */
package com.lxMidea;

class DecodeRunnable implements Runnable {
    final Mp3Decoder decoder;

    DecodeRunnable(Mp3Decoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void run() {
        decoder.stopRequested = false;
        decoder.decodeLoop();
    }
}
