/*
 * Runs a live video control screen for a connected device: it renders incoming frames in a GL view
 * under control, music, label and slider overlays, and streams control frames that CmdBuilder
 * builds from sticks, tracking offsets and voice directions. onCreate starts a background loop
 * that runs while runState is 1; it polls settings and timers and calls sendControlFrame about
 * every 50 ms. Device and tracking callbacks write shared fields such as frameSize, targetOffset,
 * isFollowing and the pending* request flags, which the loop and UI handlers then read. Hand
 * gestures arrive by two routes, a MediaPipe recognizer listener and a snapshot-driven lxGesture
 * vote window gated by canSnapshot, and both end in takePicture or a toggle of the record button.
 * The views used by onResume and onPause are created in onLayoutReady, and onResume registers the
 * listeners that onPause clears.
 */
package com.aldeza.fldpublic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.core.OutputHandler;
import com.google.mediapipe.tasks.vision.gesturerecognizer.GestureRecognizerResult;
import com.aldeza.fldpublic.lxCtrlView.lxBasicView;
import com.aldeza.fldpublic.lxCtrlView.lxCtrlView;
import com.aldeza.fldpublic.lxCtrlView.lxMvView;
import com.aldeza.fldpublic.lxCtrlView.lxRectView;
import com.aldeza.fldpublic.myview.lgCarSlider;
import com.aldeza.fldpublic.myview.lx2bSlider;
import com.aldeza.fldpublic.myview.lxDelayTimsView;
import com.aldeza.fldpublic.myview.lxPromitView;
import com.ixviVan.lxDrawView;
import com.ixviVan.lxGesture;
import com.lxMidea.lxHwEncoder;
import com.briviLio.lxEglView;
import com.briviLio.lxPro;
import com.tools.lgUtil;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import unnamed.CmdBuilder;
import unnamed.DeviceManager;
import unnamed.Device;
import unnamed.FileNames;
import unnamed.FileUtil;
import unnamed.Log;
import unnamed.NetworkManager;
import unnamed.PrefStore;
import unnamed.SlideAnimator;
import unnamed.UavSdkController;

/**
 * The activity implements listener interfaces for speech results, the music panel, GL view
 * gestures, the tracking rectangle, encoder errors, device mode, data, frame and config events,
 * sliders, control buttons and tilt readings. It passes itself as the target of each one.
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility" })
public class ActCtrlN extends ActBasic implements RecognitionListener, com.aldeza.fldpublic.lxCtrlView.MvViewListener
		, lxEglView.GestureCbk, com.aldeza.fldpublic.lxCtrlView.RectTouchListener,lxHwEncoder.ErrCallback
			, DeviceManager.ModeListener, DeviceManager.DataListener, DeviceManager.FrameListener
				, DeviceManager.CfgListener, lx2bSlider.SliderListener, com.aldeza.fldpublic.lxCtrlView.ControlListener
					,AccelerometerFilter.SensorValueListener {
	// The control loop sends a frame whenever more than tickDelayMs / 4 = 50 ms have passed since
	// the last one, so this value sets the send period.
	public final int tickDelayMs = 200;
	// Shared DeviceManager instance. onResume sets its listener fields to this activity and
	// onPause sets them back to null.
	public DeviceManager droneCtrl = DeviceManager.getInstance();
	// sendControlFrame fills this with stick percentages and button states on each tick before
	// building a basic or extended payload. onRawData also hands it the 0x88 replies.
	public CmdBuilder cmdBuilder = new CmdBuilder();
	// Container for the GL video, draw and rectangle views, filled in onLayoutReady from
	// getMainView(0). Overlay views go into getMainView(1).
	public ViewGroup surfaceParent = null;
	public ViewGroup overlayParent = null;
	public lxEglView glView;
	public lxRectView rectView;
	public lxCtrlView ctrlView;
	public lxMvView mvView;
	public lxDrawView drawView = null;
	public lxGesture gesture = null;
	public lxGeture.HandOverlayView handOverlay = null;
	public TextView busyText;
	public TextView fpsText = null;

    // Stays 1 while the control thread started in onCreate should keep looping. onDestroy sets it
    // to 0 to end the loop, and the thread writes 0 again when it exits.
    public int runState = 0;
	// Placeholder image shown in the GL view while no device is prepared. Its size also seeds
	// frameSize.
	public Bitmap startupBitmap = null;

	// Both threshold sliders span 70–99, and sliderListener divides the value by 100 before
	// storing it in the detector, so 85 becomes 0.85.
	public lgCarSlider threshold0Slider = null;
	public lgCarSlider threshold1Slider = null;
	public lgCarSlider speedSlider = null;
	public lxDelayTimsView timerView = null;
	// Voice directions: -1 or 1 on each axis, 0 for none. onResult sets them, and the control loop
	// resets each one to 0 two seconds after it was set.
	public int vertDir = 0;
	public int horizDir = 0;
	// Main-thread handler whose message 200 sets canSnapshot back to true. That reopens the gate
	// onFrame checks before it takes the next detection snapshot.
	public Handler gestureHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            if(200 == msg.what) {
                canSnapshot = true;
            }
		}
	};
    public TextView imageIndexText = null;
    // cycleMirror sets this after a successful quality change. The next 0x65 reply in onRawData
    // reapplies the mirror, clears the flag and updates imageIndexText.
    public boolean needsRefresh = false;
    // Only the two threshold sliders act here. Changes to speedSlider, or any change while gesture
    // is null, are ignored.
    public com.aldeza.fldpublic.myview.ValueChangeListener sliderListener = new com.aldeza.fldpublic.myview.ValueChangeListener() {
        @Override
        public void onValueChanged(lgCarSlider carSlider, float f) {
            if(carSlider == threshold0Slider) {
                if(null != gesture) {
                    gesture.threshold0 = carSlider.getValue() / 100.0F;
                }
            } else if(carSlider == threshold1Slider) {
                if(null != gesture) {
                    gesture.threshold1 = carSlider.getValue() / 100.0F;
                }
            }
        }
    };
    // Tilt filter. While it is listening, applyOrientation pins landscape to the current side, and
    // while the activity is resumed its listener delivers onSensorValues.
    public AccelerometerFilter orientationLock;
    public final boolean supportsCam = false;
    public String recordPath = "";
	// Recomputes the control layout after a mode change or on resume. The UAV layout is used for
	// an active UAV, null mode or proto mode, and the field layout otherwise. Camera button
	// visibility, camera orientation, speed level and feature buttons are then synced from
	// droneCtrl.
	private void refreshControlState() {
		int uavType = droneCtrl.isUavMode() && droneCtrl.isActive() || droneCtrl.isNullMode() || droneCtrl.isProtoMode() ? 1 : 0;
		ctrlView.setViewType(uavType != 0 ? lxCtrlView.ViewType.elxCtrlViewTypeUav : lxCtrlView.ViewType.elxCtrlViewTypeFld);

		refreshHvCamVisible();
		syncHvCamera();
		refreshSceneCamVisible();
		updateCtrlView();
		ctrlView.setGyoCheckBtnState(droneCtrl.hasFeature());
        ctrlView.setSdInFoVsb(droneCtrl.isReady());
        ctrlView.setSupFollow(droneCtrl.isConnected());
		ctrlView.setIslxProtoSdk(droneCtrl.isProtoMode());
	}
	// Runs a SlideAnimator animation of view from fromX to toX over duration ms, passing 0 for the
	// other two coordinates. onExitRequested and onSlideOut use it to move mvView and ctrlView by
	// the panel width together.
	private void animateSlide(float fromX, float toX, long duration, View view) {
		SlideAnimator.animate(0.0f, fromX, 0.0f, toX, duration, view, null, null);
	}
	// Only UAV and proto modes are told about the power change. The returned value is whether the
	// device is prepared, and onPowerToggle returns it unchanged.
	private boolean applyPowerState(boolean on) {
		if (droneCtrl.isUavMode() || droneCtrl.isProtoMode()) {
			droneCtrl.getTimeout(on);
		}
		return droneCtrl.isPrepared();
	}
	public boolean isFollowing = false;
	// Hysteresis for the vertical follow correction. It is set when the offset goes above 0.09 or
	// below -0.06 and cleared once the offset is back within ±0.06, so correction starts late and
	// stops late.
	public boolean wasHigh = false;
	public long lastFollowMs = 0;
	// sendControlFrame ignores hand or follow offsets older than this and falls back to centred
	// sticks.
	private static final long FOLLOW_TIMEOUT_MS = 200;
	// Schedules droneCtrl.start2() on the main thread. Negative delays are clamped to 0.
	private void postRefreshDelayed(long delayMs) {
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				droneCtrl.start2();
			}
		}, Math.max(0L, delayMs));
	}

	// Chooses the screen orientation in three cases. With the tilt lock listening, it pins the
	// current landscape side, using reverse landscape when the display is at 270°. With the
	// hv-camera button on and hasFeature() false, it forces portrait. Otherwise the user may
	// rotate between the two landscapes.
	private void applyOrientation() {
		if (orientationLock.isListening()) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int rot = wm.getDefaultDisplay().getRotation();
			int orient =  rot == Surface.ROTATION_270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			setRequestedOrientation(orient);
		} else if (ctrlView.getHvCamBtnState() && !droneCtrl.hasFeature()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		}
	}
    // A negative gravity aligns the text to the start, a positive one to the end, and 0 centres
    // it. parent must not be null because the label is always added to it.
    public TextView createPlainLabel(Context context, ViewGroup parent, String text, int color, int gravity) {
        TextView view = new TextView(context);
        view.setTextColor(color);
        view.setText(text);
        int flag = Gravity.CENTER;
        if(gravity < 0) {
            flag = Gravity.START | Gravity.CENTER_VERTICAL;
        } else if(gravity > 0) {
            flag = Gravity.END | Gravity.CENTER_VERTICAL;
        }
        view.setGravity(flag);
        parent.addView(view);
        return view;
    }
	// Uses the same alignment rule as createPlainLabel. A listener makes the label clickable with
	// a pressed colour, and a null parent leaves the label unattached for the caller to place.
	public static TextView createLabel(Context context, ViewGroup parent, String text, int color, int gravity, View.OnClickListener listener) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(color);
		view.setAllCaps(false);
		int flag = Gravity.CENTER;
		if(gravity < 0) {
			flag = Gravity.START | Gravity.CENTER_VERTICAL ;
		} else if(gravity > 0) {
			flag = Gravity.END | Gravity.CENTER_VERTICAL ;
		}
		view.setGravity(flag);
		if(null != listener) {
			lgUtil.setTextColorState(context, view, color, 0x80999999);
			view.setClickable(true);
			view.setOnClickListener(listener);
		}
		if(null != parent)
			parent.addView(view);
		return view;
	}
	// Number of fixed frames sendControlFrame sends while the on/off button is off, counted again
	// from the start after onCreate and after each connection.
	private static final int POLL_COUNT_MAX = 10;
	public int pollCountdown = POLL_COUNT_MAX;
	// Makes a UAV device receive only one all-zero frame after the countdown runs out. It is
	// re-armed whenever a fixed frame or a live control frame goes out.
	public boolean needSendNeutral = true;
	private void resetPollCountdown() {
		pollCountdown = POLL_COUNT_MAX;
	}
	public final Handler delayHandler = new Handler(Looper.getMainLooper());
	// Called from the control thread about every 50 ms. Nothing is sent unless the device is
	// prepared and getFps() returns 1.
	private void sendControlFrame() {
		if (!droneCtrl.isPrepared() || droneCtrl.getFps() != 1) {
			return;
		}
		// With the on/off button off, the first ten ticks each send the fixed eight-byte frame.
		// After that a UAV device gets one eight-byte zero frame, and later ticks send nothing
		// until the button turns on or the countdown is reset.
		if (!ctrlView.getOnoffBtnState()) {
			if (pollCountdown > 0) {
				pollCountdown--;
				droneCtrl.sendData(new byte[]{(byte) 'f', (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x40, (byte) 0x40, (byte) 0x99});
				needSendNeutral = true;
			} else if (droneCtrl.isUavMode() && needSendNeutral) {
				needSendNeutral = false;
				droneCtrl.sendData(new byte[8]);
			}
			return;
		}
		needSendNeutral = true;

		long now = System.currentTimeMillis();
		boolean handFlow = ctrlView.getHandFlowState();

		// Stick values run from 0 to 1 with 0.5 as centre. eaX stays centred unless a voice
		// command moves it.
		float trY;
		float trX;
		float eaX = 0.5f;
		float eaY;
		// Hand tracking takes priority over person following when a hand detection (type 200)
		// arrived in the last 200 ms.
		if (hasTarget && now - lastDetectMs < FOLLOW_TIMEOUT_MS) {
			// hand tracking: dead zone around the centre, then clamped
			float yOffset = targetOffset.y;
			// A dead zone is subtracted so small offsets leave the stick centred. A yOffset of 0.1
			// gives off 0.065 and trY 0.565, while 0.02 gives exactly 0.5.
			float dead = 0.035f;
			float off = 0;
			if (yOffset > dead) {
				off = yOffset - dead;
			} else if (yOffset < -dead) {
				off = yOffset + dead;
			}
			trY = 0.5f + off;
			float xOffset = targetOffset.x;
			dead = 0.030f;
			off = 0;
			if (xOffset > dead) {
				off = xOffset - dead;
			} else if (xOffset < -dead) {
				off = xOffset + dead;
			}
			trX = 0.5f + off;
			// Hand-tracking output is clamped to 0.25–0.70 vertically and 0.38–0.62 horizontally.
			// For example, xOffset 0.3 gives 0.77 before the clamp and 0.62 after it.
			if (trY > 0.70f) {
				trY = 0.70f;
			} else if (trY < 0.25f) {
				trY = 0.25f;
			}
			if (trX > 0.62f) {
				trX = 0.62f;
			} else if (trX < 0.38f) {
				trX = 0.38f;
			}
			eaY = 0.5f;
		} else if (isFollowing && now - lastFollowMs < FOLLOW_TIMEOUT_MS) {
			// person following
			float yOffset = targetOffset.y;
			// Following drives elevation (eaY) from the vertical offset and steering (trX) from
			// the horizontal one. The vertical correction beyond ±0.06 applies only while wasHigh
			// is set. For example, yOffset 0.1 sets wasHigh, leaves an offset of 0.04 and gives
			// eaY 0.54.
			if (yOffset > 0.09f || yOffset < -0.06f) {
				wasHigh = true;
			}
			if (yOffset <= 0.06f && yOffset >= -0.06f) {
				wasHigh = false;
			}
			float offset = 0.0f;
			if (yOffset > 0.06f) {
				offset = yOffset - 0.06f;
			} else if (yOffset < -0.06f) {
				offset = yOffset + 0.06f;
			}
			eaY = 0.5f + (wasHigh ? offset : 0.0f);

			String.format(Locale.ENGLISH,
					"y:%6.3f  min:%6.3f  max:%6.3f  elev:%5.3f rudd:%6.3f  sl:%6.3f   %d    whpc:%4.2f:%4.2f",
					yOffset, 0.12f, 0.18f, eaY, 0.28f, 0.2f, wasHigh ? 1 : 0, 0.09f, 0.12f);

			// The horizontal dead zone is ±0.045, so xOffset 0.2 becomes 0.155 and trX 0.655. trX
			// is then clamped to 0.30–0.70 and eaY to 0.22–0.78.
			float xOffset = targetOffset.x;
			if(xOffset > 0.045f) {
				xOffset -= 0.045f;
			} else if(xOffset < -0.045f) {
				xOffset += 0.045f;
			} else {
				xOffset = 0.0f;
			}
			trX = 0.5f + xOffset;
			if (eaY > 0.78f) {
				eaY = 0.78f;
			} else if (eaY < 0.22f) {
				eaY = 0.22f;
			}
			if (trX > 0.70f) {
				trX = 0.70f;
			} else if (trX < 0.30f) {
				trX = 0.30f;
			}
			trY = 0.5f;
		} else {
			// No fresh target or follow result, so all tracking-driven sticks are centred.
			eaY = 0.5f;
			trY = 0.5f;
			trX = 0.5f;
		}

		// voice commands override the right stick
		int vert = vertDir;
		// A pending voice direction pushes the right stick to 0.1 or 0.9 on its axis. A command
		// that has only a horizontal part still recentres eaY to 0.5, and horizDir 0 leaves eaX at
		// 0.5.
		boolean voiceCmd = vert != 0 || horizDir != 0;
		if (voiceCmd) {
			eaY = vert < 0 ? 0.099999994F : vert > 0 ? 0.9F : 0.5F;
			int horiz = horizDir;
			if (horiz < 0) {
				eaX = 0.099999994F;
			} else if (horiz > 0) {
				eaX = 0.9F;
			}
		}

		// Tracking values replace the slider only in hand-flow mode, and for trX also while
		// following. Otherwise the on-screen slider percentages are used, so tracking output is
		// dropped when hand flow is off.
		cmdBuilder.trYPercent = !handFlow ? ctrlView.getTrSliderYpercent() : trY;
		cmdBuilder.trXPercent = !handFlow && !isFollowing ? ctrlView.getTrSliderXpercent() : trX;

		// Without a voice command, the right stick is the slider plus the tilt path offset set
		// through setPathPercent. While following, eaY keeps the follow correction instead.
		cmdBuilder.eaXPercent = !voiceCmd ? ctrlView.getEaSliderXpercent() + ctrlView.getPathPercentX() : eaX;
		if (!voiceCmd && !isFollowing) {
			float eaSliderYpercent = ctrlView.getEaSliderYpercent();
			eaY = ctrlView.getPathPercentY() + eaSliderYpercent;
		}
		cmdBuilder.eaYPercent = eaY;

		cmdBuilder.tTuningV = ctrlView.getTTuningVpercent();
		cmdBuilder.rTuningV = ctrlView.getRTuningVpercent();
		cmdBuilder.aTuningV = ctrlView.getATuningVpercent();
		cmdBuilder.eTuningV = ctrlView.getETuningVpercent();
		cmdBuilder.upBtn = ctrlView.getUpBtnState();
		cmdBuilder.downBtn = ctrlView.getDownBtnState();
		cmdBuilder.stopBtn = ctrlView.getStopBtnState();

		cmdBuilder.rollBtn = ctrlView.getRollBtnState();
		cmdBuilder.backBtn = ctrlView.getBackBtnState();
		cmdBuilder.headlessBtn = ctrlView.getHeadlessBtnState();
		cmdBuilder.gyoCheckBtn = ctrlView.getGyoCheckBtnState();
		cmdBuilder.hlBtn = ctrlView.getHlBtnState();
		cmdBuilder.ptzUpDn = ctrlView.getPtzUpDnState();

		// The speed level is forced to 0 in hand-flow and following modes.
		cmdBuilder.speedBtn = !handFlow && !isFollowing ? ctrlView.getSpeedBtnState() : 0;

		cmdBuilder.handFlow = handFlow;
		cmdBuilder.following = isFollowing;

		// An extended payload is built for an active UAV or for proto mode, and a basic one
		// otherwise. The same flag is passed to the axis adjustment below.
		int extended = droneCtrl.isUavMode() && droneCtrl.isActive() || droneCtrl.isProtoMode() ? 1 : 0;
		byte[] payload = extended != 0 ? cmdBuilder.buildExtended() : cmdBuilder.buildBasic();
		// The roll flag picks one of two axis adjustments: value 0 for negative flags and -1 for
		// positive flags. A flag of 0 or any other value leaves the payload as built.
		switch (ctrlView.getXyRollFlag()) {
			case -2: cmdBuilder.applyAxisA(payload, (byte) 0, extended); break;
			case -1: cmdBuilder.applyAxisB(payload, (byte) 0, extended); break;
			case 1: cmdBuilder.applyAxisB(payload, (byte) -1, extended); break;
			case 2: cmdBuilder.applyAxisA(payload, (byte) -1, extended); break;
		}
		droneCtrl.sendData(payload);
	}
	// Copies the speech assets and builds the recognizer on an AsyncTask. AssetInitTask.onInitDone
	// then starts listening or reports the error.
	private void startSpeechInit() {
		new AssetInitTask(this).execute(new Void[0]);
	}
	// Restarts the grammar search each time: it stops first, then listens on "admin" in Chinese
	// mode or "adminEn" otherwise, the names of the searches added in setupSpeechRecognizer.
	// onEndOfSpeech, onError and onTimeout call it again, so listening continues until stopSpeech.
	private void startSpeechListening() {
		if(null == speechRecognizer)
			return;
		speechRecognizer.stop();
		String name = chineseMode ? "admin" : "adminEn";
		speechRecognizer.startListening(name);
		speechRecognizer.addListener(this);
	}
	private void stopSpeech() {
		if (null != speechRecognizer) {
			speechRecognizer.removeListener(this);
			speechRecognizer.stop();
		}
	}
	// Shows the packed config value in hexadecimal. Nothing happens until both the label and a
	// device config exist.
	private void refreshImageText() {
		if(null != imageIndexText && null != droneCtrl.getConfig()) {
			imageIndexText.setText(String.format(Locale.ENGLISH, "镜像:%x", droneCtrl.getConfig().pack()));
		}
	}
	// With saveOrRead true, it derives hand-flow and person-flow visibility from the config and
	// stores them. Visibility is on when flip or mirror is 0, or when there is no config. With
	// false, it reads the stored values, which default to true. The values then drive the two flow
	// buttons and whether the music panel may split.
	private void refreshMirrorsVisible(boolean saveOrRead) {
		UavSdkController.DiyInfo diy = droneCtrl.getConfig();
		boolean flipV =  null != diy ? 0 == diy.flip : true;
		boolean mirrorH = null != diy ? 0 == diy.mirror  : true;
		String.format(Locale.ENGLISH, "onSendManualCtrlCmd: diy:%x ", null != diy ? diy.pack() : 0L);
		if(saveOrRead) {
			PrefStore.put(ActCtrlN.this, "eHandFlowVisbKey", flipV);
			PrefStore.put(ActCtrlN.this, "ePrsnFlowVisbKey", mirrorH);
		} else {
			flipV = (Boolean) PrefStore.get(ActCtrlN.this, "eHandFlowVisbKey", Boolean.TRUE);
			mirrorH = (Boolean) PrefStore.get(ActCtrlN.this, "ePrsnFlowVisbKey", Boolean.TRUE);
		}
		if(null != ctrlView){
			ctrlView.setHandFlowVisb(flipV);
			ctrlView.setPrsnFlowVisb(mirrorH);
			if(null != mvView) mvView.setSplitAvailable(flipV, ctrlView.getVr3DBtnState());
		}
	}
	private void setOrientationLock(boolean lock) {
		orientationLock.setListening(lock);
		applyOrientation();
	}
	// A frame whose shorter side is under 320 pixels counts as small, so a 480x272 frame passes
	// true to updateMirror.
	private void updateMirrorFromSize() {
		float minDim = Math.min(frameSize.x, frameSize.y);
		updateMirror(minDim < 320.0f);
		if (glView != null) glView.requestRender();
	}
	// Marks the shared lxGeture recognizer as started and installs its result listener. It returns
	// false only if that setup throws. The listener posts every view change through uiHandler.
	private boolean startGestureRecognition() {
		synchronized (this) {
			try {
				lxGeture.getInstance().started = true;
				// lastGestureResultMs holds the previous callback time, so dt is the gap between
				// results, and the first result gives 0.
				lxGeture.getInstance().setListeners((OutputHandler.ResultListener<GestureRecognizerResult, MPImage>) (result, image) -> {
					long now = System.currentTimeMillis();
					if (lastGestureResultMs == 0L) {
						lastGestureResultMs = now;
					}
					long dt = now - lastGestureResultMs;
					lastGestureResultMs = now;
					if (result != null && !result.gestures().isEmpty()) {
						if (handOverlay != null) {
							uiHandler.post(() -> handOverlay.setResult(result, false));
						}
						// Takes the first Victory or Open_Palm category found across all hands.
						// Any other result only ages the debounce timestamps.
						Iterator<List<Category>> iterator = result.gestures().iterator();
						Category matched = null;
						while (iterator.hasNext()) {
							for (Category category : iterator.next()) {
								String categoryName = category.categoryName();
								if ("Victory".equals(categoryName) || "Open_Palm".equals(categoryName)) {
									matched = category;
									break;
								}
							}
							if (matched != null) {
								break;
							}
						}
						if (matched == null) {
							clearStaleGestures(now);
							return;
						}
						String name = matched.categoryName();
						float score = matched.score();
						result.handedness().get(0).get(0).categoryName();
						List<NormalizedLandmark> landmarks = result.landmarks().get(0);
						if (TextUtils.isEmpty(name)) {
							return;
						}
						// A Victory sign starts a 2999 ms countdown that ends in takePicture, but
						// only if more than 2 s passed since the previous Victory result.
						// lastVictoryMs is updated on every result, so a held sign fires once
						// until clearStaleGestures resets it.
						if ("Victory".equals(name)) {
							// victory sign: delayed photo
							long sinceLast = now - lastVictoryMs;
							lastVictoryMs = now;
							String.format(Locale.ENGLISH,
									"GM手势 []: %10s 置信度:%5.4f  dt(ms):%-4d  isMainThread:%b", name,
									score, dt, lgUtil.isMainThread());
							if (sinceLast > 2000L) {
								uiHandler.post(() -> timerView.startCountdown(2999, -16729344, () -> takePicture()));
							}
							return;
						}
						// Open_Palm toggles the record button under the same 2 s rule: recording
						// on turns it off, otherwise it turns on.
						if ("Open_Palm".equals(name)) {
							// open palm: toggle recording
							long sinceLast = now - lastPalmMs;
							lastPalmMs = now;
							if (sinceLast > 2000L && ctrlView != null) {
								String.format(Locale.ENGLISH,
										"GM手势 []: %10s 置信度:%5.4f  dt(ms):%-4d  recDts:%dms", name,
										score, dt, sinceLast);
								if (ctrlView.getRecordBtnState()) {
									uiHandler.post(() -> {
										lxCtrlView view = ctrlView;
										if (view != null) {
											view.setRecordBtnState(false);
										}
									});
									return;
								}
								uiHandler.post(() -> {
									lxCtrlView view = ctrlView;
									if (view != null) {
										view.setRecordBtnState(true);
									}
								});
							}
							return;
						}
						clearStaleGestures(now);
						return;
					}
					// With no gestures, the timestamps are aged and the empty result is still
					// passed to the overlay.
					clearStaleGestures(now);
					if (handOverlay != null) {
						uiHandler.post(() -> handOverlay.setResult(result, false));
					}
				}, error -> Objects.toString(error));
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
	// Returns true when recording is already running or has just started. It returns false when
	// storage permission, connection, output size or the encoder start fails. A non-null
	// touchPoint replaces the computed resolution as the output size.
	private boolean startRecording() {
		if (requestStoragePermission(true) != 1) {
			return false;
		}
		glView.getRecState();
		if (!droneCtrl.isPrepared()) {
			lgUtil.showToast(this, getString(R.string.plsConnect));
			return false;
		}
		if (glView.getRecState() != 0) return true;

		Point size = droneCtrl.computeResolution((int) frameSize.x, (int) frameSize.y, false, false);
		if (touchPoint != null) {
			int tx = (int) touchPoint.x;
			int ty = (int) touchPoint.y;
			size = new Point(tx, ty);
		}
		if (size == null) return false;

		// Output goes to a timestamp-named .mp4 in the "WiFi UAV REC" directory, and a cover image
		// is saved beside it as the same path plus ".pic".
		String dir = FileUtil.getDir(this, "WiFi UAV REC");
		FileUtil.ensureDir(dir);
		Date now = new Date();
		String fileName = FileNames.timestampFormat.format(now);
		recordPath = new File(dir, fileName + ".mp4").getAbsolutePath();

		droneCtrl.sdRecord(true);
		Uri musicUri = mvView.getMusicUri();
		Objects.toString(musicUri);

		String outPath = recordPath;
		// RecordStopCallbackN receives the output path. Only a return of -2 is treated as failure.
		int ret = glView.startARecord(this, size.x, size.y, musicUri, outPath, false, new RecordStopCallbackN(this, outPath), this);
		if (ret == -2) {
			lgUtil.showToast(this, "Error!");
			return false;
		}
		// The cover snapshot is scaled so its shorter side is 480, so 1280x720 gives a scale of
		// 0.667 and an 853x480 image.
		float scale = 480.0f / Math.min(size.x, size.y);
		glView.snapshot((int) (size.x * scale), (int) (size.y * scale), 1, recordPath + ".pic");
		lxApplication.playSound(4, 0);
		return true;
	}
	// Stops both device SD recording and the local encoder when a recording is active. The stop
	// sound plays only if a path was set, and recordPath is then cleared.
	private void stopRecording() {
		int recState = glView.getRecState();
		if (recState != 0) {
			droneCtrl.sdRecord(false);
			glView.stopRecord();
			if (!TextUtils.isEmpty(recordPath)) {
				lxApplication.playSound(5, 0);
			}
			recordPath = null;
		}
	}
	// The only PixelData subclass that runGestureDetection hands to the detector. Any other
	// subclass produces no boxes.
	public static class PixelFrame extends PixelData {
		public PixelFrame(int[] pixels, int channels) {
			super(pixels, channels);
		}
	}
	// Pixel buffer passed from the snapshot callback to gesture detection. The test channels == 1
	// is passed to Detect as a flag.
	public abstract static class PixelData {
		public byte[] rawBytes = null;
		public int[] pixels;
		public int channels;

		public PixelData(int[] pixels, int channels) {
			this.pixels = pixels;
			this.channels = channels;
		}

		public int[] getPixels() {
			return pixels;
		}

		public int getChannels() {
			return channels;
		}
	}

	// Runs lxGesture detection on a new thread for each snapshot and records the top class in a
	// vote ring. When the window fills, enough votes for a class trigger its action. Every path
	// inside the thread sets canSnapshot or schedules message 200, so onFrame can take the next
	// snapshot.
	public final void runGestureDetection(PixelData frame, int width, int height, int index) {
		if (frame != null && width > 0 && height > 0) {
			gestureFrameIndex = index;
			new Thread(new Runnable() {
				@Override
				public void run() {
					System.currentTimeMillis();
					if (gesture == null) {
						startGestureRecognition();
					}
					if (gesture == null) {
						canSnapshot = true;
						return;
					}
					List<lxGesture.lxBox> boxes;
					if (frame instanceof PixelFrame) {
						boxes = gesture.Detect(frame.getPixels(), width, height, frame.getChannels() == 1);
					} else {
						boxes = null;
					}
					System.currentTimeMillis();
					// ring buffer of the last detected classes
					voteIndex = (voteIndex + 1) % Math.min(voteWindow, votes.length);
					// The index moves before each write, so after clearGestureVotes the first
					// class lands in slot 1. With the default window of 4, the window check at
					// slot 3 fires after three frames.
					if (boxes != null && boxes.size() > 0) {
						votes[voteIndex] = boxes.get(0).classname;
					} else {
						votes[voteIndex] = 0;
					}
					// Frames under 720 on their short side need one vote and larger ones two, and
					// both thresholds always get the same value.
					boolean smallFrame = Math.min(width, height) < 720;
					minVotesFast = smallFrame ? 1 : 2;
					minVotes = smallFrame ? 1 : 2;
					long delay;
					if (voteIndex >= Math.min(voteWindow, votes.length) - 1) {
						// Class 2 toggles recording and class 3 takes a picture. gestureHandler then
						// rearms snapshots after 2000 ms, 1000 ms, or 300 ms when nothing matched.
						if (isGestureConfirmed(2)) {
							String.format(Locale.ENGLISH, "执行手势[%d]: 手掌", voteWindow);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ctrlView.setRecordBtnState(glView.getRecState() == 0);
								}
							});
							delay = 2000L;
						} else if (isGestureConfirmed(3)) {
							String.format(Locale.ENGLISH, "执行手势[%d]: YES", voteWindow);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									takePicture();
								}
							});
							delay = 1000L;
						} else {
							delay = 0L;
						}
						clearGestureVotes();
					} else {
						delay = 0L;
					}
					if (delay > 0L) {
						gestureHandler.sendEmptyMessageDelayed(200, delay);
						return;
					}
					gestureHandler.sendEmptyMessageDelayed(200, 300L);
				}
			}).start();
		}
	}

	// Counts the window slots holding classId. The fast-mode threshold applies when isFld()
	// is true, and at least one vote is always required.
	private boolean isGestureConfirmed(int classId) {
		int count = 0;
		for (int i = 0; i < Math.min(voteWindow, votes.length); i++) {
			if (votes[i] == classId) {
				count++;
			}
		}
		// With the default window of 4 and a threshold of 2, two of the four slots holding classId
		// confirm the gesture. Math.max keeps the threshold at 1 or more.
		return count >= Math.max(droneCtrl.isFld() ? minVotesFast : minVotes, 1);
	}

	// Clears all ten slots, not just the window, and restarts the ring at 0.
	private void clearGestureVotes() {
		voteIndex = 0;
		for (int i = 0; i < votes.length; i++) {
			votes[i] = 0;
		}
	}

	// Formats as mm:ss without wrapping minutes: 75500 ms gives "01:15" and 3723000 ms gives
	// "62:03".
	public static String formatRecordTime(long ms) {
		long seconds = ms / 1000L % 60L;
		long minutes = ms / 60000L;
		String min = (minutes < 10L ? "0" : "") + minutes;
		return min + ":" + (seconds < 10L ? "0" : "") + seconds;
	}

	// Calls setQuality with 0 or 3 depending on getParam. A positive result sets needsRefresh and
	// calls start2 200 ms later, so the next 0x65 reply reapplies the mirror.
	private void cycleMirror(boolean on) {
		if ((droneCtrl.getParam(on) != 0 ? droneCtrl.setQuality(on, 0) : droneCtrl.setQuality(on, 3)) > 0) {
			needsRefresh = true;
			postRefreshDelayed(200L);
		}
	}

	// Builds the view tree once both containers exist. The GL video, draw and rectangle views go
	// into the surface container, and the control, music, label, slider and timer views go into
	// the overlay, each added view drawn above the earlier ones. All start hidden except the
	// video, controls, music panel, timer and, if the preference is set, the fps label.
	@Override
	public void onLayoutReady() {
		surfaceParent = getMainView(0);
		ViewGroup group = overlayParent = getMainView(1);
		if (surfaceParent != null && group != null) {
			surfaceParent.setVisibility(View.VISIBLE);
			surfaceParent.setBackgroundColor(0xFF000000);
			overlayParent.setVisibility(View.VISIBLE);
			startupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.startimg);
			// frameSize starts at the placeholder size, so snapshot and mirror sizing have valid
			// dimensions before the first frame arrives.
			frameSize.set(startupBitmap.getWidth(), startupBitmap.getHeight());
			glView = lxEglView.init(this, surfaceParent, this);
			glView.bAutoRander = true;
			glView.setLimitScale(1.0F, 5.9F);
			glView.setRenderFps(25);
			glView.set(startupBitmap);
			glView.setRotate(0.0F);
			drawView = lxDrawView.init(this, surfaceParent);
			drawView.setVisibility(View.GONE);
			rectView = lxRectView.create(this, surfaceParent);
			rectView.setVisibility(View.GONE);
			ctrlView = new lxCtrlView(this);
			ctrlView.setCallback(this);
			ctrlView.setCollimatorVsib(true);
			overlayParent.addView(ctrlView);
			mvView = new lxMvView(this);
			mvView.listener = this;
			mvView.setGlView(glView);
			overlayParent.addView(mvView);
			busyText = createLabel(this, overlayParent, getString(R.string.DevBeBusyNew), -154, 0, null);
			busyText.setVisibility(View.GONE);
			fpsText = createPlainLabel(this, overlayParent, "", 0xFFFF0000, 1);
			boolean showFps = (Boolean) PrefStore.get(this, "bShowFpsText", Boolean.FALSE);
			fpsText.setVisibility(showFps ? View.VISIBLE : View.GONE);
			// The thresholds map 70–99 to 0.70–0.99. The speed slider spans 0–100 in 0.1 steps and
			// starts at droneCtrl.getScale().
			threshold0Slider = lgCarSlider.create(this, overlayParent, 70.0F, 99.0F, sliderListener);
			threshold0Slider.setTextVsb(true);
			threshold0Slider.setVisibility(View.GONE);
			threshold1Slider = lgCarSlider.create(this, overlayParent, 70.0F, 99.0F, sliderListener);
			threshold1Slider.setTextVsb(true);
			threshold1Slider.setVisibility(View.GONE);
			speedSlider = lgCarSlider.create(this, overlayParent, 0.0F, 100.0F, sliderListener);
			speedSlider.setTextVsb(true);
			speedSlider.setVisibility(View.GONE);
			speedSlider.step = 0.1F;
			speedSlider.dragMode = true;
			speedSlider.decimalMode = 1;
			speedSlider.setValue(droneCtrl.getScale());
			imageIndexText = createPlainLabel(this, overlayParent, "镜像:0", 0xFFFF0000, 0);
			imageIndexText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cycleMirror(true);
				}
			});
			imageIndexText.setVisibility(View.GONE);
			timerView = new lxDelayTimsView(this);
			overlayParent.addView(timerView);
		}
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	// Resets device state, then starts the control thread and a one-off thread that starts gesture
	// recognition. runState is set to 1 before the control thread starts, otherwise its loop would
	// exit at once.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orientationLock = new AccelerometerFilter(this);
		droneCtrl.saveState(savedInstanceState);
		droneCtrl.release();
		resetPollCountdown();

        runState = 1;
        Thread control = new Thread(new Runnable() {
            @Override
            public void run() {

                int lastOrientation = -1;
                long lastVertPulse = 0;
                long lastHorizPulse = 0;
                long lastZoomPollMs = 0;
                long lastPtzPollMs = 0;
                long lastFollowCheckMs = 0;
                long lastTextPollMs = 0;
                long lastTickMs = 0;
                long lastFpsPollMs = 0;

				// The loop wakes every millisecond and runs each task only when its own interval
				// has passed, measured from timestamps local to this thread.
				while (runState == 1) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						break;
					}

					try {
						// Orientation is reapplied whenever the system auto-rotate setting
						// changes, including on the first pass, because lastOrientation starts at
						// -1.
						int currentRotation = Settings.System.getInt(ActCtrlN.this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
						if (lastOrientation != currentRotation) {
                            Log.print("ActCtrl", "autoHv: %d", currentRotation);
                            ActCtrlN.this.applyOrientation();
                            lastOrientation = currentRotation;
						}
					} catch (Settings.SettingNotFoundException e) {}

					long now = System.currentTimeMillis();
					// Every 25 ms it advances the music panel's ripple and roll effects, and
					// redraws only when one of them is active.
					if (now - lastZoomPollMs > 25L) {
                        if(!(ActCtrlN.this.glView == null || ActCtrlN.this.mvView == null)) {
                            boolean bWaterRipple = ActCtrlN.this.mvView.getWaterRippleFilter();
                            boolean bRoll = ActCtrlN.this.mvView.getBRoll();
                            ActCtrlN.this.glView.setbFollowContentMode(bRoll);
                            if (bWaterRipple) {
                                ActCtrlN.this.mvView.setWaterRippleAddSpeed(0.1F);
                            }
                            if (bRoll) {
                                ActCtrlN.this.glView.setRotateDx(1.0F);
                            }
                            if (bWaterRipple || bRoll) {
                                ActCtrlN.this.glView.requestRender();
                            }
                        }
						lastZoomPollMs = now;
                    }
					// followState 1 means onRectTouch picked a target but no follow update has set
					// it to 2 yet. After 1.5 s in that state, following is dropped and a timeout
					// toast is shown. The timer tracks now in every other state, so the 1.5 s
					// counts from entering state 1.
					if (followState == 1) {
						if (now - lastFollowCheckMs > 1500L) {
							followState = 0;
							isFollowing = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lgUtil.showToast(ActCtrlN.this, getString(R.string.lossFollowTimeOut));
                                }
                            });
						}
					} else {
						lastFollowCheckMs = now;
					}
					// While the recording state is 2, the record time label is refreshed about
					// three times a second.
					if (glView != null && glView.getRecState() == 2) {
						if (now - lastTextPollMs > 330L) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String s = ActCtrlN.formatRecordTime(glView.getRecTimeMs());
                                    ctrlView.setRecordText(s);
                                }
                            });
							lastTextPollMs = now;
						}
					} else {
						lastTextPollMs = now;
					}
					// The fps label shows 0 while no device is prepared.
					if (now - lastFpsPollMs > 250L) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								long fps = droneCtrl.isPrepared() ? glView.getCurFps() : 0L;
								fpsText.setText(fps + " fps");
							}
						});
						lastFpsPollMs = now;
					}
					// voice direction commands expire after two seconds
					if (vertDir != 0) {
						// The pulse time tracks now while no direction is set, so the two seconds
						// count from when the command arrived.
						if (now - lastVertPulse > 2000L) {
							vertDir = 0;
						}
					} else {
						lastVertPulse = now;
					}

					if (horizDir != 0) {
						if (now - lastHorizPulse > 2000L) {
							horizDir = 0;
						}
					} else {
						lastHorizPulse = now;
					}
					// Once a second it syncs PTZ button visibility with cmdBuilder, posting to the
					// UI thread only when the two differ.
					if (now - lastPtzPollMs > 1000L) {
						if (ctrlView != null && ctrlView.getPtzBtnVsbState() != cmdBuilder.isPtzVisible()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ctrlView.setPtzBtnVsbState(cmdBuilder.isPtzVisible());
								}
							});
						}
						lastPtzPollMs = now;
					}

					// tickDelayMs / 4 is 50, so control frames go out at most about 20 times a
					// second.
					if (now - lastTickMs > tickDelayMs / 4) {
						sendControlFrame();
						lastTickMs = now;
					}
				}
				runState = 0;
			}
        });
        control.start();
		ActCtrlN self = this;
        new Thread(() -> {
                self.startGestureRecognition();
        }
        ).start();
        applyOrientation();
	}

	// Stops the device and the control loop, tears down speech recognition and the lxGesture
	// detector, then resets the controls. Setting runState to 0 makes the control thread leave its
	// loop on its next pass.
	@Override
	public void onDestroy() {
		droneCtrl.stop();

		if(runState != 0) {
			runState = 0;
		}
		stopSpeech();
		if (null != speechRecognizer) {
			speechRecognizer.shutdown();
			speechRecognizer = null;
		}
		ctrlView.resetControls();
		if(null != gesture) {
			gesture.Destroy();
			gesture = null;
		}

		super.onDestroy();
	}

	// Restarting on end of speech, on error and on timeout keeps the recognizer listening
	// continuously while the mic is on.
	@Override
	public void onEndOfSpeech() {
		startSpeechListening();
	}

	@Override
	public void onError(Exception e) {
		startSpeechListening();
	}

	// Background task that copies the recognizer assets and builds the recognizer. It holds the
	// activity through a WeakReference, and onInitDone returns early once that reference is gone.
	public static class AssetInitTask extends AsyncTask {
		public WeakReference<ActCtrlN> activityRef = null;
		public AssetInitTask(ActCtrlN activity) {
			super();
			activityRef = new WeakReference<>(activity);
		}
		/**
		 * Runs on the background thread, including setupSpeechRecognizer. Only an IOException is
		 * returned as the task result, and null means success.
		 */
		public Exception initAssets(Void... params) {
			try {
				ActCtrlN activity = activityRef.get();
				Assets assets = new Assets(activity);
				File assetDir = assets.syncAssets();
				activity.setupSpeechRecognizer(assetDir);
			} catch (IOException e) {
				return e;
			}
			return null;
		}

		@Override
		public Object doInBackground(Object[] params) {
			return initAssets((Void[])params);
		}

		@Override
		public void onPostExecute(Object result) {
			onInitDone((Exception) result);
		}
		/**
		 * On failure it clears the recognizer, shows the error and turns the speaker button off.
		 * On success it starts listening and turns the button on.
		 */
		public void onInitDone(Exception e) {
			ActCtrlN activity = activityRef.get();
			if (null == activity)
				return;
			if (e != null) {
				activity.speechRecognizer = null;
				lgUtil.showToast(activity, activity.getString(R.string.speekerinitError) + ":" + e.getLocalizedMessage());
				e.getLocalizedMessage();
				e.printStackTrace();
				if (activity.ctrlView != null) {
					activity.ctrlView.setSpkerBtnState(false);
				}
			} else {
				activity.startSpeechListening();
				if (activity.ctrlView != null) {
					activity.ctrlView.setSpkerBtnState(true);
				}
			}
		}
	}
	// Set by setupSpeechRecognizer when the SpeekerLanguage string is "zh". It selects the model
	// paths and the search name that startSpeechListening uses.
	public boolean chineseMode = false;
	// Any previous recognizer is stopped and shut down before a new one is built. Chinese uses the
	// asset root as the acoustic model with admin.gram, and other languages use the en-us-ptm
	// folder with enadmin.gram.
	private void setupSpeechRecognizer(File assetDir) throws IOException {
		String en_speaker = getString(R.string.SpeekerLanguage);
		chineseMode = !TextUtils.isEmpty(en_speaker) && en_speaker.equals("zh");
		String accousticDir = chineseMode ? "/" : "/en-us-ptm/";
		String dictPath = chineseMode ? "/9635.dic" : "/en-us-ptm/5779.dic";

		if (null != speechRecognizer) {
			speechRecognizer.removeListener(this);
			speechRecognizer.stop();
			speechRecognizer.shutdown();
		}
		SpeechRecognizerSetup setup = SpeechRecognizerSetup.defaultSetup()
				.setAcousticModel(new File(assetDir, accousticDir))
				.setDictionary(new File(assetDir, dictPath))
				.setRawLogDir(assetDir);

		speechRecognizer = setup.getRecognizer();
		if (chineseMode) {
			File menuGrammar = new File(assetDir, "admin.gram");
			speechRecognizer.addGrammarSearch("admin", menuGrammar);
		} else {
			File menuGrammar = new File(assetDir, accousticDir + "enadmin.gram");
			speechRecognizer.addGrammarSearch("adminEn", menuGrammar);
		}
	}
	@Override
	public void onPartialResult(Hypothesis hypothesis) {
		if (hypothesis == null)
			return;

		hypothesis.getHypstr();
	}
	// Detaches every listener that onResume set, turns the record button off, pauses the device
	// and stops SD recording and live streaming. The device callbacks no longer target this
	// activity after this.
	@Override
	public void onPause() {
		ctrlView.getOnoffBtnState();
		ctrlView.setOnoffBtnState(ctrlView.getOnoffBtnState());
        droneCtrl.modeListener = null;
        droneCtrl.frameListener = null;
        droneCtrl.cfgListener = null;
		orientationLock.listener = null;
        droneCtrl.dataListener = null;
		rectView.touchListener = null;
		glView.mGestureCbk = null;
		ctrlView.setRecordBtnState(false);
		droneCtrl.pause();
		droneCtrl.sdRecord(false);
		droneCtrl.stopLiveStream();

		super.onPause();
	}
	// Request code 104 matches the RECORD_AUDIO request made in onMicToggle.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 104 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startSpeechInit();
		}
	}
	// Shows every recognised phrase as a toast. When voice control is enabled, take-off and land
	// press the up or down button, and direction words set vertDir or horizDir for the control
	// loop, which clears them after two seconds. Each Chinese and English phrase must match
	// exactly.
	@Override
	public void onResult(Hypothesis hypothesis) {
		if (hypothesis == null) {
			return;
		}
		String text = hypothesis.getHypstr();
		if (!TextUtils.isEmpty(text)){
			lgUtil.cancelToast();
			lgUtil.showToast(this, text);
			try {
				if (ctrlView != null && ctrlView.isVoiceEnabled()) {

					if (text.equals("起飞") || text.equals("fly")) {
						ctrlView.setUpBtnState(true);
					} else if (text.equals("降落") || text.equals("land")) {
						ctrlView.setDownBtnState(true);
					} else if (text.equals("向后") || text.equals("backward")) {
						vertDir = -1;
					} else if (text.equals("向前") || text.equals("forward")) {
						vertDir = 1;
					} else if (text.equals("向左") || text.equals("left")) {
						horizDir = -1;
					} else if (text.equals("向右") || text.equals("right")) {
						horizDir = 1;
					}
				}
			} catch (Exception e) {
			}

			Looper.getMainLooper();
			Looper.myLooper();
		}
	}
	// Registers this activity on every listener that onPause cleared and resets the command
	// builder. It then shows the placeholder if no device is prepared and refreshes the layout,
	// mirror, flow buttons and config text.
	@Override
	public void onResume() {
		super.onResume();
		droneCtrl.resume();

        droneCtrl.modeListener = this;
        droneCtrl.frameListener = this;
        droneCtrl.cfgListener = this;
        droneCtrl.dataListener = this;
		orientationLock.listener = this;
		rectView.touchListener = this;
		glView.mGestureCbk = this;
		cmdBuilder.reset();
        busyText.setVisibility(droneCtrl.isEnabled() ? View.VISIBLE : View.GONE);
		if (droneCtrl.isPrepared()) {
			droneCtrl.getPixelFormat();
			ctrlView.setHeadlessBtnState(false);
		}
		if (!droneCtrl.isPrepared() && glView != null) {
			glView.set(startupBitmap);
			frameSize.set((float) startupBitmap.getWidth(), (float) startupBitmap.getHeight());
			glView.setRotate(0.0f);
			glView.requestRender();
		}
		droneCtrl.isPrepared();
		Objects.toString(droneCtrl.getCurrentType());
		refreshControlState();
		updateMirror(ctrlView.getSwCamBtnState());
		refreshMirrorsVisible(false);
		refreshImageText();
	}
	@Override
	public void onTimeout() {
		startSpeechListening();
	}

	@Override
    public void onExit(lxBasicView view) {
		ctrlView.setRecordBtnState(false);
		droneCtrl.stopLiveStream();
		finish();
    }

	@Override
	public void lxEglViewScaleChangeCbk(lxEglView lxEglView1, int i) {
		ctrlView.setTuningValue(lxEglView1.getScale(), i);
	}

	@Override
	public void lxEglViewTouchEvenCbk(lxEglView lxEglView1, int i) {
	}

	@Override
	public void lxHwEncoderErrorCbk(lxHwEncoder lxHwEncoder1) {
	}

	// Needs a connected device. With the feature present, it sets pendingRecordAction to 1 and
	// calls getChannel, and a later 0x67 reply in onRawData advances the action to 2.
	@Override
    public void onFlowToggle(lxBasicView ctrlView1, boolean isOn) {
        if(!droneCtrl.isPrepared()) {
            lgUtil.showToast(this, getString(R.string.plsConnect));
            return;
        }
        if(droneCtrl.isPrepared() && droneCtrl.hasFeature()) {
			pendingRecordAction = 1;
			droneCtrl.getChannel();
		}
    }

	// The tracking rectangle is shown only when the stream start succeeded and the toggle is on.
	// Showing it resets the zoom to 1 in both the GL view and the control view.
	@Override
	public boolean onZoomToggle(lxBasicView ctrlView1, boolean isOn) {
		boolean ret = droneCtrl.startStream(isOn);
		rectVisible = ret && isOn;
		rectView.setVisibility(rectVisible ? View.VISIBLE : View.GONE);
		if(rectVisible) {
            glView.setScale(1.0f);
            glView.requestRender();
            ctrlView.setTuningValue(1.0f, 0);
		}
		return ret;
	}

	// Turning on shows a dialog and resets the zoom, and the follow target is then picked in
	// onRectTouch. Turning off ends following, stops the stream and clears the offset history. It
	// returns false in both cases.
	@Override
	public boolean onSafeDistanceToggle(lxBasicView ctrlView1, boolean isSet) {
		followRangeSet = isSet;
		rectView.setVisibility(followRangeSet ? View.VISIBLE : View.GONE);
		if(isSet) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.lossFollowSafeDistance));
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					lgUtil.showToast(ActCtrlN.this, getString(R.string.lossFollowSelectTheTarget));
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			glView.setScale(1.0f);
			glView.requestRender();
			ctrlView.setTuningValue(1.0f, 0);
		}else{
			followState = 0;
			isFollowing = false;
			droneCtrl.stopStream();
			rectView.reset();
			clearOffsets();
		}
		return false;
	}

	// Returns the new recording state: startRecording's result when turning on, and false when
	// turning off. On an exception the requested state is returned.
	@Override
	public boolean onRecordToggle(lxBasicView ctrlView1, boolean isOn) {
		try {
			if (isOn) {
				return startRecording();
			}
			stopRecording();
			return isOn;
		}catch (Exception e) {
			e.printStackTrace();
			lgUtil.showToast(this, getString(R.string.enableFail));
			return isOn;
		}
	}

	@Override
	public boolean onPowerToggle(lxBasicView ctrlView1, boolean isOn) {
		return applyPowerState(isOn);
	}

	@Override
	public void onOrientationToggle(lxBasicView ctrlView1, boolean isOn) {
		setOrientationLock(isOn);
	}

	// In paused or proto mode, the brightness call is used instead, with 3 for on, 0 for off, and
	// revert when the frame's short side is at least 320, and false is returned. Otherwise the
	// mirror is updated and true is returned.
	@Override
	public boolean onTrackToggle(lxBasicView ctrlView1, boolean isOn) {
		if(!droneCtrl.isPrepared()) {
			lgUtil.showToast(this, getString(R.string.plsConnect));
			return false;
		}
		if(droneCtrl.isPaused() || droneCtrl.isProtoMode()) {
			float w = Math.min(frameSize.x, frameSize.y);
			boolean isSmallFrame = w < 320.0f;
			boolean revert = !isSmallFrame;
			droneCtrl.setBrightness(revert, isOn ? 3 : 0);
			return false;
		}
		onTrackTouch(ctrlView1, isOn);
		return true;
	}
	@Override
	public void onTrackTouch(lxBasicView ctrlView1, boolean isOn) {
		if (droneCtrl.isProtoMode()) {
			return;
		}
		updateMirrorFromSize();
	}
	// While streaming, the toggle is deferred: a channel request goes out with pendingRecordAction
	// 1, and syncHvCamera later matches the button in the 0x67 reply. Otherwise the back button
	// and orientation are updated at once.
	@Override
	public void onHvCamToggle(lxBasicView ctrlView1, boolean set) {
		if(droneCtrl.isPrepared() && droneCtrl.isStreaming()) {
			pendingRecordAction = 1;
			droneCtrl.getChannel();
			return;
		}
		ctrlView.setBackBtnState(set);
		applyOrientation();
	}

	// Returns false when the microphone permission is not yet held and shows a prompt. Its OK
	// button retries the request and opens the settings page on -1. With the permission, speech is
	// initialised once and only restarted afterwards. Turning off stops listening but keeps the
	// recognizer.
	@Override
	public boolean onMicToggle(lxBasicView ctrlView1, boolean isOn) {
		if(isOn) {
			if (requestPermissionGroup(new String[]{"android.permission.RECORD_AUDIO"}, 104, false) != 1) {
				lxPromitView promitView = getPromitView();
				if(null != promitView) {
					promitView.show(getString(R.string.promitview_title), getString(R.string.micPermissionRqTip)
							, getString(R.string.cancel), getString(R.string.gotoSystemSetting), -1L, new com.aldeza.fldpublic.myview.PromptListener() {
								@Override
								public void onButtonClick(final lxPromitView promitView, com.aldeza.fldpublic.myview.PromptButton promptButton) {
									if (com.aldeza.fldpublic.myview.PromptButton.Ok == promptButton) {
										promitView.dismiss();
										int permResult = requestPermissionGroup(new String[]{"android.permission.RECORD_AUDIO"}, 104, true);
										if (-1 == permResult) {
											lgUtil.openBrandPermissionSettings(ActCtrlN.this);
										}else if (1 == permResult) {
											if(null == speechRecognizer) {
												startSpeechInit();
											} else {
												startSpeechListening();
											}
										}
									}
								}
								@Override
								public void onContentView(lxPromitView promitView, TextView view) {
								}
							});
				}
				return false;
			}else{
				if(null == speechRecognizer) {
					startSpeechInit();
				} else {
					startSpeechListening();
				}
			}
		}else{
			stopSpeech();
		}
		return true;
	}
	public SpeechRecognizer speechRecognizer = null;
	@Override
	public void onSerialData(Device dev, byte[] data) {
	}
	@Override
	public void onSliderChanged(lx2bSlider lx2bSlider1) {
		final float co = lx2bSlider1.x;
	}
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public static Handler getUiHandler(ActCtrlN act) {
        return act.uiHandler;
    }
    public static Handler getGestureHandler(ActCtrlN act) {
        return act.gestureHandler;
    }
    public static void setLastVictoryMs(ActCtrlN act, long ms) {
        act.lastVictoryMs = ms;
    }
    public static void confirmVictoryCapture(ActCtrlN act) {
        act.takePicture();
    }
    public int frameIndex = 0;
    public int lostFrames = 0;
    public int snapshotCount = 0;
    public boolean pendingSnapshot = false;
    // Size of the last displayed frame after any rotation swap. onFrame updates it, and recording,
    // snapshots and mirror logic take their size from it.
    public final PointF frameSize = new PointF(640, 480);

    // Resets the Victory and Open_Palm debounce times once they are more than a second old and no
    // countdown is running. The next matching gesture then fires at once instead of waiting out
    // the 2 s gap.
    public final void clearStaleGestures(long now) {
        if(!timerView.isRunning() && now - lastPalmMs > 1000){
            lastPalmMs = 0;
        }
        if(!timerView.isRunning() && now - lastVictoryMs > 1000){
            lastVictoryMs = 0;
        }
    }
	// Builds a 2-bit mirror mode, with bit 0 for flip and bit 1 for mirror, from the device mode
	// or the saved button state. It XORs in the device parameter, and 3 when the feature runs at
	// frame rate 1, then applies the result to the GL view. For example, saved mode 3 with a
	// custom resolution and parameter 1 gives 2, which means mirror only.
	private void updateMirror(boolean on) {
		if (droneCtrl.isProtoMode() || !droneCtrl.isPrepared()) {
			return;
		}
		boolean flipV = !on;
		boolean mirrorH = ctrlView.getMirrorBtnState();
		boolean newCamera = droneCtrl.isPaused();
		int mode = 0;
		if (newCamera) {
			mode = droneCtrl.getMode(flipV);
			mode ^= droneCtrl.getParam(flipV);
			mode ^= droneCtrl.hasFeature() && droneCtrl.getFrameRate() == 1 ? 3 : 0;
		} else {
			mode = ctrlView.getSavedMirror(on) ? 3 : 0;
			if (droneCtrl.isCustomResolution()) {
				mode ^= droneCtrl.getParam(flipV);
				mode ^= droneCtrl.hasFeature() && droneCtrl.getFrameRate() == 1 ? 3 : 0;
			}
		}
		flipV = (mode & 1) != 0;
		mirrorH = (mode & 2) != 0;
		// setVolume receives 1 only when on is false and the resulting flip bit is set, and 0 in
		// every other case.
		droneCtrl.setVolume(on || !flipV ? 0 : 1);
		if (glView != null) {
			glView.setMirror(flipV, mirrorH);
		}
	}
    @Override
    public void onModeChanged(DeviceManager.DeviceType from) {
        if (ctrlView == null) {
            return;
        }
        refreshControlState();
    }

    // While streaming, makes the back button match droneCtrl.getFlags(), where 1 means on, and
    // reapplies orientation only when the two differ.
    private void syncHvCamera() {
        int camMode = droneCtrl.getFlags();
        int backState = ctrlView.getHvCamBtnState() ? 1 : 0;
        if (droneCtrl.isStreaming() && camMode != backState) {
            ctrlView.setBackBtnState(camMode == 1);
            applyOrientation();
            droneCtrl.isStreaming();
            ctrlView.getHvCamBtnState();
        }
    }

    private void updateCtrlView() {
        if (ctrlView != null) {
            ctrlView.setSpeedBtnState(droneCtrl.getLevel(0));
        }
    }

    private void refreshHvCamVisible() {
        ctrlView.setHvCamBtnVisb(droneCtrl.isUavMode() && droneCtrl.isStreaming());
    }

    private void refreshSceneCamVisible() {
        ctrlView.setSceneCamVsb(droneCtrl.isUavMode() && droneCtrl.isPlaying());
    }

    // Handles type-0 JSON messages whose command key equals the device-callback id. A picture key
    // takes a photo whatever its value, and a record key updates the record button when the value
    // differs from recordState, showing on for 1. Other commands and parse failures are ignored.
    @Override
    public void onCfgChanged(Device devType, int type, String msg) {
		if (type == 0 && !TextUtils.isEmpty(msg)) {
			try {
				int kCmd;
				JSONObject jsonObj = new JSONObject(msg);
				kCmd = jsonObj.has(lxPro.lxCmd.keyCmd()) ? jsonObj.getInt(lxPro.lxCmd.keyCmd())
						: -1;
				if (kCmd != lxPro.lgDevCbk.getKId()) {
					lxPro.lgStrSet.getKId();
					return;
				}
				if(jsonObj.has(lxPro.lgDevCbk.keyDevCbkPic())){
					jsonObj.getInt(lxPro.lgDevCbk.keyDevCbkPic());
					takePicture();
				}
				if(jsonObj.has(lxPro.lgDevCbk.keyDevCbkRec())){
					int record = jsonObj.getInt(lxPro.lgDevCbk.keyDevCbkRec());
					if(recordState!=record) {
						recordState = record;
						ctrlView.setRecordBtnState(recordState == 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    // Saves a timestamped JPEG from the GL view into "WiFi UAV PIC" and triggers an SD capture on
    // the device. The size comes from computeResolution, except that SSIDs starting with
    // "WiFi_720P_" get 1920x1080, or 1080x1920 when the frame is not wider than tall.
    public final void takePicture() {
        if (requestStoragePermission(true) != 1) {
            return;
        }
        if (!droneCtrl.isPrepared()) {
            lgUtil.showToast(this, getString(R.string.plsConnect));
            return;
        }
        String dir = FileUtil.getDir(this, "WiFi UAV PIC");
        FileUtil.ensureDir(dir);
        Date now = new Date();
        String fileName = FileNames.timestampFormat.format(now) + ".jpg";
        String path = new File(dir, fileName).getAbsolutePath();
        Point size = droneCtrl.computeResolution((int) frameSize.x, (int) frameSize.y, true, true);
        NetworkManager net = NetworkManager.getInstance();
        String ssid = net.getSsid();
        if (!TextUtils.isEmpty(ssid) && ssid.startsWith("WiFi_720P_")) {
            size = frameSize.x > frameSize.y ? new Point(1920, 1080) : new Point(1080, 1920);
        }
        glView.snapshot(size.x, size.y, 1, path);
        droneCtrl.sdCapture(1);
        lxApplication.playSound(1, 0);
        lgUtil.showToast(this, getString(R.string.snapshot));
    }

	// Latches for the device gesture codes in onRawData. Each is set when gesture 2 or 4 first
	// fires and cleared by any other code, so a held gesture acts only once.
	public boolean gestureLatched = false;
	public boolean shutterLatched = false;
	public boolean recordLatched = false;
	public final Handler followHandler = new Handler();
	// Set to 1 after a channel request from onFlowToggle or onHvCamToggle. The next 0x67 reply
	// moves it to 2 and requests the width.
	public int pendingRecordAction = 0;
	// Set to 1 while a scene-support query (getHeight) is waiting for its 0x67 reply.
	// pendingSceneCheck does the same for a scene apply (getExposure), whose reply shows a result
	// toast.
	public int pendingSceneSet = 0;
	public int pendingSceneCheck = 0;
	// Starts at -1 so that the first record report from the device always updates the button.
	public int recordState = -1;

	// Parses device messages by their first byte. A 0 byte starts a family keyed by data[1] with
	// binary fields, and a 1 byte starts a family keyed by data[1] with text after the first two
	// bytes. Empty messages and unknown commands are dropped.
	@Override
	public void onRawData(Device dev, byte[] data) {
        if (data == null || data.length < 1) {
            return;
        }
        if ((data[0] & 0xff) == 0) {
            lgUtil.hexDump("onUavSrlDataCbk", true, data, data.length);
            if (data.length < 2) {
                return;
            }
            int cmd = data[1] & 0xff;
            // Requires more than 5 bytes and more than data[2] bytes. The code in data[5] drives
            // the latches: 2 takes a picture and 4 toggles recording.
            if (cmd == 0x66) {
                if (data.length <= 5) {
                    return;
                }
                if (data.length <= (data[2] & 0xff)) {
                    return;
                }
                int gesture = data[5] & 0xff;
                if (gesture == 2) {
                    if (!gestureLatched) {
                        gestureLatched = true;
                        takePicture();
                    }
                } else if (gesture == 4) {
                    if (!shutterLatched) {
                        shutterLatched = true;
                        ctrlView.setRecordBtnState(!ctrlView.getRecordBtnState());
                    }
                } else {
                    gestureLatched = false;
                    shutterLatched = false;
                }
                return;
            } else if (cmd == 0x71) {
                // 0x71 takes a picture only when the message is exactly these two bytes.
                if (data.length == 2) {
                    takePicture();
                }
                return;
            } else if (cmd == 0x72) {
                // 0x72 toggles recording only for a bare two-byte message, and only once the
                // control view exists.
                if (data.length == 2 && ctrlView != null) {
                    ctrlView.setRecordBtnState(!ctrlView.getRecordBtnState());
                }
                return;
            } else if (cmd == 0x88) {
                // Hands everything after the first byte, at least four bytes, to
                // cmdBuilder.handleReply.
                if (data.length < 5) {
                    return;
                }
                byte[] cmdData = new byte[data.length - 1];
                System.arraycopy(data, 1, cmdData, 0, cmdData.length);
				if (cmdBuilder != null) {
					cmdBuilder.handleReply(cmdData);
				}
                return;
            } else {
                return;
            }
        }
        if ((data[0] & 0xff) == 1 && data.length >= 2) {
            int cmd = data[1] & 0xff;
            // Saves flow visibility from the new config, updates the mirror button in paused mode,
            // and completes any mirror change that cycleMirror started.
            if (cmd == 0x65) {
                new String(data, 2, data.length - 2);
                refreshMirrorsVisible(true);
				if(droneCtrl.isPaused()){
					float w = Math.min(frameSize.x, frameSize.y);
					boolean isSmallFrame = w < 320.0f;
					boolean revert = !isSmallFrame;
					if(null !=ctrlView){
						ctrlView.setMirrorBtnState(droneCtrl.getMode(revert) == 3);
					}
				}
                if (needsRefresh) {
                    updateMirrorFromSize();
                    needsRefresh = false;
                    refreshImageText();
                }
            } else if (cmd == 0x67) {
                // A text payload of "<e=0>" counts as success for the scene toast. The reply also
                // advances pendingRecordAction and refreshes camera, scene and orientation state.
                String payload = new String(data, 2, data.length - 2);
                boolean ok = "<e=0>".equals(payload);
                if (pendingRecordAction == 1) {
                    pendingRecordAction = 2;
                    droneCtrl.getWidth();
                }
				refreshHvCamVisible();
				syncHvCamera();
				// The reply may report a second camera (bicam=1) after the connect refresh.
				ctrlView.setGyoCheckBtnState(droneCtrl.hasFeature());
                Log.print("ActCtrl", "mSceneSetsUid:%d, mSceneSetmUid:%d", pendingSceneSet, pendingSceneCheck);
				if (pendingSceneCheck == 1) {
					pendingSceneCheck = 0;
					lgUtil.showToast(this, ok ? getString(R.string.setOk) : getString(R.string.setErr) + payload);
					droneCtrl.getHeight();
				}
                if (pendingSceneSet == 1) {
                    pendingSceneSet = 0;
                    Log.print("ActCtrl", "%s 场景设置:%d",
                            droneCtrl.isPlaying() ? "支持" : "不支持", droneCtrl.getLevel(0));
                }
                refreshSceneCamVisible();
                updateCtrlView();
				applyOrientation();
            } else if (cmd == 0x69) {
				// Shows the busy label. Only a connection event in onStateChanged, or onResume
				// with the device not enabled, hides it again.
				if (busyText.getVisibility() != View.VISIBLE) {
					busyText.setVisibility(View.VISIBLE);
				}
            }
        }
    }

	// Displays each frame and, when hand gestures are on, feeds a scaled snapshot to the detector.
	// Type 1 frames are encoded images decoded with BitmapFactory and rotated unless roll mode is
	// on. Type 2 frames are passed raw at their reported size. Width and height swap with each
	// rotation, so frameSize matches what is shown.
	@Override
	public void onFrame(Device device, lxPro.lgFrameInFo frameInfo) {
		if (device == null || frameInfo == null) {
			return;
		}
		glView.setbFollowContentMode(mvView.getBRoll());
		int frameWidth = frameInfo.W;
		int frameHeight = frameInfo.H;
		int frameType = frameInfo.FrameType;
		int contentMode = 2;
		if (frameType == 1) {
			byte[] frameData = frameInfo.FrameBuf;
			Bitmap bitmap = BitmapFactory.decodeByteArray(frameData, 0, frameData.length);
			if (bitmap == null) {
				return;
			}
			if (glView != null) {
				frameWidth = bitmap.getWidth();
				frameHeight = bitmap.getHeight();
				boolean isSmallFrame = Math.min(frameHeight, frameWidth) < 320;
				boolean bRevert = device.isInverted();

				if (!mvView.getBRoll()) {
					int rotateDegree;
					// For example, an inverted 240x320 frame is small, so it is rotated -90 and
					// becomes 320x240. With camera flag 1 it turns back to 0 degrees and 240x320.
					if (isSmallFrame && bRevert) {
						glView.setRotate(-90.0f);
						rotateDegree = -90;
						int tmp = frameWidth;
						frameWidth = frameHeight;
						frameHeight = tmp;
					} else {
						glView.setRotate(0.0f);
						rotateDegree = 0;
					}
					if (droneCtrl.isStreaming() && droneCtrl.getFlags() == 1) {
						rotateDegree += 90;
						glView.setRotate(rotateDegree);
						int swap = frameWidth;
						frameWidth = frameHeight;
						frameHeight = swap;
					}
				}
				updateMirror(isSmallFrame);
				glView.set(bitmap);
				glView.requestRender();
				bitmap.recycle();
			}
		} else if (frameType == 2) {
			if (glView != null) {
				glView.set(frameInfo.FrameBuf, frameWidth, frameHeight);
				glView.requestRender();
			}
		}
		// Only one detection snapshot is in flight at a time. canSnapshot is cleared here and set
		// again by gestureHandler, by runGestureDetection when no detector exists, or by the bitmap
		// callback. The short side is scaled to 480 and both sides are masked down to a multiple
		// of 8. For example, 1280x720 gives a scale of 0.667, so 853 becomes 848 and 480 stays
		// 480.
		if (canSnapshot && !ctrlView.getHandFlowState() && ctrlView.getGestureBtnState()) {
			canSnapshot = false;
			float keepWH = 480.0f;
			float scale = keepWH / Math.min(frameWidth, frameHeight);
			if (null != gesture) {
				glView.snapshot(((int)(scale*frameWidth)) & 0xfffffff8, ((int)(scale*frameHeight)) & 0xfffffff8, 0, null, new lxEglView.SnapshotCbk() {
					@Override
					public void onSnapshotCbk(int i, int w, int h, int depth, int error, int type, int[] pixels, String s) {
						if(0 != i) {
							gestureHandler.sendEmptyMessageDelayed(200, 300L);
							return;
						}
						runGestureDetection(new PixelFrame(pixels, 1), w, h, snapshotCount++);
					}
				});
			} else if (lxGeture.getInstance().started) {
				// With no lxGesture detector but the MediaPipe recognizer started, the bitmap goes
				// to lxGeture.detect and the gate reopens as soon as the callback returns.
				glView.snapshot(((int) (scale * frameWidth)) & 0xfffffff8, ((int) (scale * frameHeight)) & 0xfffffff8, 0, null, 1, new lxEglView.BitmapCbk() {
					@Override
					public void onBitmapCbk(Bitmap bitmap, int[] pixels, byte[] buf, int width, int height, String path, int i, String hashcode) {
						lxGeture.getInstance().detect(bitmap);
						canSnapshot = true;
					}
				});
			}
		}
		// Content mode is 2 in portrait rotations and 0 in landscape. It is applied only when the
		// display rotation changes while auto-rotate is allowed, nothing is streaming and VR is
		// off.
		if (ctrlView.isAutoRotateAllowed() && !droneCtrl.isStreaming() && !glView.getVr3d()) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int rot = wm.getDefaultDisplay().getRotation();
			if(rot!=lastRotation){
				lastRotation = rot;
				if (rot != Surface.ROTATION_0 && rot != Surface.ROTATION_180) {
					contentMode = 0;
				}
				glView.setContentMode(contentMode);
				mvView.setCMode(contentMode);
			}
		}
		// A zero or negative size from an undecoded or empty frame leaves the previous frameSize
		// in place.
		if (frameWidth > 0 && frameHeight > 0) {
			frameSize.set(frameWidth, frameHeight);
		}

	}

	public boolean rectVisible = false;
	// Only the first touch after the follow range is set picks a target. It moves followState to
	// 1, which starts the 1.5 s timeout in the control loop, and sends the touch point to focusAt.
	@Override
	public void onRectTouch(PointF percentPt) {
		if (followRangeSet && followState == 0) {
			followState = 1;
			int result = droneCtrl.focusAt(percentPt.x, percentPt.y) ? 1 : 0;
			String.format(Locale.ENGLISH, "ptPercent[%d]:[%.2f  %.2f]", result, percentPt.x, percentPt.y);
		}
	}
	@Override
    public void onScanRequested(lxMvView ctrlView1) {
        if (requestMusicPermission(true) != 1) {
            return;
        }
        ctrlView1.scanMusic();
    }

	// Shows the tr slider only when the music panel split is 1, then slides both panels back by
	// the panel width.
	@Override
    public void onExitRequested(lxMvView ctrlView1) {
        int pageIndex = mvView.getSplit();
        ctrlView.setTrSliderVisb(pageIndex == 1);
        animateSlide(mvView.getWidth(), 0.0f, 200L, mvView);
        animateSlide(mvView.getWidth(), 0.0f, 200L, ctrlView);
    }

	// Without scene support reported by isPlaying, it first queries support (pendingSceneSet).
	// Otherwise it applies the current level through getExposure and waits for the 0x67 reply to
	// show the result (pendingSceneCheck).
	@Override
    public void onSceneSet(lxBasicView ctrlView1, int index) {
        if(!droneCtrl.isPrepared()) {
            lgUtil.showToast(this, getString(R.string.plsConnect));
            return;
        }
		if (!droneCtrl.isPlaying()) {
			pendingSceneSet = 1;
			droneCtrl.getHeight();
			Log.print("ActCtrl", "正在检测是否支持场景设置");
		} else {
            int scene = droneCtrl.getLevel(1);
			pendingSceneCheck = 1;
			droneCtrl.getExposure(scene);
		}

    }
	@Override
    public void onCapture(lxBasicView ctrlView1) {
        takePicture();
    }
	// Turns recording off first. It then opens ActAlbumSd when the device reports ready, and
	// ActFTypeSel otherwise.
	@Override
    public void onAlbumOpen(lxBasicView ctrlView1) {
        ctrlView.setRecordBtnState(false);
		if(droneCtrl.isReady()) {
			Intent it2 = new Intent(this, ActAlbumSd.class);
			it2.putExtra("PHOTONAME", true);
			startActivity(it2);
		}else{
			Intent it = new Intent(this, ActFTypeSel.class);
			startActivity(it);
		}
    }

	public PointF touchPoint = null;
	// Lays out every view in pixels from the screen size. Full-screen views sit at the origin, the
	// music panel one screen width to the right, and the sliders at half the width, centred.
	// Labels are sized from a row height of 10% of the height, capped at 120. For example,
	// 1920x1080 gives rowH 108, sliders 960 wide at x 480, and busy text 32.4 px high.
	@Override
    public void onLayoutChanged(float maxX, float maxY) {
		Math.max(maxX, maxY);
		float minSide = Math.min(maxX, maxY);
		float rowH = Math.min(maxY * 0.1F, 120.0F);
		float imageTextW = 3.0F * rowH;
		double fpsH = minSide * 0.1;
		lgUtil.setViewMargins(0.0F, 0.0F, maxX, maxY, surfaceParent);
		lgUtil.setViewMargins(0.0F, 0.0F, maxX, maxY, overlayParent);
		lgUtil.setViewMargins(0.0F, 0.0F, maxX, maxY, glView);
		lgUtil.setViewMargins(0.0F, 0.0F, maxX, maxY, rectView);
		lgUtil.setViewMargins(0.0F, 0.0F, maxX, maxY, drawView);
		if(null != handOverlay) {
			lgUtil.setViewMargins(0.0F, 0.0F, maxX, maxY, handOverlay);
		}
		lgUtil.setViewMargins(0.0F, 0.0F, maxX, maxY, ctrlView);
		// the music panel starts off-screen to the right
		lgUtil.setViewMargins(maxX, 0.0F, maxX, maxY, mvView);
		lgUtil.setViewMargins(0.0F, 0.0F, maxX, maxY, timerView);
		float sliderWidth = 0.5F * maxX;
		float sliderX = (maxX - sliderWidth) / 2.0F;
		lgUtil.setViewMargins(sliderX, rowH * 2.0F, sliderWidth, rowH, threshold0Slider);
		lgUtil.setViewMargins(sliderX, 3.5F * rowH, sliderWidth, rowH, threshold1Slider);
		lgUtil.setViewMargins(sliderX, 4.0F * rowH, sliderWidth, rowH, speedSlider);
		float busyWidth = lgUtil.measureTextWidth(busyText) + rowH;
		lgUtil.setViewBounds((maxX - busyWidth) / 2.0F, (maxY - rowH) / 2.0F, busyWidth, rowH, busyText);
		busyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.3F * rowH);
		float unit = minSide * 0.1F;
		lgUtil.setRoundedBackground(Integer.MIN_VALUE, 0, 0, unit / 2.0F, busyText);
		double width = maxX;
		lgUtil.setViewBounds(0.0F, minSide * 0.12F, (float) width, (float) fpsH, fpsText);
		fpsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 0.7F);
		fpsText.setPadding(0, 0, (int) (0.11 * width), 0);
		lgUtil.setViewMargins((maxX - imageTextW) / 2.0F, maxY - 2.5F * rowH, imageTextW, rowH, imageIndexText);
		lgUtil.setRoundedBackground(Integer.MIN_VALUE, 0, 0, rowH / 2.0F, imageIndexText);
    }

	@Override
    public void onSlideOut(lxBasicView ctrlView1) {
        animateSlide(-mvView.getWidth(), 0.0f, 200L, mvView);
        animateSlide(-mvView.getWidth(), 0.0f, 200L, ctrlView);
    }

	@Override
    public void onVr3dChanged(lxBasicView plus3D, boolean vr3dSwitchChange) {
        if (glView != null) {
            glView.setVr3d(vr3dSwitchChange);
            mvView.setSplit(vr3dSwitchChange ? 1 : 0);
        }
    }

	@Override
    public void onScaleChanged(lxBasicView plus, float scale) {
        if (glView == null) {
            return;
        }
        glView.setScale(scale);
        glView.requestRender();
    }

	// param 0 applies parameter 3 directly. Any other value asks for confirmation first and
	// formats the SD card on OK if the device is still prepared.
	@Override
    public void onFormatSdRequested(lxBasicView view, int param) {
		if (param == 0) {
			if (droneCtrl.isPrepared()) {
				droneCtrl.applyParam(3);
			}
		} else {
			lxPromitView promitView = getPromitView();
			promitView.show(getString(R.string.promitview_title),
					getString(R.string.ctrlview_SdCarFormatTip), getString(R.string.tip_NoBtn), getString(R.string.tip_YesBtn),
					-1L, new com.aldeza.fldpublic.myview.PromptListener() {
						@Override
						public void onButtonClick(lxPromitView promitView1, com.aldeza.fldpublic.myview.PromptButton type) {
							if(com.aldeza.fldpublic.myview.PromptButton.Ok == type) {
								promitView1.dismiss();
								if(droneCtrl.isPrepared()) {
									droneCtrl.formatSdCard();
								}
							}
						}

						@Override
						public void onContentView(lxPromitView promitView1, TextView view1) {
						}
					});
		}
    }

	// On connection (Ed), it clears cached command and device state, refreshes buttons and
	// orientation, and requests the status if the speed slider is visible and the device is open.
	// On disconnection (Dis), it only turns the record button off.
	@Override
	public void onStateChanged(Device device, Device.ConnState state) {
		Objects.toString(device.getName());
		droneCtrl.isUavMode();
		Objects.toString(state);
		droneCtrl.isAvailable();
		device.hasFeature();
		if (state == Device.ConnState.Ed) {
			cmdBuilder.reset();
			device.clearCache();
			if (ctrlView != null) {
				ctrlView.setHeadlessBtnState(false);
				ctrlView.setGyoCheckBtnState(device.hasFeature());
				ctrlView.setSdInFoVsb(device.isSdReady());
			}
			resetPollCountdown();
			busyText.setVisibility(View.GONE);
			refreshHvCamVisible();
			syncHvCamera();
			applyOrientation();

			refreshImageText();
			if (speedSlider.getVisibility() == View.VISIBLE && droneCtrl.isOpen()) {
				droneCtrl.getStatus();
				return;
			}
		} else if (state == Device.ConnState.Dis) {
			if (ctrlView != null) {
				ctrlView.setRecordBtnState(false);
			}
		}
	}

	// Tilt drives the path offset only while the gyro button is on. Both axes flip at 270° and
	// readings within ±1 are zeroed. For example, tiltX 2.5 and tiltY -3 give setPathPercent(20, 25).
	@Override
	public void onSensorValues(float tiltX, float tiltY) {
		if(null!=ctrlView&&ctrlView.getGyoBtnState()){
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int rot = wm.getDefaultDisplay().getRotation();
			if(rot==Surface.ROTATION_270) {
				tiltX = -tiltX;
				tiltY = -tiltY;
			}

			String.format(Locale.ENGLISH, "onAccelerateCallback 0: %3d %4.1f %4.1f  主线程:%b", rot, tiltX, tiltY, lgUtil.isMainThread());
			if(tiltX<1 && tiltX > -1) tiltX = 0;
			if(tiltY<1 && tiltY > -1) tiltY = 0;
			float yOffset = -(tiltY * 10);
			float xOffset = tiltX * 10;
			float center = 50;
			String.format(Locale.ENGLISH, "onAccelerateCallback 1: %4.1f %4.1f %4.1f", center, yOffset, xOffset);
			ctrlView.setPathPercent(center-yOffset,center-xOffset);
		}
	}

	// Last four target-centre offsets from the view centre, with x to the right and y upward.
	// Every access in this class holds this array's monitor.
	public final PointF offsetHistory[] = new PointF[]{
			new PointF(), new PointF(), new PointF(), new PointF()
	};
	public int historyIndex = 0;
	// Smoothed offset that sendControlFrame reads on each tick. hasTarget and lastDetectMs decide
	// whether the hand-tracking branch uses it.
	public final PointF targetOffset = new PointF(0,0);
	public boolean hasTarget = false;
	public long lastDetectMs = 0L;

	private void clearOffsets() {
		synchronized (offsetHistory) {
			historyIndex = 0;
			for (int i=0; i < offsetHistory.length; i++) {
				PointF g = offsetHistory[i];
				g.set(0, 0);
			}
		}
	}
	// Averages only entries with a coordinate of size at least 0.01, so cleared slots and
	// dead-centre targets are skipped, and returns (0,0) when none remain. For example, slots
	// (0.2,0.1), (0.1,0.1), (0,0), (0,0) give (0.15, 0.1).
	private PointF averageOffset() {
		float sx = 0;
		float sy = 0;
		int n = 0;
		synchronized (offsetHistory) {
			for (PointF g : offsetHistory) {
				if(Math.abs(g.x)<0.01 && Math.abs(g.y)<0.01)
					continue;
				sx += g.x;
				sy += g.y;
				n++;
			}
		}
		if(n > 0) {
			sx /= n;
			sy /= n;
		}
		return new PointF(sx, sy);
	}

	public int trackCounter = 0;
	public boolean autoRotateLocked = false;
	public boolean followRangeSet = false;
	public Bitmap lastBitmap = null;
	public int followState = 0;
	public long lastGestureResultMs = 0L;
	public long lastVictoryMs = 0L;
	public long lastPalmMs = 0L;
	public boolean voiceBusy = false;
	public boolean photoBusy = false;
	// Gate for onFrame's detection snapshot. true means no snapshot is in flight.
	public boolean canSnapshot = true;
	public int gestureFrameIndex = 0;
	public int voteIndex = 0;
	public int voteWindow = 4;
	// Ten slots exist, but only the first min(voteWindow, 10) form the voting window.
	public int[] votes = new int[10];
	public int minVotesFast = 2;
	public int minVotes = 2;

	// Turning on needs a prepared device and starts recognition when no lxGesture detector exists.
	// Turning off always returns true and leaves recognition running.
	@Override
	public boolean onGestureToggle(lxBasicView view, boolean b) {
		if(b && !droneCtrl.isPrepared()) {
			lgUtil.showToast(this, getString(R.string.plsConnect));
			return false;
		}
		if(b&&null==gesture) {
			return startGestureRecognition();
		}
		return true;
	}

    public int lastRotation = -1;
	// Handles tracking results by type. 200 records a hand box and 201 clears it. 300 and 301 set
	// followState to 2, and 301 also records a box and sets isFollowing. 302 and 303 end following
	// with a toast, and 303 also stops the stream.
	@Override
	public void onFrameInfo(int type, UavSdkController.TrackResult result) {
		if (type == 200) {
			lastDetectMs = System.currentTimeMillis();
			synchronized (offsetHistory) {
				int i = historyIndex + 1;
				int j = i % offsetHistory.length;
				historyIndex = j;
				PointF g = offsetHistory[j];
				// The box centre becomes an offset from the view centre with y flipped upward, so
				// a box from (0.6,0.2) to (0.8,0.4) gives (0.2, 0.2).
				g.set((result.x1 + result.x2) / 2f - 0.5f, 0.5f - (result.y1 + result.y2) / 2f);
			}

			PointF avgOffset = averageOffset();
			rectView.setDrawRect(result.x1, result.y1, result.x2, result.y2);
			float halfWidth = Math.abs(result.x1-result.x2)/2.0f;
			float halfHeight = Math.abs(result.y1-result.y2)/2.0f;
			// The relative rectangle keeps the box size but is centred on the averaged offset, so
			// it shows the smoothed target that steering uses.
			rectView.setRelativeRect(avgOffset.x+0.5f-halfWidth, 0.5f-avgOffset.y-halfHeight, avgOffset.x+0.5f+halfWidth, 0.5f-avgOffset.y+halfHeight);
			targetOffset.set(avgOffset);
			hasTarget = true;
		} else if (type == 201) {
			clearOffsets();
			targetOffset.set(0f, 0f);
			hasTarget = false;
			rectView.reset();
		} else if (type == 300) {
			followState = 2;
			clearOffsets();
			targetOffset.set(0f, 0f);
			rectView.reset();
		} else if (type == 301) {
			lastFollowMs = System.currentTimeMillis();
			synchronized (offsetHistory) {
				int i = historyIndex + 1;
				int j = i % offsetHistory.length;
				historyIndex = j;
				PointF g = offsetHistory[j];
				float cx = (result.x1 + result.x2) / 2f;
				float cy = (result.y1 + result.y2) / 2f;
				g.x = cx - 0.5f;
				g.y = 0.5f - cy;
			}

			PointF avgOffset = averageOffset();
			rectView.setDrawRect(result.x1, result.y1, result.x2, result.y2);
			float halfWidth = Math.abs(result.x1-result.x2)/2.0f;
			float halfHeight = Math.abs(result.y1-result.y2)/2.0f;
			rectView.setRelativeRect(avgOffset.x+0.5f-halfWidth, 0.5f-avgOffset.y-halfHeight, avgOffset.x+0.5f+halfWidth, 0.5f-avgOffset.y+halfHeight);
			targetOffset.set(avgOffset);
			isFollowing = true;
			followState = 2;
			String.format(Locale.ENGLISH, "行人跟随中 [%5.2f %5.2f]",targetOffset.x,targetOffset.y);
		}else if(type == 302) {
			isFollowing = false;
			followState = 0;
			clearOffsets();
			targetOffset.set(0f, 0f);
			rectView.reset();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lgUtil.showToast(ActCtrlN.this, getString(R.string.lossFollowing));
				}
			});
		}else if(type == 303) {
			isFollowing = false;
			followState = 0;
			clearOffsets();
			droneCtrl.stopStream();
			targetOffset.set(0f, 0f);
			rectView.reset();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lgUtil.showToast(ActCtrlN.this, getString(R.string.lossFollowfailed));
				}
			});
		}
	}
}
