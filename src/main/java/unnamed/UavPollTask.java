/*
 * Polling loop for the control view. It runs while the view's state is 1 and wakes every 5 ms to
 * check held buttons. It clears the view's up/down flag once the flag has stayed set for over 1200
 * ms, and it calls checkHoldTime for the stop, roll and gyro buttons, each with its own start-time
 * slot and threshold. When interrupted, or when the state changes, it sets the state back to 0.
 */
package unnamed;

import android.util.Log;

import com.renberio.camtechfpv.lxCtrlView.lxUavCtrlView;

public class UavPollTask implements Runnable
{
    final lxUavCtrlView view;
    public UavPollTask( lxUavCtrlView _view ) {
        view = _view;
    }

    @Override
    public void run()
    {
        // One-element arrays give each hold timer a slot that checkHoldTime receives by reference.
        long[] stime = new long[1];
        stime[0] = 0;
        long[] stime2 = new long[1];
        stime2[0] = 0;
        long[] stime3 = new long[1];
        stime3[0] = 0;
        long[] stime4 = new long[1];
        stime4[0] = 0;

        long lastTime = 0;

        // State 1 is set before the loop, which keeps running only while it stays 1.
        lxUavCtrlView.setState( view, 1 );

        while (lxUavCtrlView.getState(view) == 1)
        {
            try {
                Thread.sleep( 5 );
            } catch (InterruptedException e) {
                break;
            }

            long newTime = System.currentTimeMillis();
            if (lxUavCtrlView.isUpDownFlag(view))
            {
                if ((newTime - lastTime) > 1200)
                {
                    lxUavCtrlView.setUpDownFlag( view, false);
                }
            }
            else
            {
                // lastTime follows the clock while the flag is clear; e.g. set at 10000 ms, it
                // clears after about 11200.
                lastTime = newTime;
            }

            // 长按 停止
            lxUavCtrlView.checkHoldTime( view, lxUavCtrlView.getStopBtn(view), stime, 1200 );

            // 长按 翻滚、一键返航
            if (lxUavCtrlView.getRollFlag( view) != 0) {
                // While the roll flag is set, stime3 is kept at now and the roll button is timed
                // with stime2 against 500 ms; when it is clear, stime2 is kept at now.
                stime3[0] = newTime;
                lxUavCtrlView.checkHoldTime( view, lxUavCtrlView.getRollBtn(view), stime2, 500 );
            } else {
                stime2[0] = newTime;
            }

            // 长按  翻滚、一键返航
            lxUavCtrlView.checkHoldTime( view, lxUavCtrlView.getRollBtn(view), stime3, 3000 );

            // 陀螺仪校准
            lxUavCtrlView.checkHoldTime( view,  lxUavCtrlView.getGyoCheckBtn(this.view), stime4, 1200);
        }

        lxUavCtrlView.setState( view, 0);
        Log.d( "lxUavCtrlView", "退出线程 onThread:lxFldCtrlView");
    }
}
