/*
 * Static logging front with one method per level. Each passes tag, format and params unchanged to
 * the matching LogUtil method.
 */
package unnamed;

/**
 * The name the app's screens and UavSdkController log through; it writes with LogUtil.
 */
public class Log {

    /**
     * print writes at debug level, exactly like debug.
     */
    public static void print( String tag, String fmt, Object... params) {
        LogUtil.logDebug( tag, fmt, params );
    }

    public static void debug( String tag, String fmt, Object... params) {
        LogUtil.logDebug( tag, fmt, params );
    }

    public static void info( String tag, String fmt, Object... params) {
        LogUtil.logInfo( tag, fmt, params );
    }

    public static void warn( String tag, String fmt, Object... params) {
        LogUtil.logWarn( tag, fmt, params );
    }

    public static void error( String tag, String fmt, Object... params) {
        LogUtil.logError( tag, fmt, params );
    }
}
