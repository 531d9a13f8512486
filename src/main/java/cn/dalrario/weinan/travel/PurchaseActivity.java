/*
 * Shows a two-page pager of today and tomorrow fragments with a button for each page and a city
 * picker. Button taps and swipes both keep the selected button in step with the current page;
 * swipes also swap the text colours. The city comes either from the saved "city_position"
 * preference at start-up or from SelectedCity's result, and the result's city id is handed to both
 * fragments.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalrario.weinan.travel.adapter.MyPagerAdapter;
import cn.dalrario.weinan.travel.fragment.TodayFrag;
import cn.dalrario.weinan.travel.fragment.TomorrowFrag;
import cn.dalrario.weinan.travel.util.ShardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PurchaseActivity extends BaseActivity implements View.OnClickListener{
	private ViewPager viewpager;
	private ArrayList<Fragment> list;
	private Button today;  // 今天按钮
	private Button tomorrow;	
	private TomorrowFrag tomorrowfrag;
	private TodayFrag todayfrag;
	private MyPagerAdapter pagerAdapter;
	private Intent intent;
	private ImageView back;
	private LinearLayout city;
	private String cityes;  // 选择的城市
	private String cityid;  // 每个城市的id
	private TextView text_city;
	private HorizontalScrollView scrollview;
	private String citys;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.purchase);
		initwidget();
	}
   /**
    * 
   * <p>方法描述：设置城市</p>
   * <p>方法名称：setcity</p>
    */
   private void setcity() {	
   // Runs only when a position was saved; it is used as an index into R.array.city, and the saved
   // "cityid" is read alongside it.
   if (!ShardUtils.getPrefString(getApplicationContext(), "city_position", "").equals("")) {
	int cp= 	Integer.valueOf(ShardUtils.getPrefString(getApplicationContext(), "city_position", ""));
	String[] city = getResources().getStringArray(R.array.city); //获取城市数组	
	citys = city[cp];
	cityid = ShardUtils.getPrefString(getApplicationContext(), "cityid", "");
	text_city.setText(citys);
   }
   }
	/**
	 * 
	 * <p>
	 * 方法描述：初始化组件
	 * </p>
	 * <p>
	 * 方法名称：initwidget
	 * </p>
	 */
	private void initwidget() {
		viewpager = (ViewPager) findViewById(R.id.purchase_viewpager);
		back = (ImageView) findViewById(R.id.purchase_back);
		// Called after back has been looked up, since it sets the listener on that view.
		initlistener();
		today = (Button) findViewById(R.id.purchase_today);
		tomorrow= (Button) findViewById(R.id.purchase_tomorrow);
		city = (LinearLayout) findViewById(R.id.select_city);
		city.setOnClickListener(this);
		text_city = (TextView) findViewById(R.id.text_city);
		// Compares against the layout's default label before setcity() can replace it, storing
		// city id "0" for that case.
		if (text_city.getText().toString().equals("渭南市")) {
			ShardUtils.setPrefString(getApplicationContext(), "cityid", "0");
		}
		setcity();
		// Builds the fragments that onActivityResult later updates, so it must run during
		// creation.
		setting();
		today.setOnClickListener(this);
		tomorrow.setOnClickListener(this);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {	
				switch (position) {
				case 0:
					today.setSelected(true);
					viewpager.setCurrentItem(0);
					tomorrow.setSelected(false);
					color1();
					break;
				case 1:
					tomorrow.setSelected(true);
					today.setSelected(false);
					viewpager.setCurrentItem(1);
					color2();
					break;
				
				default:
					break;
				}
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	/**
	 * 
	 * <p>
	 * 方法描述：组件监听器
	 * </p>
	 * <p>
	 * 方法名称：initlistener
	 * </p>
	 */
	private void initlistener() {
		back.setOnClickListener(this);
	
	}
	/**
	 * 
	 * <p>
	 * 方法描述：设置的组件显示
	 * </p>
	 * <p>
	 * 方法名称：setting
	 * </p>
	 */
	private void setting() {
		// The today button starts selected to match page 0, which the pager shows first.
		today.setSelected(true);
		FragmentManager manager = getSupportFragmentManager();
		list = new ArrayList<Fragment>();
		todayfrag = new TodayFrag();
		tomorrowfrag = new TomorrowFrag();
		list.add(todayfrag);
		list.add(tomorrowfrag);
		// List order fixes the page numbers: index 0 is today and index 1 is tomorrow, matching
		// the switch cases.
		pagerAdapter = new MyPagerAdapter(manager, list);
		viewpager.setAdapter(pagerAdapter);

	}
	/* （非 Javadoc）
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back always goes to MainActivity instead of the previous screen.
		intent = new Intent(PurchaseActivity.this,MainActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	/* （非 Javadoc）
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_city:
			intent = new Intent(PurchaseActivity.this, SelectedCity.class);
			// Request code 100; onActivityResult only checks the result code.
			startActivityForResult(intent, 100);
			break;
		case R.id.purchase_back:
			intent = new Intent(PurchaseActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.purchase_today:
			today.setSelected(true);
			// Selecting the button and moving the pager together keep both in step; the page
			// change then updates the colours.
			viewpager.setCurrentItem(0);
			tomorrow.setSelected(false);
			break;
		case R.id.purchase_tomorrow:
			tomorrow.setSelected(true);
			today.setSelected(false);
			viewpager.setCurrentItem(1);
			break;
		
		default:
			break;
		}
		
	}
	/**
	 * <p>
	 * 方法描述：改变字体颜色
	 * </p>
	 */
	private void color2() {
		// White marks the selected tomorrow button and black the other one; color1 is the reverse.
		tomorrow.setTextColor(today.getResources().getColor(R.color.white));
		today.setTextColor(tomorrow.getResources().getColor(R.color.black));

	}
	
	/**
	 * 恢复字体
	 */
	private void color1() {
		
		today.setTextColor(today.getResources().getColor(R.color.white));
		tomorrow.setTextColor(tomorrow.getResources().getColor(R.color.black));
	}
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 marks a chosen city. The extras give the name for the label and the id
		// that both fragments reload with.
		if (resultCode == 20) {
			cityes = data.getExtras().getString("city");
			 cityid = data.getExtras().getString("cityid");
			text_city.setText(cityes);
			todayfrag.setData(cityid);
			tomorrowfrag.setData(cityid);
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void settime(List<HashMap<String, String>> detailsList) {
	}

	
}
