/*
 * Runs the product list query helper with a proxy listener and checks the callbacks for a valid
 * token, an unknown token and no server. It then parses a login timeout and a non-JSON answer
 * directly.
 */
package com.galravo.sdk.business.helper;

import static org.junit.Assert.*;

import android.content.Context;

import com.galravo.app.AppRun;
import com.galravo.base.Calls;
import com.galravo.base.business.token.StTokenManager;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IAiProductListQueryListener;
import com.galravo.sdk.business.result.LoginResult;
import com.galravo.sdk.util.JsonParser;
import com.galravo.stubs.ReplacementServer;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A helper's paths: success with a good token, login timeout, no server, an answer that is not JSON. */
@RunWith(RobolectricTestRunner.class)
public class QueryHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @After
    public void stopServer() {
        // Clears the token so the next test starts without one; server stays null in tests that
        // never start it.
        StTokenManager.init(context, null);
        if (server != null) {
            server.stop();
        }
    }

    private Calls products() {
        Calls calls = new Calls();
        AiProductListQueryHelper.config(context).addListener(calls.as(IAiProductListQueryListener.class)).queryAiProductList(1, 1, "");
        // More than one entry means onStart plus a result callback.
        AppRun.waitUntil("an answer", () -> calls.log.size() > 1);
        return calls;
    }

    @Test
    public void aGoodTokenGetsResultsAnUnknownOneALoginTimeout() throws Exception {
        server = AppRun.startServer();
        // A real login against the server supplies the token the query sends.
        StTokenManager.init(context, new ServiceImpl(context).login("agent01", "Abc12345", "device", "AC001").getToken());
        String success = products().last();
        assertTrue(success, success.startsWith("onSuccess[") && success.contains("福瑞年年分红型终身寿险"));
        // A token the server never issued ends in onLoginTimeout instead of onFailure.
        StTokenManager.init(context, "0123456789abcdef");
        assertEquals(List.of("onStart", "onLoginTimeout"), products().log);
    }

    @Test
    public void noServerIsAFailure() {
        // No server is started here, so the request fails with 9000.
        assertEquals(List.of("onStart", "onFailure[9000, 请求失败]"), products().log);
    }

    @Test
    public void aLoginTimeoutOrNonJsonAnswerParses() {
        LoginResult timeout = (LoginResult) JsonParser.json2Result(new LoginResult(), "{\"code\":2909,\"msg\":\"登录超时\",\"result\":{}}");
        assertEquals(2909, timeout.getCode());
        // The empty result object leaves the token null, while the code is still read.
        assertNull(timeout.getToken());
        assertNull(JsonParser.json2Result(new LoginResult(), "<html>"));
    }
}
