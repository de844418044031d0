/*
 * Encoder callback for ActCtrlN tied to the recording file at path. The H264 and SPS/PPS callbacks
 * have empty bodies. When encoding stops, the file is handed to MediaSaver to be saved to the
 * album under the app name, with a RecordSaveListenerN to receive the result.
 */
package com.aldeza.fldpublic;

import com.lxMidea.lxHwEncoder;
import com.tools.lgUtil;

import java.io.File;

import unnamed.MediaSaver;

/**
 * 编码结束后延时保存录像文件
 */
public class RecordStopCallbackN implements lxHwEncoder.HwEncoderCallback {
            public final ActCtrlN ctrl;
            public final String path;

            public RecordStopCallbackN(ActCtrlN ctrl, String path) {
                this.ctrl = ctrl;
                this.path = path;
            }

            @Override
            public void lgHwEncoderH264(byte[] h264Data, long pts, int size) {
            }

            @Override
            public void lgHwEncoderSpsPps(byte[] raw, byte[] sps, int spsSize, int ppsSize) {
            }

            @Override
            public void lgHwEncoderStop() {
                lgUtil.isMainThread();
                // The save is posted to ActCtrlN's gesture handler with a 100 ms delay instead of
                // running inside the encoder's stop callback, so it runs on that handler's thread.
                ActCtrlN.getGestureHandler(ctrl).postDelayed(() -> {
                    File tmpFile = new File(path);
                    MediaSaver.saveToAlbum(
                            ctrl,
                            tmpFile,
                            ctrl.getString(R.string.app_name),
                            new RecordSaveListenerN(RecordStopCallbackN.this)
                    );},100);
            }
}
