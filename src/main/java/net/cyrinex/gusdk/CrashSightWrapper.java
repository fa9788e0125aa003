/*
 * Bridges JSON requests to the CrashSight crash-reporting library. onCreate reads debug,
 * server-URL, error-callback and app-id settings from GUCommon config and initializes reporting.
 * It attaches a callback strategy only when GUCommon.crashDelegate is set. The other public
 * methods pull named fields from a JSONObject and forward them to CrashReport or CrashSightLog;
 * all of them except postException skip the call when a required field is absent. initSDK does
 * nothing.
 */
package net.cyrinex.gusdk;

import android.os.Bundle;
import android.util.Log;

import com.uqm.crashsight.crashreport.CrashReport;
import com.uqm.crashsight.crashreport.CrashSightLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CrashSightWrapper implements ApiModuleInterface
{
    /**
     * Builds a String map from every key for which optString gives a non-null value. A null
     * issueInfo yields an empty map rather than null, so postException always passes a map.
     */
    private Map<String, String> getInfoMap(JSONObject issueInfo)
    {
        Map<String, String> result = new HashMap<>();
        if(issueInfo != null)
        {
            Iterator<String> it = issueInfo.keys();
            while(it.hasNext())
            {
                String key = it.next();
                String val = issueInfo.optString(key, null);
                if(val != null)
                    result.put(key, val);
            }
        }
        return result;
    }

    @Override
    public void initSDK()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        String ext = GUCommon.getConfig("CrashSightDebug");
        // A missing setting yields false, and Boolean.parseBoolean also yields false for any text
        // other than "true" in any letter case.
        boolean isDebug = (ext != null) ? Boolean.parseBoolean(ext) : false;
        String server_url = GUCommon.getConfig("CrashSightServerUrl");
        ext = GUCommon.getConfig("CrashSightCloseErrCB");
        boolean isCloseErrCB = (ext != null) ? Boolean.parseBoolean(ext) : false;

        // Stays null when no crash delegate exists, so initCrashReport then runs with no strategy.
        CrashReport.UserStrategy strategy = null;

        // The server URL is applied before initCrashReport below.
        if (server_url != null)
            CrashReport.setServerUrl(server_url);

        if(GUCommon.crashDelegate != null)
        {
            Log.d("GUSDK", "has crashDelegate");
            strategy = new CrashReport.UserStrategy(GUCommon.getMainActivity());
            strategy.setCloseErrorCallback(isCloseErrCB);
            // Both callbacks ask the delegate for data to attach to a report. They return null if
            // the delegate throws, so an error in delegate code does not escape from crash
            // handling.
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback()
            {
                @Override
                public Map<String, String> onCrashHandleStart(int type, String errMsgType,
                                                                       String errMsg, String stackTrace)
                {
                    try
                    {
                        return GUCommon.crashDelegate.getExtraMassege();
                    }
                    catch (Exception _e)
                    {
                        return null;
                    }
                }
                @Override
                public byte[] onCrashHandleStart2GetExtraDatas(int type,
                                                                          String errMsgType, String errMsg, String stackTrace)
                {
                    try
                    {
                        return GUCommon.crashDelegate.getExtraData();
                    }
                    catch (Exception _e)
                    {
                        return null;
                    }
                }
            });
        }

        // Uses the application context. CrashSightAppId is passed through as read, including null
        // when the setting is missing.
        CrashReport.initCrashReport(GUCommon.getMainActivity().getApplicationContext(), GUCommon.getConfig("CrashSightAppId"), isDebug, strategy);
    }

    public void putUserData(JSONObject key_val)
    {
        // Both key and value must be present; otherwise nothing is sent.
        String key = key_val.optString("key", null);
        String val = key_val.optString("value", null);
        if(key != null && val != null)
            CrashReport.putUserData(GUCommon.getMainActivity().getApplicationContext(), key, val);
    }

    public void setUserId(JSONObject obj_str)
    {
        String userId = obj_str.optString("userId", null);
        if(userId != null)
            CrashReport.setUserId(userId);
    }

    public void postException(JSONObject infoObj)
    {
        // Category defaults to 6 when absent. The three string fields may be null and are passed
        // on as null.
        int category = infoObj.optInt("category", 6);
        String errorType = infoObj.optString("errorType", null);
        String errorMsg = infoObj.optString("errorMsg", null);
        String stack = infoObj.optString("stack", null);
        Map<String, String> extraInfo = getInfoMap(infoObj.optJSONObject("extraInfo"));

        CrashReport.postException(category, errorType, errorMsg, stack, extraInfo);
    }

    public void setUserSceneTag(JSONObject tagId_val)
    {
        // -1 marks a missing tagId, so an explicit tagId of -1 is ignored as well.
        int tagId = tagId_val.optInt("tagId", -1);
        if(tagId != -1)
            CrashReport.setUserSceneTag(tagId);
    }

    public void setLogLevel(JSONObject levelTagMsg)
    {
        String level = levelTagMsg.optString("level", null);
        String tag = levelTagMsg.optString("tag", null);
        String msg = levelTagMsg.optString("content", null);

        if(level != null && tag != null && msg != null)
        {
            // Matching is exact and case-sensitive, so "E" or "error" fall to the default and log
            // at verbose level.
            switch (level)
            {
                case "e":
                    CrashSightLog.e(tag, msg);
                    break;
                case "i":
                    CrashSightLog.i(tag, msg);
                    break;
                case "d":
                    CrashSightLog.d(tag, msg);
                    break;
                case "w":
                    CrashSightLog.w(tag, msg);
                    break;
                default:
                    CrashSightLog.v(tag, msg);
                    break;
            }
        }
    }
};
