/*
 * Holds one string and gives shortened or indented forms of it. The static setMargins enlarges
 * longer TextView text and moves it inside a RelativeLayout.
 */
package cn.dalrario.weinan.travel.view;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyTextView {

	private String content;

	public MyTextView(String content) {

		this.content = content;
	}

	public String subAbove() {

		String sub = content;
		if (content == null) {
			sub = "";
		} else {
			// A string over 230 characters keeps its first 229 and gets "......" added. A
			// 300-character string gives 235 characters.
			if (sub.length() > 230) {
				sub = content.substring(0, 229);
				StringBuffer sbu = new StringBuffer(sub);
				sbu.append("......");
				sub = sbu.toString();
			}
		}
		return sub;
	}

	public String indentedContent() {

		String con = "          " + content;
		return con;
	}

	public String indentedTitle() {

		String title = "        " + content;
		return title;
	}

	public static void setMargins(TextView t) {

		// Text longer than five characters is set to size 20 with left 70 and top 12 margins. The
		// RelativeLayout params replace the existing ones, so the view must sit in a
		// RelativeLayout.
		if (t.getText().length() > 5) {
			t.setTextSize(20);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(70, 12, 0, 0);
			t.setLayoutParams(lp);
		}
	}
}
