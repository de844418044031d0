/*
 * Passed to MediaSaver.saveToAlbum by RecordStopCallbackN when a stopped recording is saved. It
 * keeps that RecordStopCallbackN, and onComplete receives whether the save succeeded.
 */
package com.aldeza.fldpublic;

import unnamed.MediaSaver;

/**
 * 录像保存完成回调
 */
public class RecordSaveListenerN implements MediaSaver.Callback {
                public final RecordStopCallbackN callback;

                public RecordSaveListenerN(RecordStopCallbackN callback) {
                    this.callback = callback;
                }

                @Override
                public void onComplete(boolean success) {

                }
            }
