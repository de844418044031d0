package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Device contract. Only onIdle, rotate, needsRestart and getOwner have defaults, and they do
 * nothing, return 0, return false and return null.
 */
public abstract class DeviceBase {
    public long timeoutMs = 0;
    public int mode = 0;
    private final List<Object> pending = new ArrayList<>();

    public abstract int init(Context context);

    public abstract void flush();

    public abstract boolean isBusy();

    public void onIdle() {
    }

    public abstract void close();

    public abstract boolean isReady();

    public abstract boolean isConnected();

    public abstract int getConnState();

    public abstract void setSlot(int slot);

    public abstract int getSignal();

    public abstract int getCtrlState();

    public abstract int startUpdateFw(String filePath);

    public abstract void stopUpdateFw();

    public abstract int startPlay();

    public abstract int stopPlay();

    public abstract void setRegion(int x, int y, int width, int height);

    protected abstract Point getSize(int dir, int w, int h);

    /**
     * Returns 0 unless overridden.
     */
    public int rotate(boolean isNext) {
        return 0;
    }

    public abstract boolean onTouch(float x, float y);

    public abstract int forwardData(byte[] buffer);

    public abstract int setWifiConfig(String name);

    public abstract String getEidInfo(int i);

    public abstract int setFlag(boolean i);

    public abstract int startCapture(int index);

    public abstract void resume();

    public abstract void pause();

    public abstract int setRecord(boolean i);

    public abstract void applyBundle(Bundle bundle);

    public abstract boolean isReadyToStart();

    /**
     * Defaults to false, so no restart is requested unless a subclass says otherwise.
     */
    public boolean needsRestart() {
        return false;
    }

    public abstract boolean canRecord();

    /**
     * Defaults to null; callers must handle a device without an owner.
     */
    public DiyInfo getOwner() {
        return null;
    }

    public abstract void releaseDevice();

    public abstract void reset();

    public abstract boolean setCapturing(boolean capture);

}
