/*
 * Reuses the detail page of BuyDetailsActivity for a culture item with the fixed typeid 89.
 * onCreateMethod copies the id list under the key the parent reads and clears a pending "goto"
 * left for this type. It then lets the parent build the page and marks flagCache with the type.
 * onClick takes over the back, collect, comment, photo, intro and booking buttons: it sends aid
 * and typeid to the chosen screen and records the type in the flag preference, while every other
 * view falls through to the parent.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.CollectUtils;
import cn.dalrario.weinan.travel.util.DialogTools;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.util.Utils;

import java.util.ArrayList;

/**
 * 文化详情 (typeid 89). The detail page of the shopping items serves it: the same article, banner,
 * comments, notes, audio, location and phone, while the buttons that carry the item's type, the
 * collection and the way back are answered here for culture. Its id comes as the first entry of
 * "cn.dalrario.weinan.travel.TravelCulture.String".
 */
public class CultureDetailsActivity extends BuyDetailsActivity {
	/**
	 * Sent as the typeid extra, compared with and stored as the goto and flag values, and matched
	 * by the 89 passed to CollectUtils.
	 */
	private static final String TYPEID = "89";
	private String aid;

	@Override
	protected void onCreateMethod() {
		ArrayList<String> data = getIntent().getStringArrayListExtra(
				"cn.dalrario.weinan.travel.TravelCulture.String");
		// The list must be non-empty, because its first entry is taken as the item's aid.
		aid = data.get(0);
		// BuyDetailsActivity reads the id under its own key.
		getIntent().putStringArrayListExtra("cn.dalrario.weinan.travel.TravelBuyActivity.String", data);
		// A login asked for by this page has brought the user back here.
		if (ShardUtils.getPrefString(this, "goto", "0").equals(TYPEID)) {
			// A goto value that belongs to another type is left in place.
			ShardUtils.removePreference(this, "goto");
		}
		super.onCreateMethod();
		// Written after the parent's setup, so this is the value the cache holds once the page is
		// shown.
		CacheUtil.flagCache.put("flag", TYPEID);
	}

	@Override
	public void onClick(View v) {
		Class<?> screen;
		switch (v.getId()) {
		case R.id.travel_buy_back:
			onBackPressed();
			return;
		case R.id.buy_collection:
			collect();
			return;
		case R.id.buy_bt_dianping:
			// Writing a comment requires a login; a logged-out user is sent to Utils.create
			// instead of the editor.
			if (ShardUtils.getPrefString(this, "mid", "").equals("")) {
				Utils.create(this, aid, TYPEID, "1");
				return;
			}
			screen = EditCommentActivity.class;
			break;
		case R.id.buy_pinglun:
		case R.id.comment_more:
			screen = CommentActivity.class;
			break;
		case R.id.buy_tupian:
		case R.id.secnic_details_strip:
			screen = PhotoAlbumActivity.class;
			break;
		case R.id.buy_jianjie:
		case R.id.ablve_more:
			screen = AboveActivity.class;
			break;
		case R.id.book_know_more:
			screen = DetailsBookKnowMoreActivity.class;
			break;
		default:
			super.onClick(v);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("aid", aid);
		bundle.putString("typeid", TYPEID);
		// Every screen opened from here can also find the type in the flag preference.
		ShardUtils.setPrefString(this, "flag", TYPEID);
		startActivity(new Intent(this, screen).putExtras(bundle));
	}

	private void collect() {
		String mid = ShardUtils.getPrefString(this, "mid", "");
		if (mid.equals("")) {
			new DialogTools().createLoginDialog(this, TYPEID);
		} else if (!HttpUtils_2.isConnect(getApplicationContext())) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
		} else {
			// If the item is already in the local cache of collected culture items, the collect
			// toast is shown and no request is sent.
			for (Travel travel : CacheUtil.cultureCollectCache) {
				if (travel.getId().equals(aid)) {
					Toast.makeText(this, R.string.collect, Toast.LENGTH_LONG).show();
					return;
				}
			}
			// 89 is the same type as TYPEID, passed here as an int.
			new CollectUtils(aid, this, 89, mid).execute();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always opens the culture list and closes this page, whatever screen lies below it.
		startActivity(new Intent(this, TravelCultureActivity.class));
		finish();
	}
}
