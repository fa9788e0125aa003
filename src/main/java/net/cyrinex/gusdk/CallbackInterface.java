/*
 * Contract for receiving one JSON payload per callback invocation.
 */
package net.cyrinex.gusdk;

import org.json.JSONObject;

public interface CallbackInterface {
    public void onCallback(JSONObject jsonParams);
}
