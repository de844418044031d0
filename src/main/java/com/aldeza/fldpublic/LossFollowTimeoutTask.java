/*
 * Shows the lossFollowTimeOut toast. ControlLoopTask posts it to the UI thread after resetting a
 * follow state that stayed 1 for over 1.5 seconds.
 */
package com.aldeza.fldpublic;

import android.content.Context;

import com.tools.lgUtil;

/**
 * 跟丢超时提示
 */
public class LossFollowTimeoutTask implements Runnable {

            public final ControlLoopTask task;

            public LossFollowTimeoutTask(ControlLoopTask task) {
                this.task = task;
            }

            @Override
            public void run(){
                Context ctrl = task.ctrl;
                lgUtil.showToast(ctrl,ctrl.getString(R.string.lossFollowTimeOut));
            }
        }
