/*
 * Two detail-page helpers. One toggles a row from the voice flag. The other reads the Travel
 * stored under "mapXY" in the static CacheUtil.mapAndvoice and turns it into map extras, so its
 * result depends on what was last stored under that key.
 */
package cn.dalrario.weinan.travel.util;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.dalrario.weinan.travel.bean.Travel;

/**
 * The audio-guide row and the coordinates of the item shown on a detail page.
 */
public class IsVoiceResouces {

	/**
	 * 有语音导游（voice 为 1）时显示该行，否则隐藏
	 */
	public static void isVoiceResouce(RelativeLayout layout, int voice) {
		// Any value other than 1, 0 included, hides the row with GONE, so it takes no layout
		// space.
		layout.setVisibility(voice == 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Extras for LocationActivity: "x" the longitude (map_x) and "y" the latitude (map_y) that
	 * DetailsBiz cached under "mapXY". Empty while nothing is cached, so LocationActivity looks
	 * the place up by its title.
	 */
	public static Bundle setBundle() {
		Bundle bundle = new Bundle();
		Travel travel = CacheUtil.mapAndvoice.get("mapXY");
		if (travel != null) {
			bundle.putDouble("x", travel.getMap_x());
			bundle.putDouble("y", travel.getMap_y());
		}
		return bundle;
	}
}
