/*
 * Loops while ActCtrl's run state is 1, sleeping 1 ms per pass, and sets the state to 0 when it
 * exits. Each pass checks the system auto-rotate setting, shows queued text-log messages as
 * toasts, drives the render effects, and resets follow state or stick inputs that stay active too
 * long. It also triggers a control frame about every 50 ms. UI work is posted through
 * runOnUiThread to the small task classes, which reach the activity again through this task's ctrl
 * field. The timers compare against System.currentTimeMillis, so each interval is a lower bound
 * that is checked once per pass.
 */
package com.aldeza.fldpublic;

import android.provider.Settings;

import com.tools.lgUtil;

import unnamed.Log;

/**
 * 控制循环: 运行期间周期性检查状态并刷新界面
 */
public class ControlLoopTask implements Runnable {
            public final ActCtrl ctrl;

            public ControlLoopTask(ActCtrl ctrl) {
                this.ctrl = ctrl;
            }

            @Override
            public void run() {
                // Each timestamp marks the last time its task ran; for the follow, record and
                // input checks it marks the last pass where the watched value was inactive.
                // Starting at 0 lets the timed tasks fire on the first pass.
                long lastToastMs = 0L;
                long lastFlightMs = 0L;
                long lastRecordTxtMs = 0L;
                long lastLossFollowChkMs = 0L;
                long lastFpsTxtMs = 0L;
                long lastPanTime = 0;
                long lastTiltTime = 0;
                long lastFgbBtnChkMs = 0;
                // -1 matches no setting value, so the first pass always calls
                // callUpdateOrientation.
                int lastAutoHv = -1;
                long lastWaterRippleStepMs = 0;
                while (ActCtrl.getRunState(ctrl) == 1) {
                    try {
                        // An interrupt ends the loop, and the run state is then set to 0 below.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        break;
                    }
                    // 1. 系统自动旋转设置变化时更新方向
                    try {
                        int autoHv = Settings.System.getInt(ctrl.getContentResolver(), "accelerometer_rotation");
                        if (lastAutoHv != autoHv) {
                            Log.d("ActCtrl", "autoHv: %d", autoHv);
                            ActCtrl.callUpdateOrientation(ctrl);
                            lastAutoHv = autoHv;
                        }
                    } catch (Settings.SettingNotFoundException e) {
                    }
                    long nowMs = System.currentTimeMillis();
                    // Messages leave the queue oldest first, at most one toast per second. The
                    // text is captured before posting, so the removal does not affect the toast.
                    if (ActCtrl.getTextLog(ctrl) != null && ActCtrl.getTextLog(ctrl).size() > 0 && nowMs - lastToastMs > 1000) {
                        final String text = ActCtrl.getTextLog(ctrl).get(0);
                        ActCtrl.getTextLog(ctrl).remove(0);
                        ctrl.runOnUiThread(() -> lgUtil.showToast(ctrl, text));
                        lastToastMs = nowMs;
                    }
                    if (nowMs - lastFlightMs > 25) {
                        // At most every 25 ms, and only when both views exist, roll mode turns on
                        // follow-content mode and rotates by 1.0. Water ripple adds 0.1 speed. A
                        // render is requested only if either effect is on.
                        boolean isRollOnlyMode = ActCtrl.getEglView(ctrl) != null && ActCtrl.getMvView(ctrl) != null;
                        if (isRollOnlyMode) {
                            boolean isWaterRipple = ActCtrl.getMvView(ctrl).getWaterRippleFilter();
                            boolean isRoll = ActCtrl.getMvView(ctrl).getBRoll();
                            ActCtrl.getEglView(ctrl).setbFollowContentMode(isRoll);
                            if (isWaterRipple) {
                                ActCtrl.getMvView(ctrl).setWaterRippleAddSpeed(0.1f);
                            }
                            if (isRoll) {
                                ActCtrl.getEglView(ctrl).setRotateDx(1.0f);
                            }
                            if(isWaterRipple || isRoll){
                                ActCtrl.getEglView(ctrl).requestRender();
                            }
                        }
                        lastFlightMs = nowMs;
                    }
                    // 2. 跟丢重置检测
                    if (ActCtrl.getFollowState(ctrl) == 1) {
                        if (nowMs - lastLossFollowChkMs > 1500) { // 超过1.5秒
                            ActCtrl.setFollowState(ctrl, 0); // 强制重置状态
                            ActCtrl.setTrackingPerson(ctrl, false);
                            ctrl.runOnUiThread(new LossFollowTimeoutTask(this));
                        }
                    } else {
                        lastLossFollowChkMs = nowMs;
                    }
                    // 3. 录制时间刷新
                    if (ActCtrl.getEglView(ctrl) != null && ActCtrl.getEglView(ctrl).getRecState() == 2) {
                        if (nowMs - lastRecordTxtMs > 330) {
                            ctrl.runOnUiThread(new RecordTimeTask(this));
                            lastRecordTxtMs = nowMs;
                        }
                    } else {
                        lastRecordTxtMs = nowMs;
                    }
                    // 4.FPS显示刷新
                    if (nowMs - lastFpsTxtMs > 250) {
                        ctrl.runOnUiThread(new FpsTextTask(this));
                        lastFpsTxtMs = nowMs;
                    }
                    // 5. 输入看门狗: 非零输入持续超过2秒则复位
                    if (ActCtrl.getPitchInput(ctrl) != 0) {
                        if (nowMs - lastPanTime > 2000) {
                            ActCtrl.setPitchInput(ctrl, 0);
                        }
                    } else {
                        lastPanTime = nowMs;
                    }
                    if (ActCtrl.getRollInput(ctrl) != 0) {
                        if (nowMs - lastTiltTime > 2000) {
                            ActCtrl.setRollInput(ctrl, 0);
                        }
                    } else {
                        lastTiltTime = nowMs;
                    }
                    // 6. 云台按钮状态同步
                    if (nowMs - lastFgbBtnChkMs > 1000) {
                        // The button state is compared at most once a second, and the update is
                        // posted only when it differs from the command's PTZ state.
                        if (ActCtrl.getCtrlView(ctrl) != null && ActCtrl.getCtrlView(ctrl).getPtzBtnVsbState() != ActCtrl.getFlightCmd(ctrl).getPtzState()) {
                            ctrl.runOnUiThread(new PtzButtonStateTask(this));
                        }
                        lastFgbBtnChkMs = nowMs;
                    }
                    // 7. 每50ms触发控制帧
                    if (nowMs - lastWaterRippleStepMs > 50) {
                        ActCtrl.triggerControlFrame(ctrl);
                        lastWaterRippleStepMs = nowMs;
                    }
                }
                ActCtrl.setRunState(ctrl, 0);
            }
        }
