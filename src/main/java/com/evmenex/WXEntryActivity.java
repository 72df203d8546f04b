/*
 * Shares content to WeChat and receives WeChat's callbacks in the same activity. onCreate builds
 * the IWXAPI client and checks whether the reported API level allows timeline posts. It then
 * registers the app and, when WeChat is installed and supported, shows a chooser dialog. A pick
 * builds a SendMessageToWX.Req for either the timeline or a chat session, sends it and closes the
 * activity. Every launch and every new intent goes through handleIntent, which routes WeChat
 * requests to onReq and responses to onResp.
 */
package com.evmenex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.ralvario.activity.PromotionListActivity;
import com.ralvario.android.cxd.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * The same identifier is passed to createWXAPI and to registerApp, so both calls always use
	 * one value.
	 */
	public static final String APP_ID = "YOUR_WX_APP_ID";

	private Button gotoBtn, regBtn, launchBtn, checkBtn;
	private IWXAPI api;
	
	/**
	 * Set once in onCreate by comparing getWXAppSupportAPI with TIMELINE_SUPPORTED_VERSION. Both
	 * dialog branches read it before a timeline share.
	 */
	private boolean isTimeLineOk;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_layout);

    	// The client must exist before the version query, registration and installation checks
    	// below, all of which call it.
    	api = WXAPIFactory.createWXAPI(this, APP_ID, false);
    	//获取支持的API版本
    	int wxSdkVersion = api.getWXAppSupportAPI();
    	//判断wxSdkVersion是否支持朋友圈
    	isTimeLineOk = wxSdkVersion >= TIMELINE_SUPPORTED_VERSION;
    	//注册到微信客户端
    	api.registerApp(APP_ID);
    	// Both conditions must hold. Otherwise the else branch closes the activity and shows a
    	// not-available toast instead of a dialog.
    	if(api.isWXAppInstalled() && api.isWXAppSupportAPI()){
    		// Any category on the launching intent selects the webpage share of a promotion item.
    		// An intent without categories falls through to the text share built from string
    		// resources.
    		if(getIntent().getCategories() != null){
    			// Read from the "Data" extra and declared final, so the anonymous listener can use
    			// it when the user picks.
    			final PromotionListActivity.PromotionItem item = (PromotionListActivity.PromotionItem) getIntent().getParcelableExtra("Data");
            	MMAlert.showAlert(this, getString(R.string.wx_web_title), 
            			getResources().getStringArray(R.array.send_wx_item), getString(R.string.wx_cancel), new MMAlert.OnAlertSelectId() {
            		
            		@Override
            		public void onClick(int whichButton) {
            			// whichButton is the position in the send_wx_item array. 0 means timeline
            			// and 1 means session. Any other value matches no case and does nothing.
            			switch (whichButton) {
            			case 0://发送到朋友圈

            				// When timeline is unsupported, the toast is shown and the break skips
            				// finish, so the activity stays open.
            				if(!isTimeLineOk){
            					Toast.makeText(WXEntryActivity.this, getString(R.string.wxpyq_not_avai), 300).show();
            					break;
            				}
            				WXWebpageObject webpage = new WXWebpageObject();
            			    webpage.webpageUrl = item.getPromotion_url();
            			    WXMediaMessage msg = new WXMediaMessage(webpage);
            			    // Title and description are fixed text, with the promotion name in
            			    // front of the title. The page URL comes from the same item.
            			    msg.title = item.getPromotion_name() + "不错,推荐一下";
            			    msg.description = "这么好的活动,快来参加啊";
            			    
                			//用于向微信终端提交分享请求
                		    SendMessageToWX.Req  req= new SendMessageToWX.Req();
                			//构造一个Req。
                		    req.transaction = String.valueOf(System.currentTimeMillis());
                		    req.message = msg;
                		    //分享到朋友圈
                		    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                		    
                		  //发送请求到微信,等待微信返回onResp
                		    if(api.sendReq(req)){
                		    	Toast.makeText(WXEntryActivity.this, "请求成功,请稍候...", 1000).show();
                		    }
                		    // The activity closes whether or not sendReq returned true. The
                		    // success toast above appears only on true.
                		    WXEntryActivity.this.finish();
            				break;
            			// Builds the same webpage message as case 0 but sends it to a chat
            			// session. There is no version check, because only the timeline depends on
            			// isTimeLineOk.
            			case 1://发送到微信好友
            				WXWebpageObject friendPage = new WXWebpageObject();
            			    friendPage.webpageUrl = item.getPromotion_url();
            			    WXMediaMessage friendMsg = new WXMediaMessage(friendPage);
            			    friendMsg.title = item.getPromotion_name() + "不错,推荐一下";
            			    friendMsg.description = "这么好的活动,快来参加啊";
            			    
                			SendMessageToWX.Req  friendReq= new SendMessageToWX.Req();
                			//构造一个Req。
                		    friendReq.transaction = String.valueOf(System.currentTimeMillis());
                		    friendReq.message = friendMsg;
                		    //分享给微信好友
                		    friendReq.scene = SendMessageToWX.Req.WXSceneSession;
                		    
                		  //发送请求到微信,等待微信返回onResp
                		    if(api.sendReq(friendReq)){
                		    	Toast.makeText(WXEntryActivity.this, "请求成功,请稍候...", 1000).show();
                		    }
                		    WXEntryActivity.this.finish();
            				break;
            			}	
            		}
            	});
        	} else {
        		// Shows the same choice list as the webpage branch. This call also passes a cancel
        		// listener, so dismissing the dialog closes the activity.
        		MMAlert.showAlert(this, getString(R.string.wx_towhere), 
        				getResources().getStringArray(R.array.send_wx_item), getString(R.string.wx_cancel), 
        				new MMAlert.OnAlertSelectId() {
        					
        					@Override
        					public void onClick(int whichButton) {
        						switch (whichButton) {
        						case 0://发送到朋友圈
        							if(!isTimeLineOk){
        								Toast.makeText(WXEntryActivity.this, getString(R.string.wxpyq_not_avai), 300).show();
        								break;
        							}
        							// 初始化一个WXTextObject对象
        							String text = (String) getText(R.string.wx_text);
        							// The text share carries the wx_text resource as the body and
        							// takes its title and description from other string resources.
        							WXTextObject textObj = new WXTextObject();
        							textObj.text = text;
        							
        							// 用WXTextObject对象初始化一个WXMediaMessage对象
        							WXMediaMessage msg = new WXMediaMessage();
        							msg.mediaObject = textObj;
        							msg.title = (String) getText(R.string.wx_title);
        							msg.description = (String) getText(R.string.msg_desc);
        							
        							// 构造一个Req
        							SendMessageToWX.Req req = new SendMessageToWX.Req();
        							req.transaction = String.valueOf(System.currentTimeMillis());
        							req.message = msg;
        							//分享到朋友圈
        							req.scene = SendMessageToWX.Req.WXSceneTimeline;
        							
        							//发送请求到微信,等待微信返回onResp
        							if(api.sendReq(req)){
        								Toast.makeText(WXEntryActivity.this, "请求成功,请稍候...", 1000).show();
        							}
        							WXEntryActivity.this.finish();
        							break;
        						// Mirrors case 0 with the session scene and no timeline check.
        						case 1://发送到微信好友	
        							// 初始化一个WXTextObject对象
        							String friendText = (String) getText(R.string.wx_text);
        							WXTextObject friendTextObj = new WXTextObject();
        							friendTextObj.text = friendText;
        							
        							// 用WXTextObject对象初始化一个WXMediaMessage对象
        							WXMediaMessage friendMsg = new WXMediaMessage();
        							friendMsg.mediaObject = friendTextObj;
        							friendMsg.title = (String) getText(R.string.wx_title);
        							friendMsg.description = (String) getText(R.string.msg_desc);
        							
        							// 构造一个Req
        							SendMessageToWX.Req friendReq = new SendMessageToWX.Req();
        							friendReq.transaction = String.valueOf(System.currentTimeMillis());
        							friendReq.message = friendMsg;
        							//分享给微信好友
        							friendReq.scene = SendMessageToWX.Req.WXSceneSession;
        							
        							// 调用api接口发送数据到微信
        							if(api.sendReq(friendReq)){
        								Toast.makeText(WXEntryActivity.this, "请求成功,请稍候...", 1000).show();
        							}
        							WXEntryActivity.this.finish();
        							break;
        						// The third choice sends nothing and only closes the activity.
        						case 2:
        							WXEntryActivity.this.finish();
        							break;
        						}
        					}
        				},
        				new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the dialog ends the activity just as a send does.
								WXEntryActivity.this.finish();
							}
						});
        	}
        } else {
        	finish();
        	Toast.makeText(this, getString(R.string.wx_not_avai), 200).show();
        }

    	// Runs on every path after the dialog is set up, including after finish. A launch that
    	// came from WeChat is dispatched to onReq or onResp.
    	api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent calls see the newest one rather than the
		// one from onCreate.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Only the two listed request types are handled. All others are ignored.
		switch (req.getType()) {
		case 3: // 微信请求获取消息
			goToGetMsg();		
			break;
		case 4: // 微信请求显示消息
			// The cast relies on type 4 requests being ShowMessageFromWX.Req instances.
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every response shows the same toast, whatever result it carries.
		Toast.makeText(this, "有返回了", Toast.LENGTH_LONG).show();
	}
	
	private void goToGetMsg() {
	}
	
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
	}
	
	
    /**
     * 标识朋友圈功能的微信版本
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
}
