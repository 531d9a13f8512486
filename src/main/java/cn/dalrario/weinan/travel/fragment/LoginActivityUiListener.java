/*
 * Receives the QQ SDK's login callbacks and, unless cancel() has run, posts each one as a message
 * to a Handler. Only a completed login does any work there: it reads nickname, gender and
 * figureurl_qq_1 from the response and the open id from MyFragment.mTencent. It then starts
 * LoginActivityQQBiz with these fields and the stored LoginActivity. Cancel and error messages
 * fall through to the default case.
 */
package cn.dalrario.weinan.travel.fragment;

import android.os.Handler;
import android.os.Message;

import cn.dalrario.weinan.travel.Biz.LoginActivityQQBiz;
import cn.dalrario.weinan.travel.LoginActivity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same flow as InfoUiListener, but it holds a LoginActivity and passes it to LoginActivityQQBiz.
 */
public class LoginActivityUiListener implements IUiListener{
	
	private LoginActivity context;
	private static final int ON_CANCEL = 2;
	private static final int ON_ERROR = 1;
	private static final int ON_COMPLETE = 0;
	 
	/**
	 * Checked before each message is posted; once it is true, nothing here sets it back.
	 */
	private boolean mIsCanceled;
	
	public LoginActivityUiListener(LoginActivity context, String scomp){
		this.context = context;
	}
	/**
	 * Stops later callbacks from being queued; messages already queued are still handled.
	 */
	public void cancel() {
		mIsCanceled = true;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this listener, so
	 * handleMessage runs on that thread and not on the SDK's calling thread.
	 */
	private Handler mHandler = new Handler() {
		
		private String openId;
		private ArrayList<NameValuePair> nvps;
		private String gender;
		private String imagpath;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//登录成功
			case ON_COMPLETE:
				JSONObject response = (JSONObject) msg.obj;
				try {
					String name = response.getString("nickname");
					// The open id comes from MyFragment.mTencent, so that instance must be the one
					// that logged in.
					openId = MyFragment.mTencent.getOpenId();
					gender = response.getString("gender");
					imagpath = response.getString("figureurl_qq_1");
					//请求参数
					nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("openid", openId));
					nvps.add(new BasicNameValuePair("figureurl_qq_1", imagpath));
					nvps.add(new BasicNameValuePair("nickname", name));
					nvps.add(new BasicNameValuePair("gender", gender));
					new LoginActivityQQBiz(context, nvps).execute();
				} catch (JSONException e) {
					// A missing field means no login request is sent; the error is only printed.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};
	
	
	@Override
	public void onCancel() {
		if(!mIsCanceled){
			Message msg = mHandler.obtainMessage();
			msg.what = ON_CANCEL;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onComplete(Object response) {
		if(!mIsCanceled){
			Message msg = mHandler.obtainMessage();
			msg.what = ON_COMPLETE;
			msg.obj = response;
			mHandler.sendMessage(msg);
		}
		
	}

	@Override
	public void onError(UiError e) {
		if(!mIsCanceled){
			Message message = mHandler.obtainMessage();
			message.what = ON_ERROR;
			message.obj = e;
			mHandler.sendMessage(message);
		}
	}
	
}
