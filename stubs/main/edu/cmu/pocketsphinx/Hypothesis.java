// Stand-in for pocketsphinx-android's edu.cmu.pocketsphinx.Hypothesis (not served here): the text heard.
package edu.cmu.pocketsphinx;

public class Hypothesis {
    private final String hypstr;

    public Hypothesis(String hypstr, int bestScore, int prob) {
        this.hypstr = hypstr;
    }

    public String getHypstr() {
        return hypstr;
    }
}
