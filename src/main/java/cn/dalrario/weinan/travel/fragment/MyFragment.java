/*
 * Builds the login form and routes each button to its login path. Phone and password go to
 * Passport/login, QQ goes through the Tencent SDK with a UI listener, and Weibo goes through
 * WeiboSignIn; there are also buttons for registration and a forgot-password dialog. onClick
 * checks whether the host activity is LoginActivity and picks the matching Biz or listener class.
 * The static mTencent is created on the first QQ tap and then reused, and the listeners read the
 * open id from it.
 */
package cn.dalrario.weinan.travel.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.dalrario.weinan.travel.Biz.LoginBiz;
import cn.dalrario.weinan.travel.Biz.LoginActivityLoginBiz;
import cn.dalrario.weinan.travel.Biz.PostBiz;
import cn.dalrario.weinan.travel.Biz.WeiBoBiz;
import cn.dalrario.weinan.travel.Biz.LoginActivityWeiBoBiz;
import cn.dalrario.weinan.travel.LoginActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.RegistActivity;
import cn.dalrario.weinan.travel.ResPasActivity;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.util.Utils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.weibo.signin.WeiboSignIn;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录页：手机号和密码、QQ 和微博登录，进入注册和找回密码。
 * It is the My tab while nobody is logged in, and LoginActivity shows it too: there the
 * LoginActivity variants of the tasks run, which only close that screen on success.
 */
public class MyFragment extends Fragment implements View.OnClickListener {

	/**
	 * The QQ SDK instance that logs in; InfoUiListener and LoginActivityUiListener read the open id
	 * from it.
	 */
	public static Tencent mTencent;

	/**
	 * Read only when the login button is pressed; the text is sent without checks, even when it is
	 * empty.
	 */
	private EditText phone;
	private EditText passwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_item, container, false);
		phone = (EditText) view.findViewById(R.id.login_phone_number);
		passwd = (EditText) view.findViewById(R.id.mima_phonenumber);
		view.findViewById(R.id.login_button).setOnClickListener(this);
		view.findViewById(R.id.regist).setOnClickListener(this);
		view.findViewById(R.id.login_button_forget).setOnClickListener(this);
		view.findViewById(R.id.login_qq).setOnClickListener(this);
		view.findViewById(R.id.login_weibo).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		// Inside LoginActivity the task closes that screen; on the tab it follows pref "goto".
		boolean fromLogin = activity instanceof LoginActivity;
		switch (v.getId()) {
		case R.id.login_button:
			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("tel", phone.getText().toString()));
			nvps.add(new BasicNameValuePair("passwd", passwd.getText().toString()));
			String uri = Const.getPath(activity, "Passport", "login");
			if (fromLogin) {
				new LoginActivityLoginBiz((LoginActivity) activity, nvps, uri).execute();
			} else {
				new LoginBiz(activity, nvps, uri).execute();
			}
			break;
		case R.id.login_qq:
			if (mTencent == null) {
				// Created once, on the first QQ tap, from the application context; later taps
				// reuse it.
				mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER",
						activity.getApplicationContext());
			}
			// The listener type has to match the host, because LoginActivityUiListener needs the
			// cast to LoginActivity.
			IUiListener listener = fromLogin ? new LoginActivityUiListener(
					(LoginActivity) activity, "all") : new InfoUiListener(activity, "all");
			mTencent.login(activity, "all", listener);
			break;
		case R.id.login_weibo:
			weibo(activity, fromLogin);
			break;
		case R.id.regist:
			startActivity(new Intent(activity, RegistActivity.class));
			break;
		case R.id.login_button_forget:
			forget(activity);
			break;
		default:
			break;
		}
	}

	/** 微博登录：the signed-in Weibo user's fields go to Passport/login_weibo. */
	private void weibo(final Activity activity, final boolean fromLogin) {
		WeiboSignIn.authorize(activity, new WeiboSignIn.Listener() {
			@Override
			public void onComplete(Bundle user) {
				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// Every key of the returned bundle becomes a form field of the same name, so the
				// request carries whatever fields the sign-in supplied.
				for (String key : user.keySet()) {
					nvps.add(new BasicNameValuePair(key, user.getString(key)));
				}
				if (fromLogin) {
					new LoginActivityWeiBoBiz((LoginActivity) activity, nvps).execute();
				} else {
					new WeiBoBiz(activity, nvps).execute();
				}
			}

			@Override
			public void onCancel() {
				// Cancelling only shows a toast; no request is made.
				Toast.makeText(activity, R.string.login_weibo_unavailable, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 找回密码：the phone is verified by an SMS code the way RegistActivity does it (Utils.getRandom
	 * keeps "code/phone" in pref "cha"), then ResPasActivity sets the new password for it.
	 */
	private void forget(final Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle(R.string.login_forget);
		dialog.setContentView(R.layout.forget_password);
		final EditText tel = (EditText) dialog.findViewById(R.id.forget_phonenumber);
		final EditText code = (EditText) dialog.findViewById(R.id.forget_yanzheng_confrim);
		dialog.findViewById(R.id.forget_huoqu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phonenumber = tel.getText().toString();
				// Only the length is checked, so an 11-character entry passes even if it is not
				// all digits.
				if (phonenumber.length() != 11) {
					Toast.makeText(activity, R.string.check_phone, Toast.LENGTH_SHORT).show();
					return;
				}
				// Per its method comment, Utils.getRandom makes the code and keeps "code/phone" in
				// pref "cha" before the SMS is sent.
				String ch = Utils.getRandom(activity, phonenumber);
				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("Uid", "YOUR_SMS_UID"));
				nvps.add(new BasicNameValuePair("Key", "YOUR_SMS_KEY"));
				nvps.add(new BasicNameValuePair("smsMob", phonenumber));
				nvps.add(new BasicNameValuePair("smsText", "您的验证码为：[" + ch + "]"));
				// Nothing in this dialog reads the result of the send.
				new PostBiz(activity, nvps, "http://utf8.sms.webchinese.cn").execute();
			}
		});
		dialog.findViewById(R.id.resetpassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phonenumber = tel.getText().toString();
				// The entered code and phone are joined as code/phone and compared with pref
				// "cha". For example, code 1234 and phone P must equal "1234/P", so editing the
				// phone after asking for a code fails the check. If nothing was saved, the default
				// "" never matches, because the joined text always contains "/".
				if (!(code.getText().toString() + "/" + phonenumber).equals(
						ShardUtils.getPrefString(activity, "cha", ""))) {
					Toast.makeText(activity, R.string.check_auto, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(activity, ResPasActivity.class);
				// ResPasActivity gets the checked phone as extra "tel"; the dialog closes only
				// after that activity is started.
				intent.putExtra("tel", phonenumber);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
