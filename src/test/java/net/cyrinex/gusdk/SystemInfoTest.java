package net.cyrinex.gusdk;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import host.EngineCalls;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import testing.AppTestCase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SystemInfoTest extends AppTestCase {
    @Test
    public void deviceScreenMemoryAndGlQueries() throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.densityDpi, EngineCalls.call("SystemInfoQuery.dpi []"));
        assertArrayEquals(new int[] {metrics.widthPixels, metrics.heightPixels}, (int[]) EngineCalls.call("SystemInfoQuery.screenSize []"));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 3L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(3L << 30, EngineCalls.call("SystemInfoQuery.memerySize []"));

        try {
            EngineCalls.call("SystemInfoQuery.setGLInfo [\"Adreno 650\", \"OpenGL ES 3.2\\u0000\", \"Qualcomm\"]");
            assertEquals("Adreno 650", SystemInfoQuery.GLRenderer());
            assertEquals("OpenGL ES 3.2 ", SystemInfoQuery.GLVersion());
            assertEquals("Qualcomm", SystemInfoQuery.GLVendor());
        } finally {
            SystemInfoQuery.setGLInfo("", "", "");
        }
    }

    @Test
    public void networkQueries() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", EngineCalls.call("SystemInfoQuery.networkString []"));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", SystemInfoQuery.networkString());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("unknown", SystemInfoQuery.networkString());
        assertEquals("3G", SystemInfoQuery.getNetWorkTypeName(TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals("2G", SystemInfoQuery.getNetWorkTypeName(TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("UNKNOWN", SystemInfoQuery.getNetWorkTypeName(TelephonyManager.NETWORK_TYPE_NR));

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Sandbox Mobile");
        assertEquals("Sandbox Mobile", EngineCalls.call("SystemInfoQuery.NetworkOperator []"));
    }

    @Test
    public void systemPropertiesReadAndWrite() throws Exception {
        assertEquals("", SystemProperties.get("no.such.key"));
        assertEquals("def", EngineCalls.call("SystemProperties.get [\"no.such.key\", \"def\"]"));
        assertEquals(Long.valueOf(7), EngineCalls.call("SystemProperties.getLong [\"no.such.key\", 7]"));
        EngineCalls.call("SystemProperties.set [\"debug.shell.flag\", \"true\"]");
        assertEquals("true", SystemProperties.get("debug.shell.flag"));
        assertEquals(Boolean.TRUE, EngineCalls.call("SystemProperties.getBoolean [\"debug.shell.flag\", false]"));
    }
}
