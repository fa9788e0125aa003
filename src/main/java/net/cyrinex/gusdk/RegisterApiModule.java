/*
 * The static initializer runs once, when the class is first initialized. It loads settings from
 * the sandbox BuildConfig and then registers seven module names with GUCommon in the order listed.
 */
package net.cyrinex.gusdk;

public class RegisterApiModule{
    public static String emulatorName;
    static{
        GUCommon.getAppSettingsFromBuildConfig(net.cyrinex.sandbox.BuildConfig.class);
        GUCommon.regMod("PixelAPI");
        GUCommon.regMod("INTL");
        GUCommon.regMod("GME");
        GUCommon.regMod("Centauri");
        GUCommon.regMod("MeituanWalle");
        GUCommon.regMod("CGSDK");
        GUCommon.regMod("CrashSight");
    }
}
