/*
 * Background loop that wakes about every 5 ms and asks the control view to service each of its
 * protocol objects through checkTick, each with its own last-tick slot and period. It sets the
 * view's thread status to 1 on entry, keeps running while that status stays 1, and sets it back to
 * 0 on exit, so clearing the status from another thread stops the loop. The action protocol gets a
 * 500 ms period only while the action state is nonzero.
 */
package unnamed;

import android.util.Log;

import com.renberio.camtechfpv.lxCtrlView.lxFldCtrlView;

public class CtrlPollLoop implements Runnable {
    final lxFldCtrlView view;
    public CtrlPollLoop(lxFldCtrlView view )
    {
        this.view = view;
    }
    @Override public void run()
    {
        long current;
        final long _fly_tick = 1200;
        final long _roi_tick = 1200;
        // Single-element arrays let checkTick update each last-tick time in place across passes of
        // the loop.
        long[] tick_fly = { 0 };
        long[] tick_lx = { 0 };
        long[] tick_fld = { 0 };
        long[] tick_action = { 0 };
        long[] tick_state = { 0 };
        long[] tick_linkage = { 0 };
        lxFldCtrlView.setThreadStatus( view, 1 );
        while( lxFldCtrlView.getThreadStatus( view ) == 1 ) {
            try {
                Thread.sleep( 5 );
            }
            catch( InterruptedException ex ) {
                // An interrupt ends the loop but still falls through to the status reset and log
                // below.
                break;
            }
            current = System.currentTimeMillis();
            // 按各自周期检查协议
            lxFldCtrlView.checkTick( view, lxFldCtrlView.getFlyProtocol( view ), tick_fly, _fly_tick );
            // The lx and fld protocols reuse the 1200 ms fly period.
            lxFldCtrlView.checkTick( view, lxFldCtrlView.getLxProtocol( view ), tick_lx, _fly_tick );
            lxFldCtrlView.checkTick( view, lxFldCtrlView.getFldProtocol( view ), tick_fld, _fly_tick );
            // While an action is active, tick_state is refreshed every pass, so its 3000 ms period
            // is measured from the last pass with a nonzero action state; when idle, tick_action
            // is held at now instead.
            if( lxFldCtrlView.getActionState( view ) != 0 ) {
                tick_state[0] = current;
                lxFldCtrlView.checkTick( view, lxFldCtrlView.getActionProtocol( view ), tick_action, 500 );
            }
            else {
                tick_action[0] = current;
            }
            lxFldCtrlView.checkTick( view, lxFldCtrlView.getActionProtocol( view ), tick_state, 3000 );
            lxFldCtrlView.checkTick( view, lxFldCtrlView.getLinkageProtocol( view ), tick_linkage, _roi_tick );
        }
        lxFldCtrlView.setThreadStatus( view, 0 );
        Log.d( "lxFldCtrlView", "退出线程 onThread:lxFldCtrlView" );
    }
}
