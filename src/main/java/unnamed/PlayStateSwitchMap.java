package unnamed;

import com.briviLio.lgAVPlayer;

// Maps lgAVPlayer.Ste ordinals to switch case indices.
public class PlayStateSwitchMap {
    /**
     * Indexed by Ste ordinal: Error maps to 1, Start to 2, Stop to 3, and any other constant to 0.
     * Each entry has its own guard, so a missing constant leaves only its own slot at 0.
     */
    public static final int[] $SwitchMap$com$briviLio$lgAVPlayer$Ste = new int[lgAVPlayer.Ste.values().length];

    static {
        try {
            $SwitchMap$com$briviLio$lgAVPlayer$Ste[lgAVPlayer.Ste.Error.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // constant not present in this lgAVPlayer version
        }
        try {
            $SwitchMap$com$briviLio$lgAVPlayer$Ste[lgAVPlayer.Ste.Start.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // constant not present in this lgAVPlayer version
        }
        try {
            $SwitchMap$com$briviLio$lgAVPlayer$Ste[lgAVPlayer.Ste.Stop.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // constant not present in this lgAVPlayer version
        }
    }
}
