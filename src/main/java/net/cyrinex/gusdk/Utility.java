/*
 * Wraps an integer flag and a message into a JSON object with keys "flag" and "msg", then hands it
 * to GUCommon.cmnCallback under the given action name. JSON errors are printed, not thrown.
 */
package net.cyrinex.gusdk;

import org.json.JSONException;
import org.json.JSONObject;

final class Utility
{
    public static void cmnCallback(String act, int flag, String msg)
    {
        JSONObject result = new JSONObject();
        try
        {
            result.put("flag", flag);
            result.put("msg", msg);
            GUCommon.cmnCallback(act, result);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
