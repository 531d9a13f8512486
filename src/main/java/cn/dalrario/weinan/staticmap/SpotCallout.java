/*
 * Builds the parent callout and then hides its play view, which is the only change.
 */
package cn.dalrario.weinan.staticmap;

import android.content.Context;
import android.view.View;

/**
 * Callout of the overview map: SpotDetailCallout's bubble and entry animation without its play
 * icon, since a tap here opens the spot's own map instead of playing audio.
 */
public class SpotCallout extends SpotDetailCallout {

	public SpotCallout(Context context) {
		super(context);
		// GONE so the hidden view leaves no empty space in the bubble.
		getPlayView().setVisibility(View.GONE);
	}
}
