/*
 * Posted by ControlLoopTask about every 250 ms to show the renderer's current frame rate as "<n>
 * fps", or 0 while the device link reports no connection.
 */
package com.aldeza.fldpublic;

/**
 * 刷新FPS显示,未连接时显示0
 */
public class FpsTextTask implements Runnable {

            public final ControlLoopTask task;

            public FpsTextTask(ControlLoopTask task) {
                this.task = task;
            }

            @Override
            public void run(){
                long safeFps = ActCtrl.getDeviceLink(task.ctrl).isConnected() ? ActCtrl.getEglView(task.ctrl).getCurFps() : 0L;
                ActCtrl.getFpsText(task.ctrl).setText(safeFps + " fps");
            }
        }
