/*
 * Wraps a native device-connection library behind one Java object per device. The constructor
 * obtains a native context handle. Every public control method passes that handle to a matching
 * native call: connecting, live streaming, recording, SD card files and playback, configuration,
 * device control and firmware update. The private callback methods log what they receive and post
 * it as Messages to a handler bound to the constructing thread, which then calls the matching
 * Callback method on Interface. Firmware progress instead goes straight to UpdateFwCbk, and a
 * separate static H.264 decoder path posts decoded frames to H264DcCbk.
 */
package com.briviLio;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Construct instances on a thread that has a Looper: the no-argument Handler constructor used by
 * the mHandler field binds to the current thread's Looper and throws if there is none, so every
 * Callback method runs on that thread.
 */
@SuppressWarnings({"JavaDoc", "unused"})
public class lxPro {
    // Shared log tag for this class and its nested classes, including lgHwInFo.printf.
    public final static String TAG = "lxPro";

    // These six codes line up with the values listed in the CntState documentation, from 0 (not
    // connected) to 5 (probe finished).
    public static final int eCntSteCntDis = 0x00;
    public static final int eCntSteCntIng = 0x01;
    public static final int eCntSteCntEd  = 0x02;
    public static final int eCntSteCekIng = 0x03;
    public static final int eCntSteCekErr = 0x04;
    public static final int eCntSteCekEd  = 0x05;

    // Each path is built once, when the class initializes, from the external storage root; the
    // trailing slash lets a file name be appended directly.
    public static String LcPicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lxPro/LcPic/";
    public static String LcRecPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lxPro/LcRec/";
    public static String SdPicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lxPro/SdPic/";
    public static String SdRecPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lxPro/SdRec/";
    public static String FwPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lxPro/Fw/";

    // Read at delivery time in MyHandler.handleMessage, not when a message is posted, so setting
    // it to null also drops messages that are already queued.
    public Callback Interface = null;
    // Unlike Interface, this listener is called directly from lgUpdateFwCbk on whatever thread
    // runs that method, with no handler in between.
    public UpdateFwCbk mUpdateFwCbk = null;

    /** 状态查询周期  */
    public int CntCycleMs = 500;
    public int CntTimeMs = 500;
    /** 接收超时时间  */
    public int RecvOutTms = 4000;
    public int ListCount = 0;

    /** Decode类型    0：硬解码  1：软解码     */
    public int DecodeType = 0;
    /** APVolume 音量   */
    public int APVolume = 100;
    public int ACVolume = 100;
    /**  声音采集状态 */
    public int AStCapture = 0;
    /** 流通道   AStRecType */
    public int AStRecType = 2;
    /**   开机自动连接  */
    public int AutoPower = 1;
    public String DisCntInFo = null;


    /***  连接后数据区域       */
    public final lxPro.lgHwInFo mHwInFo = new lxPro.lgHwInFo();

    // Native context handle returned by ntvCreate and passed as the first argument of every
    // instance native method; Destroy passes it to ntvDestroy but leaves the field's value
    // unchanged.
    private long lgCntx = 0;
    // Time in milliseconds of the previous lgDlStateCbk call, used only to log the gap between
    // calls; 0 means no call has happened yet.
    private long times = 0;
    // Latest frame given to lgStreamCbk, assigned before the null check, so a null frame also
    // clears it.
    public lgFrameInFo curFrameInFo = null;

    // Created during field initialization, so it binds to the Looper of the thread running the
    // constructor; it holds this object only weakly.
    final private MyHandler mHandler = new MyHandler(this);
    public static native long SystemTimeMs();

    // Returns a decoder handle to pass to DecodeH264 and DestroyH264Dc; results for that decoder
    // come back through onDecodeH264Cbk carrying the same handle value.
    public static long CreateH264Dc(){
        return ntvCreateH264Dc();
    }

    // Releases the decoder created by CreateH264Dc; the handle is passed straight through with no
    // check here.
    public static void DestroyH264Dc(long h264dc){
        ntvDestroyH264Dc(h264dc);
    }

    // Delegates to the native decoder and returns its status code. Decoded pictures are reported
    // separately through onDecodeH264Cbk, not through this return value.
    public static int DecodeH264(long h264dc, byte[] h264, long pts, long FrameNum, int channel){
        return ntvDecodeH264(h264dc, h264, pts, FrameNum, channel);
    }

    // Receives decoded pictures on the thread of H264Handler; one static listener, mH264DcCbk,
    // serves every decoder handle.
    public interface H264DcCbk {
        /**
         * 视频解码回调接口
         */
        void onlxProH264DcCbkCbk(H264DcInFo mH264DcInFo);
    }
    // Immutable-by-use holder for one decoded picture: the decoder handle, the YUV bytes, their
    // width and height, timestamps and the channel number.
    public static class H264DcInFo {
        public int state = -1;
        public long h264dc = 0;
        public byte[] yuv = null;
        public int w = 0, h = 0;
        public long pts = 0;
        public long FrameNum = 0;
        public int channel = 0;

        public H264DcInFo(int state, long h264dc, byte[] yuv, int iWidth, int iHeight, long i64Pts, long FrameNum, int channel){
            this.state = state;
            this.h264dc = h264dc;
            this.yuv = yuv;
            w = iWidth;
            h = iHeight;
            pts = i64Pts;
            this.FrameNum = FrameNum;
            this.channel = channel;
        }

        @Override
        public String toString() {
            // Logs only the YUV buffer length, or 0 when it is null, never its contents; for
            // example a 1280x720 buffer prints its byte count under the "h264" label.
            return String.format(Locale.ENGLISH,
                    "state:%d  h264dc:%d, h264:%d, pts:%6d, FrameNum:%6d, channel:%d",
                    state, h264dc, yuv == null ? 0 : yuv.length, pts, FrameNum, channel
            );
        }
    }

    // Static, so assigning it replaces the listener for all decoders at once.
    public static H264DcCbk mH264DcCbk = null;
    // Created during static initialization, so it binds to the Looper of the thread that first
    // loads lxPro, usually the thread that first touches the class.
    private static Handler H264Handler = new Handler();

    /**
     * 解码结果回调，结果投递到 H264Handler 所在线程
     */
    @SuppressWarnings("unused")
    private static void onDecodeH264Cbk(final int state, final long lxDecoder, final byte[] y, int w, int h, final long FrameNum, final long time_base, final int channel) {
        Log.d(TAG, String.format(Locale.ENGLISH,"onDecodeH264Cbk: state:%d, w:%d, h:%d, pts:%d, FrameNum:%d, channel:%d", state, w, h, FrameNum, time_base, channel));
        // Results with a negative state, a zero decoder handle, no pixel buffer or a non-positive
        // width or height are dropped before any listener sees them.
        if (state < 0 || lxDecoder == 0 || y == null || w <= 0 || h <= 0) return;
        final H264DcInFo info = new H264DcInFo(state, lxDecoder, y, w, h, FrameNum, time_base, channel);
        // Posting moves delivery off the calling thread; the captured info object is handed over
        // as is.
        H264Handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the Runnable runs, so a listener cleared after posting is not
                // called.
                if (mH264DcCbk != null)
                    mH264DcCbk.onlxProH264DcCbkCbk(info);

            }
        });
    }

    @SuppressWarnings("unused")
    private void lgCntStateCbk(int state){
        // Connection state goes in arg1 of an elgCntState message; handleMessage hands it to
        // onCntStateCbk on the handler thread.
        mHandler.lxSendMessage(lxPro.MyHandler.elgCntState, state, 0, null, null);
    }


    @SuppressWarnings("unused")
    private void lgStreamCbk(lgFrameInFo FrameInFo){
        curFrameInFo = FrameInFo;
        if (FrameInFo == null)
            return;

        // The frame object itself is posted as msg.obj, so the listener receives the same instance
        // that curFrameInFo holds.
        mHandler.lxSendMessage(lxPro.MyHandler.elgStream, 0, 0, FrameInFo, null);
    }


    @SuppressWarnings("unused")
    private void lgCfgCbk(int kid, String json) {
        // Logs kid as eight hex digits, for example kid 2 prints "Kid:0x00000002"; a null json is
        // logged as the text "null" and then discarded.
        Log.i(TAG, String.format(Locale.ENGLISH, "lgCfgCbk: Kid:0x%08x jSon:%s", kid, json==null ? "null" : json));
        if (json == null) return;

        // Only kid 0 is inspected here, and only to log the four serial-port values; the JSON is
        // forwarded below whatever kid is.
        if (kid == 0){
            try {
                JSONObject jsonObject =new JSONObject(json);

                // Each key name comes from native code through lgSerialPort; has() is checked
                // first so a missing key is skipped instead of throwing.
                if (jsonObject.has(lgSerialPort.keyBaudrate())){
                    int Baudrate = jsonObject.getInt(lgSerialPort.keyBaudrate());
                    Log.w(TAG, lgSerialPort.keyBaudrate() + ":" + Baudrate);
                }
                if (jsonObject.has(lgSerialPort.keyDataBit())){
                    int DataBit = jsonObject.getInt(lgSerialPort.keyDataBit());
                    Log.w(TAG, lgSerialPort.keyDataBit() + ":" + DataBit);
                }
                if (jsonObject.has(lgSerialPort.keyStop())){
                    int Stop = jsonObject.getInt(lgSerialPort.keyStop());
                    Log.w(TAG, lgSerialPort.keyStop() + ":" + Stop);
                }
                if (jsonObject.has(lgSerialPort.keyParity())){
                    int Parity = jsonObject.getInt(lgSerialPort.keyParity());
                    Log.w(TAG, lgSerialPort.keyParity() + ":" + Parity);
                }
            } catch (JSONException e) {
                // A parse failure only prints a stack trace; control still reaches the forwarding
                // call below.
                e.printStackTrace();
            }
        }
        // The raw JSON string, not the parsed object, is posted, with kid in arg1.
        mHandler.lxSendMessage(lxPro.MyHandler.elgCfg, kid, 0, json, null);
    }

    @SuppressWarnings("unused")
    private void lgSrlDataCbk(byte[] data) {
        if (data == null)
            return;
        // Builds a hex dump for logging only; the array posted below is unchanged.
        String msg = "";
        for (int i=0; i<data.length; i++){
            // Masking with 0xff makes a negative byte print as two digits, for example byte -1
            // prints "ff " instead of "ffffffff ".
            msg += String.format(Locale.ENGLISH, "%02x ", data[i] & 0xff);
        }
        Log.d(TAG, String.format(Locale.ENGLISH, "lgSrlDataCbk: [%d] %s", data.length, msg));
        // The byte array itself goes in msg.obj and reaches onSrlDataCbk unchanged.
        mHandler.lxSendMessage(lxPro.MyHandler.elgSrlData, 0, 0, data, null);
    }

    @SuppressWarnings("unused")
    private void lgDevInFoCbk(lgDevInFo DevInFo){
        // A null device-info object is dropped, so onDevInFoCbk is never called with null from
        // here.
        if (DevInFo == null)
            return;
        mHandler.lxSendMessage(lxPro.MyHandler.elgDevInFo, 0, 0, DevInFo, null);
    }

    @SuppressWarnings({"unused", "ForLoopReplaceableByForEach"})
    private void lgFileListCbk(int State, int PkgType, lgFileItem[] FileList){
        // Logs State in hex and the list length, treating a null list as length 0 before the null
        // return below.
        Log.w(TAG, String.format(Locale.ENGLISH, "lgFileListCbk: State:0x%x  Pkgt:%d  FileList:%d", State, PkgType, FileList==null ? 0 : FileList.length));
        if (FileList ==null)
            return;
        // Null entries inside the array are logged as "NULL" and are still forwarded as part of
        // the array.
        for (int i=0; i<FileList.length; i++)
            Log.i(TAG,"lgFileListCbk:" + (FileList[i] == null ? "NULL" : FileList[i].toString()));

        // State travels in arg1 and PkgType in arg2, matching the order handleMessage passes to
        // onFileListCbk.
        mHandler.lxSendMessage(lxPro.MyHandler.elgFileList, State, PkgType, FileList, null);

    }

    @SuppressWarnings("unused")
    private void lgDlStateCbk(int State, lgDlState dlState){
        // State 0 prints as "0"; any other value prints as eight hex digits, for example 5 becomes
        // "0x00000005".
        String kEid = State==0 ? "0" : String.format(Locale.ENGLISH, "0x%08x", State);
        long cur = System.currentTimeMillis();
        // On the first call times is 0, so it is set to now and the logged gap is 0.
        if (times == 0) times = cur;
        Log.i(TAG, String.format(Locale.ENGLISH, "lgDlStateCbk: State:%s  %s   dt:%d", kEid, dlState==null ? "null" : dlState.toString(), cur - times));
        // Updated after logging, so each later line shows the milliseconds since the previous
        // download-state callback.
        times = cur;
        // Unlike the other callbacks, a null dlState is still posted, so onDlStateCbk can receive
        // null.
        mHandler.lxSendMessage(lxPro.MyHandler.elgDlState, State, 0, dlState, null);
    }

    @SuppressWarnings("unused")
    private void lgHwInFoCbk(String HwInFo){
        if (HwInFo == null)
            return;
        // mHwInFo is a single final object; init resets and refills it, so every elgHwInFo message
        // carries the same instance, holding whatever the latest call parsed.
        mHwInFo.init(HwInFo);
        mHwInFo.printf();
        Log.i(TAG,"lgHwInFoCbk:" + mHwInFo.toString());
        mHwInFo.printf();
        mHandler.lxSendMessage(lxPro.MyHandler.elgHwInFo, 0, 0, mHwInFo, null);

    }

    @SuppressWarnings("unused")
    private void lgUpdateFwCbk(int kid, float percen){
        // GetEidInFo formats kid as hex plus its native description, for example kid 0 prints
        // "0x00000000:" followed by that text.
        Log.i(TAG, "lgUpdateFwCbk: " + GetEidInFo(kid) + " percen:" + percen);
        // Runs synchronously on the calling thread and passes this object so one listener can
        // serve several instances.
        if (mUpdateFwCbk != null)
            mUpdateFwCbk.onUpdateFwCbk(this, kid, percen);
    }

    @SuppressWarnings("unused")
    private void lgCaptureCbk(int state, String path){
        // The capture state goes in arg1 and the path string in obj; a null path is posted as is.
        mHandler.lxSendMessage(lxPro.MyHandler.elgCapture, state, 0, path, null);

    }
    /**
     * 构造函数
     * @param Uid   DeviceId
     */


    public lxPro(String Uid){
        // Uid is handed to ntvCreate; the returned handle is stored once and used by every
        // instance method for the life of the object.
        lgCntx = ntvCreate(Uid);
    }

    /**
     * 析构函数 通知底层关闭和释放资源
     * @return   0成功 <0失败
     */
    public int Destroy(){
        // Returns the native result; the handle in lgCntx is not cleared, so later calls still
        // pass the same value.
        return ntvDestroy(lgCntx);
    }


    /**
     * 连接服务器
     * @param iCnt    连接服务器类型   2：ALL   1：局域网     0：WAN
     */
    public int Connect(int iCnt){
        // iCnt is passed unchecked; the allowed values are the ones in the doc comment above.
        return ntvConnectInt(lgCntx, iCnt);
    }


    /**
     * 连接指定服务器
     * @param SvrUid 服务器ID
     */
    public int Connect(String SvrUid){
        return ntvConnectStr(lgCntx, SvrUid);
    }

    /**
     * 连接指定IP的服务器
     * @param SvrUid      服务器UID
     * @param IPAdd       服务器IP
     */
    public int Connect(String SvrUid, char IPAdd){
        // IPAdd is a single Java char passed straight to the native call.
        return ntvConnectStr1(lgCntx, SvrUid, IPAdd);
    }

    /**
     * 提交MID给服务器
     * @param ChatType      提交MID
     */
    public int SetMid(int ChatType){
       return ntvSetMid(lgCntx, ChatType);
    }

    /**
     * 执行 UIDS 探测
     * @param TCBuf    设置服务器地址  必须以 {IP1, Port1, IP2, Port2, ....., 0, 0}形式传入
     */
    public int UidsInit(int[] TCBuf){
        // Per the doc comment, the array is a flat list of address and port pairs ending with a
        // zero pair, for example {ip1, port1, ip2, port2, 0, 0}.
        return ntvUidsInit(lgCntx, TCBuf);
    }

    /**
     * 获取设备UID
     * @return   获取设备UID
     */
    public int DevUid(){
        return ntvDevUid(lgCntx);
    }

    /**
     * 停止服务器连接
     * @return   0：成功   <0失败
     */
    public int DisConnect(){
        return ntvDisConnect(lgCntx);
    }

    /**
     * 重启服务器连接
     * @return   0：成功     <0失败
     */
    public int ReConnect(){
        return ntvReConnect(lgCntx);
    }

    /**
     * 获取当前连接状态
     * @return      连接状态    0：未连接   1：正在连接  2：已连接   3：正在探测   4：探测失败   5：探测完成
     */
    public int CntState(){
        return ntvCntState(lgCntx);
    }

    // Returns the native play state unchanged; StState below documents its own 0/1/2 codes.
    public int PlayState(){
        return ntvPlayState(lgCntx);
    }
    /** 获取当前播放状态    0：停止   1：播放实时流 2：播放SD卡回放
     * @return   获取当前播放状态
      */
    public int StState(){
        return ntvStState(lgCntx);
    }

    /**
     * 播放实时流
     * @param StType     播放实时流
     */
    public int StPlay(int StType){
        return ntvStPlay(lgCntx, StType);
    }


    /**  停止视频播放
     */
    public int StStop() {
        return ntvStStop(lgCntx);
    }

    /** 大包转发接口  适用与自定义大包和数据的转发
     * @param DataBuf     数据包首地址
     * @param Len          包长度
     * @return  <=0 表示失败  其他为拷贝成功大小。
     */
    public int DataForward(byte[] DataBuf, int Len){
        // Len is passed separately from the array, and nothing here checks it against
        // DataBuf.length.
        return ntvDataForward(lgCntx, DataBuf, Len);
    }

    /**  获得设备配置信息
     * @param KeyID   子配置ID
     * @return   执行结果 <0表示失败  通过回调获取具体信息
         */
    public int GetCfg( int KeyID ){
        return ntvGetCfg(lgCntx, KeyID);
    }

    /**  设置配置
     * @param JSonString      Json String
     * @return   执行结果  <0表示失败
     */
    public int SetCfg(String JSonString){
        return ntvSetCfg(lgCntx, JSonString);
    }


    /** 获取SD卡目录文件列表
     * @param FileType      0：所有 1:所有文件  2: 视频文件  4:图片文件
     * @return   执行结果  <0表示失败 通过回调获取具体列表
         */
    public int GetSdDir(int FileType){
        return ntvGetSdDir(lgCntx, FileType);
    }

    /**  SD卡分批次下载
     * @param FileType    设置文件类型   0 SD卡内所有文件    1：所有文件    2：所有视频文件  4：所有照片
     * @param SrcName     源文件名 可以根据SD卡文件列表回调中一一比较。
     * @param DstName     目标地址
     * @return   执行结果  <0表示失败
     */
    public int SdDlStart(int FileType, String SrcName, String DstName ){
        return ntvSdDlStart(lgCntx, FileType, SrcName, DstName);
    }

    /** 停止SD卡下载
    * @return执行结果  <0表示失败
    */
   public int SdDlStop(){
       // Stops the transfer started by SdDlStart; SdDlState reports whether one is still running.
       return ntvSdDlStop(lgCntx);
   }

    /** 获取传输状态
     * @return true:传输中     false：完成或者未开始
     */
    public boolean SdDlState(){
        return ntvSdDlState(lgCntx);
    }

    /**  设备主动抓拍
     * @param CPTModel      启动模式
     * @param Subsect     抓拍张数/自拍时长
     * @param FsName       名字/文件名
     * @return   执行结果  <0表示因错
     */
    public int Capture(int CPTModel, int Subsect, String FsName ){
        return ntvCapture(lgCntx, CPTModel, Subsect, FsName);
    }

    /** 录像时长
     * @return 单位ms
     */
    public long RecTimes(){
        // Milliseconds, per the doc comment, taken directly from the native call.
        return ntvRecTimes(lgCntx);
    }

    /**
     * 获取当前状态 是否处于录像
     * @return  >=1 录像中
     */
    public int RecState(){
        return ntvRecState(lgCntx);
    }

    /**
     * 停止录像
     * @return  执行结果
     */
    public int RecStop(){
        return ntvRecStop(lgCntx);
    }

    /** 开始录像
     * @param bHaveAud 是否带音频    true：带音频   false:不带音频
     * @param strPath    录像地址
     * @return       执行结果   小于0 失败
     */
    public int RecStart(boolean bHaveAud, String strPath){
        return ntvRecStart(lgCntx, bHaveAud, strPath);
    }

    /**
     * SlRecStart
     * @param Source    录像源
     * @param VideoT    录像类型
     * @param bSmsAud   录像是否带音频
     * @param strPath   录像路径
     * @param Subsect   附加参数
     * @return          <0 表示失败
     */
    public int SlRecStart(int Source, int VideoT, boolean bSmsAud, String strPath, int Subsect){
        return ntvSlRecStart(lgCntx, Source, VideoT, bSmsAud, strPath, Subsect);
    }

    /**
     * 返回录像模式
     * @return  0:标准录像模式   1：流保存录像
     */
    public int RecMode(){
        // Delegates to ntvRecModel; the 0/1 meanings are those in the doc comment.
        return ntvRecModel(lgCntx);
    }

    /**
     * 自定义录像模式
     * @param sps    sps
     * @param pps   pps
     * @return    >0表示成功
     */
    public int RecSpsPps(byte[] sps, byte[] pps){
        // Pairs with RecH264, which supplies the H.264 frames that follow this SPS and PPS.
        return ntvRecSpsPps(lgCntx, sps, pps);
    }

    /** 录像数据数据
     * @param H264     h264
     * @param Pts      h264的Pts
     * @param FrType      帧类型
     * @return   <=0 表示失败
     */
    public int RecH264(byte[] H264, long Pts, int FrType ){
        return  ntvRecH264(lgCntx, H264, Pts, FrType);
    }

    /**
     * SD卡录像和停止录像
     * @param bUser   false:设备主动录制
     *                  true：外部控制录像模式
     * @return   执行结果   <0表示失败
     */
    public int SdRecord(boolean bUser){
        return ntvSdRecord(lgCntx, bUser);
    }

    /**
     * SD卡拍摄
     * @param type 拍摄类型
     * @return 执行结果   <0表示失败
     */
    public int SdCapture(int type){
        return ntvSdCapture(lgCntx, type);
    }

    /**
     * 开始回放
     * @param FileName      文件名
     * @return   执行结果   <=0 表示失败
     */
    public int SdVodStart(String FileName){
        return  ntvSdVodStart(lgCntx, FileName);

    }

    /**
     * SD卡回放暂停
     * @param bPause    是否暂停   true：暂停    false:继续播放
     * @return 执行结果   <=0 表示失败
     */
    public int SdVodPause(boolean bPause){
        return  ntvSdVodPause(lgCntx, bPause);

    }

    /**
     * SD卡回放设置播放位置
     * @param Pos   播放开始位置  单位ms
     * @return  执行结果   <=0 表示失败
     */
    public int SdVodSeek(long Pos){
        return  ntvSdVodSeek(lgCntx, Pos);

    }

    /**
     * 回放停止
     * @return   执行结果   <=0 表示失败
     */
    public int SdVodStop(){
        return  ntvSdVodStop(lgCntx);

    }


    /**
     * 删除SD卡文件
     * @param FileType  文件类型
     * @param FileName                       文件名
     * @return   执行结果   <=0 表示失败
     */
    public int SdFileDel(int FileType, String FileName) {
        return ntvSdFileDel(lgCntx, FileType, FileName);
    }

    /**
     *  格式化TF卡
     * @return   执行结果   <=0 表示失败
     */
    public int SdFormat(){
        return ntvSdFormat(lgCntx);
    }

    /**
     * root控制权
     * @param bRoot    true:开启Root权限   false:释放Root权限
     * @return   执行结果   <=0 表示失败
     */
    public int DevCtlRoot( boolean bRoot){
        return ntvDevCtlRoot(lgCntx, bRoot);
    }

    /**
     * 复位设备
     * @return   执行结果   <=0 表示失败
     */
    public int DevReset(){
        return ntvDevReset(lgCntx);
    }

    /**
     * 重启设备
     * @return   执行结果   <=0 表示失败
     */
    public int DevReboot(){
        return ntvDevReboot(lgCntx);
    }
    /**
     * 关机
     * @return   执行结果   <=0 表示失败
     */
    public int DevShutdown(){
        return ntvDevShutdown(lgCntx);
    }


    /**
     * 升级固件
     * @param szFileName
     * @return   执行结果     <=0  表示失败
     */
    public int StartUpdateFw(String szFileName){
        return ntvStartUpdateFw(lgCntx, szFileName);
    }

    /**
     * 停止升级固件
     */
    public void StopUpdateFw(){
                 ntvStopUpdateFw(lgCntx);
    }

    /**
     * 读取错误信息
     * @param eID     错误ID
     * @return     错误信息
     */
    public static String GetEidInFo(int eID){
        // Static, so it needs no connection. For example, eID -1 produces "0xffffffff:" followed
        // by the native description.
        return String.format(Locale.ENGLISH, "0x%08x:%s", eID, ntvGetEidInFo(eID));
    }

    /**
     * @return   当前播放帧率
     */
    public int VideoPlayFps(){
        return ntvVideoPlayFps(lgCntx);
    }

    /**
     * @return   接收帧率
     */
    public int VideoRecvFps(){
        return ntvVideoRecvFps(lgCntx);
    }

    /**
     * @return  当前接收码流  BPS
     */
    public int StRecvBps(){
        return ntvStRecvBps(lgCntx);
    }

    /**
     * @return  当前未播放视频包
     */
    public int VStListCount(){
        return ntvVStListCount(lgCntx);
    }

    /**
     * @return  当前未播放音频包
     */
    public int AStListCount(){
        return ntvAStListCount(lgCntx);
    }

    /**
     * @return  强制关键帧计数
     */
    public int ForceIDRCount(){
        return ntvForceIDRCount(lgCntx);
    }

    /**
     * @return 错误帧计数
     */
    public int BadFrameCount(){
        return ntvBadFrameCount(lgCntx);
    }

    /**
     * @return   设备执行状态
     */
    public int DevCtrlSt(){
        return ntvDevCtrlSt(lgCntx);
    }

    /**
     * @return   APP  状态
     */
    public int AppCtrlSt(){
        return ntvAppCtrlSt(lgCntx);
    }

    /**
     * 打开音频采集
     * @param bCAcpt    是否打开
     * @return    <0表示失败
     */
    public int setACpt(boolean bCAcpt){
        return ntvSetACpt(lgCntx, bCAcpt);
    }

    /**
     * 清空播放列表
     * @param bEmpty    是否清空实时播放缓存
     * @return    <0表示失败
     */
    public int setCptEmpty(boolean bEmpty){
        return ntvSetCptEmpty(lgCntx, bEmpty);
    }

    // Each instance native method takes the context handle as its first argument; the static ones
    // (error text, decoder functions and key or id lookups) need no context.
    private native boolean ntvSdDlState(long Cntx);
    private native int ntvUidsInit(long Cntx, int[] TCBuf);
    private native int ntvDevUid(long Cntx);
    private native int ntvPlayState(long Cntx);
    private native int ntvRecState(long Cntx);
    private native long ntvRecTimes(long Cntx);
    private native int ntvCntState(long Cntx);
    private native int ntvStState(long Cntx);
    private native int ntvRecModel(long Cntx);
    private native int ntvRecSpsPps(long Cntx,  byte[] sps,  byte[] pps);
    private native long ntvCreate(String Uid);
    private native int ntvDestroy(long Cntx);
    private native int ntvRecStart(long Cntx, boolean bHaveAud, String strPath);
    private native int ntvRecStop(long Cntx);
    private native int ntvSetMid(long Cntx, int ChatType);
    private native int ntvRecH264(long Cntx,  byte[] H264,  long Pts, int FrType);
    private native int ntvConnectInt(long Cntx, int iCnt);
    private native int ntvConnectStr(long Cntx, String SvrUid);
    private native int ntvConnectStr1(long Cntx,  String SvrUid,   char IPAdd);
    private native int ntvDisConnect(long Cntx);
    private native int ntvReConnect(long Cntx);
    private native int ntvStPlay(long Cntx, int STIndex);
    private native int ntvStStop(long Cntx);
    private native int ntvDataForward(long Cntx, byte[] DataBuf, int Len);
    private native int ntvGetCfg(long Cntx, int KeyID);
    private native int ntvSetCfg(long Cntx, String JSonString);
    private native int ntvGetSdDir(long Cntx, int FileType);
    private native int ntvSdDlStart(long Cntx, int FileType, String SrcName, String DstName);
    private native int ntvSdDlStop(long Cntx);
    private native int ntvCapture(long Cntx, int CPTModel, int Secs, String FsName);
    private native int ntvSdCapture(long Cntx, int type);
    private native int ntvSdRecord(long Cntx, boolean bUser);
    private native int ntvSdVodStart(long Cntx, String FileName);
    private native int ntvSdVodPause(long Cntx, boolean bPause);
    private native int ntvSdVodSeek(long Cntx, long Pos);
    private native int ntvSdVodStop(long Cntx);
    private native int ntvSdFileDel(long Cntx, int FileType, String FileName);
    private native int ntvSdFormat(long Cntx);
    private native int ntvDevCtlRoot(long Cntx, boolean bRoot);
    private native int ntvDevReset(long Cntx);
    private native int ntvDevReboot(long Cntx);
    private native int ntvDevShutdown(long Cntx);
    private native int ntvStartUpdateFw(long Cntx, String szFileName);
    private native void ntvStopUpdateFw(long Cntx);
    private native static String ntvGetEidInFo(int eID);
    private native int ntvVideoPlayFps(long Cntx);
    private native int ntvVideoRecvFps(long Cntx);
    private native int ntvStRecvBps(long Cntx);
    private native int ntvVStListCount(long Cntx);
    private native int ntvAStListCount(long Cntx);
    private native int ntvForceIDRCount(long Cntx);
    private native int ntvBadFrameCount(long Cntx);
    private native int ntvDevCtrlSt(long Cntx);
    private native int ntvAppCtrlSt(long Cntx);
    private native int ntvSetACpt(long Cntx, boolean bCAcpt);
    private native int ntvSetCptEmpty(long Cntx, boolean bEmpty);
    private native int ntvSlRecStart(long Cntx,  int Source, int VideoT, boolean bSmsAud, String strPath, int param0);
    private native static int ntvDecodeH264(long lxDecoder, byte[] h264, long Pts, long nFrameNum, int channel);
    private native static long ntvCreateH264Dc();
    private native static void ntvDestroyH264Dc(long lxDecoder);

    // Library information strings, taken directly from native code.
    public native String ntvBuildDate();
    public native String ntvUserMsg();
    public native String ntvVersion();

    // Config ids returned by the key classes' getKId methods, used as the kid value in GetCfg
    // requests and config callbacks.
    static native int ntvSerialCfgId();
    static native int ntvStCfgId();
    static native int ntvSdCarCfgId();
    static native int ntvWiFiCfgId();

    static native int ntvDevCbkId();

    // JSON key names used in configuration strings; the nested key classes only forward these
    // calls.
    static native String ntvkeyCmd();
    static native String ntvkeyReturn();
    static native String ntvkeyMsg();
    static native String ntvkeyKey();
    static native String ntvkeyValue();
    static native String ntvkeySpBaudrate();
    static native String ntvkeySpDataBit();
    static native String ntvkeySpStop();
    static native String ntvkeySpParity();

    static native String ntvkeyStCurRltIdx();
    static native String ntvkeyStContrasts();
    static native String ntvkeyStSaturation();
    static native String ntvkeyStBrightness();
    static native String ntvkeyStSharpness();
    static native String ntvkeyStMirror();
    static native String ntvkeyStBps();
    static native String ntvkeyStGop();
    static native String ntvkeyStFps();

    static native String ntvkeySdRecTime();
    static native String ntvkeySdFCover();
    static native String ntvkeySdImgFmt();
    static native String ntvkeySdRecFmt();

    static native String ntvkeyWiFiChannel();
    static native String ntvkeyWiFiMode();
    static native String ntvkeyWiFiPower();
    static native String ntvkeyWiFiApSsid();
    static native String ntvkeyWiFiApPwd();
    static native String ntvkeyWiFiStSsid();
    static native String ntvkeyWiFiStPwd();


    static native String ntvkeyDevCbkPic();
    static native String ntvkeyDevCbkRec();

    static {
        // Both libraries load once, during class initialization, before any native method here can
        // run; lxffmpeg loads first.
        System.loadLibrary("lxffmpeg");
        System.loadLibrary("lxPro");
    }

    // Moves callback data onto the thread of its Looper and dispatches each message to Interface
    // by its what code.
    static class MyHandler extends Handler {

        private static final String BundleBufKey = "lxBuf[]";
        /**
         * One message code per callback type; each case in handleMessage casts obj back to the
         * type its posting method put there.
         */
        private static final int elgCntState = 10;
        private static final int elgStream   = 11;
        private static final int elgCfg      = 12;
        private static final int elgDevInFo  = 13;
        private static final int elgFileList = 14;
        private static final int elgDlState  = 15;
        private static final int elgHwInFo   = 16;
        private static final int elgSrlData  = 17;
        private static final int elgCapture  = 18;


        /**
         * A weak reference, so a queued message does not keep the lxPro object reachable; once it
         * has been collected, such messages are ignored.
         */
        private WeakReference<lxPro> mPro = null;

        MyHandler(lxPro pro) {
            this.mPro = new WeakReference<>(pro);
        }

        /**
         * Copies what, arg1, arg2 and obj into a new Message and queues it; delivery happens later
         * on the handler's thread, in order.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] buf) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            if (buf!=null && buf.length > 0){
                Bundle data = new Bundle();
                data.putByteArray(BundleBufKey, buf);
                msg.setData(data);
            }
            msg.setData(new Bundle());
            this.sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null result means the owning lxPro was collected, so the message is dropped
            // without calling any listener.
            lxPro pro = mPro.get();
            if (pro == null || msg == null)
                return;
            Bundle data = msg.getData();
            byte[] buf = null;
            if (data != null){
                buf = data.getByteArray(BundleBufKey);
            }
            // Unknown what codes fall to default and are ignored.
            switch (msg.what){
                case elgCntState:
                    if (pro.Interface != null)
                        pro.Interface.onCntStateCbk(pro, msg.arg1);
                    break;
                case elgStream:
                    if (pro.Interface != null)
                        pro.Interface.onStreamCbk(pro, (lgFrameInFo) msg.obj);
                    break;
                case elgCfg:
                    if (pro.Interface != null)
                        pro.Interface.onCfgCbk(pro, msg.arg1, (String)msg.obj);
                    break;
                case elgDevInFo:
                    if (pro.Interface != null)
                        pro.Interface.onDevInFoCbk(pro, (lgDevInFo) msg.obj);
                    break;
                case elgFileList:
                    if (pro.Interface != null)
                        pro.Interface.onFileListCbk(pro, msg.arg1, msg.arg2, (lgFileItem[])msg.obj);
                    break;
                case elgDlState:
                    if (pro.Interface != null)
                        pro.Interface.onDlStateCbk(pro, msg.arg1, (lgDlState) msg.obj);
                    break;
                case elgHwInFo:
                    if (pro.Interface != null)
                        pro.Interface.onHwInFoCbk(pro, (lgHwInFo)msg.obj);
                    break;
                case elgSrlData:
                    if (pro.Interface != null)
                        pro.Interface.onSrlDataCbk(pro, (byte[]) msg.obj);
                    break;
                case elgCapture:
                    if (pro.Interface != null)
                        pro.Interface.onCaptureCbk(pro, msg.arg1, (String) msg.obj);
                    break;
                default:
                    break;
            }

        }

    }


    // Round-trips a small JSONObject through a string and back, logging each value. It calls has()
    // before each get so an absent key such as "xdn" takes the else branch instead of throwing
    // JSONException.
    public void C2JavaByMap() {
        JSONObject json = new JSONObject();
        try {
            json.put("xxh", "xxh1");
            json.put("xxg", 123);
            json.put("xxs", 12.2d);
            json.put("xxn", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For this object toString gives compact JSON containing the four keys, including "xxn"
        // with an empty string value.
        String userName = json.toString();

        Log.i(TAG, "json2StrByMap: " + userName);

        {

            JSONObject jsonObject = null;
            try {
                jsonObject =new JSONObject(userName);

                if (jsonObject.has("xxh")){
                    String xxh = jsonObject.getString("xxh");
                    Log.w(TAG, "xxh:" + xxh);
                }
                if (jsonObject.has("xxg")){
                    int iVal = jsonObject.getInt("xxg");
                    Log.w(TAG, "xxg:" + iVal);
                }
                if (jsonObject.has("xxs")){
                    double dVal = jsonObject.getDouble("xxs");
                    Log.w(TAG, "xxs:" + dVal);
                }
                if (jsonObject.has("xxn")){
                    String sVal = jsonObject.getString("xxn");
                    Log.w(TAG, "xxn:" + sVal);
                }
                // "xdn" was never put, so this branch logs that the key is absent.
                if (jsonObject.has("xdn")){
                    String sVal = jsonObject.getString("xdn");
                    Log.w(TAG, "xdn:" + sVal);
                }
                else{
                    Log.w(TAG, "xdn:没有");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

           }


    // Listener for all handler-delivered events; each method receives the lxPro instance that
    // raised it and runs on the thread that constructed that instance.
    public interface Callback {
        /**
         * 连接回调
         * @param lxPro     服务器
         * @param state     当前状态
         */
        void onCntStateCbk(lxPro lxPro, int state);

        /**
         * 获取视频帧信息
         * @param MyStream   视频帧
         */
        void onStreamCbk(lxPro lxPro, lgFrameInFo MyStream);

        /**
         * 配置回调
         * @param lxPro     服务器
         * @param kid      配置类型
         * @param jSon    Json串
         */
        void onCfgCbk(lxPro lxPro, int kid, String jSon);

        /**
         * 串口数据回调
         * @param srlData      串口数据
         */
        void onSrlDataCbk(lxPro lxPro, byte[] srlData);

        /**
         * 设备状态回调
         * @param DevInFo      设备状态信息
         */
        void onDevInFoCbk(lxPro lxPro, lgDevInFo DevInFo);

        /**
         * 文件列表回调
         * @param State      执行状态
         * @param PkgType    包类型
         * @param FileList   文件列表
         */
        void onFileListCbk(lxPro lxPro, int State, int PkgType, lgFileItem[] FileList);

        /**
         * 获取文件回调
         * @param State      执行状态
         * @param dlState    下载状态
         */
        void onDlStateCbk(lxPro lxPro, int State, lgDlState dlState);

        /**
         * 图片录像变化回调
         * @param State      执行状态
         * @param Path       文件路径
         */
        void onCaptureCbk(lxPro lxPro, int State, String Path);

        /**
         * 硬件配置信息
         * @param HwInFo      硬件配置信息
         */
        void onHwInFoCbk(lxPro lxPro, lgHwInFo HwInFo);
    }

    // Firmware update progress listener, called directly from lgUpdateFwCbk rather than through
    // the handler.
    public interface UpdateFwCbk {

        /**
         * 升级固件回调函数
         * @param code    状态
         * @param percen   进度
         */
       void onUpdateFwCbk(lxPro mLxPro, int code, float percen);
    }

    // Plain data holder for one received stream frame; the encoded bytes are in FrameBuf.
    public static class lgFrameInFo {
        public int UserId;
        public long Pts;
        public int W, H;

        public int RecTimes;
        public int StType;

        public int FrameType;
        public byte[] FrameBuf;
        public int FrameNum;
        public int FrameRate;


        public long DisplayMs;

        @NonNull
        @Override
        public String toString() {
            // Prints the frame buffer length, 0 when it is null, rather than its bytes.
            return String.format(Locale.ENGLISH, "lxFrameInFo: WxH=%dx%d  StType:%d  FrameType:%d   fLength:%d  Pts:%d", W, H, StType, FrameType, FrameBuf==null ? 0 : FrameBuf.length, Pts);
        }
    }

    // Plain data holder for device status delivered through onDevInFoCbk.
    public static class lgDevInFo {
        /**  SD卡容量 */
        public long SdCap;
        /** SD卡使用容量 */
        public long SdUse;
        public int RecSubTms;
        /**  是否在线 */
        public boolean IsOnline;
        /**  SD卡是否满 */
        public boolean IsFull;
        public boolean IsCover;
        /**  设备控制状态 */
        public boolean DevCtrlSt;
        /**  APP控制状态 */
        public boolean AppCtrlSt;
        /**  WiFi信号级别 */
        public int WiFiLevel;

        @NonNull
        @Override
        public String toString() {
            // Booleans print as 1 or 0, and SD usage prints as capacity then used, for example
            // "(32000/1200)".
            return String.format(Locale.ENGLISH,
                    "logDevInFo: SdCap:(%d/%d)  RecSubTms:%d  IsOnline:%d IsFull:%d IsCover:%d DevCtrlSt:%d AppCtrlSt:%d WiFiLevel:%d",
                    SdCap, SdUse, RecSubTms, IsOnline ? 1 : 0, IsFull ? 1 : 0, IsCover ? 1 : 0, DevCtrlSt ? 1 : 0, AppCtrlSt ? 1 : 0, WiFiLevel);
        }
    }

    // Parses a hardware-info JSON string into typed fields. A missing key leaves its default
    // (null, 0, empty collection), and the original string is kept for toString.
    public static class lgHwInFo {

        /** "devver":"纯字符串"
         *  "boardtype":"纯字符串"
         *  "udpsize":数字, byte
         *  "tcpsize":数字, byte
         *  "support":[{ "key":"字符串", "value":数字}]
         *  "resolution1":["字符串x字符串",]
         *  "interpolation":"字符串x字符串"
         */

        private String srcStr;

        /**
         * JSON key names matching the format described in the comment above.
         */
        private static final String eKeydevver = "devver";
        private static final String eKeyboardtype = "boardtype";
        private static final String eKeyudpsize = "udpsize";
        private static final String eKeytcpsize = "tcpsize";
        private static final String eKeysupport = "support";
        private static final String eKeysupportkey = "key";
        private static final String eKeysupportvalue = "value";
        private static final String eKeyresolution1 = "resolution1";
        private static final String eKeyinterpolation = "interpolation";

        public String devver;
        public String boardtype;
        public int udpsize;
        public int tcpsize;

        /**
         * Feature name to value taken from the "support" array; the map is final and is cleared,
         * not replaced, on each init.
         */
        public final Map<String, Integer> support = new HashMap<>();
        /**
         * Resolutions taken from "resolution1"; entries that getXY cannot parse are skipped, so
         * this list may be shorter than the JSON array.
         */
        public final List<Point> resolution1 = new ArrayList<>();
        public Point interpolation;

        /**
         * Version packed as (major << 8) | minor, with each part limited to 8 bits; 0 when devver
         * is absent or cannot be parsed.
         */
        private int devverint = 0;
        /**
         * True when the packed version is at least 3. For example "0.3" packs to 3 (true), "0.2"
         * to 2 (false), and "1.0" to 256 (true), so any major version of 1 or more passes.
         */
        public boolean bSupWiFiCfig(){
            return devverint >= 0x00000003;
        }

        /**
         * Leaves all fields at their defaults until init is called.
         */
        public lgHwInFo() {

        }

        /**
         * Same as the default constructor followed by init.
         */
        @SuppressWarnings("unused")
        public lgHwInFo(String hwinfo) {
            init(hwinfo);
        }

        /**
         * Call order matters: srcStr is stored first, then reset clears the parsed fields, then
         * parsing fills them. Any exception stops parsing at that point and keeps what was already
         * filled; for example, a bad "support" entry leaves resolution1 empty and interpolation
         * null.
         */
        @SuppressWarnings({"CatchMayIgnoreException", "UnusedReturnValue"})
        public void init(String HwInFo) {
            // Stored before reset, which does not touch srcStr, so toString returns the raw input
            // even when it is empty or fails to parse.
            srcStr = HwInFo;
            reset();
            // A null or empty string leaves every field at its reset default.
            if (HwInFo == null || TextUtils.isEmpty(HwInFo))
                return;
            try {
                JSONObject jsonObject = new JSONObject(HwInFo);
                // Each optional key is checked with has() so it falls back to null or 0; a key
                // with a wrongly typed value still throws and ends parsing.
                devver = jsonObject.has(eKeydevver) ? jsonObject.getString(eKeydevver) : null;
                boardtype = jsonObject.has(eKeyboardtype) ? jsonObject.getString(eKeyboardtype) : null;
                udpsize = jsonObject.has(eKeyudpsize) ? jsonObject.getInt(eKeyudpsize) : 0;
                tcpsize = jsonObject.has(eKeytcpsize) ? jsonObject.getInt(eKeytcpsize) : 0;
                JSONArray jsonArrsupport = jsonObject.has(eKeysupport) ? jsonObject.getJSONArray(eKeysupport) : null;
                if (jsonArrsupport != null) {
                    for (int i = 0; i < jsonArrsupport.length(); i++) {
                        JSONObject subjsonObject = jsonArrsupport.getJSONObject(i);
                        String key = subjsonObject.has(eKeysupportkey) ? subjsonObject.getString(eKeysupportkey) : null;
                        // A missing "value" defaults to 0, so the key is still recorded.
                        Integer val = subjsonObject.has(eKeysupportvalue) ? subjsonObject.getInt(eKeysupportvalue) : 0;
                        // Entries with no key or an empty key are skipped.
                        if (key == null || TextUtils.isEmpty(key)) continue;
                        // A HashMap, so for a duplicate key the later entry overwrites the earlier
                        // one.
                        support.put(key, val);
                    }
                }
                // 版本号 "主.次" 打包为 (主 << 8) | 次
                devverint = 0;
                if (!TextUtils.isEmpty(devver)){
                    // Splits on a literal dot; only the first two parts are used, so "3.10.5"
                    // packs as (3 << 8) | 10 = 0x030A, while "7" with a single part leaves 0.
                    String []ver = devver.split("\\.");
                    if (ver.length >= 2){
                        try {
                            // Masking keeps each part within 8 bits; for example "300.1" gives 300
                            // & 0xff = 44, packing to 0x2C01.
                            int major = 0xff & Integer.parseInt(ver[0]);
                            int minor = 0xff & Integer.parseInt(ver[1]);
                            devverint = (0x0000ff00 & (major << 8)) | (0x000000ff & minor);
                        } catch (Exception ignored) {}

                    }
                }

                JSONArray jsonArrresolution1 = jsonObject.has(eKeyresolution1) ? jsonObject.getJSONArray(eKeyresolution1) : null;
                if (jsonArrresolution1 != null) {
                    for (int i = 0; i < jsonArrresolution1.length(); i++) {
                        String res1 = jsonArrresolution1.getString(i);
                        // Each entry must look like "WIDTHxHEIGHT", for example "1280x720" becomes
                        // Point(1280, 720).
                        Point xy = getXY(res1, "x");
                        if (xy != null)
                            resolution1.add(xy);
                    }
                }
                String tmpStr = jsonObject.has(eKeyinterpolation) ? jsonObject.getString(eKeyinterpolation) : null;
                // A missing or malformed value leaves interpolation null.
                interpolation = getXY(tmpStr, "x");
            } catch (Exception ignored) {
            }
        }

        /**
         * Returns null rather than throwing for null, empty or malformed input, so callers only
         * need a null check.
         */
        private Point getXY(String xy, String sep) {
            if (xy == null || TextUtils.isEmpty(xy))
                return null;
            // sep is used as a regular expression, and String.split drops trailing empty parts, so
            // "1280x" yields one part and returns null.
            String[] parts = xy.split(sep);
            // Exactly two parts are required, so "1280x720x3" returns null; so does "1280X720",
            // because the match is case-sensitive.
            if (parts.length != 2)
                return null;
            try {
                // A non-numeric part, such as the empty first part of "x720", makes parseInt
                // throw, and the catch below returns null.
                int x = Integer.parseInt(parts[0]);
                int y = Integer.parseInt(parts[1]);
                return new Point(x, y);
            } catch (Exception ignored) {
                return null;
            }
        }

        /**
         * Restores every parsed field to its default; srcStr is left as set by init.
         */
        private void reset() {
            devver = null;
            boardtype = null;
            udpsize = 0;
            tcpsize = 0;
            support.clear();
            resolution1.clear();
            interpolation = null;
            devverint = 0;
        }

        @NonNull
        @Override
        public String toString() {
            // Returns the raw JSON most recently given to init, not the parsed values.
            return srcStr;
        }

        /**
         * Logs each parsed field on its own line, with the packed version in hex, for example
         * devver "1.2" prints "(0x00000102)".
         */
        public void printf() {
            Log.i(TAG, "devver       :" + devver + " " + String.format(Locale.ENGLISH, "(0x%08x)", devverint));
            Log.i(TAG, "boardtype    :" + boardtype);
            Log.i(TAG, "udpsize      :" + udpsize);
            Log.i(TAG, "tcpsize      :" + tcpsize);
            Log.i(TAG, "support      :" + support.size());
            for (Map.Entry<String, Integer> entry : support.entrySet()) {
                Log.i(TAG, "        entry:" + entry.getKey() + " : " + entry.getValue());

            }
            Log.i(TAG, "resolution1  :" + resolution1.size());
            for (Point point : resolution1) {
                Log.i(TAG, "        entry:" + point.toString());
            }
            Log.i(TAG, "interpolation:" + (interpolation != null ? interpolation.toString() : "null"));
        }
    }

    // Stream-settings key set: its getKId and each key method forward to the native id or key
    // name. It also inherits the common keys of lxCmd.
    public static class lgStrSet extends lxCmd {
        /**
         * 获取配置文件标识
         */
        public static int getKId() {
            return ntvStCfgId();
        }

        public static String keyCurRltIdx() {
            return ntvkeyStCurRltIdx();
        }

        public static String keyContrasts() {
            return ntvkeyStContrasts();
        }

        public static String keySaturation() {
            return ntvkeyStSaturation();
        }

        public static String keyBrightness() {
            return ntvkeyStBrightness();
        }

        public static String keySharpness() {
            return ntvkeyStSharpness();
        }

        public static String keyMirror() {
            return ntvkeyStMirror();
        }

        public static String keyBps() {
            return ntvkeyStBps();
        }

        public static String keyGop() {
            return ntvkeyStGop();
        }

        public static String keyFps() {
            return ntvkeyStFps();
        }
    }

    // SD-card settings key set, built the same way as lgStrSet on top of lxCmd.
    public static class lgSdCarCfg extends lxCmd {
        /**
         * 获取配置文件标识
         */
        public static int getKId() {
            return ntvSdCarCfgId();
        }

        public static String keyRecTime() {
            return ntvkeySdRecTime();
        }

        public static String keyFCover() {
            return ntvkeySdFCover();

        }

        public static String keyImgFmt() {
            return ntvkeySdImgFmt();

        }

        public static String keyRecFmt() {
            return ntvkeySdRecFmt();
        }

    }

    // WiFi settings key set; each method returns the native key name for one WiFi field.
    public static class lgWiFi extends lxCmd {

        /**
         * 获取配置文件标识
         */
        public static int getKId() {
            return ntvWiFiCfgId();
        }

        public static String keyChannel() {
            return ntvkeyWiFiChannel();
        }

        public static String keyMode() {
            return ntvkeyWiFiMode();
        }

        public static String keyPower() {
            return ntvkeyWiFiPower();
        }

        public static String keyApSsid() {
            return ntvkeyWiFiApSsid();
        }

        public static String keyApPwd() {
            return ntvkeyWiFiApPwd();
        }

        public static String keyStSsid() {
            return ntvkeyWiFiStSsid();
        }

        public static String keyStPwd() {
            return ntvkeyWiFiStPwd();
        }
    }

    // Serial-port key set; lgCfgCbk uses these key names to log serial settings found in a kid 0
    // config.
    public static class lgSerialPort extends lxCmd {

        /**
         * 获取配置文件标识
         */
        public static int getKId() {
            return ntvSerialCfgId();
        }

        public static String keyBaudrate() {
            return ntvkeySpBaudrate();
        }

        public static String keyDataBit() {
            return ntvkeySpDataBit();
        }

        public static String keyStop() {
            return ntvkeySpStop();
        }

        public static String keyParity() {
            return ntvkeySpParity();
        }
    }

    // Device-event keys. Unlike the other key classes it does not extend lxCmd, so it has no
    // common key methods.
    public static class lgDevCbk {
        public static int getKId() {
            return ntvDevCbkId();
        }

        public static String keyDevCbkPic() {
            return ntvkeyDevCbkPic();
        }

        public static String keyDevCbkRec() {
            return ntvkeyDevCbkRec();
        }
    }

    // One SD card directory entry as passed to onFileListCbk; toString pads type and size into
    // columns.
    public static class lgFileItem {
        public int FType;
        public long Size;
        public String Name;

        @NonNull
        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "lgFileItem: FType:%-2d  Size:%-5d Name:%s", FType, Size, Name);
        }
    }

    // Download progress as passed to onDlStateCbk; Receive is printed against Size, for example
    // "512/2048".
    public static class lgDlState {
        public long Size;
        public String Name;
        public long Receive;
        public int PkgType;
        public int FType;

        @NonNull
        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "文件:%-15s 大小:%8d/%-8d  FileType:%d  PkgType:%d", Name, Receive, Size, FType, PkgType);
        }

    }

    // Common JSON key names shared by the config key classes through inheritance, so for example
    // lgWiFi.keyCmd() returns the same native value as lxCmd.keyCmd().
    public static class lxCmd {

        public static String keyCmd() {
            return ntvkeyCmd();
        }

        public static String keyReturn() {
            return ntvkeyReturn();
        }

        public static String keyMsg() {
            return ntvkeyMsg();
        }

        public static String keyKey() {
            return ntvkeyKey();
        }

        public static String keyValue() {
            return ntvkeyValue();
        }
    }

}
