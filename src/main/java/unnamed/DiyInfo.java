/*
 * Packs and unpacks a set of camera setting indexes held in one hexadecimal number. parse reads
 * the text as base 16 and splits it into seven 4-bit fields from the low bits up, plus one flag
 * bit at bit 28. getValue reverses that packing, and reset clears both the fields and the stored
 * text.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class DiyInfo {

    private String rawValue = null;
    // parsed from a hex string: seven 4-bit fields followed by a 1-bit flag
    public int resolutionIndex;
    public int frameRateIndex;
    public int encodeIndex;
    public int rotateIndex;
    public int lensIndex;
    public int gainIndex;
    public int flowIndex;
    public int flowFlag;

    public DiyInfo() {
        reset();
    }
    public void reset() {
        rawValue = null;
        resolutionIndex = 0;
        frameRateIndex = 0;
        encodeIndex = 0;
        rotateIndex = 0;
        lensIndex = 0;
        gainIndex = 0;
        flowIndex = 0;
        flowFlag = 0;
    }

    /**
     * True once parse has kept non-empty text, even if that text failed to parse as hex.
     */
    public boolean hasValue() {
        return !TextUtils.isEmpty(rawValue);
    }

    public void parse(String text) {
        if (TextUtils.isEmpty(text)) {
            reset();
            return;
        }
        rawValue = text;
        long value = 0L;
        try {
            // If the text is not valid hex, value stays 0, so every field becomes 0 while rawValue
            // keeps the text. Example: "12345" gives resolutionIndex 5, frameRateIndex 4,
            // encodeIndex 3, rotateIndex 2, lensIndex 1 and zero for the rest.
            value = Long.parseLong(rawValue, 16);
        } catch (Exception e) {
            LogUtil.logError("DiyInFo", "Error: Long.parseLong(\"%s\", 10)", 0L);
        }
        resolutionIndex = (int)((value >> 0) & 0xf);
        frameRateIndex = (int)((value >> 4) & 0xf);
        encodeIndex = (int)((value >> 8) & 0xf);
        rotateIndex = (int)((value >> 12) & 0xf);
        lensIndex = (int)((value >> 16) & 0xf);
        gainIndex = (int)((value >> 20) & 0xf);
        flowIndex = (int)((value >> 24) & 0xf);
        flowFlag = (int)((value >> 28) & 0x1);
        Log.d("DiyInFo", String.format(Locale.ENGLISH, "setValue:%s[0x%08x](%x%x%x%x%x%x%x%x)", rawValue, value, flowFlag, flowIndex, gainIndex, lensIndex, rotateIndex, encodeIndex, frameRateIndex, resolutionIndex));
    }

    /**
     * Each field is masked to its width before shifting, so an index of 17 contributes only its
     * low four bits (1); the example fields from parse give back 0x12345.
     */
    public long getValue() {
        long value = 0L;
        value |= (((long)resolutionIndex & 0xf) << 0);
        value |= (((long)frameRateIndex & 0xf) << 4);
        value |= (((long)encodeIndex & 0xf) << 8);
        value |= (((long)rotateIndex & 0xf) << 12);
        value |= (((long)lensIndex & 0xf) << 16);
        value |= (((long)gainIndex & 0xf) << 20);
        value |= (((long)flowIndex & 0xf) << 24);
        value |= (((long)flowFlag & 0x1) << 28);
        Log.d("DiyInFo", String.format(Locale.ENGLISH, "getValue:[0x%08x](%x%x%x%x%x%x%x%x)", value, flowFlag, flowIndex, gainIndex, lensIndex, rotateIndex, encodeIndex, frameRateIndex, resolutionIndex));
        return value;
    }
}
