/*
 * Password reset screen: the user types a new password twice. Once both are non-empty and equal,
 * the screen posts tel, taken from the launching intent's "tel" extra, and passwd to the
 * Passport/change path through ChangePasswordBiz. The task turns the server's JSON "code" into a
 * status: 1 becomes 0 for success and any other code becomes 1. A non-200 reply or any exception
 * leaves the status at -1. On success the screen logs in with the new password through LoginBiz;
 * on failure it shows a toast and closes; for -1 it does nothing.
 */
package cn.dalrario.weinan.travel;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.Biz.LoginBiz;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ResPasActivity extends BaseActivity implements View.OnClickListener{

	private ImageView back;
	private EditText newsecret;
	private EditText confirmsecret;
	private ImageView tijiao;
	private ArrayList<NameValuePair> nvps;
	/**
	 * Kept as a field because onPostExecute reuses it to log in after the change succeeds.
	 */
	private String newPassword;
 

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.reset_password);
		initView();
		addListener();
	}

	private void addListener() {
		back.setOnClickListener(this);
		newsecret.setOnClickListener(this);
		confirmsecret.setOnClickListener(this);
		tijiao.setOnClickListener(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.reset_back);
		newsecret = (EditText) findViewById(R.id.reset_mima);
		confirmsecret = (EditText) findViewById(R.id.confirm_phonenumber);
		tijiao = (ImageView) findViewById(R.id.tijiao_button);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_back:
			finish();
			break;

		case R.id.tijiao_button:
			newPassword = newsecret.getText().toString();
			String confirmPassword = confirmsecret.getText().toString();
			if (newPassword == null || newPassword.length() == 0) {
				Toast.makeText(this,"新密码不能为空", Toast.LENGTH_SHORT).show();				
			} else if (confirmPassword == null || confirmPassword.length() == 0) {
				Toast.makeText(this,"确认密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!newPassword.equals(confirmPassword)) {
				Toast.makeText(this,"密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
			} else{
				nvps = new ArrayList<NameValuePair>();
				// The phone number is not typed on this screen; it comes only from the launching
				// intent.
				nvps.add(new BasicNameValuePair("tel", getIntent().getStringExtra("tel")));
				Log.i("ssssss", getIntent().getStringExtra("tel"));
				nvps.add(new BasicNameValuePair("passwd",newPassword));
				
				new ChangePasswordBiz(nvps).execute();
			}
			break;

		default:
			break;
		}
	}

	
	class ChangePasswordBiz extends AsyncTask<Void, Void, Integer> {

		private ArrayList<NameValuePair> nvps;
		private int status;
		private String result;

		public ChangePasswordBiz(ArrayList<NameValuePair> nvps) {
			this.nvps = nvps;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			HttpResponse resp;
			// Stays -1 unless a 200 reply is parsed, and onPostExecute ignores -1.
			status = -1;
			String uri = Const
					.getPath(ResPasActivity.this, "Passport", "change");

			try {
				resp = HttpUtils_2.send(1, uri, nvps);
				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
				if (resp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					Log.i("sssssssssssssssssssssssss", result);
					// 解析json数据
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");			
					// Only server code 1 counts as success; any other integer maps to status 1.
					if (code == 1) {

						status = 0;
					} else {
						status = 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {

			switch (result) {

			case 1:
				Toast.makeText(ResPasActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				// On failure the screen closes, so the user has to open it again to retry.
				finish();
				break;
			case 0:
				Toast.makeText(ResPasActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				ArrayList<NameValuePair> respas_nvps = new ArrayList<NameValuePair>();
				respas_nvps.add(new BasicNameValuePair("tel",getIntent().getStringExtra("tel")));
				respas_nvps.add(new BasicNameValuePair("passwd",newPassword));
				String uri = Const.getPath(ResPasActivity.this,"Passport", "login");
				// Logs in straight away with the phone number and new password, using the same
				// login path as registration.
				new LoginBiz(ResPasActivity.this,respas_nvps,uri).execute();
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}

	}
}
