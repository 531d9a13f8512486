/*
 * Registration screen: the user enters an 11-digit phone number, asks for an SMS code, then sends
 * the code with a password. Asking for a code starts a 60-second countdown that locks the button,
 * gets a code from Utils.getRandom and posts an SMS request through PostBiz. Sending the form
 * checks the code against a stored preference, then passes tel and passwd to RegistBiz. A
 * broadcast with action "com.example.ACTION_REGISTER" carries the outcome in KEY_DATA. Status 0
 * logs in with the same credentials through LoginBiz, and status 1 shows a failure toast.
 */
package cn.dalrario.weinan.travel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.Biz.LoginBiz;
import cn.dalrario.weinan.travel.Biz.PostBiz;
import cn.dalrario.weinan.travel.Biz.RegistBiz;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册界面
 * @ClassName: RegistActivity
 *
 */
@SuppressLint("ShowToast")
public class RegistActivity extends BaseActivity implements View.OnClickListener{

	private ImageView  regist;
	private ImageView back;
	private Button get;
	/**
	 * Kept as a field so the broadcast receiver can log in with the number entered last.
	 */
	private String phonenumber;//电话号码
	/**
	 * Also reused by the receiver as the login password after a successful registration.
	 */
	private String mima;
	private EditText etPhone;//手机号码
	private EditText etyanzheng;
	private EditText etmima;
	private String yanzheng;//验证号码
	private String ch;//验证码
	private ArrayList<NameValuePair> nvps;
	private TimeCount time;
	private RegisterReceiver registReceiver;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.regist_activity);
		
		initView();
		addListener();
		registReceiver = new RegisterReceiver();
		
		// Registered on create and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		this.registerReceiver(registReceiver, new IntentFilter("com.example.ACTION_REGISTER"));
	}

	//广播观察者
	class RegisterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// If the extra is missing the default -1 matches neither branch, and nothing happens.
			int status = intent.getIntExtra("KEY_DATA", -1);
			try {
				if (status == 0) {
					Toast.makeText(context, R.string.regist_success, Toast.LENGTH_LONG).show();
					ArrayList<NameValuePair> logn_nvps = new ArrayList<NameValuePair>();
					logn_nvps.add(new BasicNameValuePair("tel", phonenumber));
					logn_nvps.add(new BasicNameValuePair("passwd", mima));
					String uri = Const.getPath(RegistActivity.this, "Passport", "login");
					// Logs in with the phonenumber and mima fields as regist() last set them.
					new LoginBiz(RegistActivity.this,logn_nvps,uri).execute();
				}
				if (status == 1) {
					Toast.makeText(context, R.string.regist_fail, Toast.LENGTH_LONG).show();
				} 

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(registReceiver);
	}

	/**
	 * 实现listenner
	 * @Title: addListener
	 * @return void
	 */
	private void addListener() {
		regist.setOnClickListener(this);//注册
		back.setOnClickListener(this);//返回
		get.setOnClickListener(this);//获取验证码
	}

	/**
	 * 点击注册时，判断验证码与电话是否与保存的一致
	 * @Title: regist
	 * @return void
	 */
	private void regist() {
		phonenumber = etPhone.getText().toString();
		yanzheng = etyanzheng.getText().toString();
		mima = etmima.getText().toString();
		if (phonenumber != null&&phonenumber.length() == 11) {
			// The expected value joins the code and phone with "/", so code 1234 with phone
			// 13800000000 gives "1234/13800000000". A code requested for one number fails for
			// another. The joined string always contains "/", so it can never match the empty
			// default before a code is stored.
			if ((yanzheng+"/"+phonenumber).equals(ShardUtils.getPrefString(this, "cha", ""))&&yanzheng!=null) {
				// Passwords need at least 6 characters.
				if (mima != null&&mima.length() >=6) {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();					
					nvps.add(new BasicNameValuePair("tel",phonenumber));
					nvps.add(new BasicNameValuePair("passwd",mima));
					
					new RegistBiz(this, nvps).execute();	
				} else {
					Toast.makeText(this, R.string.check_pass, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.check_auto, Toast.LENGTH_SHORT).show();	
									
			}
		} else {
			Toast.makeText(this, R.string.check_phone, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 初始化控件
	 * @Title: initView
	 * @return void
	 */
	private void initView() {
		etPhone = (EditText) findViewById(R.id.regist_phonenumber);
		etyanzheng= (EditText) findViewById(R.id.regist_yanzheng_confrim);
		etmima = (EditText) findViewById(R.id.confrim_mima);
		
		regist = (ImageView) findViewById(R.id.regist_button);
		back = (ImageView) findViewById(R.id.regist_back);
		get = (Button) findViewById(R.id.regist_huoqu);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_back://回退
			finish();
			break;
		case R.id.regist_huoqu://获取验证码短信
			phonenumber = etPhone.getText().toString();
			if (phonenumber != null && phonenumber.length() == 11) {
				// Runs 60000 ms with a tick every 1000 ms; each tick shows the whole seconds left,
				// so 42500 ms shows 42.
				time = new TimeCount(60000, 1000);
				time.start();
				// 创建随机的验证码
				ch = Utils.getRandom(this,phonenumber);
				nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("Uid", "YOUR_SMS_UID"));
				nvps.add(new BasicNameValuePair("Key", "YOUR_SMS_KEY"));
				nvps.add(new BasicNameValuePair("smsMob", etPhone.getText()
						.toString()));
				nvps.add(new BasicNameValuePair("smsText", "您的注册验证码为：[" + ch
						+ "]"));

				String url = "http://utf8.sms.webchinese.cn";
				new PostBiz(this, nvps, url).execute();
			} else {
				Toast.makeText(this, R.string.check_phone, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.regist_button://注册
			regist();
			break;
		default:
			break;
		}
	}
	
	  class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			}

			@Override
			public void onFinish() {// 计时完毕时触发
				// When the 60 seconds end, the label is restored and the button can be pressed
				// again.
				get.setText("获取验证码");
				get.setClickable(true);
			}

			@Override
			public void onTick(long millisUntilFinished) {// 计时过程显示
				// Set on every tick, so the button stays locked for the whole countdown.
				get.setClickable(false);
				get.setText(millisUntilFinished / 1000 + "秒后,"+"可重发");
			}
		}

}
