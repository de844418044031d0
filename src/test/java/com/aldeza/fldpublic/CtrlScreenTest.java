package com.aldeza.fldpublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.example.sdk.UAVSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceManager;

@RunWith(RobolectricTestRunner.class)
public class CtrlScreenTest {
    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    private static void joinWifi(String ssid) {
        Context ctx = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void explore() throws Exception {
        joinWifi("FLOW_720P_TEST");
        ActivityController<ActCtrlN> c = Robolectric.buildActivity(ActCtrlN.class).setup();
        ActCtrlN act = c.get();
        idle(3000);
        DeviceManager dm = DeviceManager.getInstance();
        System.out.println("type=" + dm.getCurrentType() + " prepared=" + dm.isPrepared() + " fps=" + dm.getFps()
                + " uav=" + dm.isUavMode() + " active=" + dm.isActive());
        List<byte[]> msgs;
        synchronized (UAVSDK.getInstance().ctlMsgs) {
            msgs = new ArrayList<>(UAVSDK.getInstance().ctlMsgs);
        }
        System.out.println("frames=" + msgs.size());
        for (int i = Math.max(0, msgs.size() - 3); i < msgs.size(); i++) {
            StringBuilder sb = new StringBuilder();
            for (byte b : msgs.get(i)) sb.append(String.format("%02x ", b));
            System.out.println(sb);
        }
        c.pause().stop().destroy();
    }
}
