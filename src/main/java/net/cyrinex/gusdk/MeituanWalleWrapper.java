/*
 * Returns a channel string from an external library call that takes the application context and a
 * fixed string argument.
 */
package net.cyrinex.gusdk;

import com.meituan.android.walle.h_2;

public class MeituanWalleWrapper implements ApiModuleInterface
{

    public void initSDK()
    {
    }

    public String getChannel()
    {
        return h_2.d(GUCommon.getMainActivity().getApplicationContext(), "00000000");
    }
}
