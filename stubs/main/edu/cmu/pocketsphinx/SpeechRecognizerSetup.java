// Stand-in for pocketsphinx-android's edu.cmu.pocketsphinx.SpeechRecognizerSetup (not served here).
package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;

public class SpeechRecognizerSetup {
    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    public SpeechRecognizerSetup setAcousticModel(File model) {
        return this;
    }

    public SpeechRecognizerSetup setDictionary(File dictionary) {
        return this;
    }

    public SpeechRecognizerSetup setRawLogDir(File dir) {
        return this;
    }

    /**
     * Returns a decoderless recognizer; every setter above ignores its argument.
     */
    public SpeechRecognizer getRecognizer() throws IOException {
        return new SpeechRecognizer();
    }
}
