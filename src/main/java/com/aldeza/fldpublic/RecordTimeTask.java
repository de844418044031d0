/*
 * Posted by ControlLoopTask about every 330 ms while the renderer's rec state is 2. It formats the
 * recording time with ActCtrl.formatElapsed and shows it on the control view.
 */
package com.aldeza.fldpublic;

/**
 * 刷新录制时间显示
 */
public class RecordTimeTask implements Runnable {

            public final ControlLoopTask task;

            public RecordTimeTask(ControlLoopTask task) {
                this.task = task;
            }

            @Override
            public void run(){
                String elapsed = ActCtrl.formatElapsed(ActCtrl.getEglView(task.ctrl).getRecTimeMs());
                ActCtrl.getCtrlView(task.ctrl).setRecordText(elapsed);
            }
        }
