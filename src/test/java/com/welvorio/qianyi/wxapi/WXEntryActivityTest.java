/*
 * Robolectric tests of WXEntryActivity's WeChat SDK callbacks. onResp must broadcast the
 * response's fields to the app's own package under a fixed action and then finish. onReq must hand
 * only the extInfo of a ShowMessageFromWX request to the page, through the static UzWx.miniToApp
 * context.
 */
package com.welvorio.qianyi.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * JUnit creates a new test instance per test method, so each test gets its own freshly set-up
     * activity.
     */
    WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();

    /**
     * Passes resp to onResp, checks that the activity finishes and returns the last broadcast. The
     * broadcast must name this app's package, which limits delivery to the app's own receivers.
     */
    Intent broadcastOf(BaseResp resp) {
        activity.onResp(resp);
        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("com.welvorio.qianyi.weixinshare", intent.getAction());
        assertEquals("com.welvorio.qianyi", intent.getPackage());
        return intent;
    }

    @Test
    public void aLoginResponseIsBroadcastWithItsCode() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code";
        Intent intent = broadcastOf(resp);
        // The default -100 makes a missing errCode fail, since ERR_OK is 0; type must match the
        // SDK's own type for an auth response.
        assertEquals(BaseResp.ErrCode.ERR_OK, intent.getIntExtra("errCode", -100));
        assertEquals(resp.getType(), intent.getIntExtra("type", -1));
        assertEquals("auth-code", intent.getStringExtra("code"));
    }

    @Test
    public void aMiniProgramResponseIsBroadcastWithItsExtMsg() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.errStr = "cancelled";
        resp.extMsg = "from-mini";
        Intent intent = broadcastOf(resp);
        assertEquals("from-mini", intent.getStringExtra("extMsg"));
        // errStr travels as the msg extra.
        assertEquals("cancelled", intent.getStringExtra("msg"));
        // Responses other than login carry no code extra.
        assertNull(intent.getStringExtra("code"));
    }

    @Test
    public void aMiniProgramMessageReachesThePageAndOtherRequestsAreIgnored() throws Exception {
        final JSONObject[] heard = new JSONObject[1];
        // Captures whatever the activity passes to success, so the test can check what reached the
        // page.
        UzWx.miniToApp = new UZModuleContext(new JSONObject(), null) {
            @Override
            public void success(JSONObject ret, boolean delete) {
                heard[0] = ret;
            }
        };
        activity.onReq(new SendAuth.Req());
        // An auth request is ignored and reaches nothing.
        assertNull(heard[0]);

        WXAppExtendObject app = new WXAppExtendObject();
        app.extInfo = "page=lesson&id=7";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(app);
        activity.onReq(req);
        // extInfo is passed on unchanged as app_params.
        assertEquals("page=lesson&id=7", heard[0].getString("app_params"));
        assertTrue(activity.isFinishing());
        // Resets the shared static so later tests don't report into this context.
        UzWx.miniToApp = null;
    }
}
