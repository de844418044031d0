/*
 * Passed to MediaSaver.saveToAlbum by RecordStopCallback when a stopped recording is saved. It
 * keeps that RecordStopCallback, and onComplete receives whether the save succeeded.
 */
package com.aldeza.fldpublic;

import unnamed.MediaSaver;

/**
 * 录像保存完成回调
 */
public class RecordSaveListener implements MediaSaver.Callback {
                public final RecordStopCallback callback;

                public RecordSaveListener(RecordStopCallback callback) {
                    this.callback = callback;
                }

                @Override
                public void onComplete(boolean success) {

                }
            }
