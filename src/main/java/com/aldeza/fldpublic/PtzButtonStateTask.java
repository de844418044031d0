/*
 * Copies the flight command's PTZ state onto the control view's PTZ button. ControlLoopTask posts
 * it at most once a second, and only when the two differ.
 */
package com.aldeza.fldpublic;

/**
 * 同步云台按钮显示状态
 */
public class PtzButtonStateTask implements Runnable {

            public final ControlLoopTask task;

            public PtzButtonStateTask(ControlLoopTask task) {
                this.task = task;
            }

            @Override
            public void run(){
                ActCtrl.getCtrlView(task.ctrl).setPtzBtnVsbState(ActCtrl.getFlightCmd(task.ctrl).getPtzState());
            }
        }
