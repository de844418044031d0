/*
 * Countdown listener for lxDelayTimsView, created with a gesture label, its confidence and dt.
 * When the countdown ends, it confirms the victory capture on ActCtrlN and, through the UI
 * handler, clears the last victory time one second later. getDelayText renders the remaining whole
 * seconds.
 */
package com.aldeza.fldpublic;

import com.aldeza.fldpublic.myview.lxDelayTimsView;
import com.tools.lgUtil;

import java.util.Locale;

/**
 * 倒计时结束后确认拍摄
 */
public class CountdownCallback implements lxDelayTimsView.OnDelayListener {
                public final ActCtrlN ctrl;
                public final String label;
                public final float confidence;
                public final long dt;

                public CountdownCallback(ActCtrlN ctrl, String label, float confidence, long dt) {
                    this.ctrl = ctrl;
                    this.label = label;
                    this.confidence = confidence;
                    this.dt = dt;
                }

                @Override
                public void onDelayEnd(lxDelayTimsView tv) {
                    String.format(Locale.ENGLISH, "GM手势 []: %10s 置信度:%5.4f  dt(ms):%-4d  isMainThread:%b",label,confidence, dt,lgUtil.isMainThread());
                    // 1秒后清零
                    ActCtrlN.getUiHandler(ctrl).postDelayed(() -> ActCtrlN.setLastVictoryMs(ctrl, 0L), 1000);
                    ActCtrlN.confirmVictoryCapture(ctrl);
                }

                @Override
                public String getDelayText(lxDelayTimsView tv, long timeMs) {
                    // Integer division truncates, so this shows 3 for 2001-3000 ms and 1 for
                    // 0-1000 ms. The text never shows 0.
                    int time = (int)((timeMs - 1)/1000)+1;
                    return String.format(Locale.ENGLISH, "%d", time);
                }
            }
