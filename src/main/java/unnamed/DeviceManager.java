/*
 * Routes every Device call to the backend registered for the current device type, and turns
 * backend and Wi-Fi events into listener calls. The singleton holds a map with two backends
 * (FldDevice and UavSdkController); each delegating method looks up currentType in that map under
 * its lock and returns a fixed fallback when no backend is registered. A monitor thread polls the
 * SSID, maps its prefix to a type and posts setType to the main thread. The connection callbacks
 * also set the type, open a StatsReporter session and forward events to the listener fields.
 * init(context) must run before the backends can call back here, because it wires this object into
 * each of them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.briviLio.lxPro;
import com.tools.lgUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class DeviceManager extends Device implements lxPro.UpdateFwCbk, UavSdkController.UpdateListener, lxPro.Callback, UavSdkController.Callback {
   // SSID prefix -> device type
   public static final Map productTypes = new HashMap() {
      {
         // Both spellings map to Uav because startsWith is case-sensitive; removing one would make
         // SSIDs with that spelling resolve to Null.
         this.put("FLOW_", DeviceType.Uav);
         this.put("FlOW_", DeviceType.Uav);
         this.put("WTECH_", DeviceType.Fld);
         this.put("GD89Pro_", DeviceType.Fld);
         this.put("WIFI_", DeviceType.Fld);
         this.put("WTECH-", DeviceType.Fld);
      }
   };
   /**
    * Eagerly created, so the constructor, and with it the SSID monitor thread, runs when the class
    * is first loaded, before anyone calls init.
    */
   public static final DeviceManager instance = new DeviceManager();
   /**
    * Starts as Null, which has no entry in devices, so every delegating method returns its
    * fallback value until a type is set. Jl, KY and Proto have no entry either.
    */
   public DeviceType currentType;
   /**
    * Holds only the Fld and Uav backends, and doubles as the lock for every delegating method so a
    * read of currentType and the backend call happen together.
    */
   public final Map devices;
   public Context appContext;
   public boolean ready;
   public ModeListener modeListener;
   public FrameListener frameListener;
   public DataListener dataListener;
   public FwUpdateListener fwListener;
   public CfgListener cfgListener;
   public DeviceManager.MonitorThread monitor;
   /**
    * The isActive value seen at the last setType, so setType can notify the mode listener when
    * activity flips even if the type stays the same.
    */
   public boolean lastActive;
   /**
    * Created when a backend reports a connection and passed to StatsReporter.recordFrame for every
    * received frame or photo; null until the first connection.
    */
   public StatsReporter.Session session;
   /**
    * Last state reported through onCntStateCbk; starts null, so the first callback always differs
    * and always notifies the listener.
    */
   public Device.ConnState connState;
   /**
    * Bound to the main looper; the monitor thread uses it so setType runs on the main thread.
    */
   public final Handler mainHandler = new Handler(Looper.getMainLooper());

   public DeviceManager() {
      this.currentType = DeviceType.Null;
      this.devices = new HashMap() {
         {
            this.put(DeviceType.Fld, FldDevice.getInstance());
            this.put(DeviceType.Uav, UavSdkController.getInstance());
         }
      };
      this.appContext = null;
      this.ready = false;
      this.modeListener = null;
      this.frameListener = null;
      this.dataListener = null;
      this.fwListener = null;
      this.cfgListener = null;
      this.monitor = null;
      this.lastActive = false;
      this.session = null;
      this.connState = null;
      // The polling thread runs from construction onward; pause and resume only toggle its paused
      // flag.
      this.startMonitor();
   }

   public static DeviceManager getInstance() {
      return instance;
   }

   /**
    * Picks the output size for a stream. When the backend reports custom resolution, it first asks
    * getBestSize with ext 1 in replay mode and 2 otherwise. A positive size is returned as is, and
    * a 0x0 answer means keep the input size. Any other answer (null, negative, or one zero side)
    * falls through to the SSID rules. Those rules choose a size from a resolution tag in the SSID
    * and then round the long side to a multiple of 16.
    */
   public Point computeResolution(int width, int height, boolean isReplayMode, boolean en4K) {
      // Non-positive dimensions fall back to a 16:9 ratio. Because the landscape test below is
      // strict, a square input such as 800x800 (ratio 1.0) takes the portrait branch.
      float ratio = width > 0 && height > 0 ? (float)width * 1.0F / (float)height : 1.7777778F;
      if (this.isCustomResolution()) {
         // The result may be null when no backend is registered, which the two checks below handle
         // by falling through.
         Point res = this.getBestSize(width, height, isReplayMode ? 1 : 2);
         if (res != null && res.x > 0 && res.y > 0) {
            LogUtil.log("lxSdkUtil", "自定义差值: en4K:%d [%d, %d] -> [%d, %d]", en4K ? 1 : 0, width, height, res.x, res.y);
            return res;
         }

         if (res != null && res.x == 0 && res.y == 0) {
            res.x = width;
            res.y = height;
            LogUtil.log("lxSdkUtil", "自定义默认: en4K:%d [%d, %d] -> [%d, %d]", en4K ? 1 : 0, width, height, res.x, res.y);
            return res;
         }
      }

      String ssid = NetworkManager.getInstance().getSsid();
      // The size used for every tag from 4K up: 4096x2160 when en4K is set, otherwise 1920x1080,
      // so a "4K" SSID without en4K still gives 1920x1080.
      Point res = new Point(en4K ? 4096 : 1920, en4K ? 2160 : 1080);
      if (ratio > 1.0F) {
         // Inputs whose short side is under 480 are replaced by 640x480, e.g. 320x240 becomes
         // 640x480. dst initially aliases this same Point, so with an empty SSID it returns the
         // input-derived size unaligned.
         Point src = Math.min(width, height) < 480 ? new Point(640, 480) : new Point(width, height);
         Point dst = src;
         if (!TextUtils.isEmpty(ssid)) {
            if (ssid.contains("720P")) {
               // The cast truncates the scaled width. Example: 1000x600 gives ratio 1.6667, so
               // "1080P" sets 1800x1080, and the alignment below rounds 1800/16 = 112.5 up to 113,
               // giving 1808x1080.
               src.set((int)(ratio * 720.0F), 720);
            } else if (ssid.contains("1080P")) {
               src.set((int)(ratio * 1080.0F), 1080);
            } else if (ssid.contains("4K")) {
               src.set(res.x, res.y);
            } else if (ssid.contains("5K")) {
               src.set(res.x, res.y);
            } else if (ssid.contains("6K")) {
               src.set(res.x, res.y);
            } else if (ssid.contains("7K")) {
               src.set(res.x, res.y);
            } else if (ssid.contains("8K")) {
               src.set(res.x, res.y);
            } else if (ssid.contains("9K")) {
               src.set(res.x, res.y);
            } else if (ssid.contains("10K")) {
               src.set(res.x, res.y);
            }

            // width aligned to a multiple of 16
            dst = new Point(Math.round((float)src.x / 16.0F) * 16, src.y);
         }

         String.format(Locale.ENGLISH, "getInterpolation w > h: [%4dx%4d]->[%4dx%4d]->[%4dx%4d]  %5.2f  %s",
               width, height, src.x, src.y, dst.x, dst.y, ratio, ssid);
         return dst;
      } else {
         // Inverted so ratio is again long side over short side and the same scaling can be
         // applied to the height. Example: 720x1280 gives ratio 1.7778, and "720P" yields
         // 720x1280, already a multiple of 16.
         ratio = 1.0F / ratio;
         // Small portrait inputs become 480x640, the landscape fallback with its axes swapped.
         Point src = Math.min(width, height) < 480 ? new Point(480, 640) : new Point(width, height);
         Point dst = src;
         if (!TextUtils.isEmpty(ssid)) {
            if (ssid.contains("720P")) {
               src.set(720, (int)(ratio * 720.0F));
            } else if (ssid.contains("1080P")) {
               src.set(1080, (int)(ratio * 1080.0F));
            } else if (ssid.contains("4K")) {
               // The preset is swapped to portrait, e.g. 1080x1920 without en4K.
               src.set(res.y, res.x);
            } else if (ssid.contains("5K")) {
               src.set(res.y, res.x);
            } else if (ssid.contains("6K")) {
               src.set(res.y, res.x);
            } else if (ssid.contains("7K")) {
               src.set(res.y, res.x);
            } else if (ssid.contains("8K")) {
               src.set(res.y, res.x);
            } else if (ssid.contains("9K")) {
               src.set(res.y, res.x);
            } else if (ssid.contains("10K")) {
               src.set(res.y, res.x);
            }

            // height aligned to a multiple of 16
            dst = new Point(src.x, Math.round((float)src.y / 16.0F) * 16);
         }

         String.format(Locale.ENGLISH, "getInterpolation w < h: [%4dx%4d]->[%4dx%4d]->[%4dx%4d]  %5.2f  %s",
               width, height, src.x, src.y, dst.x, dst.y, ratio, ssid);
         return dst;
      }
   }

   /**
    * Like the other single-backend queries below, this reads currentType and calls the matching
    * backend while holding the devices lock. When the type has no backend, it returns false, or
    * for numeric queries a fixed fallback such as -1 or 0 that differs per method.
    */
   @Override
   public boolean isStreaming() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? false : device.isStreaming();
      }
   }

   @Override
   public boolean isCustomResolution() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? false : device.isCustomResolution();
      }
   }

   @Override
   public boolean isPlaying() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? false : device.isPlaying();
      }
   }

   @Override
   public boolean isPaused() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? false : device.isPaused();
      }
   }

   @Override
   public boolean isReady() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? false : device.isReady();
      }
   }

   @Override
   public boolean isBusy() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? false : device.isBusy();
      }
   }

   /**
    * Every registered backend writes into the same bundle, not just the current one, so their keys
    * must not collide.
    */
   @Override
   public void saveState(Bundle bundle) {
      synchronized(this.devices) {
         Iterator it = this.devices.keySet().iterator();

         while(it.hasNext()) {
            DeviceType type = (DeviceType)it.next();
            Device device = (Device)this.devices.get(type);
            if (device != null) {
               device.saveState(bundle);
            }
         }

      }
   }

   /**
    * Initializes every backend regardless of the current type and registers this object for their
    * callbacks. It always returns 0.
    */
   @Override
   public int init(Context context) {
      // The application context outlives activities; it is kept only for
      // StatsReporter.recordFrame. Each backend itself receives the context exactly as passed.
      this.appContext = context != null ? context.getApplicationContext() : null;

      synchronized(this.devices) {
         Iterator it = this.devices.keySet().iterator();

         while(it.hasNext()) {
            DeviceType type = (DeviceType)it.next();
            Device device = (Device)this.devices.get(type);
            if (device != null) {
               device.init(context);
               // Each backend type has its own registration call; a new backend class added to
               // devices would be initialized here but would get no callbacks unless a branch is
               // added.
               if (device instanceof FldDevice) {
                  ((FldDevice)device).setCallbacks(this, this);
               } else if (device instanceof UavSdkController) {
                  ((UavSdkController)device).setListeners(this, this);
               }
            }
         }

         return 0;
      }
   }

   @Override
   public int getFlags() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? 0 : device.getFlags();
      }
   }

   /**
    * Releases every backend but leaves the monitor thread running and currentType unchanged; it
    * always returns 0.
    */
   @Override
   public int release() {
      synchronized(this.devices) {
         Iterator it = this.devices.keySet().iterator();

         while(it.hasNext()) {
            DeviceType type = (DeviceType)it.next();
            Device device = (Device)this.devices.get(type);
            if (device != null) {
               device.release();
            }
         }
      }

      Objects.toString(this.currentType);
      return 0;
   }

   /**
    * Stops every backend, not just the current one, and always returns -1 whatever the backends
    * do.
    */
   @Override
   public int stop() {
      synchronized(this.devices) {
         Iterator it = this.devices.keySet().iterator();

         while(it.hasNext()) {
            DeviceType type = (DeviceType)it.next();
            Device device = (Device)this.devices.get(type);
            if (device != null) {
               device.stop();
            }
         }

         return -1;
      }
   }

   @Override
   public boolean isEnabled() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? false : device.isEnabled();
      }
   }

   @Override
   public boolean isActive() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? false : device.isActive();
      }
   }

   /**
    * Pauses every backend, then stops SSID polling. The flag is volatile, so the monitor thread
    * sees it on its next 10 ms tick.
    */
   @Override
   public void pause() {
      synchronized(this.devices) {
         Iterator it = this.devices.keySet().iterator();

         while(it.hasNext()) {
            DeviceType type = (DeviceType)it.next();
            Device device = (Device)this.devices.get(type);
            if (device != null) {
               device.pause();
            }
         }
      }

      if (this.monitor != null) {
         this.monitor.paused = true;
      }

   }

   @Override
   public void start2() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         if (device != null) {
            device.start2();
         }

      }
   }

   /**
    * Mirror of pause: every backend resumes, then polling restarts, with the next poll due once
    * 500 ms have passed since the last one.
    */
   @Override
   public void resume() {
      synchronized(this.devices) {
         Iterator it = this.devices.keySet().iterator();

         while(it.hasNext()) {
            DeviceType type = (DeviceType)it.next();
            Device device = (Device)this.devices.get(type);
            if (device != null) {
               device.resume();
            }
         }
      }

      if (this.monitor != null) {
         this.monitor.paused = false;
      }

   }

   @Override
   public boolean isPrepared() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? false : device.isPrepared();
      }
   }

   @Override
   public void reset() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         if (device != null) {
            device.reset();
         }

      }
   }

   @Override
   public boolean isSupported() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? false : device.isSupported();
      }
   }

   @Override
   public boolean isAvailable() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? false : device.isAvailable();
      }
   }

   @Override
   public boolean isOpen() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? false : device.isOpen();
      }
   }

   @Override
   public boolean hasFeature() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? false : device.hasFeature();
      }
   }

   @Override
   public DeviceType getType() {
      return this.currentType;
   }

   /**
    * -1 signals that no backend is selected, distinguishing it from a real zero width.
    */
   @Override
   public int getWidth() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? -1 : device.getWidth();
      }
   }

   @Override
   public int getHeight() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? -1 : device.getHeight();
      }
   }

   @Override
   public int stopLiveStream() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? -1 : device.stopLiveStream();
      }
   }

   @Override
   public int getPixelFormat() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         Objects.toString(this.currentType);
         return device == null ? -1 : device.getPixelFormat();
      }
   }

   @Override
   public int getFrameRate() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? 0 : device.getFrameRate();
      }
   }

   @Override
   public boolean isConnected() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? false : device.isConnected();
      }
   }

   @Override
   public UavSdkController.DiyInfo getConfig() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? null : device.getConfig();
      }
   }

   @Override
   public String getInfo(int id) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? null : device.getInfo(id);
      }
   }

   @Override
   public int getParam(boolean def) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? 0 : device.getParam(def);
      }
   }

   @Override
   public int getChannel() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? -1 : device.getChannel();
      }
   }

   @Override
   public Point getBestSize(int width, int height, int ext) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? null : device.getBestSize(width, height, ext);
      }
   }

   @Override
   public int applyParam(int param) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? -1 : device.applyParam(param);
      }
   }

   @Override
   public int getMode(boolean currentOnly) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? 0 : device.getMode(currentOnly);
      }
   }

   @Override
   public int sendData(byte[] buffer) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? -1 : device.sendData(buffer);
      }
   }

   @Override
   public int sdRecord(boolean stop) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? -1 : device.sdRecord(stop);
      }
   }

   @Override
   public int getFps() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? 0 : device.getFps();
      }
   }

   @Override
   public int formatSdCard() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? 0 : device.formatSdCard();
      }
   }

   @Override
   public int getLevel(int id) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? -1 : device.getLevel(id);
      }
   }

   @Override
   public int sdCapture(int id) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? -1 : device.sdCapture(id);
      }
   }

   @Override
   public int getTimeout(boolean send2) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? -1 : device.getTimeout(send2);
      }
   }

   @Override
   public int getExposure(int id) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? -1 : device.getExposure(id);
      }
   }

   @Override
   public int getStatus() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? -1 : device.getStatus();
      }
   }

   /**
    * Stopping is sent to every backend and always reports true. Starting is allowed only when the
    * current backend is prepared and the type is Uav. isPrepared takes the devices lock again,
    * which the same thread may do because Java monitors are reentrant; instance is this same
    * singleton.
    */
   @Override
   public boolean startStream(boolean start) {
      synchronized(this.devices) {
         if (!start) {
            Iterator it = this.devices.keySet().iterator();

            while(it.hasNext()) {
               DeviceType type = (DeviceType)it.next();
               Device device = (Device)this.devices.get(type);
               if (device != null) {
                  device.startStream(false);
               }
            }

            return true;
         } else if (instance.isPrepared() && instance.isUavMode()) {
            Device device = (Device)this.devices.get(this.currentType);
            return device == null ? false : device.startStream(true);
         } else {
            return false;
         }
      }
   }

   @Override
   public void stopStream() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         if (device != null) {
            device.stopStream();
         }

      }
   }

   @Override
   public float getScale() {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? 0.0F : device.getScale();
      }
   }

   /**
    * Uses the same gate as starting a stream: focus requests go through only to a prepared backend
    * in Uav mode, and return false otherwise.
    */
   @Override
   public boolean focusAt(float x, float y) {
      synchronized(this.devices) {
         if (instance.isPrepared() && instance.isUavMode()) {
            Device device = (Device)this.devices.get(this.currentType);
            return device == null ? false : device.focusAt(x, y);
         } else {
            return false;
         }
      }
   }

   @Override
   public int setName(String name) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? -1 : device.setName(name);
      }
   }

   @Override
   public int setPath(String path) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? -1 : device.setPath(path);
      }
   }

   @Override
   public int setQuality(boolean high, int brightness) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? -1 : device.setQuality(high, brightness);
      }
   }

   @Override
   public int setBrightness(boolean tempOnly, int brightness) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         return device == null ? 0 : device.setBrightness(tempOnly, brightness);
      }
   }

   @Override
   public void setVolume(int volume) {
      synchronized(this.devices) {
         Device device = (Device)this.devices.get(this.currentType);
         if (device != null) {
            device.setVolume(volume);
         }

      }
   }

   /**
    * The type whose SSID prefix the name starts with, or Null.
    */
   public static DeviceType typeOf(String ssid) {
      // A null SSID never matches, so it yields Null, as does any SSID without a listed prefix.
      Iterator it = productTypes.keySet().iterator();

      while(it.hasNext()) {
         String prefix = (String)it.next();
         if (ssid != null && ssid.startsWith(prefix)) {
            return (DeviceType)productTypes.get(prefix);
         }
      }

      return DeviceType.Null;
   }

   public DeviceType getCurrentType() {
      return this.currentType;
   }

   public boolean isUavMode() {
      return this.currentType == DeviceType.Uav;
   }

   public boolean isFld() {
      return this.currentType == DeviceType.Fld;
   }

   public boolean isProtoMode() {
      return this.currentType == DeviceType.Proto;
   }

   public boolean isNullMode() {
      return this.currentType == DeviceType.Null;
   }

   /**
    * Null is ignored, so an SSID that matches no prefix never clears the current type. The
    * listener fires when the type changes or when isActive differs from the last recorded value.
    * isActive is read after the assignment, so it reflects the new backend. Example: going from
    * Fld to Uav notifies; a second Uav call with unchanged activity does not.
    */
   public void setType(DeviceType type) {
      if (type != DeviceType.Null) {
         boolean modeChanged = instance.currentType != type;
         instance.currentType = type;
         if (modeChanged || this.lastActive != instance.isActive()) {
            this.lastActive = instance.isActive();
            if (this.modeListener != null) {
               this.modeListener.onModeChanged(this.currentType);
            }
         }
      }

   }

   /**
    * Stopping first means only the newest thread is referenced. The null check then always passes,
    * so a fresh thread is started on every call.
    */
   public final void startMonitor() {
      this.stopMonitor();
      if (this.monitor == null) {
         this.monitor = new MonitorThread();
         this.monitor.start();
      }

   }

   /**
    * Clearing running ends the loop, and interrupt wakes the 10 ms sleep so the thread exits at
    * once. The reference is dropped without waiting for the thread to finish.
    */
   public final void stopMonitor() {
      if (this.monitor != null) {
         this.monitor.running = false;
         this.monitor.interrupt();
         this.monitor = null;
      }

   }

   @Override
   public void onSrlDataCbk(lxPro sender, byte[] buffer) {
      // Dumps the raw serial bytes before forwarding; a null buffer would fail here on
      // buffer.length.
      lgUtil.hexDump(null, true, buffer, buffer.length);
      if (this.dataListener != null) {
         this.dataListener.onSerialData((Device)this.devices.get(DeviceType.Fld), buffer);
      }

   }

   /**
    * Each stream frame is counted in the current stats session and stamps lastFrameTime on the Fld
    * backend before the frame listener sees it. If no Fld backend is registered, the listener
    * receives a null device.
    */
   @Override
   public void onStreamCbk(lxPro sender, lxPro.lgFrameInFo frame) {
      StatsReporter.getInstance().recordFrame(this.appContext, this.session, System.currentTimeMillis());
      Device fld = (Device)this.devices.get(DeviceType.Fld);
      if (fld != null) {
         fld.lastFrameTime = System.currentTimeMillis();
      }

      if (this.frameListener != null) {
         this.frameListener.onFrame(fld, frame);
      }

   }

   @Override
   public void onUpdateFwCbk(lxPro sender, int type, float progress) {
      if (this.fwListener != null) {
         this.fwListener.onFwProgress((Device)this.devices.get(DeviceType.Fld), type, progress);
      }

   }

   @Override
   public void onCntStateCbk(lxPro sender, int state) {
      // Any state not listed below, including unknown values, counts as disconnected.
      Device.ConnState st = ConnState.Dis;
      switch(state) {
      case lxPro.eCntSteCntIng:
      case lxPro.eCntSteCntEd:
      case lxPro.eCntSteCekIng:
      case lxPro.eCntSteCekErr:
         st = ConnState.Ing;
         break;
      // Only this state switches the manager to Fld and opens a new stats session. setType may
      // notify onModeChanged before onStateChanged is sent below.
      case lxPro.eCntSteCekEd:
         st = ConnState.Ed;
         this.setType(DeviceType.Fld);
         this.session = StatsReporter.getInstance().newSession();
      }

      // Repeated callbacks with the same mapped state are collapsed, so the listener sees each
      // transition once, e.g. connecting followed by checking both map to Ing and notify only
      // once.
      if (this.connState != st) {
         this.connState = st;
         if (this.modeListener != null) {
            this.modeListener.onStateChanged((Device)this.devices.get(DeviceType.Fld), st);
         }
      }

   }

   @Override
   public void onHwInFoCbk(lxPro sender, lxPro.lgHwInFo hwInFo) {
   }

   @Override
   public void onDevInFoCbk(lxPro sender, lxPro.lgDevInFo devInfo) {
   }

   @Override
   public void onCfgCbk(lxPro sender, int cfgId, String content) {
      if (this.cfgListener != null) {
         this.cfgListener.onCfgChanged((Device)this.devices.get(DeviceType.Fld), cfgId, content);
      }

   }

   @Override
   public void onDlStateCbk(lxPro sender, int type, lxPro.lgDlState state) {
   }

   @Override
   public void onFileListCbk(lxPro sender, int dw_type, int dw_count, lxPro.lgFileItem[] fileItems) {
   }

   @Override
   public void onCaptureCbk(lxPro sender, int dwType, String cPath) {
   }

   @Override
   public void onFrame(UavSdkController sdk, byte[] frame) {
      if (this.dataListener != null) {
         this.dataListener.onRawData(sdk, frame);
      }

   }

   /**
    * The isMainThread result is not used; firmware progress is forwarded with the Uav backend as
    * the device.
    */
   @Override
   public void onUpdate(UavSdkController sdk, int type, float progress) {
      lgUtil.isMainThread();
      if (this.fwListener != null) {
         this.fwListener.onFwProgress((Device)this.devices.get(DeviceType.Uav), type, progress);
      }

   }

   /**
    * Photos are counted like stream frames and wrapped in an lxPro frame record with FrameType 1,
    * so the frame listener gets one frame shape for both backends.
    */
   @Override
   public void onPhoto(UavSdkController sdk, byte[] photo) {
      StatsReporter.getInstance().recordFrame(this.appContext, this.session, System.currentTimeMillis());
      if (this.frameListener != null) {
         lxPro.lgFrameInFo fi = new lxPro.lgFrameInFo();
         fi.FrameType = 1;
         fi.FrameBuf = photo;
         this.frameListener.onFrame(sdk, fi);
      }

   }

   /**
    * A new session starts only on connect, but the type is set to Uav on both connect and
    * disconnect. Unlike the Fld path, every call notifies the listener, even when the state
    * repeats.
    */
   @Override
   public void onStatus(UavSdkController sdk, boolean connected) {
      if (connected) {
         this.session = StatsReporter.getInstance().newSession();
      }

      this.setType(DeviceType.Uav);
      if (this.modeListener != null) {
         this.modeListener.onStateChanged(sdk, connected ? ConnState.Ed : ConnState.Dis);
      }

   }

   /**
    * Tracking results carry no device; the listener gets only the count and the results.
    */
   @Override
   public void onTrack(UavSdkController sdk, int count, UavSdkController.TrackResult tracks) {
      if (this.frameListener != null) {
         this.frameListener.onFrameInfo(count, tracks);
      }

   }

   // Polls the current SSID every 500 ms while not paused
   public class MonitorThread extends Thread {
      /**
       * Cleared by stopMonitor to end the loop; volatile so the change made on another thread is
       * seen.
       */
      public volatile boolean running;
      /**
       * Set by pause and resume; while true, the thread keeps ticking but skips SSID reads.
       */
      public volatile boolean paused;
      /**
       * Time of the last SSID read; starting at 0 makes the first poll happen on the first tick.
       */
      public long lastPollTime;
      public long lastChangeTime;
      /**
       * Last non-null SSID seen, used to react only to changes.
       */
      public String lastSsid;

      public MonitorThread() {
         this.running = true;
         this.paused = false;
         this.lastPollTime = 0L;
         this.lastChangeTime = 0L;
         this.lastSsid = null;
      }

      @Override
      public void run() {
         // Sleeps in 10 ms ticks and reads the SSID once more than 500 ms have passed. An
         // interrupt during the sleep breaks out even before running is checked.
         while(this.running) {
            try {
               Thread.sleep(10L);
            } catch (Exception e) {
               break;
            }

            long now = System.currentTimeMillis();
            if (!this.paused && now - this.lastPollTime > 500L) {
               this.lastPollTime = now;
               String ssid = NetworkManager.getInstance().getSsid();
               // A null SSID is skipped and lastSsid keeps its old value, so an unchanged SSID
               // seen again after a null read triggers nothing. Any other change is resolved and
               // posted, even when it maps to Null, which setType then ignores.
               if (ssid != null && !ssid.equals(this.lastSsid)) {
                  this.lastSsid = ssid;
                  if (!TextUtils.isEmpty(this.lastSsid)) {
                     this.lastSsid.startsWith("KY-");
                  }
                  // The type is set on the main thread, where the connection callbacks set it.
                  final DeviceType type = typeOf(this.lastSsid);
                  DeviceManager.this.mainHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        DeviceManager.this.setType(type);
                     }
                  });
               }
            }
         }

      }
   }

   /**
    * Receives configuration reports from the Fld backend, with that backend as the device.
    */
   public interface CfgListener {
      void onCfgChanged(Device device, int cfgId, String content);
   }

   /**
    * Receives firmware progress from both backends; the device argument tells which one sent it.
    */
   public interface FwUpdateListener {
      void onFwProgress(Device device, int type, float progress);
   }

   /**
    * onRawData carries Uav frames; onSerialData carries Fld serial data.
    */
   public interface DataListener {
      void onRawData(Device device, byte[] data);

      void onSerialData(Device device, byte[] data);
   }

   /**
    * onFrame receives Fld stream frames and Uav photos; onFrameInfo receives Uav tracking results.
    */
   public interface FrameListener {
      void onFrame(Device device, lxPro.lgFrameInFo frame);

      void onFrameInfo(int count, UavSdkController.TrackResult tracks);
   }

   /**
    * onModeChanged comes from setType; onStateChanged comes from both backends' connection
    * callbacks.
    */
   public interface ModeListener {
      void onModeChanged(DeviceType type);

      void onStateChanged(Device device, Device.ConnState state);
   }

   /**
    * Only Uav and Fld have backends in devices, and typeOf can return only Null, Uav or Fld; the
    * other values leave every delegating method on its fallback.
    */
   public static enum DeviceType {
      Null,
      Uav,
      Fld,
      Jl,
      KY,
      Proto;

      /**
       * Returns a new array on each call, in declaration order, so callers may modify it without
       * affecting others.
       */
      public static DeviceType[] all() {
         return new DeviceType[]{Null, Uav, Fld, Jl, KY, Proto};
      }
   }
}
