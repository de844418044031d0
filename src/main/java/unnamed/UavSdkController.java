/*
 * Bridges a native UAV SDK to the app's Device interface as a process-wide singleton. The SDK
 * calls the UAVSDK.DataListener methods with control messages, JPEG frames, tracking boxes and
 * update progress; these update shared connection and version state, and every listener
 * notification is posted to the main looper. A version reply is parsed by VersionInfo, whose date
 * and version flags decide which CommandBuilder command strings sendCustomMsg may send. A
 * WatchdogThread polls lastFrameTime to request the version while idle and to reset state when
 * frames stop. init or startStream must run first, since they register the listener or start the
 * native stream.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.example.sdk.UAVSDK;

import java.util.Locale;

/**
 * Connection state lives in plain fields written by the SDK listener methods and by the watchdog
 * thread, and read by the getters. Callbacks are never invoked inline; each one is posted to
 * mainHandler.
 */
public class UavSdkController extends Device implements UAVSDK.DataListener {

    /**
     * Receives status changes, forwarded control buffers (onFrame), JPEG buffers (onPhoto) and
     * tracking boxes; may be null, and every posted runnable checks it at run time.
     */
    public Callback                     callback;
    public UpdateListener               updateListener;
    public UAVSDK                       sdk;
    public final CommandBuilder         commandBuilder;
    public final VersionInfo            versionInfo;
    /**
     * -1 means no rotation has been sent since the last reset, so the next setRotation180 call
     * while connected always reaches the SDK.
     */
    public int                          rotation;
    public final Handler                handler;
    public final Handler                mainHandler;
    public WatchdogThread               watchdog;
    public boolean enabled;
    /**
     * Set by control message 0x69 and cleared by each version reply and each JPEG frame received
     * while connected.
     */
    public boolean trackActive;
    /**
     * Guards the native start and stop calls so repeated startSession, startStreaming or
     * stopStreaming calls do nothing.
     */
    public boolean streaming;
    /**
     * Becomes true on a version reply (0x65) and false on message 0x6A, stop(), or a watchdog
     * timeout.
     */
    public boolean connected;
    /**
     * True until a version reply arrives; while it is true and frames keep arriving, the watchdog
     * keeps requesting the version.
     */
    public boolean idle;
    /**
     * Wall-clock time of the last JPEG frame in milliseconds; 0 means no frame since the last
     * reset, and the watchdog skips all checks while it is 0.
     */
    public long lastFrameTime;
    /**
     * Stamped by the watchdog when it requests the version; handleJpeg measures latency from it.
     */
    public long startTime;
    /**
     * Time from the watchdog's version request to the first frame seen while connected; computed
     * only while it is 0, and the watchdog zeroes it on each request.
     */
    public long latency;
    /**
     * Time of the last accepted 0x71 message; a repeat within 500 ms is not forwarded.
     */
    public long lastSnapTime;
    /**
     * Time of the last accepted 0x72 message; a repeat within 1000 ms is not forwarded.
     */
    public long lastRecordTime;
    /**
     * One shared instance that handleTrack overwrites on every call.
     */
    public final TrackResult trackResult;

    // region INSTANCE AND CONSTRUCTION
    public static final UavSdkController    INSTANCE = new UavSdkController();

    public static UavSdkController getInstance() {
        return INSTANCE;
    }

    public UavSdkController() {
        this.callback = null;
        this.updateListener = null;
        this.sdk = UAVSDK.getInstance();
        this.commandBuilder = new CommandBuilder();
        this.versionInfo = new VersionInfo();
        this.rotation = -1;
        // Handler() binds to the Looper of the constructing thread, which for INSTANCE is the
        // thread that first loads this class; that thread must have a Looper or construction
        // throws. It runs the delayed version request in setLightParam.
        this.handler = new Handler();
        // Bound to the main Looper so every listener callback runs on the UI thread, whatever
        // thread the SDK or the watchdog uses.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.enabled = true;
        this.watchdog = null;
        this.trackActive = false;
        this.streaming = false;
        this.connected = false;
        this.idle = true;
        this.lastFrameTime = 0;
        this.startTime = 0;
        this.latency = 0;
        this.lastSnapTime = 0;
        this.lastRecordTime = 0;
        this.trackResult = new TrackResult();
    }
    // endregion

    // region INTERFACE
    public interface Callback {
        void onStatus(UavSdkController sender, boolean connected);
        /**
         * handleCtlMsg passes each forwarded control buffer here whole, including its two header
         * bytes.
         */
        void onFrame(UavSdkController sender, byte[] jpeg);
        /**
         * handleJpeg passes each JPEG buffer here, but only while connected.
         */
        void onPhoto(UavSdkController sender, byte[] jpeg);
        /**
         * The result is the controller's shared TrackResult, which a later handleTrack call may
         * overwrite; copy it if it must be kept.
         */
        void onTrack(UavSdkController sender, int layoutId, TrackResult result);
    }

    public interface UpdateListener {
        /**
         * state is one of the codes chosen in handleUpdateMsg; percent is the SDK's integer
         * percentage divided by 100, so 50 arrives as 0.5.
         */
        void onUpdate(UavSdkController sender, int state, float percent);
    }
    // endregion

    // region TRACK RESULT
    public static class TrackResult {

        /**
         * The first four values of the array passed to update, in the SDK's order; all zero after
         * reset or after bad input.
         */
        public float x1, y1, x2, y2;

        public TrackResult() {
            x1 = 0;
            y1 = 0;
            x2 = 0;
            y2 = 0;
        }

        public void reset() {
            x1 = 0;
            y1 = 0;
            x2 = 0;
            y2 = 0;
        }

        /**
         * Resets first, so a null or shorter-than-four array leaves all four values at zero;
         * values after the fourth are ignored.
         */
        public void update(float[] values) {
            reset();
            if(values == null) {
                return;
            }
            if(values.length < 4) {
                return;
            }
            x1 = values[0];
            y1 = values[1];
            x2 = values[2];
            y2 = values[3];
        }

        @Override
        public String toString() {
            // Each value is printed in a five-character field with one decimal, so 12.34 prints as
            // " 12.3".
            return String.format(Locale.ENGLISH,"{%5.1f,%5.1f,%5.1f,%5.1f}", x1, y1, x2, y2);
        }
    }
    // endregion

    // region DIY_INFO
    public static class DiyInfo {

        /**
         * The hex text last given to parse; hasValue depends on this string alone, not on the
         * decoded fields.
         */
        public String raw;

        /**
         * The decoded fields hold 4-bit values (exposure through hue), 1-bit flags (flip, mirror,
         * nightMode) and 2-bit values (lightMode, lightLevel); pack masks them, so an exposure of
         * 17 packs as 1.
         */
        public int exposure;
        public int whiteBalance;
        public int saturation;
        public int contrast;
        public int brightness;
        public int sharpness;
        public int hue;
        public int flip;
        public int mirror;
        public int nightMode;
        public int lightMode;
        public int lightLevel;

        public DiyInfo() {
            this.reset();
        }

        /**
         * Field-by-field copy used by the setters, so they can change one value and repack it
         * without touching the stored instance; a null source leaves the defaults (raw null, all
         * fields 0).
         */
        public DiyInfo(DiyInfo other) {
            if(other == null) {
                return;
            }
            this.raw = String.format(Locale.ENGLISH,"%s", other.raw);
            this.exposure           = other.exposure;
            this.whiteBalance       = other.whiteBalance;
            this.saturation         = other.saturation;
            this.contrast           = other.contrast;
            this.brightness         = other.brightness;
            this.sharpness          = other.sharpness;
            this.hue                = other.hue;
            this.flip               = other.flip;
            this.mirror             = other.mirror;
            this.nightMode          = other.nightMode;
            this.lightMode          = other.lightMode;
            this.lightLevel         = other.lightLevel;
        }

        public boolean hasValue() {
            return !android.text.TextUtils.isEmpty(raw);
        }

        // 4-bit fields at bits 0-27, 1-bit flags at bits 28-30, 2-bit light fields at bits 32-35
        public long pack() {
             // @formatter:off
             long value =
                  (exposure         & 0xfL)         |
                 ((whiteBalance     & 0xfL) << 4 )  |
                 ((saturation       & 0xfL) << 8 )  |
                 ((contrast         & 0xfL) << 12)  |
                 ((brightness       & 0xfL) << 16)  |
                 ((sharpness        & 0xfL) << 20)  |
                 ((hue              & 0xfL) << 24)  |
                 ((flip             & 1L  ) << 28)  |
                 ((mirror           & 1L  ) << 29)  |
                 ((nightMode        & 1L  ) << 30)  |
                 ((lightMode        & 3L  ) << 32)  |
                 ((lightLevel       & 3L  ) << 34)
                ;
            // @formatter:on
            String.format(Locale.ENGLISH, "setValue:[0x%08x](%x,%x,%x,%x,%x,%x,%x,%x,%x,%x,%x,%x)",
                value,
                lightLevel, lightMode, nightMode, mirror, flip,
                hue, sharpness, brightness,
                contrast, saturation, whiteBalance, exposure
            );
            // Example: exposure 2, whiteBalance 5, flip 1 and lightMode 2 give 0x2 | 0x50 |
            // 0x10000000 | 0x200000000 = 0x210000052; bit 31 is always zero.
            return value;
        }

        /**
         * Decodes a hex string with the bit layout used by pack; null or empty input clears every
         * field through reset.
         */
        public void parse(String hexString) {
            if(android.text.TextUtils.isEmpty(hexString)) {
                reset();
                return;
            }
            // raw is stored before parsing, so text that fails to parse still makes hasValue true
            // while every field reads 0.
            raw = hexString;
            long value = 0;
            // If Long.parseLong throws, value stays 0 and the error is only logged.
            try {
                value = Long.parseLong(hexString, 16);
            } catch (Exception e) {
                Log.error("DiyInFo", "Error: Long.parseLong(\"%s\", 10)", value);
            }
            // @formatter:off

            this.exposure          = (int)(value            & 0xf);
            // Each shift and mask reverses one term of pack; for example, "30000" parses to
            // 0x30000, which sets brightness to 3 and leaves every other field 0.
            this.whiteBalance      = (int)((value   >> 4  ) & 0xf);
            this.saturation        = (int)((value   >> 8  ) & 0xf);
            this.contrast          = (int)((value   >> 12 ) & 0xf);
            this.brightness        = (int)((value   >> 16 ) & 0xf);
            this.sharpness         = (int)((value   >> 20 ) & 0xf);
            this.hue               = (int)((value   >> 24 ) & 0xf);
            this.flip              = (int)((value   >> 28 ) & 0x1);
            this.mirror            = (int)((value   >> 29 ) & 0x1);
            this.nightMode         = (int)((value   >> 30 ) & 0x1);
            // The light fields sit above bit 31, so they are nonzero only when the hex text has
            // nine or more significant digits.
            this.lightMode         = (int)((value   >> 32 ) & 0x3);
            this.lightLevel        = (int)((value   >> 34 ) & 0x3);

            // @formatter:on
            String
                .format(Locale.ENGLISH, "setValue:%s[0x%08x](%x,%x,%x,%x,%x,%x,%x,%x,%x,%x,%x,%x)",
                    raw, value, lightLevel, lightMode, nightMode, mirror, flip,
                    hue, sharpness, brightness,
                    contrast, saturation, whiteBalance, exposure);
            return;
        }

        public void reset() {
            raw                 = null;
            exposure           = 0;
            whiteBalance       = 0;
            saturation         = 0;
            contrast           = 0;
            brightness         = 0;
            sharpness          = 0;
            hue                = 0;
            flip               = 0;
            mirror             = 0;
            nightMode          = 0;
            lightMode          = 0;
            lightLevel         = 0;
        }
    }
    // endregion

    // region COMMAND BUILDER
    public static class CommandBuilder {

        /**
         * -1 means the last record did not report a scene; isBicam and getNextCamera read it
         * together with maxScene.
         */
        public int scene;
        public int maxScene;
        public int bicamIndex;
        public int camCount;
        public String ssid;
        public String password;
        public int baudRate;
        /**
         * Last value parsed from an "imgfunc=" record; applyImgFunc turns it back into hex for
         * DiyInfo.parse.
         */
        public long imgFunc;
        
        public CommandBuilder() {
            this.reset();
        }

        /**
         * Accepts only records that begin with "<e=" and returns null otherwise. Each known key is
         * checked in a fixed order; matching keys update their fields, and the key checked last
         * wins the return value. So a record with both "imgfunc=" and "bauterate=" returns the
         * baud-rate key. Example: "<e=scene=1,max=3>" sets scene 1 and maxScene 3 and returns
         * "scene=".
         */
        public String parseRecord(String record) {
            if(android.text.TextUtils.isEmpty(record)) {
                return null;
            }
            if(!record.startsWith("<e=")) {
                return null;
            }
            String.format(Locale.ENGLISH,"解析: %s", record);
            final String C_SCENE = "scene=";
            final String C_MAX   = "max=";
            final String C_BICAM = "bicam=";
            // The leading comma stops this key from matching the "cam=" inside "bicam=", which
            // would otherwise be found first by indexOf.
            final String C_CAM   = ",cam=";
            // Keys must match the record text exactly as spelled here.
            final String C_BR    = "bauterate=";
            final String C_SSID  = "ssid=";
            final String C_PWD   = "passwd=";
            final String C_IMG = "imgfunc=";
            String retProp = null;
            if(record.contains(C_SCENE)) {
                retProp = C_SCENE;
                int sceneIndex = parseIntValue(C_SCENE, record);
                // parseIntValue returns -1 here only when "scene=" ends the record with nothing
                // after it.
                this.scene = sceneIndex < 0 ? -1 : sceneIndex;
                if(record.contains(C_MAX)) {
                    int maxScene = parseIntValue(C_MAX, record);
                    this.maxScene = maxScene < 0 ? 0 : maxScene;
                }
            }
            if(record.contains(C_BICAM)) {
                retProp = C_BICAM;
                int bicamIndex = parseIntValue(C_BICAM, record);
                // Read from the same record; when ",cam=" is absent the -1 result is stored as 0.
                int camCount = parseIntValue(C_CAM, record);
                this.bicamIndex = bicamIndex < 0 ? 0 : bicamIndex;
                this.camCount = camCount < 0 ? 0 : camCount;
            }
            if(record.contains(C_SSID)) {
                retProp = C_SSID;
                // Takes all text after the key up to the end of the record, including any
                // characters that follow the SSID.
                this.ssid = record.substring(record.indexOf(C_SSID) + C_SSID.length());
            }
            if(record.contains(C_PWD)) {
                retProp = C_PWD;
                String password = record.substring(record.indexOf(C_PWD) + C_PWD.length());
                // Keeps the password only when the remaining text has at least two characters and
                // starts and ends with a single quote, which are stripped: "'abc'" gives "abc";
                // anything else stores null.
                if(password == null || password.length() < 2 || !password.startsWith("'") || !password.endsWith("'")) {
                    this.password = null;
                }
                else {
                    this.password = password.substring(1, password.length() - 1);
                }
            }
            if(record.contains(C_IMG)) {
                long value = parseHexValue(C_IMG, record);
                // -1 means the key ended the record with nothing after it; a value with no hex
                // digits parses as 0 and is still accepted.
                if(value != -1) {
                    retProp = C_IMG;
                    this.imgFunc = value;
                }
            }
            if(record.contains(C_BR)) {
                retProp = C_BR;
                int baudRate = parseIntValue(C_BR, record);
                this.baudRate = baudRate < 0 ? 0 : baudRate;
            }
            return retProp;
        }

        public void reset() {
            scene = -1;
            maxScene = 0;
            bicamIndex = 0;
            camCount = 0;
            ssid = null;
            password = null;
            baudRate = 0;
            imgFunc = 0;
        }

        // region TOOLS AND BUILD COMMAND
        
        public static int getScene(CommandBuilder builder) {
            return builder.scene;
        }

        public static int getMaxScene(CommandBuilder builder) {
            return builder.maxScene;
        }

        public static int getBicamIndex(CommandBuilder builder) {
            return builder.bicamIndex;
        }

        public static int getCamCount(CommandBuilder builder) {
            return builder.camCount;
        }

        public static String getSsid(CommandBuilder builder) {
            return builder.ssid;
        }
        
        /**
         * Returns -1 when the key is missing or nothing follows it, and 0 when the following text
         * does not start with a hex digit. Otherwise the leading hex digits are parsed, so
         * "imgfunc=1a2b>" gives 0x1a2b. A prefix above Long.MAX_VALUE makes Long.parseLong throw
         * NumberFormatException, which is not caught here.
         */
        public static long parseHexValue(String prop, String record) {
            if(android.text.TextUtils.isEmpty(prop) || android.text.TextUtils.isEmpty(record)) {
                return -1;
            }
            if(!record.contains(prop)) {
                return -1;
            }
            String value = record.substring(record.indexOf(prop) + prop.length());
            if(android.text.TextUtils.isEmpty(value)) {
                return -1;
            }
            value = parseHexPrefix(value);
            if(android.text.TextUtils.isEmpty(value)) {
                return 0;
            }
            return Long.parseLong(value, 16);
        }

        /**
         * Reads the decimal digits right after the first occurrence of the key: "max=3>" gives 3
         * and "max=x" gives 0. Only a missing key, or nothing after it, gives -1. The sum is not
         * range-checked, so more than ten digits wrap around as int.
         */
        public static int parseIntValue(String prop, String record) {
            if(android.text.TextUtils.isEmpty(prop) || android.text.TextUtils.isEmpty(record)) {
                return -1;
            }
            if(!record.contains(prop)) {
                return -1;
            }
            String value = record.substring(record.indexOf(prop) + prop.length());
            if(android.text.TextUtils.isEmpty(value)) {
                return -1;
            }
            int ret = 0;
            for(int i = 0; i < value.length(); i++) {
                int c = value.charAt(i);
                if(c >= '0' && c <= '9') {
                    ret *= 10;
                    ret += (c - '0');
                }
                else {
                    break;
                }
            }
            return ret;
        }

        /**
         * Lower-case hex with no prefix, so 0x1a2b becomes "1a2b", ready for DiyInfo.parse.
         */
        public String getImgFuncHex() {
            return String.format(Locale.ENGLISH,"%x", imgFunc);
        }

        public static String cmdImage() {
            // Command strings are "cmd=" followed by lower-case hex without a prefix, so 0x0406
            // becomes "cmd=406".
            return String.format(Locale.ENGLISH, "cmd=%x", 0x0406);
        }
        
        public static String cmdPhoto() {
            return "cmd=3";
        }

        public static String cmdVideo() {
            return String.format(Locale.ENGLISH, "cmd=%x", 0x0306);
        }

        public static String cmdStatus() {
            return "cmd=2";
        }

        public static String cmdSettings() {
            return String.format(Locale.ENGLISH, "cmd=%x", 0x0606);
        }

        public static String cmdMode() {
            return String.format(Locale.ENGLISH, "cmd=%x", 0x0106);
        }
        

        /**
         * The scene index goes in the bits above the low byte: scene 2 gives (2 << 8) | 1 = 0x201,
         * sent as "cmd=201".
         */
        public static String cmdCamera(int scene) {
            return String.format(Locale.ENGLISH, "cmd=%x", (scene << 8) | 0x0001);
        }

        public static String cmdPlay() {
            return "cmd=4";
        }

        /**
         * Returns the longest run of leading hex digits, in either case: "1a2bz" gives "1a2b";
         * text starting with a non-hex character, null, or empty gives null.
         */
        public static String parseHexPrefix(String hexString) {
            if(hexString == null || hexString.isEmpty()) {
                return null;
            }
            int length = 0;
            for(int i = 0; i < hexString.length(); i++) {
                char c = hexString.charAt(i);
                if((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) {
                    length++;
                }
                else {
                    break;
                }
            }
            return length > 0 ? hexString.substring(0, length) : null;
        }
        // endregion
    }
    // endregion

    // region VERSION INFO
    public static class VersionInfo {

        /**
         * Left untouched by reset and cleared only by clearVersion, so it can outlive the parsed
         * fields and the reverse.
         */
        public String rawVersion;
        public String baseVersion;
        public String model;
        public String resolutionTag;
        public String versionTag;
        public String date;
        public String beta;
        public boolean flag;
        /**
         * Final and reset in place, so the object returned by getDiyInfo stays valid across
         * parses.
         */
        public final DiyInfo diyInfo = new DiyInfo();
        /**
         * Packed as major << 16 | minor << 8 | patch, each masked to 8 bits; 0 when no version tag
         * parsed.
         */
        public int versionCode;
        public boolean isFlow;
        public boolean isNoFlow;
        /**
         * Each dateAfter flag is true when the 8-character date tag compares greater than or equal
         * to the threshold in its name.
         */
        public boolean dateAfter20211218;
        public boolean dateAfter20231226;
        public boolean dateAfter20250724;
        public boolean dateAfter20231012;
        public boolean dateAfter20231012B;

        public VersionInfo() {
            this.clearVersion();
            this.reset();
        }

        public static boolean isDateAfter20231226(VersionInfo info) {
            return info.dateAfter20231226;
        }

        public static boolean isDateAfter20250724(VersionInfo info) {
            return info.dateAfter20250724;
        }

        public static boolean isDateAfter20231012(VersionInfo info) {
            return info.dateAfter20231012;
        }

        public static boolean isDateAfter20231012B(VersionInfo info) {
            return info.dateAfter20231012B;
        }

        public static boolean isDateAfter20211218(VersionInfo info) {
            return info.dateAfter20211218;
        }

        /**
         * Resets the parsed fields, then splits the text at commas: the first part is an
         * underscore-separated base version and the second may carry "I=" image settings. Returns
         * false only for null or empty input. Example: "M1_720P_V1.2.3,I=30000" gives model "M1",
         * resolutionTag "720P", versionTag "V1.2.3", versionCode 0x010203 and diyInfo brightness
         * 3.
         */
        public boolean parseVersionString(String version) {
            reset();
            this.rawVersion = version;
            if(android.text.TextUtils.isEmpty(this.rawVersion)) {
                return false;
            }
            String[] pairs = this.rawVersion.split(",");
            if(pairs == null) {
                return false;
            }
            if(pairs.length > 0) {
                this.baseVersion = pairs[0];
                String[] keys = this.baseVersion.split("_");
                for(int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    // The first key is always the model. The tests below run in order, so a key
                    // ending in P or K is a resolution even if it starts with V. A later key of
                    // the same kind overwrites an earlier one.
                    if(i == 0) {
                        this.model = key;
                    } else if(key.endsWith("P") || key.endsWith("K") || key.endsWith("p") || key.endsWith("k")) {
                        this.resolutionTag = key;
                    } else if(key.startsWith("V") || key.startsWith("v")) {
                        this.versionTag = key;
                    } else if(key.startsWith("2") && key.length() == 8) {
                        this.date = key;
                    } else {
                        this.beta = key;
                    }
                }
                for(int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    if(key.startsWith("V") || key.startsWith("v")) {
                        // "V1.2.3" splits into "V1", "2" and "3", which pack to 0x010203. Keys
                        // with fewer than three parts, or with only "V" before the first dot, are
                        // skipped. A part that is not a plain integer, as in "V1.2.3-b", throws
                        // inside the try; the exception is dropped and versionCode keeps its
                        // previous value.
                        String[] vv = key.split("\\.");
                        if (vv.length >= 3 && vv[0].length()>1) {
                            try {
                                int v1 = Integer.parseInt(vv[0].substring(1));
                                int v2 = Integer.parseInt(vv[1]);
                                int v3 = Integer.parseInt(vv[2]);
                                this.versionCode = 0;
                                this.versionCode |= (v1 & 0xff) << 16;
                                this.versionCode |= (v2 & 0xff) << 8;
                                this.versionCode |= (v3 & 0xff) << 0;
                            }catch (Exception ex) {}
                        }
                    }
                }
            }
            if(pairs.length > 1) {
                String imgFunc = pairs[1];
                // Only a second field that starts with "I=" is decoded; anything else leaves
                // diyInfo reset.
                if(imgFunc.startsWith("I=")) {
                    this.diyInfo.parse(imgFunc.substring("I=".length()));
                }
            }
            // isFlow and isNoFlow come only from the model prefix; isFlowMode reads the nightMode
            // bit instead.
            this.isFlow = !android.text.TextUtils.isEmpty(this.model) && (this.model.startsWith("FLOW") || this.model.startsWith("(FLOW)"));
            this.isNoFlow = !android.text.TextUtils.isEmpty(this.model) && (this.model.startsWith("(NOFLOW)"));
            // compareTo on two 8-character strings of digits orders them like the numbers they
            // spell, so these tests are date comparisons.
            this.dateAfter20211218 = !android.text.TextUtils.isEmpty(this.date) && (this.date.compareTo("20211218") >= 0);
            this.dateAfter20231226 = !android.text.TextUtils.isEmpty(this.date) && (this.date.compareTo("20231226") >= 0);
            this.dateAfter20250724 = !android.text.TextUtils.isEmpty(this.date) && (this.date.compareTo("20250724") >= 0);
            this.dateAfter20231012 = !android.text.TextUtils.isEmpty(this.date) && (this.date.compareTo("20231012") >= 0);
            this.dateAfter20231012B = !android.text.TextUtils.isEmpty(this.date) && (this.date.compareTo("20231012") >= 0);
            Log.debug("lxUavSdk", "VerInFo: " + rawVersion);
            Log.debug("lxUavSdk", "VerInFo: start:%s  resolution:%s  ver:%s(0x%08x)  date:%s(if:%d/wfssid:%d/wfpwd:%d/btr:%d/img:%d)  beta:%s  bFlow:%d  bNoFlow:%d  imgFun:0x%05x  (is/no)Flow:%d,%d",
                    model, resolutionTag, versionTag, versionCode, date,
                    dateAfter20211218 ? 1:0,
                    dateAfter20231226 ? 1:0,
                    dateAfter20250724 ? 1:0,
                    dateAfter20231012 ? 1:0,
                    dateAfter20231012B ? 1:0,
                    beta, isFlowVersion() ? 1 : 0, isNoFlowVersion() ? 1 : 0, diyInfo.pack(),
                    isFlow ? 1 : 0, isNoFlow ? 1 : 0);
            return true;
        }

        /**
         * Clears only rawVersion; the parsed fields and the dateAfter flags keep their values
         * until the next parseVersionString.
         */
        public void clearVersion() {
            this.rawVersion = null;
        }

        /**
         * Clears every parsed field and diyInfo but not rawVersion, which parseVersionString sets
         * right after calling this.
         */
        public final void reset() {
            // @formatter:off
            this.baseVersion                     = null;
            this.model                           = null;
            this.resolutionTag                   = null;
            this.versionTag                      = null;
            this.date                            = null;
            this.beta                            = null;
            this.versionCode                     = 0;
            this.isFlow                          = false;
            this.isNoFlow                        = false;
            this.dateAfter20211218               = false;
            this.dateAfter20231226               = false;
            this.dateAfter20250724               = false;
            this.dateAfter20231012               = false;
            this.dateAfter20231012B              = false;
            this.diyInfo.reset();
            // @formatter:on
        }

        public boolean isFlowVersion() {
            return this.isFlow;
        }

        public boolean isNoFlowVersion() {
            return this.isNoFlow;
        }

        public boolean isVersionAtLeast(int checkVersionCode) {
            // Compares packed codes, so V1.2.3 (0x010203) passes a check for 0x010100 and V1.0.9
            // (0x010009) does not.
            return this.versionCode >= checkVersionCode;
        }

        public boolean isSupportedVersion() {
            // 0x00010100 is major 1, minor 1, patch 0; older versions pass only when the model
            // contains the fixed marker below.
            if(this.isVersionAtLeast(0x00010100)) {
                return true;
            }
            if(!android.text.TextUtils.isEmpty(this.model)) {
                if(this.model.contains("SS60X")) {
                    return true;
                }
            }
            return false;
        }

        public boolean hasDiyInfo() {
            return this.diyInfo.hasValue();
        }

        public String formatImgFunc(long imgFunc) {
            // The same hex form that CommandBuilder.parseRecord reads back: 0x210000052 becomes
            // "imgfunc=210000052".
            return String.format(Locale.ENGLISH, "imgfunc=%x", imgFunc);
        }

        /**
         * Returns null without image settings. Quality 1 takes its frame-size code from the
         * brightness nibble and quality 2 from the contrast nibble; codes 1 to 7 select a fixed
         * size, and any other code or quality returns the caller's size unchanged.
         */
        public Point getResolution(int width, int height, int qualityIdx) {
            if(!hasDiyInfo()) {
                return null;
            }
            final int vga = 1;
            final int hd = 2;
            final int fhd = 3;
            final int cap12m = 4;
            final int uhd30m = 5;
            final int uhd48m = 6;
            final int uhd64m = 7;
            int brightness = this.diyInfo.brightness; // FrameSize
            int frameSize = -1;
            if(qualityIdx == 1) {
                if(brightness == vga) { frameSize = vga; }
                if(brightness == hd) { frameSize = hd; }
                if(brightness == fhd) { frameSize = fhd; }
                if(brightness == cap12m) { frameSize = cap12m; }
                if(brightness == uhd30m) { frameSize = uhd30m; }
                if(brightness == uhd48m) { frameSize = uhd48m; }
                if(brightness == uhd64m) { frameSize = uhd64m; }
            } else if(qualityIdx == 2) {
                if(this.diyInfo.contrast == vga) { frameSize = vga; }
                if(this.diyInfo.contrast == hd) { frameSize = hd; }
                if(this.diyInfo.contrast == fhd) { frameSize = fhd; }
                if(this.diyInfo.contrast == cap12m) { frameSize = cap12m; }
                if(this.diyInfo.contrast == uhd30m) { frameSize = uhd30m; }
                if(this.diyInfo.contrast == uhd48m) { frameSize = uhd48m; }
                if(this.diyInfo.contrast == uhd64m) { frameSize = uhd64m; }
            }
            // Example: quality 1 with brightness 3 and a 1920x1080 request returns (1920, 1080);
            // the same request at 1080x1920 returns (1080, 1920).
            switch (frameSize) {
            case vga: {
                // width <= height selects the portrait order, so a square request gets the
                // portrait size.
                return (width <= height) ? new Point(480, 640) : new Point(640, 480);
            }
            case hd: {
                return (width <= height) ? new Point(720, 1280) : new Point(1280, 720);
            }
            case fhd: {
                return (width <= height) ? new Point(1080, 1920) : new Point(1920, 1080);
            }
            case cap12m: {
                return (width <= height) ? new Point(1536, 2732) : new Point(2732, 1536);
            }
            case uhd30m: {
                return (width <= height) ? new Point(2160, 4096) : new Point(4096, 2160);
            }
            case uhd48m: {
                return (width <= height) ? new Point(3456, 6144) : new Point(6144, 3456);
            }
            case uhd64m: {
                return (width <= height) ? new Point(4320, 7680) : new Point(7680, 4320);
            }
            }
            return new Point(width, height);
        }
        
        @Override
        public String toString() {
            // @formatter:off
            return String.format(Locale.ENGLISH, "VerInFo: start:%s  resolution:%s  ver:%s(0x%08x)  date:%s(if:%d/wfssid:%d/wfpwd:%d/btr:%d)  beta:%s  bFlow:%d  bNoFlow:%d  imgFun:0x%05x",
                model, resolutionTag, versionTag, versionCode, date,
                dateAfter20211218 ? 1:0,
                dateAfter20231226 ? 1:0,
                dateAfter20250724 ? 1:0,
                dateAfter20231012 ? 1:0,
                beta, isFlowVersion() ? 1 : 0, isNoFlowVersion() ? 1 : 0, diyInfo.pack());
           // @formatter:on
        }
    }
    // endregion

    // region WATCHDOG_THREAD
    public class WatchdogThread extends Thread {

        /**
         * Cleared by stopWatchdog to end the run loop.
         */
        public boolean running;
        public boolean alive;
        public int state;
        /**
         * lastCheck limits version requests to one per second.
         */
        public long lastCheck, lastLogTime;

        public WatchdogThread() {
            this.running = true;
            this.alive = true;
            this.state = -1;
            this.lastCheck = 0;
            this.lastLogTime = 0;
        }

        @Override
        public void run(){
            while(this.running) {
                try {
                    // Polls every 5 ms; the interrupt sent by stopWatchdog makes sleep throw,
                    // which ends the loop.
                    Thread.sleep(5);
                } catch (Exception e) {
                    break;
                }
                long time = System.currentTimeMillis();
                // Nothing is checked until a first frame arrives, so a device that never streams
                // is never timed out.
                if(lastFrameTime == 0) {
                    continue;
                }
                long pastTime = time - lastFrameTime;
                // no frame for 2 seconds: treat the device as disconnected
                if(pastTime > 2000) {
                    // The same reset that stop() and message 0x6A perform, but no onStatus(false)
                    // is posted from here.
                    UavSdkController.this.rotation = -1;
                    UavSdkController.this.lastFrameTime = 0;
                    UavSdkController.this.versionInfo.clearVersion();
                    UavSdkController.this.connected = false;
                    UavSdkController.this.idle = true;
                } else {
                    // While idle but receiving frames, requests the version at most once per
                    // second and restarts the latency measurement; the 0x65 reply clears idle.
                    if(idle && time - lastCheck > 1000) {
                        lastCheck = time;
                        startTime = time;
                        latency = 0;
                        requestVersion();
                    }
                    if(time - lastLogTime > 1000) {
                        lastLogTime = time;
                    }
                }
            }
        }
    }
    // endregion

    // region DEVICE IMPLEMENTATION
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    }
    
    @Override
    public void onDestroy() {
        
    }
    
    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public DeviceManager.DeviceType getDeviceType() {
        return DeviceManager.DeviceType.Uav;
    }

    @Override
    public int getSdkType() {
        return 1;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int getStatus(int index) {
        return -1;
    }

    /**
     * Must run before any data arrives: it clears the command builder state, initializes the
     * native side, registers this object as the data listener and starts a fresh watchdog.
     */
    @Override
    public int init(Context context) {
        long start = System.currentTimeMillis();
        this.commandBuilder.reset();
        this.sdk.nativeInit();
        this.sdk.setDataListener(this);
        startWatchdog();
        long time = System.currentTimeMillis();
        return 0;
    }

    /**
     * Resets the same connection fields as the watchdog timeout, and calls nativeStop only if a
     * stream was started.
     */
    @Override
    public int stop() {
        stopWatchdog();
        this.rotation = -1;
        this.lastFrameTime = 0;
        this.versionInfo.clearVersion();
        this.connected = false;
        this.idle = true;
        if(streaming) {
            streaming = false;
            sdk.nativeStop();
        }
        return 0;
    }

    @Override
    public String getErrorString(int code) {
        return "";
    }

    @Override
    public int getFirmwareState() {
        return 0;
    }

    @Override
    public int updateMcu(String filepath) {
        // Progress arrives later through handleUpdateMsg, not through this return value.
        sdk.nativeMcuUpdate(filepath);
        return 0;
    }

    @Override
    public boolean isNewFirmware() {
        return versionInfo.isSupportedVersion();
    }

    @Override
    public boolean isDeviceOnline() {
        // Depends only on the parsed date tag, not on whether frames are arriving; a reset that
        // calls clearVersion leaves it unchanged.
        return VersionInfo.isDateAfter20211218(versionInfo);
    }

    /**
     * The isCmd*Ready checks each read one date flag from the last version reply; the matching
     * sendCommand method sends nothing and returns -1 when the flag is false.
     */
    public boolean isCmdCReady() {
        return VersionInfo.isDateAfter20250724(versionInfo);
    }

    public boolean isCmdAReady() {
        return VersionInfo.isDateAfter20231012(versionInfo);
    }

    public boolean isCmdBReady() {
        return VersionInfo.isDateAfter20231012B(versionInfo);
    }
    public boolean isCmdDReady() {
        return VersionInfo.isDateAfter20231226(versionInfo);
    }

    @Override
    public boolean isBicam() {
        // Needs a reported scene (0 or more) and at least two scenes.
        return isDeviceOnline() && CommandBuilder.getScene(commandBuilder) > -1 && CommandBuilder.getMaxScene(commandBuilder) > 1;
    }

    @Override
    public boolean isRecording() {
        // True when bicam index 1 is reported and the nightMode bit (flow mode) is clear.
        return isDeviceOnline() && CommandBuilder.getBicamIndex(commandBuilder) == 1 && !isFlowMode();
    }

    @Override
    public boolean isNewCamera() {
        return isCmdBReady();
    }

    @Override
    public int sdRecord(boolean stop) {
        return -1;
    }

    @Override
    public int getCameraCount() {
        return isDeviceOnline() ? CommandBuilder.getCamCount(commandBuilder) : 0;
    }

    @Override
    public int getNextCamera(int curIndex) {
        // Only index 1 advances: with scene 1 and maxScene 3, the result is (1 + 1) % 3 = 2, and
        // from scene 2 it wraps to 0.
        if(curIndex == 1 && CommandBuilder.getMaxScene(commandBuilder) > 1) {
            return (CommandBuilder.getScene(commandBuilder) + 1) % CommandBuilder.getMaxScene(commandBuilder);
        }
        return CommandBuilder.getScene(commandBuilder);
    }

    @Override
    public int resetCamera() {
        sdk.nativeSetCameraIndex(0);
        return 0;
    }

    @Override
    public int setCameraIndex(boolean next) {
        sdk.nativeSetCameraIndex(next ? 1 : 0);
        return 0;
    }

    @Override
    public int getCameraId(boolean exposure) {
        // Reads the exposure or white-balance nibble from the last parsed image settings; 0 when
        // none are stored.
        if(!hasDiyInfo()) {
            return 0;
        }
        return exposure ? this.versionInfo.diyInfo.exposure : this.versionInfo.diyInfo.whiteBalance;
    }

    @Override
    public int getCameraMode() {
        // The reported camera count, but only while online and in flow mode.
        return (isDeviceOnline() && isFlowMode()) ? CommandBuilder.getCamCount(commandBuilder) : 0;
    }

    @Override
    public int getCameraRotation(boolean level) {
        if(!isNewCamera()) {
            return 0;
        }
        // Reads the lightMode or lightLevel field from the last parsed image settings.
        return level ? this.versionInfo.diyInfo.lightMode : this.versionInfo.diyInfo.lightLevel;
    }

    @Override
    public int setCameraParam(boolean id, int value) {
        if(!hasDiyInfo()) {
            return -1;
        }
        // Works on a copy, so the stored settings change only when the device reports them back in
        // an "imgfunc=" record; the value is masked to four bits when packed.
        DiyInfo cmd = new DiyInfo(this.versionInfo.diyInfo);
        if(id) {
            cmd.exposure = value;
        }
        else {
            cmd.whiteBalance = value;
        }
        return sendImgFunc(cmd.pack());
    }

    @Override
    public int setLightParam(boolean mode, int level) {
        if(!isNewCamera()) {
            return -1;
        }
        DiyInfo cmd = new DiyInfo(this.versionInfo.diyInfo);
        int value = mode ? cmd.lightMode : cmd.lightLevel;
        // Levels 0 to 3 set the value directly; 4, 5 and 6 XOR the current value with 1, 2 and 3,
        // so 2 with level 4 becomes 3; any other level leaves it unchanged.
        if(level >= 0 && level <= 3) {
            value = level;
        }
        else if(level == 4) {
            value = (value ^ 1);
        }
        else if(level == 5) {
            value = (value ^ 2);
        }
        else if(level == 6) {
            value = (value ^ 3);
        }
        if(mode) {
            cmd.lightMode = value;
        }
        else {
            cmd.lightLevel = value;
        }
        // Queues a version request 50 ms later so the device reports the resulting settings; it is
        // queued even if sendImgFunc then returns -1.
        handler.postDelayed(this::requestVersion, 50);
        return sendImgFunc(cmd.pack());
    }
    
    @Override
    public int setMode(int mode) {
        // Sends cmdCamera(mode) only when the device reports more than one scene.
        return isBicam() ? sendCustomMsg(CommandBuilder.cmdCamera(mode)) : -1;
    }

    @Override
    public boolean isFlow() {
        return versionInfo.isFlowVersion();
    }

    @Override
    public boolean setPalmTrack(boolean enableTrack) {
        if(enableTrack) {
            sdk.nativeStartPalmTrack();
        }
        else {
            sdk.nativeStopPalmTrack();
        }
        return true;
    }

    @Override
    public boolean startPersonTrack(float x, float y) {
        sdk.nativeStartPersonTrack(x, y);
        return true;
    }

    @Override
    public void stopPersonTrack() {
        sdk.nativeStopPersonTrack();
    }
    
    @Override
    public boolean isTrackActive() {
        return this.trackActive;
    }
    
    public final int sendCommandE() {
        return isCmdCReady() ? sendCustomMsg(CommandBuilder.cmdSettings()) : -1;
    }

    public final int sendCommandD() {
        return isCmdDReady() ? sendCustomMsg(CommandBuilder.cmdMode()) : -1;
    }

    // TOOL command
    public int sendCommandA() {
        return isCmdAReady() ? sendCustomMsg(CommandBuilder.cmdImage()) : -1;
    }

    public int sendCommandB() {
        return isCmdBReady() ? sendCustomMsg(CommandBuilder.cmdVideo()) : -1;
    }

    @Override
    public int sendCommandF() {
        return isDeviceOnline() ? sendCustomMsg(CommandBuilder.cmdPhoto()) : -1;
    }

    @Override
    public int sendCommandG() {
        return isDeviceOnline() ? sendCustomMsg(CommandBuilder.cmdStatus()) : -1;
    }

    @Override
    public int sendCommandH() {
        return isDeviceOnline() ? sendCustomMsg(CommandBuilder.cmdPlay()) : -1;
    }
    // TOOL command

    public int sendImgFunc(long imgFunc) {
        // Sends only when a frame arrived within 1500 ms while connected and image settings are
        // present.
        return isFrameFresh() && hasDiyInfo() ? sendCustomMsg(versionInfo.formatImgFunc(imgFunc)) : -1;
    }

    @Override
    public int sendCustomMsg(String msg) {
        if(TextUtils.isEmpty(msg)) {
            return -1;
        }
        // The command is wrapped as "<i=2^bf_ssid=...>" behind the two header bytes 0x01 0x67;
        // "cmd=2" becomes 19 text bytes and the method returns 21.
        byte[] bytes = String.format(Locale.ENGLISH, "<i=2^bf_ssid=%s>", msg).getBytes();
        // Fixed 128-byte frame: the wrapped text must encode to at most 126 bytes or the copy loop
        // throws ArrayIndexOutOfBoundsException. The declared length excludes the zero-filled
        // tail.
        byte[] buffer = new byte[128];
        buffer[0] = 0x01;
        buffer[1] = 0x67;
        for(int i = 0; i < bytes.length; i++) {
            buffer[i + 2] = bytes[i];
        }
        sdk.nativeSendCustomMsg(buffer, bytes.length + 2);
        return bytes.length + 2;
    }

    @Override
    public int sendCtlMsg(byte[] msg) {
        // Sends the whole array; a null msg throws NullPointerException when its length is read.
        sdk.nativeSendCtlMsg(msg, msg.length);
        return 0;
    }

    /**
     * Replaces both listeners; passing null stops the matching callbacks.
     */
    public void setListeners(Callback listener1, UpdateListener listener2) {
        this.callback = listener1;
        this.updateListener = listener2;
    }

    @Override
    public void setRotation180(int rotation) {
        // Calls the SDK only while connected and only when the value changes; disconnects reset
        // rotation to -1 so it is sent again after reconnecting.
        if(connected) {
            if(this.rotation != rotation) {
                this.rotation = rotation;
                sdk.nativeSetCameraRotate180(rotation);
            }
        }
    }
    
    @Override
    public boolean hasDiyInfo() {
        return versionInfo.hasDiyInfo();
    }

    @Override
    public DiyInfo getDiyInfo() {
        return versionInfo.diyInfo;
    }

    @Override
    public Point getResolution(int width, int height, int qualityIdx) {
        return versionInfo.getResolution(width, height, qualityIdx);
    }

    @Override
    public boolean isFrameFresh() {
        // Frames older than 1500 ms count as stale even before the watchdog's 2000 ms timeout.
        return connected && (System.currentTimeMillis() - lastFrameTime) < 1500;
    }

    @Override
    public boolean isFlowMode() {
        // nightMode is bit 30 of the packed image settings.
        return this.versionInfo.diyInfo.nightMode == 1;
    }
    
    public void parseVersion(String versionInfo) {
        this.versionInfo.parseVersionString(versionInfo);
    }

    /**
     * The record is applied to diyInfo only when "imgfunc=" is the key parseRecord returns, so a
     * record that also holds "bauterate=" updates the builder's imgFunc but not diyInfo. Example:
     * "imgfunc=1a2b" sets exposure 0xb, whiteBalance 2, saturation 0xa and contrast 1.
     */
    public final void applyImgFunc(String recordData) {
        String prop = commandBuilder.parseRecord(recordData);
        if("imgfunc=".equals(prop)) {
            versionInfo.diyInfo.parse(commandBuilder.getImgFuncHex());
        }
    }

    @Override
    public void handleCtlMsg(byte[] buffer, long len) {
        boolean showLog = true;
        if ((buffer[0] & 0xff) == 0x01 && buffer.length >= 2) {
            int msg = buffer[1] & 0xff;
            if (msg == 0x65) {
                // The version text is everything after the two header bytes, to the end of the
                // array.
                parseVersion(new String(buffer, 2, buffer.length - 2));
                // On the first reply after a disconnect, the builder is cleared and a background
                // thread sends the startup commands 15 ms apart. Each send re-checks its own
                // readiness flag, so commands the firmware's date does not allow return -1 without
                // sending.
                if (!connected) {
                    this.commandBuilder.reset();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(isDeviceOnline()) {
                                int delayMs = 15;
                                sendCommandG();
                                try {
                                    Thread.sleep(delayMs);
                                } catch (Exception e) {
                                }
                                sendCommandF();
                                try {
                                    Thread.sleep(delayMs);
                                } catch (Exception e) {
                                }
                                sendCommandA();
                                try {
                                    Thread.sleep(delayMs);
                                } catch (Exception e) {
                                }
                                sendCommandB();
                                try {
                                    Thread.sleep(delayMs);
                                } catch (Exception e) {
                                }
                            }
                            if(isCmdDReady()) {
                                sendCommandD();
                                try {
                                    Thread.sleep(15);
                                } catch (Exception e) {
                                }
                                sendCommandE();
                            }
                        }
                    }).start();
                }
                // These are set after the startup thread starts; its sends do not depend on
                // connected.
                this.idle = false;
                this.connected = true;
                this.trackActive = false;
                boolean newFirmware = isNewFirmware();
                boolean flowVersion = isFlow();
                boolean online = isDeviceOnline();
                boolean cmdD = isCmdDReady();
                boolean cmdC = isCmdCReady();
                boolean cmdA = isCmdAReady();
                boolean cmdB = isCmdBReady();
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStatus(UavSdkController.this, true);
                        }
                    }
                });
            } else if (msg == 0x67) {
                // Text records from the device; only image settings are applied to diyInfo, while
                // other keys just update the command builder.
                applyImgFunc(new String(buffer, 2, buffer.length - 2));
            } else if (msg == 0x69) {
                this.trackActive = true;
            } else if (msg == 0x6A) {
                // Disconnect: the same reset as stop() plus an onStatus(false) post.
                this.rotation = -1;
                this.lastFrameTime = 0;
                this.versionInfo.clearVersion();
                this.connected = false;
                this.idle = true;
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStatus(UavSdkController.this, false);
                        }
                    }
                });
                // Returning here keeps the disconnect message out of onFrame.
                return;
            }
        } else if ((buffer[0] & 0xff) == 0x00) {
            if (buffer.length < 2) {
                return;
            }
            long curTime = System.currentTimeMillis();
            boolean isValidTime = true;
            int cameraCode = buffer[1] & 0xff;
            if (cameraCode == 0x71) {
                // Throttling measures from the last accepted message, since rejected ones do not
                // update the timestamps: 0x71 messages 300 ms and 600 ms after an accepted one are
                // dropped and accepted respectively.
                if (curTime - lastSnapTime > 500) {
                    lastSnapTime = curTime;
                } else {
                    isValidTime = false;
                }
            } else if (cameraCode == 0x72) {
                if (curTime - lastRecordTime > 1000) {
                    lastRecordTime = curTime;
                } else {
                    isValidTime = false;
                }
            }
            if (!isValidTime) {
                String formatString = (buffer[1] & 0xff) == 0x71 ? "拍照" : "录像";
                long formatValue = ((buffer[1] & 0xff) == 0x71) ? (curTime - lastSnapTime) : (curTime - lastRecordTime);
                String tip = String.format(Locale.ENGLISH, "handleCtlMsg 过滤指令: %s %dms", formatString, formatValue);
                showLog = false;
            }
        }
        // Cleared only by the throttling above, so unrecognized type-1 messages and any other
        // first byte are still forwarded.
        if(showLog) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(callback != null) {
                        callback.onFrame(UavSdkController.this, buffer);
                    }
                }
            });
        }
    }
    
    @Override
    public void handleJpeg(byte[] buffer, long time, byte flag, int photo) {
        long start = System.currentTimeMillis();
        // Stamped for every frame, connected or not, which keeps the watchdog from timing out.
        this.lastFrameTime = this.captureTime = start;
        this.captureState = 0;
        if(this.connected) {
            // The first connected frame after the watchdog zeroed latency sets it, for example 340
            // ms after the version request.
            if(latency == 0) {
                latency = start - startTime;
                String ssid = CommandBuilder.getSsid(commandBuilder);
            }
            this.trackActive = false;
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(callback != null) {
                        callback.onPhoto(UavSdkController.this, buffer);
                    }
                }
            });
        }
    }
    
    @Override
    public void handleTrack(int layoutId, float[] track) {
        // Overwrites the shared result before posting, so the callback may see a newer box if
        // another update runs first.
        this.trackResult.update(track);
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onTrack(UavSdkController.this, layoutId, trackResult);
                }
            }
        });
    }

    @Override
    public void handleUpdateMsg(int msg, int percent) {
        // Maps SDK codes to listener states: 101→0, 102→-1, 103→1, 104→2, 200→3, 105→-2, 106→-3
        // and anything above 200→-4; 100 and every other code send no update.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int state = 0;
                switch (msg) {
                case 100:
                    return;
                case 101:
                    state = 0;
                    break;
                case 102:
                    state = -1;
                    break;
                case 103:
                    state = 1;
                    break;
                case 104:
                    state = 2;
                    break;
                case 200:
                    state = 3;
                    break;
                case 105:
                    state = -2;
                    break;
                case 106:
                    state = -3;
                    break;
                default:
                    if(msg > 200) { state = -4; break; }
                    return;
                }
                if(updateListener != null) {
                    updateListener.onUpdate(UavSdkController.this, state, percent / 100.0f);
                }
            }
        });
    }
    
    @Override
    public void requestVersion() {
        // The answer comes back asynchronously as control message 0x65 in handleCtlMsg.
        this.sdk.nativeGetVersion();
    }
    
    @Override
    public int startSession() {
        // Same guard as startStreaming; a second call while streaming does nothing and still
        // returns 0.
        if(streaming) {
            return 0;
        }
        streaming = true;
        startStream();
        return 0;
    }
    
    @Override
    public void startStreaming() {
        if(streaming == true) {
            return;
        }
        streaming = true;
        startStream();
    }
    
    /**
     * Restarts the watchdog before starting the native stream, then passes 50 to
     * nativeSetCtlMsgInterval.
     */
    public final void startStream() {
        startWatchdog();
        this.sdk.nativeStart();
        this.sdk.nativeSetCtlMsgInterval(50);
    }
    
    @Override
    public void stopStreaming() {
        if(!streaming) {
            return;
        }
        streaming = false;
        sdk.nativeStop();
    }
    
    // endregion
    
    // region WATCHDOG IMPLEMENTATION
    public final void startWatchdog() {
        // Always replaces any running watchdog with a new thread; after stopWatchdog the field is
        // null, so the check below always passes.
        stopWatchdog();
        if(watchdog == null) {
            watchdog = new WatchdogThread();
            watchdog.start();
        }
    }

    public final void stopWatchdog() {
        if(watchdog != null) {
            // Clearing running plus the interrupt ends the loop at its next sleep; the reference
            // is dropped without joining, so the old thread may finish one more pass.
            watchdog.running = false;
            watchdog.interrupt();
            watchdog = null;
        }
    }
    // endregion
}
