/*
 * Parses the comma-separated version text from the device into model, resolution, firmware, data
 * and beta strings, a packed version code and a DiyInfo. parse resets all parsed fields, handles
 * each segment, then derives the flow and no-flow flags from the model prefix; the query methods
 * read these results. clearInput drops only the stored text, so parsed fields and flags keep their
 * last values until the next parse.
 */
package unnamed;

import android.graphics.Point;
import android.text.TextUtils;

import java.util.Locale;

public class VersionInfo {

    private String versionString = null;
    private String segment = null;
    private String model = null;
    private String resolution = null;
    private String firmwareVersion = null;
    private String dataString = null;
    private String betaFlag = null;
    private boolean present = false;
    public final DiyInfo info = new DiyInfo();
    private int versionCode = 0;
    private boolean flowSupported = false;
    private boolean noFlowSupported = false;

    public VersionInfo() {
        clearInput();
        reset();
    }
    public void clearInput() {
        versionString = null;
    }

    private void reset() {
        segment = null;
        model = null;
        resolution = null;
        firmwareVersion = null;
        dataString = null;
        betaFlag = null;
        versionCode = 0;
        flowSupported = false;
        noFlowSupported = false;
        info.reset();
    }

    public boolean parse(String text) {
        reset();
        versionString = text;
        // Null or empty text returns false with every parsed field left reset.
        if (TextUtils.isEmpty(versionString)) {
            return false;
        }
        String[] segments = versionString.split(",");
        if (segments == null) {
            return false;
        }
        // A segment starting with "I=" goes to DiyInfo. Any other segment overwrites the
        // underscore fields, so the last such segment wins, and fields beyond its item count keep
        // values from an earlier segment.
        for (String segment : segments) {
            if (segment.startsWith("I=")) {
                info.parse(segment.substring(2));
            } else  {
                this.segment = segment;
                String[] items = segment.split("_");
                if (items.length > 0) {
                    model = items[0];
                }
                if (items.length > 1) {
                    resolution = items[1];
                }
                if (items.length > 2) {
                    firmwareVersion = items[2];
                }
                if (items.length > 3) {
                    dataString = items[3];
                }
                if (items.length > 4) {
                    betaFlag = items[4];
                }
                for (String item : items) {
                    if (item.startsWith("V")) {
                        String[] numbers = item.split("\\.");
                        // Example: the item "V1.2.3" gives major 1, minor 2, patch 3 and
                        // versionCode 0x010203. Each part is masked to 8 bits, a non-numeric part
                        // leaves the code unchanged, and a later V item overwrites it.
                        if (numbers.length >= 3 && numbers[0].length() > 1) {
                            try {
                                int major = Integer.parseInt(numbers[0].substring(1));
                                int minor = Integer.parseInt(numbers[1]);
                                int patch = Integer.parseInt(numbers[2]);
                                versionCode = (((int)(major & 0xff)) << 16) | (((int)(minor & 0xff)) << 8) | ((int)(patch & 0xff));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        // "(NOFLOW)" matches neither flow prefix, so the two flags are never both true; a model of
        // "FLOW2" sets only flowSupported.
        flowSupported = !TextUtils.isEmpty(model) && (model.startsWith("FLOW") || model.startsWith("(FLOW)"));
        noFlowSupported = !TextUtils.isEmpty(model) && model.startsWith("(NOFLOW)");
        LogUtil.logDebug("lxUavSdk", "VerInFo: start:%s  resolution:%s  ver:%s(0x%08x)  data:%s  beta:%s  bFlow:%d  bNoFlow:%d  imgFun:0x%05x  (is/no)Flow:%d,%d", model, resolution, firmwareVersion, versionCode, dataString, betaFlag, (isFlowSupported() ? 1 : 0), (isNoFlowSupported() ? 1 : 0), info.getValue(), (flowSupported ? 1 : 0), (noFlowSupported ? 1 : 0));
        return true;
    }

    /**
     * Compares packed codes, so meetsVersion(0x10100) holds for 1.1.0 and later; with no V item
     * parsed, versionCode is 0 and any positive minimum fails.
     */
    public boolean meetsVersion(int minVer) {
        return versionCode >= minVer;
    }

    public boolean isFlowSupported() {
        return flowSupported;
    }

    public boolean isNoFlowSupported() {
        return noFlowSupported;
    }

    public boolean hasDiyInfo() {
        return info.hasValue();
    }

    /**
     * Returns null without DIY info. Format 1 takes the index from lensIndex and format 2 from
     * rotateIndex. Indexes 1 to 7 pick a fixed size, landscape when w > h and swapped otherwise;
     * any other index or format returns (w, h). Example: format 2, rotateIndex 2, w 1920, h 1080
     * gives (1280, 720).
     */
    public Point getResolution(int w, int h, int format) {
        if (!hasDiyInfo()) {
            return null;
        }
        int index = -1;
        if (format == 1) {
            index = info.lensIndex;
        } else if (format == 2) {
            index = info.rotateIndex;
        }
        boolean bVH = (w > h);
        Point rect = null;
        switch (index) {
            case 1:
                if (bVH) {
                    rect = new Point(640, 480);
                } else {
                    rect = new Point(480, 640);
                }
                break;
            case 2:
                if (bVH) {
                    rect = new Point(1280, 720);
                } else {
                    rect = new Point(720, 1280);
                }
                break;
            case 3:
                if (bVH) {
                    rect = new Point(1920, 1080);
                } else {
                    rect = new Point(1080, 1920);
                }
                break;
            case 4:
                if (bVH) {
                    rect = new Point(2732, 1536);
                } else {
                    rect = new Point(1536, 2732);
                }
                break;
            case 5:
                if (bVH) {
                    rect = new Point(3840, 2160);
                } else {
                    rect = new Point(2160, 3840);
                }
                break;
            case 6:
                if (bVH) {
                    rect = new Point(6144, 3456);
                } else {
                    rect = new Point(3456, 6144);
                }
                break;
            case 7:
                if (bVH) {
                    rect = new Point(7680, 4320);
                } else {
                    rect = new Point(4320, 7680);
                }
                break;
            default:
                rect = new Point(w, h);
                break;
        }
        return rect;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "VerInFo: start:%s  resolution:%s  ver:%s(0x%08x)  data:%s  beta:%s  bFlow:%d  bNoFlow:%d  imgFun:0x%05x", model, resolution, firmwareVersion, versionCode, dataString, betaFlag, (isFlowSupported() ? 1 : 0), (isNoFlowSupported() ? 1 : 0), info.getValue());
    }
}
