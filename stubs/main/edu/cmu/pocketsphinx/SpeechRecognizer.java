// Stand-in for pocketsphinx-android's edu.cmu.pocketsphinx.SpeechRecognizer (its native decoder is not
// served here). It hears nothing by itself: it keeps its listeners, searches and the running search,
// and a run or a test hands a heard text to those listeners as the decoder would.
package edu.cmu.pocketsphinx;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SpeechRecognizer {
    public final Set<RecognitionListener> listeners = new LinkedHashSet<>();
    public final Map<String, File> searches = new HashMap<>();
    public String searchName = null;

    SpeechRecognizer() {
    }

    public void addGrammarSearch(String name, File file) {
        searches.put(name, file);
    }

    public void addListener(RecognitionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(RecognitionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public boolean startListening(String name) {
        if (!searches.containsKey(name)) {
            throw new IllegalArgumentException("no such search: " + name);
        }
        searchName = name;
        return true;
    }

    public boolean stop() {
        boolean wasListening = searchName != null;
        searchName = null;
        return wasListening;
    }

    public void shutdown() {
        stop();
    }
}
