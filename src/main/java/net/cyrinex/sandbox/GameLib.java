package net.cyrinex.sandbox;

/**
 * The game engine's JNI surface (libSandbox). MainActivity queues the lifecycle, resize and text
 * calls onto the GL thread; it calls callScript, processKeyPress, processMotion and setDpkPath on
 * the UI thread.
 */
public class GameLib {
    public static native void callScript(String func, String param);
    public static native void onTextProc(String text, int type);
    public static native void processKeyPress(int keyCode, boolean pressed);
    public static native void processMotion(float x, float y, float z, float rx, float ry, float hat);
    public static native void resize(int width, int height, int safeLeft, int safeTop, int safeRight, int safeBottom);
    public static native void onStart();
    public static native void onResume();
    public static native void onPause();
    public static native void onStop();
    public static native void setDpkPath(String dataPath, String cachePath);
}
