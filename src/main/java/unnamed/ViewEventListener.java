/*
 * Callbacks for custom control views, each receiving the sending view: clicks, long presses,
 * select, enable and visibility changes, focus, toggles, progress and release. The intercept
 * start, move and end calls take a fromHandle flag, and they and onToggle return a boolean.
 */
package unnamed;

import com.renberio.camtechfpv.lxCtrlView.lxBasicView;

public interface ViewEventListener
{
    void onClick( lxBasicView sender );
    void onLongPress( lxBasicView sender );
    void onSelectChanged( lxBasicView sender, boolean value );
    void onEnableChanged( lxBasicView sender, boolean value );
    void onVisibilityChanged( lxBasicView sender, boolean value );
    void onFocus( lxBasicView sender );
    boolean onInterceptStart( lxBasicView sender, boolean fromHandle );
    boolean onInterceptMove( lxBasicView sender, boolean fromHandle );
    boolean onInterceptEnd( lxBasicView sender, boolean fromHandle );
    boolean onToggle( lxBasicView sender, boolean on );
    void onProgress( lxBasicView sender, float percent );
    void onRelease( lxBasicView sender );
}
