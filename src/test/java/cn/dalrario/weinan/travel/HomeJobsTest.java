/*
 * Walks the home screen and the pages reached from it, building each next activity from the intent
 * the previous one started. home() waits until the recommendation list has rows. rows() renders
 * every adapter row through getView and collects its text. clickRow clicks a row and returns the
 * intent it started. article() opens such an intent as the article page and returns its title plus
 * the HTML given to the web view. Tests also change shared state: the chosen city and language in
 * preferences, the backend's reported version and the runtime qualifiers. The version test puts
 * the server back in a finally block.
 */
package cn.dalrario.weinan.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.dalrario.weinan.travel.service.DownloadService;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.PullToRefreshView;
import weinan.server.BackendServer;

/** The home page and what it leads to: articles, news, search, city, language, districts, apps, update, weather, exit. */
public class HomeJobsTest extends AppTestBase {

	private static MainActivity home() throws Exception {
		// The recommendation list is filled after setup, so the wait keeps callers from reading an
		// empty adapter.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.listview1);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		return main;
	}

	/** Waits for a list's rows and returns the text of each row. */
	private static ArrayList<String> rows(final ListView list) throws Exception {
		// The adapter is checked for null first so the wait does not throw before one is set.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes getView build a fresh row for every position, so rows off
			// screen are read too.
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private static Intent clickRow(Activity activity, ListView list, int i) {
		// A freshly built row is passed as the clicked view, and the index serves as both position
		// and id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return nextStarted(activity);
	}

	private static String article(Intent intent) throws Exception {
		MainContentActivity content = Robolectric.buildActivity(MainContentActivity.class, intent).setup().get();
		final TextView title = (TextView) content.findViewById(R.id.main_title);
		waitUntil(() -> title.length() > 0);
		WebView web = (WebView) content.findViewById(R.id.content_webView);
		// The title wait shows the content has arrived. The body is the data of the last
		// loadDataWithBaseURL call the shadow recorded.
		return title.getText() + "\n" + shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void homeShowsBannerAndRecommendationsThatOpenTheirPages() throws Exception {
		MainActivity main = home();
		ListView list = (ListView) main.findViewById(R.id.listview1);
		assertTrue(rows(list).get(0).contains("五一期间各景区客流平稳"));
		assertTrue(article(clickRow(main, list, 0)).contains("全市主要景区共接待游客五十余万人次"));

		final ImageView pic1 = (ImageView) main.findViewById(R.id.pic1);
		// Banner images arrive after setup, so pic1 is clicked only once it has a drawable.
		waitUntil(() -> pic1.getDrawable() != null);
		pic1.performClick();
		Intent scenic = nextStarted(main);
		assertEquals(SecnicDetailsActivity.class.getName(), scenic.getComponent().getClassName());
		// A banner passes its id in the same ArrayList extra a list row uses, keyed by the target
		// list activity's class name plus ".String".
		assertEquals("1001", scenic.getStringArrayListExtra("cn.dalrario.weinan.travel.TravelYouActivity.String").get(0));
		main.findViewById(R.id.pic2).performClick();
		Intent hotel = nextStarted(main);
		assertEquals("1011", hotel.getStringArrayListExtra("cn.dalrario.weinan.travel.HotelActivity.String").get(0));
		main.findViewById(R.id.pic4).performClick(); // the server sends three banners
		// With only three banners, the fourth slot has no item and its click starts nothing.
		assertNull(nextStarted(main));
	}

	@Test
	public void newsAndPolicyArePagedAndOpenTheArticle() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.more).performClick();
		DetailsNewsActivity news = Robolectric.buildActivity(DetailsNewsActivity.class, nextStarted(main)).setup().get();
		final ListView list = (ListView) news.findViewById(R.id.news_list);
		// The first page holds four rows, and one footer refresh adds a fifth.
		assertEquals(4, rows(list).size());
		news.onFooterRefresh((PullToRefreshView) news.findViewById(R.id.view));
		waitUntil(() -> list.getAdapter().getCount() == 5);

		// The policy tab replaces the list with its two rows, and row 1 is then opened as an
		// article.
		news.findViewById(R.id.news_zhengce).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertTrue(rows(list).toString().contains("旅游投诉受理办法"));
		assertTrue(article(clickRow(news, list, 1)).contains("12301"));
	}

	@Test
	public void searchOpensTheDetailOrSaysNothingFound() throws Exception {
		MainActivity main = home();
		((EditText) main.findViewById(R.id.sousu)).setText("华山");
		main.findViewById(R.id.search_button).performClick();
		SearchListActivity search = Robolectric.buildActivity(SearchListActivity.class, nextStarted(main)).setup().get();
		ListView list = (ListView) search.findViewById(R.id.search_list);
		assertTrue(rows(list).get(0).contains("西岳华山"));
		Intent detail = clickRow(search, list, 0);
		assertEquals(SecnicDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringArrayListExtra("cn.dalrario.weinan.travel.TravelYouActivity.String").get(0));

		((EditText) main.findViewById(R.id.sousu)).setText("火星");
		main.findViewById(R.id.search_button).performClick();
		search = Robolectric.buildActivity(SearchListActivity.class, nextStarted(main)).setup().get();
		list = (ListView) search.findViewById(R.id.search_list);
		// A search with no hits still shows one row, holding the notice. Clicking that row starts
		// nothing.
		assertTrue(rows(list).get(0).contains("无此相关搜索内容"));
		clickRow(search, list, 0);
		assertNull(nextStarted(search));
	}

	@Test
	public void chosenCityIsKeptAndReturnedToTheList() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.introduce).performClick();
		TravelYouActivity scenic = Robolectric.buildActivity(TravelYouActivity.class, nextStarted(main)).setup().get();
		scenic.findViewById(R.id.select_city).performClick();
		Intent ask = nextStarted(scenic);
		SelectedCity cities = Robolectric.buildActivity(SelectedCity.class, ask).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.selected_city_list);
		// Twelve cities are listed, and the last one, index 11, is chosen.
		assertEquals(12, rows(list).size());
		assertTrue(rows(list).get(11).contains("韩城市"));
		// Choosing finishes the picker with result code 20 and stores both the city id and the
		// list position in preferences.
		list.performItemClick(null, 11, 11);
		assertTrue(cities.isFinishing());
		assertEquals(20, shadowOf(cities).getResultCode());
		assertEquals("210", ShardUtils.getPrefString(cities, "cityid", ""));
		assertEquals("11", ShardUtils.getPrefString(cities, "city_position", ""));

		// The result is handed to the scenic list by hand, and it then shows the chosen name. A
		// fresh list built without extras shows it too, so the choice outlives the result.
		shadowOf(scenic).receiveResult(ask, 20, shadowOf(cities).getResultIntent());
		assertEquals("韩城市", ((TextView) scenic.findViewById(R.id.text_city)).getText().toString());
		TravelYouActivity again = Robolectric.buildActivity(TravelYouActivity.class).setup().get();
		assertEquals("韩城市", ((TextView) again.findViewById(R.id.text_city)).getText().toString());
	}

	/**
	 * zh-rCN makes the device Chinese, so any English seen later must come from the saved language
	 * choice.
	 */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void languagePopupRedrawsTheAppInEnglishAndBack() throws Exception {
		MainActivity main = home();
		assertEquals("首页", ((TextView) main.findViewById(R.id.text1)).getText().toString());
		assertEquals("旅游线路", ((TextView) main.findViewById(R.id.text3)).getText().toString());
		main = switchLanguage(main, R.id.textview_english);
		assertEnglish(main);
		// the choice is kept: the app started again on this Chinese device is drawn in English too
		RuntimeEnvironment.setQualifiers("zh-rCN");
		assertEnglish(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Switching back through the same popup draws the labels in Chinese again.
		main = switchLanguage(main, R.id.textview_chinese);
		assertEquals("首页", ((TextView) main.findViewById(R.id.text1)).getText().toString());
	}

	private static void assertEnglish(MainActivity main) {
		// The expected strings list the visible labels in layout order, each followed by a
		// newline, so the grid's order and the bottom bar at the end are both fixed.
		String shown = texts(main.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Scenic spots\nShopping\nTransport\nHotels\nFood"
				+ "\nCulture\nFlash sale\nScenic map\nWeinan weather\nCounties\nTravel news\nMore\n"));
		assertTrue(shown, shown.endsWith("Home\nEvents\nRoutes\nMe\n"));
		assertEquals("English", ((TextView) main.findViewById(R.id.language)).getText().toString());
	}

	private static MainActivity switchLanguage(MainActivity main, int choice) throws Exception {
		main.findViewById(R.id.convert_language).performClick();
		// The popup is found through the application shadow, which records the latest popup shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(choice).performClick();
		// Picking a language closes the popup and relaunches MainActivity. The returned activity
		// is built from that relaunch intent, so it shows the new language.
		assertFalse(popup.isShowing());
		Intent relaunch = nextStarted(main);
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
	}

	@Test
	public void aboutWeinanShowsTheDistrictTextAndPicture() throws Exception {
		WeiActivity districts = Robolectric.buildActivity(WeiActivity.class).setup().get();
		assertTrue(texts(districts.getWindow().getDecorView()).contains("华阴市"));
		// huayin_relative1 opens the about page for that district.
		districts.findViewById(R.id.huayin_relative1).performClick();
		AboutReaActivity about = Robolectric.buildActivity(AboutReaActivity.class, nextStarted(districts)).setup().get();
		final TextView text = (TextView) about.findViewById(R.id.huanxian_text);
		waitUntil(() -> text.length() > 0);
		assertTrue(text.getText().toString().contains("因地处华山之北而得名"));
		assertEquals("走进华阴市", ((TextView) about.findViewById(R.id.huaxian_title_text)).getText().toString());
		final ImageView picture = (ImageView) about.findViewById(R.id.huanxian_tupian);
		// The picture loads apart from the text and gets its own wait. Any drawable passes.
		waitUntil(() -> picture.getDrawable() != null);
	}

	@Test
	public void otherCitiesAppsCanBeViewedAndDownloaded() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.country).performClick();
		AllCountry apps = Robolectric.buildActivity(AllCountry.class, nextStarted(main)).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.list_country);
		assertTrue(rows(list).get(0).contains("华阴旅游"));
		View row = list.getAdapter().getView(0, null, list);
		// look and download are buttons inside a row built by getView, and clicking them on this
		// detached row runs the row's listeners.
		row.findViewById(R.id.look).performClick();
		Intent see = nextStarted(apps);
		WebServiceActivity web = Robolectric.buildActivity(WebServiceActivity.class, see).setup().get();
		// The view page loads the server prefix plus /see/ and the app's id.
		assertEquals(Const.prePath(web) + "/see/1101", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		row.findViewById(R.id.download).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.downloading).getVisibility());
		Intent download = shadowOf(apps).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the test builds the service from
		// the captured intent and sends a start command with flags 0 and start id 1.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) apps.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 0 is checked until its ticker reports the download finished, and then the
		// file must not be empty.
		waitUntil(() -> shadowOf(nm).getNotification(0) != null && "完成下载".equals(shadowOf(nm).getNotification(0).tickerText));
		File apk = new File(Environment.getExternalStorageDirectory(), "huayin.apk");
		assertTrue(apk.length() > 0);
	}

	@Test
	public void aNewerServerVersionOffersTheUpdateOnStartAndHome() throws Exception {
		// At the server's default version, neither the splash nor home offers an update.
		AlertDialog[] none = updateOffers();
		assertNull(none[0]);
		assertNull(none[1]);
		// Version 1.1 makes both screens offer the update. The finally block puts 1.0 back so that
		// other tests see no offer.
		BackendServer.last.setVersion("1.1");
		try {
			AlertDialog[] offers = updateOffers();
			assertEquals("发现新版本，是否下载更新？", shadowOf(offers[0]).getMessage().toString());
			// The home offer is a separate dialog and is still showing, not the splash's dialog
			// found again.
			assertTrue(offers[1] != offers[0] && offers[1].isShowing());
		} finally {
			BackendServer.last.setVersion("1.0");
		}
	}

	/** The latest dialog after the splash has loaded, and after the home page has. */
	private static AlertDialog[] updateOffers() throws Exception {
		// A launcher intent starts the splash as the system would.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		final ViewPager slides = (ViewPager) welcome.findViewById(R.id.viewPager_welcome);
		waitUntil(() -> slides.getAdapter().getCount() > 0); // the version check ran first, on the same serial executor
		// Read before home() runs, so this is the splash's dialog, or null if it showed none.
		AlertDialog onStart = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		home();
		return new AlertDialog[] {onStart, (AlertDialog) ShadowAlertDialog.getLatestAlertDialog()};
	}

	@Test
	public void homeWeatherEntryShowsTheLocalPage() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.weather).performClick();
		Intent open = nextStarted(main);
		assertEquals(WeatherActivity.class.getName(), open.getComponent().getClassName());
		WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, open).setup().get();
		WebView web = (WebView) weather.findViewById(R.id.weather_webview);
		assertEquals("file:///android_asset/www/tianqi.html", shadowOf(web).getLastLoadedUrl());
		// The page is a bundled asset. Opening it shows the file really exists, since the web view
		// load is only recorded.
		weather.getAssets().open("www/tianqi.html").close();
	}

	@Test
	public void backTwiceOnHomeClosesTheApp() throws Exception {
		MainActivity main = home();
		// A second activity is open so the test can show that exiting closes it as well, not only
		// home.
		WeiActivity other = Robolectric.buildActivity(WeiActivity.class).setup().get();
		main.onBackPressed();
		// The first back press only shows the exits toast and leaves home running. The second one
		// finishes both activities.
		assertEquals(main.getString(R.string.exits), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
	}
}
