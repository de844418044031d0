/*
 * Static helpers that format a message with String.format under the English locale and write it to
 * Android's log at debug, info, error or warning level; log is another name for debug.
 */
package unnamed;

import android.util.Log;

import java.util.Locale;

public class LogUtil {

    public static void logDebug( String tag, String fmt, Object... params) {
        // A pattern that doesn't match its arguments throws IllegalFormatException here instead of
        // logging.
        Log.d( tag, String.format( Locale.ENGLISH, fmt, params ) );
    }

    public static void logInfo( String tag, String fmt, Object... params) {
        Log.i( tag, String.format( Locale.ENGLISH, fmt, params ) );
    }

    public static void logError( String tag, String fmt, Object... params) {
        Log.e( tag, String.format( Locale.ENGLISH, fmt, params ) );
    }

    public static void logWarn( String tag, String fmt, Object... params) {
        Log.w( tag, String.format( Locale.ENGLISH, fmt, params ) );
    }

    public static void log( String tag, String fmt, Object... params) {
        logDebug( tag, fmt, params );
    }
}
