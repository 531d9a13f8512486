/*
 * Wraps content unchanged in a SpannableStringBuilder; context and textView are never read, so no
 * spans are added.
 */
package cn.dalrario.weinan.travel.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

/**
 * Text of a comment for its TextView. The app has no emoticon pictures, so the text stays plain.
 */
public class FaceHandler {

	public static SpannableStringBuilder handler(Context context, TextView textView, String content) {
		return new SpannableStringBuilder(content);
	}
}
