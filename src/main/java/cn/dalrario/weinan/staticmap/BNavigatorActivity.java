/*
 * Shows every extra of the starting intent as text, one key and value per line, below a fixed
 * note, reusing the route-plan layout.
 */
package cn.dalrario.weinan.staticmap;

import android.os.Bundle;
import android.widget.TextView;

import cn.dalrario.weinan.travel.BaseActivity;
import cn.dalrario.weinan.travel.R;

import java.util.TreeSet;

/**
 * 导航: the screen the navigator opens with its settings Bundle (start and end of the trip).
 * Baidu's turn-by-turn view is not part of the app, so this stand-in lists what it was given.
 */
public class BNavigatorActivity extends BaseActivity {

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_routeplan);
		((TextView) findViewById(R.id.title)).setText(R.string.navi_title);
		StringBuilder text = new StringBuilder(getString(R.string.navi_note));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The keys are copied into a TreeSet so they print in sorted order rather than the
			// Bundle's own order. When there are no extras, only the note is shown.
			for (String key : new TreeSet<String>(extras.keySet())) {
				text.append('\n').append(key).append(": ").append(extras.get(key));
			}
		}
		((TextView) findViewById(R.id.text_content)).setText(text);
	}
}
