/*
 * Reuses MainContentActivity and changes only the intent key: the id list is copied under the key
 * the parent reads, before the parent's setup runs.
 */
package cn.dalrario.weinan.travel;

/**
 * 旅游资讯: a travel-news article of the culture tab. It reads like the home page's news, so the
 * news page shows it; the article id comes as the first entry of
 * "cn.dalrario.weinan.travel.TravelCulture.String".
 */
public class TravelMessage extends MainContentActivity {

	@Override
	protected void onCreateMethod() {
		// MainContentActivity reads the id under the home page's key.
		getIntent().putStringArrayListExtra("cn.dalrario.weinan.travel.main.String",
				getIntent().getStringArrayListExtra("cn.dalrario.weinan.travel.TravelCulture.String"));
		// Runs after the copy, so the extra is already in place when the parent reads it.
		super.onCreateMethod();
	}
}
