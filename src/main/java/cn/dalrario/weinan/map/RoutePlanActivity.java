package cn.dalrario.weinan.map;

import android.widget.TextView;

import cn.dalrario.weinan.travel.BaseActivity;
import cn.dalrario.weinan.travel.R;

/**
 * 路线规划 to a place (extras "title" and "type": "walk", "transit" or "drive"). Baidu's route
 * search is not part of the app, so this stand-in names the place and the way of travel only.
 */
public class RoutePlanActivity extends BaseActivity {

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_routeplan);
		String type = getIntent().getStringExtra("type");
		int mode = "walk".equals(type) ? R.string.route_walk
				: "drive".equals(type) ? R.string.route_drive : R.string.route_transit;
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.text_content)).setText(getString(R.string.route_plan_note,
				getString(mode)));
	}
}
