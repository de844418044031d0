/*
 * Wraps a native gesture detector: loading the class loads OpenCV and the detector library, and
 * constructing an instance starts a thread that copies four model files from the app assets into
 * external storage and then creates the native context from those paths plus a signature read from
 * manifest meta-data. Detect forwards camera or pixel frames to the native side and returns lxBox
 * results, each holding a box, a score and a class id. Destroy frees the context; any call made
 * before the background creation finishes passes a zero handle.
 */
package com.ixviVan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class lxGesture {
    public static final String TAG = "lxGesture";

    /**
     * Runs once when the class is first initialised; OpenCV is loaded before the library that
     * implements the native methods below.
     */
    static
    {
        System.loadLibrary("opencv_java4");
        System.loadLibrary("lxGesture");
    }

    public Context  mCntx  = null;
    public float    Scalar = 4.f;
    public boolean  IsMarks = false;
    /** Score thresholds of the detector's two stages (pnet, rnet), 0..1. */
    public float    threshold0 = 0.7f;
    public float    threshold1 = 0.7f;
    /**
     * Native context handle passed to every native call; it is 0 until the constructor's thread
     * finishes onCreate, and again after Destroy.
     */
    private volatile long    lxCntx = 0L;
    private boolean mDestroyed = false;

    public lxGesture(@NonNull Context cont) {
        mCntx = cont;

        // Copy the models out of the assets and create the native context in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] modelnames = {"pnet.model", "pnet.parm", "rnet.model", "rnet.parm"};
                String[] modelpaths = new String[modelnames.length];

                // This is null when external storage is unavailable; the thread then exits and the
                // native context is never created.
                File fileDir = mCntx.getExternalFilesDir(null);
                if (null == fileDir) {
                    return;
                }
                for (int i = 0; i < modelnames.length; i++) {
                    String _modelname = modelnames[i];
                    modelpaths[i] = (fileDir.getAbsolutePath() + "/" + _modelname);

                    // A file that already exists under that name is kept as is, so each model is
                    // copied only when missing.
                    copyAssetsFile(mCntx, _modelname, modelpaths[i]);
                }

                // Called after all four copy attempts; their return values are not checked, so
                // creation is attempted even when a copy failed.
                lxGesture.this.onCreate(mCntx, modelpaths[0], modelpaths[1], modelpaths[2], modelpaths[3]);
            }
        }).start();
    }


    /**
     * Reads a string from the application's manifest meta-data; any failure, including an app with
     * no meta-data bundle, is printed and yields null.
     */
    public static String getInfo(Context cont, String key) {

        String msig = null;
        try {
            ApplicationInfo appInfo = cont.getPackageManager().getApplicationInfo(cont.getPackageName(),
                    PackageManager.GET_META_DATA);
            msig = appInfo.metaData.getString(key);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return msig;
    }


    final void onCreate(Context cont, String pPnetModelPath, String pPnetParmPath, String pRnetModelPath, String pRnetParmPath) {
        String msig = getInfo(cont, "LXLIB_SIGKEY");

        long cntx = ntvCreate(pPnetModelPath, pPnetParmPath, pRnetModelPath, pRnetParmPath, msig);
        synchronized (this) {
            if (mDestroyed) {
                ntvDestroy(cntx);
            } else {
                lxCntx = cntx;
            }
        }

        // The signature itself is never logged, only whether it was null.
        Log.d(TAG, "lxGesture: " + lxCntx + "  " + "msig:" + (msig == null ? "null" : "***"));
    }

    /**
     * Zeroing the handle after the native release means later calls pass 0 instead of the freed
     * value.
     */
    public void Destroy() {
        synchronized (this) {
            mDestroyed = true;
            ntvDestroy(lxCntx);
            lxCntx = 0L;
        }
    }


    /**
     * Takes a byte buffer of an nw by nh frame in the layout the native method names YUV420P.
     */
    public List<lxBox> Detect(byte[] yuvbuff, int nw, int nh) {
        return ntvDetectYuv420P(lxCntx, yuvbuff, nw, nh);
    }

    /**
     * Takes packed 32-bit pixels; IsRGB chooses between the RGBA and BGRA native decoders.
     */
    public List<lxBox> Detect(int[] pixl, int nw, int nh, boolean IsRGB) {
        if (IsRGB) {
            return ntvDetectRgba(lxCntx, pixl, nw, nh);
        } else {
            return ntvDetectBgra(lxCntx, pixl, nw, nh);
        }
    }


    /**
     * Recursive: an asset path that lists no children is treated as a file and streamed to sdfile,
     * otherwise sdfile is made a directory and each child is copied under the same relative name.
     * Returns -1 for missing arguments and -2 when listing yields null; exceptions are printed and
     * the method still returns 0.
     */
    public int copyAssetsAllFiles(Context mContext, String assetspath, String sdfile) {
        if (null == mContext || TextUtils.isEmpty(assetspath) || TextUtils.isEmpty(sdfile)) {
            return -1;
        }

        AssetManager am = null;

        try {
            am = mContext.getAssets();
            String[] fileNames = am.list(assetspath);
            if (null == fileNames) {
                return -2;
            }
            if (fileNames.length <= 0) {
                InputStream is;
                is = am.open(assetspath);
                FileOutputStream fos;
                fos = new FileOutputStream(new File(sdfile));
                // Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written
                // as 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();

                is.close();
                fos.close();
            } else {
                File file = new File(sdfile);
                file.mkdirs();

                for (String fileName : fileNames) {
                    copyAssetsAllFiles(mContext, assetspath + "/" + fileName, sdfile + "/" + fileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * Returns -1 for missing arguments, -2 when sdfile is a directory or the copy throws, and 0
     * when the file was copied or already existed; an existing file is not compared with the
     * asset.
     */
    public int copyAssetsFile(Context mContext, String assetsfile, String sdfile) {
        if (null == mContext || TextUtils.isEmpty(assetsfile) || TextUtils.isEmpty(sdfile)) {
            return -1;
        }

        File f_sdfile = new File(sdfile);
        if (f_sdfile.isDirectory()) {
            Log.e(TAG, "模型拷贝失败(非文件地址): " + sdfile);
            return -2;
        }

        if (f_sdfile.exists()) {
            Log.w(TAG, "模型已经存在,可以直接加载: " + "assets/" + assetsfile + " -> " + "[" + (f_sdfile.isFile() ? "true" : "false") + "]" + sdfile);
            return 0;
        }


        File f_tmp = new File(sdfile + ".tmp");
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            long t1 = System.currentTimeMillis();

            is = mContext.getAssets().open(assetsfile);
            fos = new FileOutputStream(f_tmp);
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();

            is.close();
            fos.close();

            if (!f_tmp.renameTo(f_sdfile)) {
                Log.e(TAG, "模型拷贝失败: " + sdfile);
                f_tmp.delete();
                return -2;
            }

            long t2 = System.currentTimeMillis() - t1;

            Log.i(TAG, "模型拷贝成功: " + (t2) + "ms" + "   " + "assets/" + assetsfile + " -> " + sdfile);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "模型拷贝失败(估计文件名错误): " + sdfile);
            f_tmp.delete();
            return -2;
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
        }


        return 0;
    }


    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private native long ntvCreate(String pPnetModelPath, String pPnetParmPath, String pRnetModelPath, String pRnetParmPath, String Sig);

    private native void ntvDestroy(long LXCntx);
    private native void setIsMarks(long LXCntx, boolean _IsMarks);

    private native boolean IsMarks(long LXCntx);

    private native List<lxBox> ntvDetectRgba(long LXCntx, int[] _rgbaBuffer, int imgw, int imgh);

    private native List<lxBox> ntvDetectBgra(long LXCntx, int[] _bgraBuffer, int imgw, int imgh);

    private native List<lxBox> ntvDetectYuv420P(long LXCntx, byte[] _Yuv420P, int imgw, int imgh);


    public static class lxBox {
        /**
         * Indexed by class id; the first entry is also the fallback for ids outside the array.
         */
        private static final String[] classNamestrs = { "无", "OK", "掌", "YES" };

        public float x, y, w, h;
        public float score;
        public int classname;

        public lxBox(float x, float y, float w, float h, float score, int cls) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.score = score;
            this.classname = cls;
        }

        /**
         * Out-of-range ids are clamped to index 0, so a classname of 7 or -1 returns the first
         * entry instead of throwing.
         */
        public String getClasName() {
            int clas = classname;
            if (clas < 0 || clas >= classNamestrs.length) {
                clas = 0;
            }
            return classNamestrs[clas];
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "[%4.1f, %4.1f, %4.1f, %4.1f]", this.x, this.y, this.w, this.h);
        }
    }
}
