/*
 * Acts as a static hub between a host Android activity and pluggable modules, which regMod loads
 * by reflection as "...Wrapper" classes and keys by name in allModule. Loading RegisterApiModule
 * from the static initializer is the registration entry point. init must run before most other
 * methods: it stores the main activity, creates the callback Handler, loads pref.json into
 * prefOptions and then calls initSDK on each module. Lifecycle events and named calls are sent to
 * modules by reflection, and modules that lack a public method of that name and signature are
 * silently skipped. Results go back to the host through cmnCallback, which posts JSON to
 * callbackInterface on the handler, alongside HTTP JSON helpers, a short-lived byte store and a
 * permission-request flow keyed by request ids.
 */
package net.cyrinex.gusdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GUCommon {
    /**
     * Set by init and read inside the runnable that cmnCallback posts, so it is null until init
     * has run.
     */
    static CallbackInterface callbackInterface;
    public interface CrashDelegate {
        Map<String, String> getExtraMassege();
        byte[] getExtraData();
    }
    public static CrashDelegate crashDelegate = null;

    /**
     * allowed is true only when every requested permission was granted. fromRequest is true when
     * the answer came from a system prompt through onRequestPermissionsResult. It is false when
     * checkPermission answered directly, either because everything was already granted or because
     * the user pressed Cancel on the rationale dialog.
     */
    public  interface requestPermissionCallback{
        void onResult(boolean allowed, boolean fromRequest);
    }

    /**
     * Starts at 0 and is incremented only inside requestPermission's UI-thread runnable. Each
     * value becomes the requestCode of one system prompt and the key of its callback in
     * idxPermissionRequest.
     */
    static int nextPermissionRequestId;
    /**
     * Holds callbacks for prompts still waiting for a result. onRequestPermissionsResult removes
     * an entry once it has delivered it.
     */
    static Map<Integer, requestPermissionCallback> idxPermissionRequest = new HashMap<Integer, requestPermissionCallback>();
    static Application _application;
    static Activity _mainActivity;
    /**
     * Captured from the main activity by onCreate; getCreateIntent hands out copies of it.
     */
    static Intent createIntent = null;

    /**
     * Created by init with new Handler(), which binds to the calling thread's Looper, so init must
     * run on a thread that has one. cmnCallback, callDelayed and pushTemporaryData all post
     * through it and throw NullPointerException if they are called before init.
     */
    static Handler callbackHandler;
    /**
     * String settings installed by setConfig or getAppSettingsFromBuildConfig. While this is null,
     * getConfig returns null and getCfgJson returns "{}".
     */
    static Map<String, String> configurations;
    /**
     * In-memory copy of pref.json, loaded by init and changed by setPreferencesString. It is null
     * before init, so reading preferences earlier throws NullPointerException.
     */
    static JSONObject prefOptions;

    public static Application getApplication() {
        return _application;
    }

    public static void setApplication(Application application) {
        GUCommon._application = application;
    }

    static {
        // The map and the singleton are created before RegisterApiModule is loaded because
        // Class.forName runs that class's static initializer, and any regMod call made from there
        // needs instance.allModule to exist already. If the class is absent, only an error is
        // logged and the module map stays empty unless regMod is called elsewhere.
        try {
            temporaryDatas = new HashMap<Integer, byte[]>();
            instance = new GUCommon();
            // 加载 RegisterApiModule
            Class.forName("net.cyrinex.gusdk.RegisterApiModule");
        } catch (ClassNotFoundException e) {
            Log.e("GUSDK", "Can't find RegisterApiModule");
        }
    }
    /**
     * Serialises the current settings map into a JSON object string, for example a map holding
     * sdkUrl becomes {"sdkUrl":"..."}.
     */
    public static String getCfgJson() {
        if(configurations != null) {
            return (new JSONObject(configurations)).toString();
        }
        else
            return "{}";
    }

    /**
     * getJSON and postJSON call these methods on the background thread that ran the request, not
     * on the main thread, so implementations that touch views must switch threads themselves.
     */
    public interface iCallBack {
        public void onCallBack(JSONObject retData);

        public void onError(String errMsg);
    }

    /**
     * Runs a GET on a new thread. Any status below 200 or above 399 goes to onError with the
     * server's reason phrase, and no body is read.
     */
    public static void getJSON(String url, iCallBack callBack) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL reqUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) reqUrl.openConnection();
                    conn.connect();

                    if (conn.getResponseCode() > 399 || conn.getResponseCode() < 200) {
                        callBack.onError(conn.getResponseMessage());
                        return;
                    }
                    InputStream is = conn.getInputStream();
                    InputStream is2;
                    // HttpURLConnection follows redirects by default only within the same
                    // protocol, so a 302 reaches this branch when, for example, an http URL
                    // redirects to https. The Location target is then opened with a plain stream.
                    // The "code" reported later is still the 302 from the first connection.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                        // 重定向 转到目标地址
                        URL url2 = new URL(conn.getHeaderField("Location"));
                        is2 = url2.openStream();
                    }
                    else {
                        is2 = is;
                    }
                    // Lines are joined without separators, which drops newlines; this does not
                    // matter for JSON text.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is2, Charset.forName("UTF-8")));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    bufferedReader.close();
                    // The callback receives {"code": status, "data": parsed body}, which wraps the
                    // body unlike postJSON.
                    JSONObject jsonCbData = new JSONObject();
                    jsonCbData.put("code", conn.getResponseCode());
                    // A body that starts with "{" is parsed as an object, and anything else is
                    // parsed as an array. Plain text or an empty body therefore raises
                    // JSONException and ends in onError; for example "[1,2]" gives a JSONArray,
                    // while "OK" fails.
                    if (stringBuilder.toString().startsWith("{")) {
                        jsonCbData.put("data", new JSONObject(stringBuilder.toString()));
                    }
                    else {
                        jsonCbData.put("data", new JSONArray(stringBuilder.toString()));
                    }

                    callBack.onCallBack(jsonCbData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(e.getMessage());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    callBack.onError(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Runs a POST with a JSON body on a new thread, and the callback receives the response object
     * itself without a code wrapper.
     */
    public static void postJSON(String url, final JSONObject jsonData, final iCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // A URL without an http or https scheme is appended directly to the sdkUrl
                    // setting with no separator added, so "login" becomes sdkUrl + "login". If
                    // sdkUrl is unset, getConfig returns null and the string starts with "null",
                    // which makes new URL throw MalformedURLException and ends in onError.
                    String postUrl = url;
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        postUrl = GUCommon.getConfig("sdkUrl") + postUrl;
                    URL url2 = new URL(postUrl);
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) url2.openConnection();
                    httpUrlConnection.setDoInput(true);
                    httpUrlConnection.setDoOutput(true);
                    httpUrlConnection.setRequestMethod("POST");
                    httpUrlConnection.setUseCaches(false);

                    httpUrlConnection.setRequestProperty("Content-Type", "application/json");
                    httpUrlConnection.setRequestProperty("Charset", "utf-8");

                    httpUrlConnection.connect();
                    // When jsonData is null, no body is written and the request is sent as an
                    // empty POST.
                    if (jsonData != null) {
                        OutputStream outputStream = httpUrlConnection.getOutputStream();
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
                        outputStreamWriter.write(jsonData.toString());
                        outputStreamWriter.flush();
                        outputStreamWriter.close();
                    }

                    int response = httpUrlConnection.getResponseCode();            //获得服务器的响应码
                    // Only 200 counts as success; other 2xx codes such as 201 go to onError. The
                    // body must be a JSON object, because a top-level array raises JSONException.
                    if(response == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = httpUrlConnection.getInputStream();//得到返回的输入流
                        // No charset is given, so the platform default is used, which is UTF-8 on
                        // Android.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String inputLine  = "";
                        StringBuilder result = new StringBuilder();
                        while ((inputLine = reader.readLine()) != null) {
                            result.append(inputLine);
                        }
                        reader.close();

                        JSONObject resultJson = new JSONObject(result.toString());
                        callBack.onCallBack(resultJson);
                    }
                    else {
                        callBack.onError(httpUrlConnection.getResponseMessage());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Stores the caller's map reference, so later changes the caller makes to that map are seen by
     * getConfig and getCfgJson.
     */
    public static void setConfig(Map<String, String> appSettings) {
        GUCommon.configurations = appSettings;
    }

    public static GUCommon getInstance() {
        return instance;
    }


    /**
     * Returns null when the key is missing because null is passed as the fallback.
     */
    public static String getPreferencesString(String key) {
        return prefOptions.optString(key, null);
    }

    /**
     * Takes effect only once per main activity: a second call while one is held finishes the
     * passed activity and returns false, leaving the earlier state in place. onDestroy clears the
     * stored activity, which lets a later call succeed again.
     */
    public static boolean init(Activity mainActivity, CallbackInterface callbackInterface) {

        if (_mainActivity != null) {
            // 已经初始化完毕
            mainActivity.finish();
            return false;
        }
        // When signHash is configured, the SHA-1 digest of each signing certificate ("SHA" in
        // MessageDigest) is logged in Base64, and its MD5 digest is logged in hex. Lookup or
        // algorithm errors are ignored.
        if (getConfig("signHash") != null) {
            PackageInfo info;
            try {
                info = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), PackageManager.GET_SIGNATURES);
                for (Signature sign : info.signatures) {
                    MessageDigest md = null;

                    md =MessageDigest.getInstance("SHA");
                    md.update(sign.toByteArray());
                    String KeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                    Log.d("PixelTool", "Key hash:" + KeyHash);
                    md =MessageDigest.getInstance("MD5");
                    md.update(sign.toByteArray());
                    StringBuilder fingerprintBuilder = new StringBuilder();
                    for(byte b : md.digest()) {
                        // OR-ing with 0xFFFFFF00 makes every hex string exactly eight characters,
                        // "ffffffXX", so substring(6) always yields two digits with zero padding.
                        // For example, byte 0x0A becomes "ffffff0a" and then "0a", and byte -1
                        // becomes "ffffffff" and then "ff".
                        fingerprintBuilder.append( Integer.toHexString((b & 0x000000FF) | 0xFFFFFF00).substring(6) );
                    }
                    Log.d("PixelTool", "Key md5 hash:" + fingerprintBuilder.toString());
                }
            } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e1) {
            }
        }
        // The handler, host callback and preferences are all set before initSDK runs below, so
        // modules can already post callbacks and read preferences during their own initialisation.
        _mainActivity = mainActivity;
        callbackHandler = new Handler();
        GUCommon.callbackInterface = callbackInterface;
        File prefDir = _mainActivity.getDir("GUSDK", Context.MODE_PRIVATE);

        File prefFile = new File(prefDir, "pref.json");
        if (prefFile.exists()) {
            FileInputStream prefIS;
            try {
                prefIS = new FileInputStream(prefFile);
                // Decoded with the default charset, which matches getBytes in
                // setPreferencesString. A corrupt or unreadable file falls back to empty
                // preferences rather than failing init.
                byte[] bytes =new byte[prefIS.available()];
                prefIS.read(bytes);
                prefIS.close();
                prefOptions = new JSONObject(new String(bytes));
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                prefOptions = new JSONObject();
            }
        }
        else {
            prefOptions = new JSONObject();
        }
        // HashMap iteration order is unspecified and not registration order, so modules cannot
        // rely on running before or after one another. The same holds for every dispatcher below.
        for (Module module : instance.allModule.values()) {
            module.obj.initSDK();
        }
        return true;
    }

    /**
     * Keyed by the bare name passed to regMod, and read by every call and lifecycle dispatcher. It
     * is a plain HashMap with no locking.
     */
    Map<String, Module> allModule = new HashMap<String, Module>();
    GUCommon() {

    }


    static GUCommon instance;

    /**
     * Holds the last id handed out; pushTemporaryData pre-increments it, so the first id is 1.
     */
    static int maxTempDataIdx;
    /**
     * Also serves as the lock for every access to stored buffers, including the expiry runnables.
     */
    static Map<Integer, byte[]> temporaryDatas;

    /**
     * Returns the buffer and removes it, so a second pop of the same id, or a pop more than 10 s
     * after the push, returns null. A buffer stored as null also pops as null and cannot be told
     * apart from a missing one.
     */
    public static byte[] popTemporaryData(int tmpDidx) {
        synchronized (temporaryDatas) {
            if (temporaryDatas.containsKey(tmpDidx)) {
                byte[] dat = temporaryDatas.get(tmpDidx);
                temporaryDatas.remove(tmpDidx);
                return dat;
            }
            return null;
        }
    }

    /**
     * The runnable runs on the thread of the Handler created in init, after at least the given
     * number of milliseconds.
     */
    public static void callDelayed(Runnable run, int millseconds) {
        callbackHandler.postDelayed(run, millseconds);
    }

    /**
     * Gives each buffer a new id and schedules its removal after 10000 ms. On overflow, ++ turns
     * Integer.MAX_VALUE into Integer.MIN_VALUE, which is returned for that one push, and the
     * counter is reset to 0 so the next push returns 1 again.
     */
    public static int pushTemporaryData(byte[] dat) {
        synchronized (temporaryDatas) {
            final int midx = ++ maxTempDataIdx;
            if (maxTempDataIdx < 0) {
                maxTempDataIdx = 0;
            }
            temporaryDatas.put(midx, dat);
            callDelayed(new Runnable() {
                public void run() {
                    // The containsKey check turns expiry into a no-op when the buffer has already
                    // been popped.
                    synchronized (temporaryDatas) {
                        if (temporaryDatas.containsKey(midx)) {
                            temporaryDatas.remove(midx);
                        }
                    }
                }
            }, 10000);
            return midx;
        }
    }

    public static void regMod(String className) {
        try {
            // The class is looked up as "net.cyrinex.gusdk." + className + "Wrapper". The map
            // key is the bare className, and registering the same name again replaces the earlier
            // module. newInstance needs an accessible no-argument constructor.
            Class<ApiModuleInterface> mod = (Class<ApiModuleInterface>) Class.forName("net.cyrinex.gusdk." + className + "Wrapper");
            // Lookup and construction failures are only printed, and the module is then simply
            // absent from allModule. The cast is unchecked, so a Wrapper class that does not
            // implement ApiModuleInterface throws ClassCastException out of this method.
            ApiModuleInterface obj = null;
            try {
                obj = mod.newInstance();
                instance.allModule.put(className, new Module(obj, mod));
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the current settings with a new map built from the public fields of the given
     * class, including inherited ones. Only String fields named appSettings_X with a non-null,
     * non-empty value are kept, under key X. For example, a field appSettings_sdkUrl = "v" yields
     * sdkUrl=v. The installed map is also returned, so no setConfig call is needed afterwards.
     */
    public static Map<String, String> getAppSettingsFromBuildConfig(Class moduleObjType) {
        // 通过BuildConfig设置appSettings
        configurations = new HashMap<String, String>();
        for (Field field : moduleObjType.getFields()) {
            String name = field.getName();
            if (name.startsWith("appSettings_")) {
                String val = null;
                String key = name.substring("appSettings_".length());
                try {
                    if (field.getType() == String.class) {
                        // get(null) reads a static field's value.
                        val = (String)field.get(null);
                        if (val != null && !val.equals("")) {
                            configurations.put(key, val);
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return configurations;
    }

    public static Activity getMainActivity() {
        return _mainActivity;
    }

    /**
     * Returns null both when no settings are installed and when the key is absent.
     */
    public static String getConfig(String key) {
        if (configurations != null && configurations.containsKey(key)) {
            return configurations.get(key);
        }
        return null;
    }

    /**
     * Reports the label below only when that specific system library file exists on the device,
     * and "<NONE>" otherwise.
     */
    static String emulatorType() {
        File ls = new File("/system/lib/libldutils.so");
        if (ls.exists()) {
            return "LDPlayer";
        }
        return "<NONE>";
    }

    /**
     * Stores the object as a JSON string under "loginInfo", and null deletes the entry. The write
     * is queued on the UI thread by setPreferencesString.
     */
    public static void saveLoginInfo(JSONObject loginInfo) {

        if (loginInfo != null) {
            setPreferencesString("loginInfo", loginInfo.toString());
        }
        else {
            setPreferencesString("loginInfo", null);
        }
    }

    /**
     * Unparseable stored text is treated like a missing entry and yields null. The read comes from
     * the in-memory prefOptions, so a save queued from a background thread becomes visible only
     * after the UI thread has run it.
     */
    public static JSONObject loadLoginInfo() {

        _mainActivity.getPreferences(Context.MODE_PRIVATE);
        String loginJsonData = getPreferencesString("loginInfo");
        if (loginJsonData != null) {
            try {
                return new JSONObject(loginJsonData);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * A null param selects the no-argument overload; otherwise the overload taking one JSONObject
     * is used. getMethod finds only public methods, including inherited ones. Every exception is
     * swallowed, including ones thrown by the invoked method, so one failing module never stops
     * the rest from being called.
     */
    public static void callAllVoidMethod(String sMethodName, JSONObject param) {
        // 调用所有 module 中存在的同名方法
        if (param == null) {
            for (Module module : instance.allModule.values()) {
                try {
                    Method method = module.type.getMethod(sMethodName);
                    method.invoke(module.obj);
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                }
            }
        }
        else {
            for (Module module : instance.allModule.values()) {
                try {
                    Method method = module.type.getMethod(sMethodName, JSONObject.class);
                    method.invoke(module.obj, param);
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                }
            }
        }
    }

    /**
     * Stops after the first module whose method is found and returns without throwing, in HashMap
     * order. If a module's method throws, the loop goes on, so the next module that has the method
     * is tried.
     */
    public static void callAnyVoidMethod(String sMethodName, JSONObject param) {
        if (param != null) {
            for (Module module : instance.allModule.values()) {
                try {
                    Method method = module.type.getMethod(sMethodName, JSONObject.class);
                    method.invoke(module.obj, param);
                    return;
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                }
            }
        }
        else {
            for (Module module : instance.allModule.values()) {
                try {
                    Method method = module.type.getMethod(sMethodName);
                    method.invoke(module.obj);
                    return;
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                }
            }
        }
    }
    /**
     * Returns true as soon as one module's method returns true. Modules after it are not called,
     * and false is returned when none does or none has the method.
     */
    public static boolean callBoolMethodUntilTrue(String sMethodName, JSONObject param) {
        if (param == null) {
            for (Module module : instance.allModule.values()) {
                try {
                    Method method = module.type.getMethod(sMethodName);
                    if ((boolean) method.invoke(module.obj))
                        return true;
                } catch (NoSuchMethodException |
                        InvocationTargetException |
                        IllegalAccessException e) {
                }
            }
        }
        else {
            for (Module module : instance.allModule.values()) {
                try {
                    Method method = module.type.getMethod(sMethodName, JSONObject.class);
                    if ((boolean) method.invoke(module.obj, param))
                        return true;
                } catch (NoSuchMethodException |
                        InvocationTargetException |
                        IllegalAccessException e) {
                }
            }
        }
        return false;
    }

    /**
     * Calls one module by its registered name. It returns null when the module is unknown or lacks
     * the method, when the method throws, or when it returns null itself.
     */
    public static String callStringMethod(String sModuleName, String sMethodName, JSONObject param) {
        Module moduleObj = instance.allModule.get(sModuleName);
        // 调用指定模块方法
        if (moduleObj != null) {
            if (param == null) {
                // 不需要参数
                try {
                    Method method = moduleObj.type.getMethod(sMethodName);
                    return (String) method.invoke(moduleObj.obj);
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                }
            } else {
                try {
                    Method method = moduleObj.type.getMethod(sMethodName, JSONObject.class);
                    return (String) method.invoke(moduleObj.obj, param);
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                }
            }
        }
        return null;
    }
    /**
     * Returns false for an unknown module, a missing method or a thrown exception, so false cannot
     * be told apart from a genuine false result.
     */
    public static boolean callBoolMethod(String sModuleName, String sMethodName, JSONObject param) {
        Module moduleObj = instance.allModule.get(sModuleName);
        // 调用指定模块方法
        if (moduleObj != null) {
            if (param == null) {
                // 不需要参数
                try {
                    Method method = moduleObj.type.getMethod(sMethodName);
                    return (boolean)method.invoke(moduleObj.obj);
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                }
            } else {
                try {
                    Method method = moduleObj.type.getMethod(sMethodName, JSONObject.class);
                    return (boolean) method.invoke(moduleObj.obj, param);
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                }
            }
        }
        return false;
    }

    // 统一同步调用 并把结果以对象形式返回
    public static Object syncCallMethod(String sModuleName, String sMethodName, JSONObject param) {
        // Hands back the raw invoke result, with primitive returns boxed. Void methods and every
        // failure both yield null.
        Module moduleObj = instance.allModule.get(sModuleName);
        // 调用指定模块方法
        if (moduleObj != null) {
            if (param == null) {
                // 不需要参数
                try {
                    Method method = moduleObj.type.getMethod(sMethodName);
                    return method.invoke(moduleObj.obj);
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                }
            } else {
                try {
                    Method method = moduleObj.type.getMethod(sMethodName, JSONObject.class);
                    return method.invoke(moduleObj.obj, param);
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                }
            }
        }
        return null;
    }

    /**
     * Unlike the other dispatchers, a missing module or method is silent here, while exceptions
     * thrown by the method, or access errors, are printed.
     */
    public static void callVoidMethod(String sModuleName, String sMethodName, JSONObject param) {
        Module moduleObj = instance.allModule.get(sModuleName);
        // 调用指定模块方法
        if (moduleObj != null) {
            if (param == null) {
                // 不需要参数
                try {
                    Method method = moduleObj.type.getMethod(sMethodName);
                    method.invoke(moduleObj.obj);
                } catch (NoSuchMethodException e) {
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Method method = moduleObj.type.getMethod(sMethodName, JSONObject.class);
                    method.invoke(moduleObj.obj, param);
                } catch (NoSuchMethodException e) {
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The host receives {"funcName": fname, "param": fparam} on the handler's thread. If fparam is
     * null, org.json's put removes the key, so "param" is absent rather than null.
     */
    public static void cmnCallback(final String fname, final JSONObject fparam) {
        // 通过 callbackHandler 投递回调
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("funcName", fname);
                    json.put("param", fparam);
                    callbackInterface.onCallback(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Forwarded only to modules that declare a public onActivityResult(int, int, Intent).
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Module module : instance.allModule.values()) {
            try {
                Method method = module.type.getMethod("onActivityResult", int.class, int.class, Intent.class);
                method.invoke(module.obj, requestCode, resultCode, data);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }
    }

    public static void onDestroy() {
        // Cleared before the modules are notified, so getMainActivity() already returns null
        // inside their onDestroy, and a later init call is accepted again.
        _mainActivity = null;
        for (Module module : instance.allModule.values()) {
            try {
                Method method = module.type.getMethod("onDestroy");
                method.invoke(module.obj);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Ids in this map come from requestPermission. Any other requestCode is forwarded to the
        // modules. An empty grantResults array (a prompt that Android cancelled) is not allowed.
        if (idxPermissionRequest.containsKey(requestCode)) {
            // Combines all results with AND, starting from false for an empty array. For example,
            // {GRANTED, DENIED} gives true, then true, then false, while {GRANTED} stays true.
            boolean allowed = grantResults.length > 0;
            for (int result: grantResults) {
                allowed &= (result == PackageManager.PERMISSION_GRANTED);
            }
            // The callback runs on whatever thread delivers the result, and it runs before its
            // entry is removed.
            idxPermissionRequest.get(requestCode).onResult(allowed, true);
            idxPermissionRequest.remove(requestCode);
        }
        else {
            for (Module module : instance.allModule.values()) {
                try {
                    Method method = module.type.getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
                    method.invoke(module.obj, requestCode, permissions, grantResults);
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                }
            }
        }
    }
    /**
     * Application-level hook forwarded to modules that declare a public no-argument onAppCreate.
     */
    public static void onAppCreate() {
        for (Module module : instance.allModule.values()) {
            try {
                Method method = module.type.getMethod("onAppCreate");
                method.invoke(module.obj);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }
    }
    // onAppTerminate
    public static void onAppTerminate() {
        for (Module module : instance.allModule.values()) {
            try {
                Method method = module.type.getMethod("onAppTerminate");
                method.invoke(module.obj);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void onAppAttachBaseContext(Context base) {
        for (Module module : instance.allModule.values()) {
            try {
                Method method = module.type.getMethod("onAppAttachBaseContext", Context.class);
                method.invoke(module.obj, base);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void onAppConfigurationChanged(Configuration newConfig) {
        for (Module module : instance.allModule.values()) {
            try {
                Method method = module.type.getMethod("onAppConfigurationChanged", Configuration.class);
                method.invoke(module.obj, newConfig);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void onConfigurationChanged(Configuration newConfig) {
        for (Module module : instance.allModule.values()) {
            try {
                Method method = module.type.getMethod("onConfigurationChanged", Configuration.class);
                method.invoke(module.obj, newConfig);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void onCreate(Bundle savedInstanceState) {
        // Needs init to have stored the main activity. The intent is captured before modules run
        // so that getCreateIntent works from inside their onCreate. Unlike most dispatchers,
        // failures raised by a module are logged.
        createIntent = _mainActivity.getIntent();
        for (Module module : instance.allModule.values()) {
            try {
                Method method = module.type.getMethod("onCreate", Bundle.class);
                method.invoke(module.obj, savedInstanceState);
            } catch (NoSuchMethodException e) {
            } catch (InvocationTargetException e) {
                Log.e("GUSDK", "onCreate");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.e("GUSDK", "onCreate");
                e.printStackTrace();
            }
        }
    }

    public static void onNewIntent(Intent data) {
        for (Module module : instance.allModule.values()) {
            try {
                Method method = module.type.getMethod("onNewIntent", Intent.class);
                // Each module receives its own copy of the intent, so one module changing extras
                // or the action does not affect what the next module sees.
                method.invoke(module.obj, new Intent(data));
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }
    }

    /**
     * Forwarded to modules that declare a public no-argument onPause; onRestart, onResume and
     * onStart below follow the same pattern.
     */
    public static void onPause() {
        for (Module module : instance.allModule.values()) {
            try {
                Method method = module.type.getMethod("onPause");
                method.invoke(module.obj);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }
    }

    public static void onRestart() {
        for (Module module : instance.allModule.values()) {
            try {
                Method method = module.type.getMethod("onRestart");
                method.invoke(module.obj);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }
    }

    public static void onResume() {
        for (Module module : instance.allModule.values()) {
            try {
                Method method = module.type.getMethod("onResume");
                method.invoke(module.obj);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }
    }

    public static void onStart() {
        for (Module module : instance.allModule.values()) {
            try {
                Method method = module.type.getMethod("onStart");
                method.invoke(module.obj);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }
    }

    /**
     * Forwarded to modules that declare a public no-argument onStop.
     */
    public static void onStop() {
        for (Module module : instance.allModule.values()) {
            try {
                Method method = module.type.getMethod("onStop");
                method.invoke(module.obj);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }
    }

    /**
     * Does nothing until host code sets postFrameTimeDelegate.
     */
    public static void postFrameTime(float frameTime) {
        if (postFrameTimeDelegate != null) {
            postFrameTimeDelegate.post(frameTime);
        }
    }
    public static PostFrameTimeInterface postFrameTimeDelegate = null;
    public interface PostFrameTimeInterface {
        void post(float frameTime);
    }


    /**
     * The change and the file rewrite both happen on the UI thread. runOnUiThread runs the work at
     * once when already on that thread and queues it otherwise, so off-thread callers see the new
     * value only later. A null value removes the key.
     */
    public static void setPreferencesString(final String key, final String val) {
        // 要在主线程执行
        _mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    File prefDir = _mainActivity.getDir("GUSDK", Context.MODE_PRIVATE);

                    File prefFile = new File(prefDir, "pref.json");
                    if(val != null) {
                        prefOptions.put(key, val);
                    }
                    else {
                        prefOptions.remove(key);
                    }
                    // Rewrites the whole file each time with the full current map, not just the
                    // changed key.
                    FileOutputStream output = new FileOutputStream(prefFile);
                    output.write(prefOptions.toString().getBytes());
                    output.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pairs a module instance with the class used for its getMethod lookups.
     */
    static class Module {
        public Module(ApiModuleInterface obj, Class<ApiModuleInterface> type) {
            this.obj = obj;
            this.type = type;
        }
        public ApiModuleInterface obj;
        public Class<ApiModuleInterface> type;
    }

    /**
     * The id is allocated and its callback registered on the UI thread before the system prompt is
     * shown, so onRequestPermissionsResult can always find the matching entry.
     */
    static void requestPermission(final String[] permissions, final requestPermissionCallback callback) {
        _mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int requestId = nextPermissionRequestId++;
                idxPermissionRequest.put(requestId, callback);
                ActivityCompat.requestPermissions(_mainActivity, permissions, requestId);
            }
        });
    }
    /**
     * Returns a copy, so callers cannot change the stored intent.
     */
    public static Intent getCreateIntent() {
        return new Intent(createIntent);
    }

    /**
     * Below API 23, every permission counts as granted and the callback gets (true, false) at once
     * on the caller's thread. Otherwise only missing permissions are requested; for example, with
     * CAMERA granted and RECORD_AUDIO denied, only RECORD_AUDIO is requested. An empty array
     * leaves allowed true.
     */
    public static void checkPermission(int resoanStringId, String[] permissions, requestPermissionCallback cb) {
        String [] permissionRequest = null;
        boolean allowed = true;
        boolean shouldShowRequest = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> arrPermissionToGet = null;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(_mainActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", permission + " denied");
                    if (arrPermissionToGet == null) {
                        arrPermissionToGet = new ArrayList<String>();
                    }
                    arrPermissionToGet.add(permission);

                    // Android returns true here when the user has denied the permission before but
                    // has not blocked further prompts. Any such permission makes the explanation
                    // dialog appear first.
                    shouldShowRequest |= (ActivityCompat.shouldShowRequestPermissionRationale(_mainActivity, permission));

                    allowed = false;
                } else {
                    Log.e("Permission", permission + " granted");
                }
            }
            if (!allowed) {
                // arrPermissionToGet is non-null here because allowed only becomes false after at
                // least one entry has been added.
                permissionRequest = new String[arrPermissionToGet.size()];
                arrPermissionToGet.toArray(permissionRequest);

            }
        }
        if (allowed) {
            // 回调成功
            cb.onResult(true, false);
        }
        else {
            if (shouldShowRequest) {
                final String [] req = permissionRequest;

                _mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog cannot be dismissed without a button, so either OK starts the
                        // system prompt or Cancel reports (false, false).
                        new AlertDialog.Builder(_mainActivity)
                                .setMessage(resoanStringId)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        requestPermission(req, cb);
                                    }
                                })
                                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        cb.onResult(false, false);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                });
            }
            else {
                requestPermission(permissionRequest, cb);
            }
        }
    }
    /**
     * Same flow as the overload above, except that the dialog shows this literal text instead of a
     * string resource.
     */
    public static void checkPermission(String txt, String[] permissions, requestPermissionCallback cb) {
        String [] permissionRequest = null;
        boolean allowed = true;
        boolean shouldShowRequest = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> arrPermissionToGet = null;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(_mainActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", permission + " denied");
                    if (arrPermissionToGet == null) {
                        arrPermissionToGet = new ArrayList<String>();
                    }
                    arrPermissionToGet.add(permission);

                    shouldShowRequest |= (ActivityCompat.shouldShowRequestPermissionRationale(_mainActivity, permission));

                    allowed = false;
                } else {
                    Log.e("Permission", permission + " granted");
                }
            }
            if (!allowed) {
                permissionRequest = new String[arrPermissionToGet.size()];
                arrPermissionToGet.toArray(permissionRequest);

            }
        }
        if (allowed) {
            // 回调成功
            cb.onResult(true, false);
        }
        else {
            if (shouldShowRequest) {
                final String [] req = permissionRequest;

                _mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(_mainActivity)
                                .setMessage(txt)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        requestPermission(req, cb);
                                    }
                                })
                                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        cb.onResult(false, false);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                });
            }
            else {
                requestPermission(permissionRequest, cb);
            }
        }
    }
    /**
     * Uses form encoding, which turns spaces into "+"; for example "a b&c" becomes "a+b%26c". It
     * returns null only if UTF-8 is unsupported.
     */
    public static String urlencode(String str) {
        String ret = null;
        try {
            ret = URLEncoder.encode(str,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The host receives {"funcName":"onAuthorizedFailed","param":{"errMsg":errDesc}}, and a null
     * errDesc leaves errMsg out.
     */
    public static void onAuthorizedFailed(String errDesc)
    {
        try {
            JSONObject retMsg = new JSONObject();
            retMsg.put("errMsg", errDesc);
            cmnCallback("onAuthorizedFailed", retMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as onAuthorizedFailed, with funcName "onPayFailed".
     */
    public static void onPayFailed(String errDesc) {
        try {
            JSONObject retMsg = new JSONObject();
            retMsg.put("errMsg", errDesc);
            cmnCallback("onPayFailed", retMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
