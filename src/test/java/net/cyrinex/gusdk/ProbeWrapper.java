package net.cyrinex.gusdk;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** A module of the tests (regMod("Probe")): records what reaches it. */
public class ProbeWrapper implements ApiModuleInterface {
    public static final List<String> calls = new ArrayList<>();

    public static void register() {
        calls.clear();
        GUCommon.regMod("Probe");
    }

    public static void unregister() {
        GUCommon.instance.allModule.remove("Probe");
    }

    public void initSDK() { calls.add("initSDK"); }
    public String echo(JSONObject param) { return param.optString("k"); }
    public boolean yes() { return true; }
    public void note(JSONObject param) { calls.add("note " + param); }
    public void onStart() { calls.add("onStart"); }
    public void onRestart() { calls.add("onRestart"); }
    public void onResume() { calls.add("onResume"); }
    public void onPause() { calls.add("onPause"); }
    public void onStop() { calls.add("onStop"); }
    public void onDestroy() { calls.add("onDestroy"); }
    public void onActivityResult(int request, int result, Intent data) { calls.add("onActivityResult " + request + " " + result); }
    public void onRequestPermissionsResult(int request, String[] permissions, int[] results) { calls.add("onRequestPermissionsResult " + request); }
    public void onNewIntent(Intent data) { calls.add("onNewIntent " + data.getStringExtra("push")); }
}
