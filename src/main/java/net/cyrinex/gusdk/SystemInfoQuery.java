/*
 * Static helpers that report device details. GL strings are held in static fields that stay empty
 * until setGLInfo stores them. Display, memory, network and operator queries go through
 * GUCommon.getMainActivity(), so they need that activity to be set. hardware and
 * hardwareFromCpuInfo both scan /proc/cpuinfo and keep the last Hardware line, but they cut the
 * value differently. networkString labels the active connection as WIFI or passes its subtype to
 * getNetWorkTypeName.
 */
package net.cyrinex.gusdk;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class SystemInfoQuery
{
    /**
     * Empty until setGLInfo runs. The getters return whatever was stored last.
     */
    static String _GLVendor = "";
    static String _GLRenderer = "";
    static String _GLVersion = "";

    public static String deviceId()
    {
        return "";
    }

    public static String deviceModel()
    {
        return Build.MODEL;
    }

    public static String GLVendor()
    {
        return _GLVendor;
    }

    public static String GLRenderer()
    {
        return _GLRenderer;
    }

    public static String GLVersion()
    {
        return _GLVersion;
    }

    public static void setGLInfo(String Renderer, String Version, String Vendor)
    {
        _GLRenderer = Renderer;
        // Only the version has NUL characters turned into spaces. A null Version throws here,
        // while a null renderer or vendor is stored as it is.
        _GLVersion = Version.replace('\0', ' ');
        _GLVendor = Vendor;
    }


    public static int dpi()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads densityDpi from the default display of the main activity's window manager.
        GUCommon.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }

    public static int[] screenSize()
    {
        Display display = GUCommon.getMainActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width comes first: the array is {x, y} as filled by getSize.
        return new int[] { size.x, size.y };
    }

    public static long memerySize()
    {
        ActivityManager am = (ActivityManager) GUCommon.getMainActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // totalMem is the total memory in bytes as reported by ActivityManager.
        return mi.totalMem;
    }

    public static String osVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String hardware()
    {
        String hardwareruning=android.os.Build.HARDWARE;
        // Any value other than exactly "qcom" is returned unchanged.
        if(!hardwareruning.equals("qcom"))
            return hardwareruning;
        // Qualcomm devices report only "qcom"; take the name from the Hardware line of /proc/cpuinfo
        BufferedReader bufReader = null;
        try
        {
            bufReader = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
            for (String temp = ""; (temp = bufReader.readLine()) != null;)
            {
                // Takes everything from index 38 on, lowercased, so a 40-character line yields its
                // last 2 characters. Lines of 38 characters or fewer are ignored. Each later
                // Hardware line overwrites the earlier ones.
                if (temp.startsWith("Hardware") && temp.length() > 38)
                    hardwareruning = temp.substring(38).toLowerCase();
            }
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException e2)
            {
                e2.printStackTrace();
            }
        }
        if (hardwareruning == null)
            hardwareruning = "(unknown)";
        return hardwareruning;
    }

    public static String hardwareFromCpuInfo()
    {
        BufferedReader bufReader = null;
        String cpuname = null;
        try
        {
            bufReader = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
            for (String temp = ""; (temp = bufReader.readLine()) != null;)
            {
                if (temp.startsWith("Hardware"))
                {
                    // Keeps everything after the first colon, including any leading space:
                    // "Hardware\t: X" gives " X". With no colon, indexOf returns -1 and the whole
                    // line is kept.
                    int pos = temp.indexOf(':');
                    cpuname = temp.substring(pos+1);
                }
            }
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException e2)
            {
                e2.printStackTrace();
            }
        }
        // The result is "(unknown)" when the file cannot be read or has no Hardware line.
        if (cpuname == null)
            cpuname = "(unknown)";
        return cpuname;
    }

    public static String getNetWorkTypeName(int networkType)
    {
        // Any subtype not listed here returns UNKNOWN; for example NETWORK_TYPE_NR is not listed.
        // Placing default first does not affect which case matches.
        switch (networkType)
        {
            default:
                return "UNKNOWN";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
        }
    }

    public static String networkString()
    {
        try
        {
            // With no active network, getActiveNetworkInfo returns null. The NullPointerException
            // that follows lands in the catch, which gives "unknown".
            ConnectivityManager manager = (ConnectivityManager) GUCommon.getMainActivity().getSystemService("connectivity");
            NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
            // Any connection type other than WiFi is labeled from getSubtype through
            // getNetWorkTypeName.
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return "WIFI";
            else
                return getNetWorkTypeName(mNetworkInfo.getSubtype());
        }
        catch (Exception e)
        {
        }
        return "unknown";
    }

    public static String NetworkOperator()
    {
        TelephonyManager telephonyManager = (TelephonyManager)GUCommon.getMainActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" when the telephony service is unavailable. getNetworkOperatorName itself may
        // also return an empty string.
        if (telephonyManager != null)
        {
            return telephonyManager.getNetworkOperatorName();
        }
        return "";
    }

}
