/*
 * Shows a list of district rows plus a back image and turns a tap on a row into a launch of
 * AboutReaActivity. onCreateMethod sets the layout, then initView looks up every row and registers
 * the activity itself as their one shared click listener. onClick tells the taps apart by view id
 * and puts two string extras on the intent: a fixed "typeid" code and an "area" label read from
 * string resources. The back image only finishes the activity.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class WeiActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Both fields are overwritten on every row tap, so they only ever hold the most recent launch
	 * request.
	 */
	private Intent intent;
	private Bundle bundle;
	private ImageView back;
	private RelativeLayout linwei, huayin, huaxian, dali, pucheng, chengcheng,
			baishui, heyang, fuping, tongguan, hancheng;

	@Override
	protected void onCreateMethod() {
		// The layout must be set before initView, because findViewById searches the current
		// content view and would return null here.
		setContentView(R.layout.about_weinan);
		data();
		initView();
	}

	private void data() {
	}

	private void initView() {
		// If any of these ids is missing from about_weinan, findViewById returns null and the
		// setOnClickListener call below throws.
		back = (ImageView) findViewById(R.id.about_weinan_back);
		linwei = (RelativeLayout) findViewById(R.id.linweiqu_relative1);
		huayin = (RelativeLayout) findViewById(R.id.huayin_relative1);
		huaxian = (RelativeLayout) findViewById(R.id.huaxian_relative1);
		dali = (RelativeLayout) findViewById(R.id.dali_relative1);
		pucheng = (RelativeLayout) findViewById(R.id.pucheng_relative1);
		chengcheng = (RelativeLayout) findViewById(R.id.chengcheng_relative1);
		baishui = (RelativeLayout) findViewById(R.id.baishui_relative1);
		heyang = (RelativeLayout) findViewById(R.id.heyang_relative1);
		fuping = (RelativeLayout) findViewById(R.id.fuping_relative1);
		tongguan = (RelativeLayout) findViewById(R.id.tongguan_relative1);
		hancheng = (RelativeLayout) findViewById(R.id.hancheng_relative1);
		// All twelve views (eleven rows plus back) share this activity as their listener, so every
		// tap arrives in onClick.
		linwei.setOnClickListener(this);
		huayin.setOnClickListener(this);
		huaxian.setOnClickListener(this);
		dali.setOnClickListener(this);
		pucheng.setOnClickListener(this);
		chengcheng.setOnClickListener(this);
		baishui.setOnClickListener(this);
		heyang.setOnClickListener(this);
		fuping.setOnClickListener(this);
		tongguan.setOnClickListener(this);
		back.setOnClickListener(this);
		hancheng.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; an id with no case falls through to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.about_weinan_back:
			// Finishing pops this screen and returns to whatever activity started it.
			this.finish();
			break;
		case R.id.linweiqu_relative1:
			intent = new Intent(WeiActivity.this, AboutReaActivity.class);
			// Each tap gets a fresh Bundle, so extras from an earlier tap are never carried into a
			// new launch.
			bundle = new Bundle();
			// The code goes as a String, not an int, so the receiver has to read it with
			// getString.
			bundle.putString("typeid", "160");
			bundle.putString("area", getString(R.string.linwei_distrct));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.huayin_relative1:
			intent = new Intent(WeiActivity.this, AboutReaActivity.class);
			bundle = new Bundle();
			bundle.putString("typeid", "161");
			bundle.putString("area", getString(R.string.huayin));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.huaxian_relative1:
			intent = new Intent(WeiActivity.this, AboutReaActivity.class);
			bundle = new Bundle();
			bundle.putString("typeid", "162");
			bundle.putString("area", getString(R.string.huaxian));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.dali_relative1:
			intent = new Intent(WeiActivity.this, AboutReaActivity.class);
			bundle = new Bundle();
			bundle.putString("typeid", "164");
			// Tapping the Dali row, for example, sends typeid "164" with the label from
			// R.string.dali.
			bundle.putString("area", getString(R.string.dali));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.pucheng_relative1:
			intent = new Intent(WeiActivity.this, AboutReaActivity.class);
			bundle = new Bundle();
			bundle.putString("typeid", "165");
			bundle.putString("area", getString(R.string.pucheng));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.chengcheng_relative1:
			intent = new Intent(WeiActivity.this, AboutReaActivity.class);
			bundle = new Bundle();
			bundle.putString("typeid", "166");
			bundle.putString("area", getString(R.string.chengcheng));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.baishui_relative1:
			intent = new Intent(WeiActivity.this, AboutReaActivity.class);
			bundle = new Bundle();
			bundle.putString("typeid", "167");
			bundle.putString("area", getString(R.string.baishui));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.heyang_relative1:
			intent = new Intent(WeiActivity.this, AboutReaActivity.class);
			bundle = new Bundle();
			bundle.putString("typeid", "168");
			bundle.putString("area", getString(R.string.heyang));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.fuping_relative1:
			intent = new Intent(WeiActivity.this, AboutReaActivity.class);
			bundle = new Bundle();
			bundle.putString("typeid", "169");
			bundle.putString("area", getString(R.string.fuping));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.tongguan_relative1:
			intent = new Intent(WeiActivity.this, AboutReaActivity.class);
			bundle = new Bundle();
			// Codes are set per case rather than by position: Tongguan, handled after Fuping's
			// "169", sends "163".
			bundle.putString("typeid", "163");
			bundle.putString("area", getString(R.string.tongguan));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.hancheng_relative1:
			intent = new Intent(WeiActivity.this, AboutReaActivity.class);
			bundle = new Bundle();
			// Hancheng's code "210" lies outside the 160 to 169 range that the other rows use.
			bundle.putString("typeid", "210");
			bundle.putString("area", getString(R.string.hancheng));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
