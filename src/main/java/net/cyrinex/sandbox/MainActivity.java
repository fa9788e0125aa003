/*
 * Hosts the game on Android by loading three native libraries and keeping one live instance in a
 * static field, so native code and static helpers can reach it. During onCreate it chooses the
 * data, cache and OBB directories, reports launch events through GUCommon, and then builds the GL
 * view in initGame. Lifecycle changes, key presses, controller axes, resizes and text edits are
 * passed to GameLib, and most of these calls are queued onto the GL view's thread with
 * gameView.queueEvent. CallInput and InputMethod post to the UI thread to show a soft keyboard
 * over the game, and the same immersive full-screen flags are set again after focus, visibility
 * and lifecycle changes.
 */
package net.cyrinex.sandbox;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import net.cyrinex.gusdk.CallbackInterface;
import net.cyrinex.gusdk.GUCommon;

import org.fmod.FMOD;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends AppCompatActivity implements InputManager.InputDeviceListener {
    /**
     * Holds the single live instance. It is set in onCreate and cleared in onDestroy, but only by
     * that same instance. CallInput, removeEditText and the text listeners use it without a null
     * check, so they must only run while an activity is alive.
     */
    static MainActivity mainActivity = null;
    /**
     * Stays null until initGame runs, which can happen only after an asynchronous permission
     * callback. The lifecycle methods check it for null for this reason.
     */
    public GameView gameView;
    public Downloader downloader;
    /**
     * The directory paths end with a slash so that file names can be appended directly.
     * setDataPathToInternal can switch both of them to internal storage later.
     */
    String dataFilePath;
    OrientationEventListener orientationListener;
    /**
     * getFontTex issues its GL calls through this field, so it must hold the current thread's GL
     * context before that method runs.
     */
    GL10 gl;
    /**
     * Starts true, becomes false in onResume and true again in onPause, so it reads true until the
     * first resume.
     */
    public boolean isPause = true;
    String cacheDirPath;
    String obbPath;
    static String game_string;

    static {
        // These libraries load in this order when the class is first initialised, before any
        // native method such as regEnv can be called. If a library is missing,
        // UnsatisfiedLinkError is thrown and the class fails to load.
        System.loadLibrary("anogs");
        System.loadLibrary("fmod");
        System.loadLibrary("Sandbox");
    }

    /**
     * Shows a single-line EditText over the game in the given pixel rectangle and replaces any
     * earlier one. txt is the starting text, index is the caret position and maxLen is the
     * character limit. It can be called from any thread because all view work is posted to the UI
     * thread.
     */
    public static void CallInput(final String txt, final int index, final float width, final float height, final float left, final float top, final int maxLen) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The previous field is detached first so that only one overlay field exists. The
                // static reference is then replaced.
                if (_text_input != null) {
                    if (_text_input.getParent() != null) {
                        ((ViewGroup) _text_input.getParent()).removeView(_text_input);
                    }
                }
                _text_input = new EditText(MainActivity.instance());
                _text_input.setSingleLine(true);

                _text_input.setText(txt);
                // setSelection would throw for an index past the end of the text, so a caret
                // beyond txt's length is skipped and the default position is kept.
                if(index<=txt.length()){
                    _text_input.setSelection(index);
                }

                _text_input.setTextSize(24.0f);
                _text_input.setPadding(5, 0, 0, 0);
                // The DONE action with no full-screen extract UI keeps the game visible behind the
                // keyboard.
                _text_input.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                _text_input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The text is copied here because s is the live edit buffer, and it may
                        // change before the GL thread runs the event.
                        final String str = s.toString();

                        // The text reaches the native side on the GL thread through queueEvent,
                        // not through a direct call from the UI thread.
                        mainActivity.gameView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                GameLib.onTextProc(str, 0);
                            }
                        });
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        // After each change the text also passes through EmojiFilter, and the
                        // filtered result is queued as a second onTextProc call. The native side
                        // therefore gets the raw text first and the filtered text after it.
                        EmojiFilter f = new EmojiFilter();
                        SpannableString ss = new SpannableString(s);
                        String filterText = f.filter(s, 0, s.length() - 1, ss, 0, s.length() - 1);

                        mainActivity.gameView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                GameLib.onTextProc(filterText, 0);
                            }
                        });
                    }
                });

                // setFilters replaces any existing filters, so maxLen is the only length limit on
                // the field.
                _text_input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLen)});

                // The size is truncated to int, but the margins are rounded up with ceil. For
                // example, a left of 10.2 becomes a margin of 11.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        (int) (width), (int) (height));

                params.setMargins((int)Math.ceil(left), (int)Math.ceil(top), (int)Math.ceil(left), (int)Math.ceil(top));
                // With TOP gravity, the top margin sets the field's vertical position from the top
                // of the content area.
                params.gravity = Gravity.TOP;
                _text_input.setLayoutParams(params);

                // addContentView adds the field on top of the existing content, and the game view
                // stays in place underneath.
                mainActivity.addContentView(_text_input, params);
                _text_input.requestFocus();
                // Showing the keyboard can disturb the system UI flags, so immersive mode is
                // applied again.
                mainActivity.gameView.setSystemUiVisibility(sysUiVisibility);

                InputMethodManager imm = (InputMethodManager) mainActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED raises the keyboard even though the user did not tap the field.
                imm.showSoftInput(_text_input, InputMethodManager.SHOW_FORCED);

            }
        });

    }

    /**
     * Hides the keyboard and detaches the overlay field. It touches views, so it must run on the
     * UI thread. It does nothing when no field exists or the field is already detached, and it
     * keeps the static reference.
     */
    public static void removeEditText() {
        if (_text_input != null && _text_input.getParent() != null) {
            InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token is read before removeView, while the field is still attached to a
            // window.
            imm.hideSoftInputFromWindow(_text_input.getWindowToken(), 0);
            ((ViewGroup) _text_input.getParent()).removeView(_text_input);
        }
    }

    /**
     * Unlike CallInput, this method creates no field. It makes gameView focusable, asks for the
     * keyboard for it, and stores the text and caret index in gameView's inputText and textIndex.
     */
    public void InputMethod(final String txt, final int index) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.gameView.setFocusable(true);
                MainActivity.this.gameView.setFocusableInTouchMode(true);
                MainActivity.this.gameView.requestFocus();
                mainActivity.gameView.setSystemUiVisibility(sysUiVisibility);

                InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT, unlike the SHOW_FORCED flag used in CallInput, lets the system
                // decline to show the keyboard.
                imm.showSoftInput(mainActivity.gameView, InputMethodManager.SHOW_IMPLICIT);
                gameView.inputText = txt;
                gameView.textIndex = index;
            }
        });

    }

    public String getDataPath() {
        return dataFilePath;
    }
    public String getCachePath() {
        return cacheDirPath;
    }

    /**
     * Scans /system/etc/fonts.xml and returns /system/fonts/ joined with the first weight-400 font
     * file found at or after the first family whose lang contains zh. It returns an empty string
     * when the file is missing, unreadable or malformed, or when no such font is found.
     */
    public String getDefaultFont() {
        String fullPathUrl = "";
        File fontConfigFile = new File("/system/etc/fonts.xml");
        try (FileInputStream fin = new FileInputStream(fontConfigFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fin, null);
            Boolean is_chinese_part = false;
            Boolean is_chinese_font = false;
            String chinese_font_name = "";
            Boolean end_document = false;
            while (!end_document) {
                final int eventType = parser.next();
                // Once any family's lang contains zh, this flag stays set for the rest of the
                // file, so families after it also qualify.
                if ((eventType == XmlPullParser.START_TAG) && (parser.getName().equalsIgnoreCase("family"))) {
                    String locale = parser.getAttributeValue(null, "lang");
                    if (locale != null) {
                        if (locale.contains("zh")) {
                            is_chinese_part = true;
                        }
                    }
                }
                if ((eventType == XmlPullParser.START_TAG) && (parser.getName().equalsIgnoreCase("font"))) {
                    if (is_chinese_part) {
                        String weight = parser.getAttributeValue(null, "weight");
                        // Only weight 400 counts. A matching font tag makes the next TEXT event be
                        // read as the file name.
                        if ((weight != null) && weight.equals("400")) {
                            is_chinese_font = true;
                        }
                    }
                }

                // The first text after that tag ends the scan. For example, the text X.ttf yields
                // /system/fonts/X.ttf.
                if ((eventType == XmlPullParser.TEXT) && is_chinese_font) {
                    chinese_font_name = parser.getText();
                    is_chinese_font = false;
                    end_document = true;
                }

                if (eventType == XmlPullParser.END_DOCUMENT) {
                    end_document = true;
                }
            }
            if (chinese_font_name.length() > 0) {
                fullPathUrl = "/system/fonts/" + chinese_font_name;
            }
        } catch (RuntimeException fbe) {
            System.err.println("Didn't create default family (most likely, non-Minikin build)");
        } catch (FileNotFoundException fnf) {
            System.err.println("GetDefaultFont: config file Not found");
        } catch (IOException ioe) {
            System.err.println("GetDefaultFont: IO exception: " + ioe.getMessage());
        } catch (XmlPullParserException pe) {
            System.err.println("getDefaultFont: XML parse exception " + pe.getMessage());
        }
 
        return fullPathUrl;
    }

    /**
     * Implemented in the native libraries. onCreate calls it once for each live instance, right
     * after the static field is set.
     */
    public native void regEnv();
    public String getObbPath() {
        return obbPath;
    }

    /**
     * Draws fixed black text into a transparent 256x256 ARGB_4444 bitmap and uploads it as level 0
     * of a newly generated 2D texture, which is left bound. It must run on the thread that owns
     * the GL context held in gl.
     */
    public void getFontTex() {
        Bitmap bitmap = Bitmap.createBitmap(256,256, Bitmap.Config.ARGB_4444);  
        Canvas canvas = new Canvas(bitmap);  
        
        // The background is cleared to fully transparent so that only the glyph pixels carry
        // alpha.
        bitmap.eraseColor(Color.TRANSPARENT);  
        Paint paint = new Paint();  
        paint.setTextSize(32);  
        paint.setAntiAlias(true);  
        paint.setARGB(0xff, 0x00, 0x00, 0x00);  
        canvas.drawText("Hello World", 16,112, paint);  
        int[] textures = new int[1];  
        //Generate one texture pointer...  
        gl.glGenTextures(1, textures, 0);  
        //...and bind it to our array
          
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);  

        //Nearest minification, linear magnification, repeat wrapping
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

        //Use the Android GLUtils to specify a two-dimensional texture image from our bitmap
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0); 
        //Clean up
        bitmap.recycle();  
       
    }

    /**
     * Returns null before the first onCreate and again after the live instance is destroyed.
     */
    public static MainActivity instance() {
        return mainActivity;
    }

    static Button _button_input;
    /**
     * Holds the overlay field created by CallInput. It is static so that removeEditText can reach
     * it without an instance.
     */
    static EditText _text_input;
    static TextView _label;
    static PopupWindow _popupWindow;
    static boolean showed = false;

    /**
     * Startup runs in a fixed order. A duplicate instance finishes at once. Otherwise the native
     * environment is registered, the display and SDK are set up, and the storage paths are fixed.
     * initGame runs only after all of that, either directly or after the permission check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("Sandbox", "onCreate");
        // requestWindowFeature must be called before any content is set, so it runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // If a live instance already exists, this one closes at once so the game keeps a single
        // instance.
        if (mainActivity != null) {
            finish();
            return;
        }
        mainActivity = this;
        regEnv();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(sysUiVisibility);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Hide the system bars again once the status bar shows up
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(sysUiVisibility);
                            }
                        }
                    });
        }

        // Above API P, the display mode with the highest refresh rate is chosen. For example,
        // modes at 60, 90 and 120 Hz give the id of the 120 Hz mode. The comparison is strict, so
        // a tie keeps the mode found first.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Display display = getWindowManager().getDefaultDisplay();
            Display.Mode[] modes = display.getSupportedModes();
            int largestDisplayModeId = 0;
            float hz=0.0f;
            for (int i = 0; i < modes.length; i++) {

                float current = modes[i].getRefreshRate();
                Log.e("onCreate", "refresh rate:" + current);
                if (current > hz) {
                    largestDisplayModeId = modes[i].getModeId();
                    hz = current;
                } }
            Log.e("onCreate", "the display mode id is " + largestDisplayModeId + ", the highest available is " + hz);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.preferredDisplayModeId = largestDisplayModeId;
        }
        // Each SDK message is logged and then passed unchanged, as JSON text, to the script
        // function sdk.callScript.
        GUCommon.init(MainActivity.this, new CallbackInterface() {
            @Override
            public void onCallback(JSONObject msg) {
                Log.i("onGUSDKCallback", msg.toString());
                GameLib.callScript("sdk.callScript", msg.toString());
            }
        });
        GUCommon.onCreate(savedInstanceState);
        // A missing stored count marks the first launch: first-time events are reported and the
        // count starts at 1. Otherwise the stored count goes up by one, so "4" becomes "5", and a
        // value that cannot be parsed resets it to 1.
        String launchCountString = GUCommon.getPreferencesString("lauchCount");
        int launchCount;
        if(launchCountString == null){
            try {
                // One JSONObject is reused, and put overwrites eventName and channels before each
                // report call.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("eventName", "af_firsttime_activated");
                jsonObj.put("channels", "AppsFlyer");
                GUCommon.callVoidMethod("INTL", "reportEvent", jsonObj);

                jsonObj.put("eventName", "firsttime_activated");
                jsonObj.put("channels", "Firebase");
                GUCommon.callVoidMethod("INTL", "reportEvent", jsonObj);

                jsonObj.put("eventName", "App_Installs");
                jsonObj.put("channels", "Facebook");
                GUCommon.callVoidMethod("INTL", "reportEvent", jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            launchCountString = "1";
        } else {
            try{
                launchCount = Integer.parseInt(launchCountString);
                launchCount += 1;
                launchCountString = launchCount+"";
            }catch (Exception e){
                launchCountString = "1";
            }
        }
        // Every launch, first or not, reports an activation event on three channels. Each report
        // carries the updated count as a string under params.count.
        try {
            JSONObject jsonObj = new JSONObject();
            JSONObject jsonLaunch = new JSONObject();
            jsonObj.put("eventName", "af_activated_app");
            jsonObj.put("channels", "AppsFlyer");
            jsonLaunch.put("count",launchCountString);
            jsonObj.put("params",jsonLaunch);
            GUCommon.callVoidMethod("INTL", "reportEvent", jsonObj);

            jsonObj.put("eventName", "activated_app");
            jsonObj.put("channels", "Firebase");
            GUCommon.callVoidMethod("INTL", "reportEvent", jsonObj);

            jsonObj.put("eventName", "Launch_App");
            jsonObj.put("channels", "Facebook");
            GUCommon.callVoidMethod("INTL", "reportEvent", jsonObj);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The count is saved only after the reports, so a failure before this point leaves the old
        // count stored.
        GUCommon.setPreferencesString("lauchCount",launchCountString);
        //report
        try {
            JSONObject jsonObj = new JSONObject();
            // Reports step 0 of the login flow at startup.
            jsonObj.put("step", 0);
            jsonObj.put("stepName", "start game");
            GUCommon.callVoidMethod("INTL", "reportLoginStep", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keeps the screen on and the window full screen for the whole session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // If a useInnerPath marker exists in the files directory, the cache uses the internal
        // cache directory and the data stays under the files directory. Otherwise the data goes in
        // the parent of the external cache directory, and both fall back to internal storage when
        // no external cache directory is available.
        File outputDir = null;
        String dName = "asset";
        String dPath = getFilesDir().getPath() + "/";

        if ((new File(getFilesDir(), "useInnerPath")).exists()) {
            outputDir = getCacheDir(); // context being the Activity pointer
        }
        if (outputDir == null) {
            outputDir = getExternalCacheDir();
            if (outputDir != null) {
                dPath = outputDir.getParent();
            } else {
                outputDir = getCacheDir();
            }
        }

        // The data directory is always named asset. prepareDir also creates its delayed and
        // patches subfolders.
        File dpkFileDir = new File(dPath + "/" + dName);
        prepareDir(dpkFileDir);

        dataFilePath = dpkFileDir.getPath() + "/";
        cacheDirPath = outputDir.getPath() + "/";
        // obbPath stays null when no OBB directory is available, so callers of getObbPath must
        // handle null.
        File externalPath = getObbDir();
        if (externalPath != null) {
            obbPath = getObbDir().getAbsolutePath() + "/";
        } else {
            obbPath = null;
        }
        
        String savedAppVer = null;
        boolean clearCache = false;
        // A clearCache flag in the startup JSON makes AuxTools.clearCache run before the game
        // starts. Missing startup info or bad JSON leaves the cache as it is.
        String startupInfo = GUCommon.callStringMethod("PixelAPI", "getStartupInfo", null);
        if (startupInfo != null) {
            try {
                JSONObject appInfo = new JSONObject(startupInfo);
                clearCache = appInfo.optBoolean("clearCache", false);
                if (clearCache) {
                    AuxTools.clearCache();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        savedAppVer = GUCommon.getPreferencesString("AppVer");
        String appV = GUCommon.callStringMethod("PixelAPI", "getAppVersion", null);
        // On the first run, or whenever the app version changes, AppVer and ResVer are both set to
        // the new version and the patches directory is made to exist.
        if ((savedAppVer == null) || (!savedAppVer.equals(appV))) {
            GUCommon.setPreferencesString("AppVer", appV);
            GUCommon.setPreferencesString("ResVer", appV);
            File patchesDir;
            patchesDir = new File(dataFilePath + "patches");
            if (!patchesDir.exists()) {
                patchesDir.mkdir();
            }
        }
        
        // FMOD starts here with this activity and is closed in onDestroy, matching the single live
        // instance.
        FMOD.init(MainActivity.this);
        GUCommon.callVoidMethod("PixelAPI", "useCutOut", null);
        String apkVersion = "";
        try {
            apkVersion = GUCommon.callStringMethod("PixelAPI", "getAppVersion", null);
            JSONObject bugjo = new JSONObject();
            // The reported version is the app version with a fixed suffix appended.
            bugjo.put("ver",apkVersion+".586329");
            GUCommon.callVoidMethod("bugly", "setAppVersion", bugjo);
        }catch (JSONException e){
            e.printStackTrace();
        }
        String[] permissions = new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        // Below API N, initGame runs only after the storage permissions are granted. Newer devices
        // call initGame directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //Android 13
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                permissions[0] = Manifest.permission.READ_MEDIA_IMAGES;
            }
            GUCommon.checkPermission(R.string.permission_request, permissions, new GUCommon.requestPermissionCallback() {
                @Override
                public void onResult(boolean pass, boolean inSetting) {
                    // On denial a non-cancelable dialog appears. It either opens this app's
                    // settings page and then exits, or just exits, so the game never starts.
                    if (pass) {
                        initGame();
                    }else{
                        //permission denied: open the app settings or exit
                        new AlertDialog.Builder(MainActivity.instance())
                                .setMessage(R.string.permission_setting)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent =
                                                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                        Uri.parse("package:" + MainActivity.this.getPackageName()));
                                        startActivity(intent);
                                        GUCommon.callVoidMethod("PixelAPI", "exitApplication", null);
                                    }
                                })
                                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        GUCommon.callVoidMethod("PixelAPI", "exitApplication", null);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                }
            });
        }else{
            initGame();
        }
        // Watchdog on the main thread: it reschedules itself every 100 ms until the activity is
        // destroyed, so a gap over 200 ms means the main thread was blocked for at least that long.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            long last = System.currentTimeMillis();
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                long delta = now - last;
                // For example, a run that happens 350 ms after the previous one logs a delta of
                // 350.
                if (delta > 200) {
                    Log.e("ANR", String.format("ANR found: %d", delta));
                }
                last = now;
                if (!isDestroyed()) {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }
    /**
     * Inflates the layout that holds the GL view, applies the immersive flags, and starts the
     * orientation and input-device listeners. Until this runs, gameView is null and the lifecycle
     * methods skip their GameLib calls.
     */
    void initGame() {
        setContentView(R.layout.activity_main);
        gameView = findViewById(R.id.glView);
        gameView.setSystemUiVisibility(sysUiVisibility);
        startOrientationChangeListener();
        ((InputManager) getSystemService(Context.INPUT_SERVICE)).registerInputDeviceListener(this, null);

    }
    /**
     * These immersive sticky full-screen flags are used at every point that resets the system UI.
     * The LAYOUT flags let the content extend under the hidden bars.
     */
    final static int sysUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
            View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    @Override
    protected void onDestroy() {
        // A duplicate that finished in onCreate leaves the running instance's static, FMOD and SDK
        // alone.
        if (mainActivity != this) {
            super.onDestroy();
            return;
        }
        // Teardown follows onCreate in reverse. The static is cleared, the listeners stop, FMOD
        // closes, and GUCommon's destroy hook runs after super.onDestroy.
        mainActivity = null;
        ((InputManager) getSystemService(Context.INPUT_SERVICE)).unregisterInputDeviceListener(this);
        // The listener is null when initGame never ran, for example after the permission was
        // denied.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        FMOD.close();
        super.onDestroy();
        GUCommon.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent to the script as main.onBackPress, with "0" on press and "2"
        // on release, so the system does not finish the activity on back.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            GameLib.callScript("main.onBackPress","0");
            return true;
        }
        // Other gamepad keys are logged and passed to processKey. Keys from other sources go to
        // the default handling.
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD)
                == InputDevice.SOURCE_GAMEPAD) {
            Log.e("onKeyDown", Integer.toString(event.getKeyCode()));
            processKey(event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            GameLib.callScript("main.onBackPress","2");
            return true;
        }
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD)
                == InputDevice.SOURCE_GAMEPAD) {
            Log.e("onKeyUp", Integer.toString(event.getKeyCode()));
            processKey(event);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        // Gamepad long presses also go through processKey, which maps them by their action in the
        // same way as ordinary presses.
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD)
                == InputDevice.SOURCE_GAMEPAD) {
            Log.e("onKeyLongPress", Integer.toString(event.getKeyCode()));
            processKey(event);
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * ACTION_DOWN is reported as pressed = true. ACTION_UP and every other action are reported as
     * false.
     */
    public void processKey(KeyEvent event){
        if(event.getAction()==KeyEvent.ACTION_DOWN){
            GameLib.processKeyPress(event.getKeyCode(), true);
        }else if(event.getAction()==KeyEvent.ACTION_UP){
            GameLib.processKeyPress(event.getKeyCode(), false);
        }else {
            GameLib.processKeyPress(event.getKeyCode(), false);
        }
    }
    /**
     * Only ACTION_MOVE events from a gamepad or joystick source are passed on. The left stick X/Y,
     * the right stick Z/RZ and the hat X/Y axes are read and sent to processAxisMotion. The return
     * value is whatever the superclass decides.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        float LS_X = 0;
        float LS_Y = 0;
        float RS_X = 0;
        float RS_Y = 0;
        float HAT_X = 0;
        float HAT_Y = 0;
        // Check that the event came from a game controller
        int source = event.getSource();
        boolean fromController = (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
        if (fromController &&
                event.getAction() == MotionEvent.ACTION_MOVE) {


            event.getDeviceId();



            LS_X = event.getAxisValue(MotionEvent.AXIS_X);

            LS_Y = event.getAxisValue(MotionEvent.AXIS_Y);

            RS_X = event.getAxisValue(MotionEvent.AXIS_Z);

            RS_Y = event.getAxisValue(MotionEvent.AXIS_RZ);

            HAT_X = event.getAxisValue(MotionEvent.AXIS_HAT_X);

            HAT_Y = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
            Log.e("onGenericMotionEvent", String.format("left: %.2f, %.2f, right: %.2f, %.2f, hat: %.2f, %.2f", LS_X, LS_Y, RS_X, RS_Y, HAT_X, HAT_Y));

            processAxisMotion(LS_X, LS_Y, RS_X, RS_Y, HAT_X, HAT_Y);
        }else if (fromController &&
                event.getAction() == MotionEvent.ACTION_UP){
            Log.e("onGenericMotionEvent", "finish");
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Only logs the device id and whether the device reports a gamepad source. Removal and change
     * events are ignored.
     */
    @Override
    public void onInputDeviceAdded(int deviceId) {
        InputDevice dev = InputDevice.getDevice(deviceId);
        int sources = dev.getSources();
        boolean isGamePad = ((sources & InputDevice.SOURCE_GAMEPAD)
                == InputDevice.SOURCE_GAMEPAD);
        Log.e("onInputDeviceAdded", Integer.toString(deviceId)+", "+isGamePad);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {

    }

    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    /**
     * Passes the six values to GameLib.processMotion in the order received. onGenericMotionEvent
     * supplies left stick X and Y, right stick X and Y, and then hat X and Y.
     */
    public void processAxisMotion(float x, float y, float z, float rx, float ry, float hat){
        GameLib.processMotion(x, y, z, rx, ry, hat);
    }
    /**
     * Each lifecycle hook notifies GUCommon on the UI thread and queues the matching GameLib call
     * on the GL thread, so native code sees the hooks in order but only after the UI thread has
     * moved on. The flags are set again only when they differ.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GUCommon.onStart();
        if (null != gameView) {
            gameView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    GameLib.onStart();
                }
            });
            if (gameView.getSystemUiVisibility() != sysUiVisibility) {
                gameView.setSystemUiVisibility(sysUiVisibility);
            }
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        GUCommon.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPause is cleared before the GL event is queued, so checks on the UI side see the
        // running state at once.
        isPause = false;
        GUCommon.onResume();
        if (null != gameView) {
            gameView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    GameLib.onResume();
                }
            });
            if (gameView.getSystemUiVisibility() != sysUiVisibility) {
                gameView.setSystemUiVisibility(sysUiVisibility);
            }
         }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isPause is set before GameLib.onPause runs on the GL thread, so UI-side code treats the
        // game as paused straight away.
        isPause = true;
        GUCommon.onPause();
        if (null != gameView) {
            gameView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    GameLib.onPause();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GUCommon.onStop();
        if (null != gameView) {
            gameView.queueEvent(new Runnable() {
                @Override
                public void run() {
                   GameLib.onStop();
                }
            });
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        // Regaining focus after a dialog or the keyboard can bring the bars back, so the immersive
        // flags are applied to the decor view again.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && focused) {
            getWindow().getDecorView().setSystemUiVisibility(sysUiVisibility);
        }
    }

    /**
     * Converts the SDK's safe-area rectangle for the native side. Left and right are kept as they
     * are, and top and bottom become values measured up from the bottom edge. For example, height
     * 1080 with a safe top of 40 and a safe bottom of 1040 gives top 1040 and bottom 40. Without a
     * safe area the whole screen is used. gameView must be non-null.
     */
    public void onResize(final int width, final int height) {
        Rect safeArea = (Rect)GUCommon.syncCallMethod("PixelAPI","getSafeArea", null);
        int _safeAreaTop,_safeAreaBottom,_safeAreaLeft,_safeAreaRight;
        if(null != safeArea){
            _safeAreaLeft = safeArea.left;
            _safeAreaTop = height - safeArea.top;
            _safeAreaRight = safeArea.right;
            _safeAreaBottom = height - safeArea.bottom;
        } else {
            _safeAreaLeft = _safeAreaBottom = 0;
            _safeAreaTop = height;
            _safeAreaRight = width;
        }
        // The computed values are captured now and applied on the GL thread.
        gameView.queueEvent(new Runnable() {
            @Override
            public void run() {
                GameLib.resize(width, height, _safeAreaLeft, _safeAreaTop, _safeAreaRight, _safeAreaBottom);
            }
        });
    }

    /**
     * Creates the directory, with parents if needed, plus the delayed and patches subfolders. It
     * returns false only when the main directory cannot be created; subfolder failures still
     * return true.
     */
    boolean prepareDir(File dpkFileDir) {
        if (!dpkFileDir.exists()) {
            if (!dpkFileDir.mkdirs()) {
                return false;
            }
        }
        File delDir;
        delDir = new File(dpkFileDir, "delayed");
        if (!delDir.exists()) {
            delDir.mkdir();
        }
        delDir = new File(dpkFileDir, "patches");
        if (!delDir.exists()) {
            delDir.mkdir();
        }
        return true;
    }

    /**
     * Switches data and cache to internal storage for this run. The useInnerPath marker it creates
     * makes onCreate choose internal storage on later launches too. The new paths are sent to the
     * native side through setDpkPath, and nothing changes if the directory cannot be prepared.
     */
    public void setDataPathToInternal() {
        String dName = "asset";
        String dPath = this.getFilesDir().getPath() + "/";
        File dpkFileDir = new File(dPath + "/" + dName);
        File outputDir = this.getCacheDir();
        if (outputDir == null) {
            return;
        }
        if (prepareDir(dpkFileDir)) {
            File innerPathMarker = new File(this.getFilesDir(), "useInnerPath");
            if (!innerPathMarker.exists()) {
                innerPathMarker.mkdir();
            }
            dataFilePath = dpkFileDir.getPath() + "/";
            cacheDirPath = outputDir.getPath() + "/";
            GameLib.setDpkPath(dataFilePath, cacheDirPath);
        }
    }
    /**
     * Orientation callbacks arrive often, so the display rotation is compared with the last one
     * and work is done only when it changes. Every change is passed to SensorHelper, and changes
     * after the first also trigger onResize with the view's current size.
     */
    void startOrientationChangeListener() {
        orientationListener = new android.view.OrientationEventListener(this) {
            int lastRotation = -1;
            @Override
            public void onOrientationChanged(int orientation) {
                Display rDisplay = getWindowManager().getDefaultDisplay();
                int rotation = rDisplay.getRotation();
                if (lastRotation != rotation) {
                    SensorHelper.setRotation(rotation);
                    // -1 means no rotation has been seen yet, so the first reading does not
                    // trigger a resize.
                    if (lastRotation != -1) {
                        onResize(gameView.getWidth(), gameView.getHeight());
                    }
                    lastRotation = rotation;
                }
            }
        };

        orientationListener.enable();
    }

    /**
     * Inserts the image file at pathName into the media store, with a title made from a fixed
     * prefix and the current time. It then reports saveResult through screenshotCallback, where a
     * missing file or a null url both give false.
     */
    public void screenshotBitmap(String pathName, String fileName, String description) {

        String url = null;
        try {
            url = MediaStore.Images.Media.insertImage(getContentResolver(), pathName, "generic_fantasy_" + System.currentTimeMillis(), description);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jSon = new JSONObject();
            if(url == null){
                jSon.put("saveResult",false);
            }else{
                jSon.put("saveResult",true);
            }
            GUCommon.cmnCallback("screenshotCallback", jSon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts roleInfo on the clipboard as plain text with the label Coordinates. It returns false
     * when no clipboard service is available.
     */
    public boolean sendStrtoClipboard(String roleInfo) {
        ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText("Coordinates", roleInfo);
            if (clipData != null) {
                clipboardManager.setPrimaryClip(clipData);
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed straight to GUCommon.
        GUCommon.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results and new intents go to the superclass first and then to GUCommon.
        GUCommon.onActivityResult(requestCode, resultCode, data);
    }
    protected void onNewIntent(android.content.Intent data) {
        super.onNewIntent(data);
        GUCommon.onNewIntent(data);
    }
}
