/*
 * Builds an ACTION_SEND intent of type text/plain, with the app's label as subject and the given
 * URL as text. It wraps the intent in a chooser titled by share_to and starts it.
 */
package cn.dalrario.weinan.travel.shardsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.dalrario.weinan.travel.R;

/**
 * Sharing through Android's share chooser: the picture's URL as plain text, under the app's name.
 */
public class ShardSdk {

	public static void share(Context context, String imageUrl) {
		String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, name);
		// Without a picture the app's name is shared.
		send.putExtra(Intent.EXTRA_TEXT, imageUrl == null || imageUrl.equals("") ? name : imageUrl);
		Intent chooser = Intent.createChooser(send, context.getString(R.string.share_to));
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
