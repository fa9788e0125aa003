/*
 * Exercises the Centauri payment module through engine calls and checks the callback each request
 * answers with. Init records the payer's openId and pf. Its message reports the offer id,
 * environment, IDC and log setting, so several tests read those settings back through initMessage.
 * A complete payment request comes back unpaid with flag 2, while missing parameters or an unknown
 * payer give distinct negative codes. Tests that relaunch with changed config rely on the After
 * method to reload the settings from BuildConfig.
 */
package net.cyrinex.gusdk;

import host.EngineCalls;

import net.cyrinex.sandbox.BuildConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import testing.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CentauriTest extends AppTestCase {
    /** Makes the engine call and returns the param of the last callback named funcName. */
    private JSONObject reply(String line, String funcName) throws Exception {
        call(line);
        assertTrue(line, !sent(funcName).isEmpty());
        return last(funcName);
    }

    /**
     * Initializes payer p1 on pf android without an offerId, asserts code 0 and returns the
     * message that later assertions search.
     */
    private String initMessage() throws Exception {
        JSONObject init = reply("Centauri init {\"openId\":\"p1\",\"pf\":\"android\"}", "onCentauriInitResult");
        assertEquals(0, init.getInt("code"));
        return init.getString("msg");
    }

    /**
     * relaunchWith changes the app settings, so reloading them from BuildConfig here keeps one
     * test's config out of the next.
     */
    @After
    public void restoreConfig() {
        GUCommon.getAppSettingsFromBuildConfig(BuildConfig.class);
    }

    @Test
    public void initAnswersWithTheRequestAndConfigOfferId() throws Exception {
        String msg = initMessage();
        // With no offerId in the params, the offer id comes from config.
        assertTrue(msg, msg.contains("offerId 1450000001 openId p1"));
        // env "test" from BuildConfig always uses the local IDC
        assertTrue(msg, msg.contains("env test IDC local"));

        // An offerId in the params takes the place of the configured one.
        JSONObject own = reply("Centauri init {\"openId\":\"p2\",\"pf\":\"android\",\"offerId\":\"77\"}", "onCentauriInitResult");
        assertTrue(own.getString("msg").contains("offerId 77 openId p2"));

        // Leaving out either openId or pf fails with -10002 and param error.
        for (String params : new String[] {"{\"pf\":\"android\"}", "{\"openId\":\"p1\"}"}) {
            JSONObject error = reply("Centauri init " + params, "onCentauriInitResult");
            assertEquals(-10002, error.getInt("code"));
            assertEquals("param error", error.getString("msg"));
        }
    }

    @Test
    public void setupAtCreateTakesIdcEnvAndLogFromConfig() throws Exception {
        // relaunchWith takes key and value pairs.
        relaunchWith("CentauriEnv", "release", "CentauriIDC", "hongkong", "CentauriDebug", "false");
        // any CentauriDebug value, even "false", turns the log on
        assertTrue(initMessage().contains("env release IDC hongkong log true"));

        // With both keys removed, env falls back to release and IDC to singapore.
        relaunchWith("CentauriEnv", null, "CentauriIDC", null);
        assertTrue(initMessage().contains("env release IDC singapore"));

        // env is test again here rather than release from the relaunch before, and with env test
        // the given IDC is not used.
        relaunchWith("CentauriIDC", "hongkong");
        assertTrue(initMessage().contains("env test IDC local"));

        // without the offerId config, init needs one in its params
        relaunchWith("offerId", null);
        assertEquals(-10002, reply("Centauri init {\"openId\":\"p1\",\"pf\":\"android\"}", "onCentauriInitResult").getInt("code"));
    }

    @Test
    public void payGoodsIsNeverPaid() throws Exception {
        initMessage();
        // The reply sends reserv back as appExtends and iapProductId as extra.
        JSONObject result = reply("Centauri payGoods {\"openId\":\"p1\",\"pf\":\"android\",\"iapProductId\":\"gem\",\"reserv\":\"r1\"}", "onPayGoodResult");
        assertEquals(2, result.getInt("flag"));
        assertEquals("user did not pay", result.getString("msg"));
        assertEquals("r1", result.getString("appExtends"));
        assertEquals("gem", result.getString("extra"));

        // a payer who has not been through init must log in
        result = reply("Centauri payGoods {\"openId\":\"other\",\"pf\":\"android\",\"iapProductId\":\"gem\"}", "onPayGoodResult");
        assertEquals(-10000, result.getInt("flag"));
        assertEquals("Need Login", result.getString("msg"));

        // Each set lacks one of pf, openId and iapProductId. The set without openId gets -10001
        // and not Need Login, so the parameter check comes before the login check.
        for (String params : new String[] {"{\"pf\":\"a\",\"openId\":\"p1\"}", "{\"pf\":\"a\",\"iapProductId\":\"gem\"}",
                "{\"openId\":\"p1\",\"iapProductId\":\"gem\"}"}) {
            result = reply("Centauri payGoods " + params, "onPayGoodResult");
            assertEquals(params, -10001, result.getInt("flag"));
            assertEquals("param error", result.getString("msg"));
        }
    }

    @Test
    public void paySubscriptionIsNeverPaid() throws Exception {
        initMessage();
        // Fields shared by the requests below, written without braces so each request can append
        // its own.
        String params = "\"openId\":\"p1\",\"pf\":\"android\",\"iapProductId\":\"vip\"";
        JSONObject result = reply("Centauri paySubscription {" + params + ",\"serviceCode\":\"VIP\",\"serviceName\":\"Vip\"}", "onPaySubscriptionResult");
        assertEquals(2, result.getInt("flag"));
        assertEquals("vip", result.getString("extra"));

        // Dropping either serviceName or serviceCode fails with -10001.
        assertEquals(-10001, reply("Centauri paySubscription {" + params + ",\"serviceCode\":\"VIP\"}", "onPaySubscriptionResult").getInt("flag"));
        assertEquals(-10001, reply("Centauri paySubscription {" + params + ",\"serviceName\":\"Vip\"}", "onPaySubscriptionResult").getInt("flag"));
    }

    @Test
    public void rechargeIsNeverPaid() throws Exception {
        initMessage();
        JSONObject result = reply("Centauri recharge {\"openId\":\"p1\",\"pf\":\"android\",\"iapProductId\":\"coins\"}", "onRechargeResult");
        assertEquals(2, result.getInt("flag"));
        assertEquals("coins", result.getString("extra"));

        // Without openId, recharge fails with -10001.
        assertEquals(-10001, reply("Centauri recharge {\"pf\":\"android\",\"iapProductId\":\"coins\"}", "onRechargeResult").getInt("flag"));
    }

    @Test
    public void productAndIntroPriceQueriesAnswerWithTheRequestedProducts() throws Exception {
        // productList maps each product id to its type. Without a channel the reply names gwallet,
        // while getIntroPriceInfo echoes the channel it is given.
        JSONObject info = reply("Centauri getProductInfo {\"productList\":{\"gem\":\"inapp\"}}", "onProductInfo");
        assertEquals(0, info.getInt("flag"));
        assertEquals("gwallet", info.getString("channel"));
        assertEquals("gem", info.getJSONArray("productInfo").getJSONObject(0).getString("productId"));
        assertEquals("inapp", info.getJSONArray("productInfo").getJSONObject(0).getString("type"));

        JSONObject intro = reply("Centauri getIntroPriceInfo {\"channel\":\"store\",\"productList\":{\"vip\":\"subs\"}}", "onIntroPriceInfo");
        assertEquals(0, intro.getInt("flag"));
        assertEquals("store", intro.getString("channel"));
        assertEquals("subs", intro.getJSONArray("introPriceInfo").getJSONObject(0).getString("type"));

        // An empty request lacks productList and fails with -10001 on both queries.
        assertEquals(-10001, reply("Centauri getProductInfo {}", "onProductInfo").getInt("flag"));
        assertEquals(-10001, reply("Centauri getIntroPriceInfo {}", "onIntroPriceInfo").getInt("flag"));
    }

    @Test
    public void marketingInfoAndReprovideAnswerOnce() throws Exception {
        // Without reqType the type defaults to mp and data is an empty object. A given reqType is
        // echoed as the type.
        JSONObject marketing = reply("Centauri getMarketingInfo {}", "onMarketingInfo");
        assertEquals(0, marketing.getInt("flag"));
        assertEquals("mp", marketing.getString("type"));
        assertEquals(0, marketing.getJSONObject("data").length());
        assertEquals("month", reply("Centauri getMarketingInfo {\"reqType\":\"month\"}", "onMarketingInfo").getString("type"));

        JSONObject reprovide = reply("Centauri Reprovide {}", "onCentauriReProvide");
        assertEquals(0, reprovide.getInt("code"));
        assertEquals(1, sent("onCentauriReProvide").size());
    }

    @Test
    public void setReleaseIdcNeedsIdcAndInfo() throws Exception {
        // With both idc and idcInfo, the next init message shows that IDC together with its info.
        EngineCalls.call("Centauri setReleaseIDC {\"idc\":\"hongkong\",\"idcInfo\":\"hk-info\"}");
        assertTrue(initMessage().contains("IDC hongkong hk-info"));
        // An idc without idcInfo is ignored, so the message still shows hongkong.
        EngineCalls.call("Centauri setReleaseIDC {\"idc\":\"tokyo\"}");
        assertTrue(initMessage().contains("IDC hongkong hk-info"));
    }

    @Test
    public void showCentauriUiTakesLevelsFromZeroUp() throws Exception {
        // Levels 2 and 0 are shown, while -1 and the text value are skipped. The final request,
        // which has no level, logs nothing either.
        for (String level : new String[] {"2", "0", "-1", "\"high\""}) {
            EngineCalls.call("Centauri showCentauriUI {\"level\":" + level + "}");
        }
        call("Centauri showCentauriUI {}");
        StringBuilder shown = new StringBuilder();
        // Only log lines under CTIPayAPI that begin with UI level are joined, each followed by a
        // semicolon.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CTIPayAPI")) {
            if (item.msg.startsWith("UI level")) shown.append(item.msg).append(';');
        }
        assertEquals("UI level: 2;UI level: 0;", shown.toString());
    }
}
