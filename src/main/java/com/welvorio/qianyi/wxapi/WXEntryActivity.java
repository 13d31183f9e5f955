/*
 * Receives WeChat SDK callbacks, relays them to the app and closes itself. onCreate and
 * onNewIntent hand each intent to api.handleIntent, which calls onReq or onResp. For a request,
 * the extInfo of its app-extend object goes to UzWx.miniToApp as "app_params". A response is
 * rebroadcast within this package with action "<package>.weixinshare", carrying errCode, type and
 * message. It also carries the code for auth responses and extMsg for mini-program launch
 * responses.
 */
package com.welvorio.qianyi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private static final String TAG = "WXEntryActivity";
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this,  Util.getAppId(getApplicationContext()), false);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest callback when this activity is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		if(req != null){
			// A failed cast or JSON error is swallowed here, for example when the request is not
			// ShowMessageFromWX or its media object is not WXAppExtendObject, so the screen still
			// finishes.
			try{
				ShowMessageFromWX.Req mReq = (ShowMessageFromWX.Req) req;
				if(mReq != null){
					WXAppExtendObject wxapp = (WXAppExtendObject) mReq.message.mediaObject;
					String urlParams = wxapp.extInfo;
					JSONObject obj=new JSONObject();
					obj.put("app_params", urlParams);
					// With no callback set in UzWx.miniToApp, the extInfo is dropped.
					if(UzWx.miniToApp != null){
						UzWx.miniToApp.success(obj, false);
					}
				}
			}catch(Exception e){}
		}
		// A request, like a response, leaves this entry screen off the back stack.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent();
		intent.putExtra("errCode", resp.errCode);
        intent.putExtra("type", resp.getType());
		intent.putExtra("msg", resp.errStr);
        if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
            SendAuth.Resp authResp = (SendAuth.Resp)resp;
            intent.putExtra("code",authResp.code);
        } else if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			intent.putExtra("extMsg", ((WXLaunchMiniProgram.Resp) resp).extMsg);
		}
		intent.setAction(getPackageName()+".weixinshare");
		// setPackage limits delivery of the broadcast to receivers inside this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		// This switch only logs the outcome; listeners read errCode from the broadcast above.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED://发送被拒绝
			Log.v(TAG, "\u53d1\u9001\u88ab\u62d2\u7edd");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.v(TAG, "\u53d1\u9001\u53d6\u6d88");
			break;
		case BaseResp.ErrCode.ERR_OK:
			Log.v(TAG, "\u53d1\u9001\u6210\u529f");
			break;
		default:
			Log.v(TAG, "\u53d1\u9001\u8fd4\u56de");
			break;
		}

		finish();
	}

}
