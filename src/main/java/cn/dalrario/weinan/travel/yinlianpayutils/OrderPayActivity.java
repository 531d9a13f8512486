/*
 * An Activity that reads price, order id, num and cartcount from its intent extras and lets the
 * user pick one of two bank radio buttons. The pay button posts the order to the server through
 * the YinlianBiz AsyncTask, which checks the HTTP status and the JSON respCode and then extracts
 * the transaction number qid. On success the task hands that number and the static mode to
 * EzfMpAssist.startPay, and the other outcomes show an alert. A later payment result arrives in
 * onActivityResult as a "pay_result" extra, and "success" ends the activity with RESULT_OK.
 */
package cn.dalrario.weinan.travel.yinlianpayutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.dalrario.weinan.travel.PayModeActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;

import com.ronglian.ezfmp.EzfMpAssist;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 支付界面
 */
public class OrderPayActivity extends Activity implements View.OnClickListener {

	private static final String LOG_TAG = "OrderPayActivity";
	/**
	 * Passed to EzfMpAssist.startPay together with the transaction number.
	 */
	private static String mode = "00";

	private Button payBtn = null;
    

	/**
	 * "999" for the union radio and "105" for the ccb radio; it stays null if neither is checked
	 * when the activity starts.
	 */
	private String bankid = null; // 用户选择银行编号标识

	private Intent intent;
	
	private ImageView back;
	
	//支付订单数据
	private ArrayList<NameValuePair> nvps;
	
	private int price;

	private String cartcount;
	
	private String num;
	
	private String Oid;//订单id
	
	private String scount;

	private RadioButton radioCcb;
	private RadioButton radioUnion;

	private ProgressDialog loadingDialog = null;

	/**
	 * 网络请求
	 */
	private YinlianBiz yinlianBiz = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		intent=getIntent();
		// The intent must carry extras; getExtras() returning null would throw here.
		price = intent.getExtras().getInt("price");
		Oid = intent.getExtras().getString("Oid");
		num = intent.getExtras().getString("num");
		cartcount = intent.getExtras().getString("cartcount");
		Log.i("aaaaaaaaaaaaaa", num+"");
		
		// num and cartcount must parse as integers or onCreate throws NumberFormatException; for
		// example num "2" and cartcount "3" give scount "6".
		int count = Integer.parseInt(num) * Integer.parseInt(cartcount);
		scount = String.valueOf(count);
		payBtn = (Button) findViewById(R.id.payBtn);
		payBtn.setOnClickListener(listener);
		back = (ImageView) findViewById(R.id.buy_pay_back);
		back.setOnClickListener(this);
		radioCcb = (RadioButton) findViewById(R.id.radio_ccb);
		radioUnion = (RadioButton) findViewById(R.id.radio_union);

		// The starting bankid comes from the layout's checked state, because the listener only
		// reacts to later changes.
		if (radioUnion.isChecked()) {
			bankid = "999";
		} else if (radioCcb.isChecked()) {
			bankid = "105";
		}
		Log.i(LOG_TAG, "选择银行：" + bankid);
		radioCcb.setOnCheckedChangeListener(changeListener);
		radioUnion.setOnCheckedChangeListener(changeListener);
	}

	/**
	 * 选择支付银行渠道.
	 */
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton btn, boolean flag) {
			// Only check events are handled. Unchecking the other radio fires this listener again
			// with flag false, which is ignored, so the two radios stay mutually exclusive without
			// looping.
			if (flag) {

				if (R.id.radio_ccb == btn.getId()) {
					bankid = "105";
					// Inside this branch flag is true, so this always unchecks the other radio.
					radioUnion.setChecked(flag ? false : true);
				} else if (R.id.radio_union == btn.getId()) {
					bankid = "999";
					radioCcb.setChecked(flag ? false : true);
				}
				Log.i(LOG_TAG, "选择银行：" + bankid);
			}

		}

	};

	/**
	 * 提交按钮监听事件.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		//提交订单申请数据	
			nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("oid", Oid));
			nvps.add(new BasicNameValuePair("cartcount", scount));
			nvps.add(new BasicNameValuePair("price", String.valueOf(price)));
			nvps.add(new BasicNameValuePair("bankid", bankid));
			Log.i(this + "nvps:", nvps.toString());
			// Cancelling the progress dialog calls cancel(true) on the task, interrupting the
			// background request so that onCancelled runs instead of onPostExecute.
			loadingDialog = ProgressDialog.show(OrderPayActivity.this, "",
					"正在处理,请稍候...", true, true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialoginterface) {
							yinlianBiz.cancel(true);

						}
					});
			// Taps outside do not dismiss the dialog, so only the back key can cancel it.
			loadingDialog.setCanceledOnTouchOutside(false);
			yinlianBiz = new YinlianBiz(OrderPayActivity.this, nvps, loadingDialog);
			yinlianBiz.execute();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent carries no payment result and is ignored.
		if (data != null) {
			String msg = "";
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "支付完成！";
                intent = new Intent(OrderPayActivity.this, PayModeActivity.class);
				setResult(RESULT_OK);
				finish();
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "支付取消！";
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败";
			}
			Toast.makeText(OrderPayActivity.this, msg, Toast.LENGTH_LONG).show();
			Log.i(LOG_TAG, msg);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_pay_back:
			finish();
			break;
		}
	}

	/**
	 * 网络请求类
	 * 
	 */
	class YinlianBiz extends AsyncTask<Void, Void, Integer> {

		/**
		 * The activity is used for the alerts, toasts and startPay.
		 */
		private OrderPayActivity context;
		private ArrayList<NameValuePair> nvps;
		/**
		 * This is the loading dialog that was shown on click.
		 */
		private Dialog dialog;
		private String result;
		// 交易流水号
		private String tn;

		public YinlianBiz(OrderPayActivity context,
				ArrayList<NameValuePair> nvps, Dialog dialog) {
			this.context = context;
			this.nvps = nvps;
			this.dialog = dialog;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String url = Const.getPath(context, "Zone", "pay_order");
			try {
				HttpResponse r = HttpUtils_2.send(1, url, nvps);
				Log.i("3333333333333333333", nvps.toString());
				int code = r.getStatusLine().getStatusCode();
				if (code != 200) {
					// 请求服务器失败
					return 3;
				} else {
					// 服务器有返回
					result = EntityUtils.toString(r.getEntity(), "UTF-8");
					Log.i("result.tostring", result);
					JSONObject json = new JSONObject(result);
					Log.i("a", json.toString());
					String responseId = json.getString("respCode");
					// getString throws if respMsg is missing, which ends in return code 0; the
					// message is URL-decoded before it is logged.
					String responseReason = URLDecoder.decode(
							json.getString("respMsg"), "UTF-8");
					Log.i("respMsg", responseReason);
					if (!"00".equals(responseId)) {
						// 业务处理失败
						return 1;
					} else {
						// 业务处理成功
						if (StringUtils.isNotBlank(result)) {
							// responseResolver parses the same body again; since respCode is
							// already "00" here, it yields qid, or null if parsing fails.
							tn = responseResolver(result);
							Log.i("tn", tn);
							// 获取成功 调起支付
							if (StringUtils.isNotBlank(tn)) {
								return 8;
							} else {
								// 交易流水号为空
								return 4;
							}
						} else {
							// 请求失败
							return 0;
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// 服务器异常
				return 0;
			}
		}

		@Override
		protected void onPostExecute(final Integer result) {
			Log.i("jieguo", result + "");
			AlertDialog.Builder aDialog = new AlertDialog.Builder(context);
			// For codes 0, 1, 3 and 4 the loading dialog is dismissed and a non-cancelable alert
			// is shown; any other code shows nothing.
			switch (result) {
			case 0: {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.e("系统异常！", "系统异常！");
				aDialog.setCancelable(false);
				aDialog.setTitle("提示");
				aDialog.setMessage("系统异常！");
				aDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
				aDialog.create().show();
				break;
			}

			case 1: {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				aDialog.setCancelable(false);
				aDialog.setTitle("提示");
				aDialog.setMessage("网络连接异常,稍后请重试!");
				aDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
				aDialog.create().show();
				break;
			}

			case 3: {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.e("流水号为空", "流水号为空");
				aDialog.setCancelable(false);
				aDialog.setTitle("提示");
				aDialog.setMessage("请求服务器失败");
				aDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
				aDialog.create().show();
				break;
			}
			case 4: {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.e("流水号为空", "流水号为空");
				aDialog.setCancelable(false);
				aDialog.setTitle("提示");
				aDialog.setMessage("获取订单号失败,稍后请重试!");
				aDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
				aDialog.create().show();
				break;
			}
			case 8: {
				Log.i("启动支付cha'jian", tn + "  ======" + mode);
				if(context==null){
					Log.i("context为空", "context为空");
				}
				if(dialog==null){
					Log.i("dialog为空", "dialog为空");
				}
				// The loading dialog is handed over instead of being dismissed here.
				EzfMpAssist.startPay(context, tn, mode, dialog);
				break;
			}
			}
		}

		/**
		 * 解析结果
		 * 
		 * @param resp
		 * 
		 */
		private String responseResolver(String resp) {
			// Stays null when the body is blank, respCode is not "00", or parsing fails; otherwise
			// it takes qid.
			String tn = null;
			// 交易请求发送成功
			if (StringUtils.isNotBlank(resp)) {
				try {
					Log.i("处理中", "服务器响应原始串：" + resp);
					JSONObject json = new JSONObject(resp);
					String responseId = json.getString("respCode");
					String responseReason = URLDecoder.decode(
							json.getString("respMsg"), "UTF-8");
					if ("00".equals(responseId)) {
						tn = json.getString("qid");
					} else {
						Toast.makeText(context, responseReason,
								Toast.LENGTH_LONG).show();
					}
					Log.i("处理中", "流水号：" + tn + " | 响应码：" + responseId
							+ " | 响应信息：" + responseReason);
				} catch (Exception e) {
					Log.e("处理中", "返回数据解析错误" + e);
					Toast.makeText(context, "数据解析错误", Toast.LENGTH_LONG).show();
				}
			} else {
				Log.e("处理中", "返回数据为空");
				Toast.makeText(context, "查询交易流水号出错", Toast.LENGTH_LONG).show();
			}
			return tn;
		}

		@Override
		protected void onCancelled() {
			Log.i("取消支付", "onCancelled called");
		}
	}
}
