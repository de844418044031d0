/*
 * Maps each FrameFormat ordinal to a fixed number, Color 1 through SfTt 4. Each entry sits in its
 * own try, so a constant missing at run time leaves its slot at 0 instead of failing.
 */
package unnamed;

// FrameFormat 的 switch 序号表
public class FormatSwitchMap {
    static final int[] $SwitchMap$unnamed$FrameFormat = new int[FrameFormat.values().length];

    static {
        try {
            $SwitchMap$unnamed$FrameFormat[FrameFormat.Color.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$FrameFormat[FrameFormat.Yuv420P.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$FrameFormat[FrameFormat.Bitmap.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$FrameFormat[FrameFormat.SfTt.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
