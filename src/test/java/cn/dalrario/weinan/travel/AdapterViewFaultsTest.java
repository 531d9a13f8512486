/*
 * Drives adapters, views, utilities and the hand-drawn map screen through edge cases: views reused
 * as convertView, a backend that stops, screens destroyed while work is pending. field() reads
 * private fields by reflection, such as the map's player and the deal's banner, to check what
 * closing a screen releases. Tests that stop the shared backend restart it on 18080 in finally, so
 * later tests still find it. logIn and post call the backend directly, outside any screen.
 */
package cn.dalrario.weinan.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import cn.dalrario.weinan.staticmap.StaticDetailMapViewActivity;
import cn.dalrario.weinan.staticmap.tileview.TileView;
import cn.dalrario.weinan.travel.adapter.CountryAdapter;
import cn.dalrario.weinan.travel.adapter.GridViewAdapter;
import cn.dalrario.weinan.travel.adapter.OrderAdapter;
import cn.dalrario.weinan.travel.bean.Order;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.service.DownloadService;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.CollectUtils;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.view.TimeDownView;
import weinan.server.BackendServer;

/** Faults of the adapters, utilities, views and the hand-drawn map. */
public class AdapterViewFaultsTest extends AppTestBase {

	@Test
	public void recycledRowsShowTheirOwnItemsState() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Row 0 is flagged true and row 1 false in the boolean array.
		CountryAdapter apps = new CountryAdapter(screen, Arrays.asList(item("华阴旅游", 0), item("韩城旅游", 0)),
				new boolean[] { true, false });
		// Row 0's view is passed as row 1's convertView, so row 1 must reset what row 0 set.
		View row = apps.getView(1, apps.getView(0, null, null), null);
		// Row 1, flagged false, must show download and hide downloaded even on row 0's recycled
		// view.
		assertEquals(View.VISIBLE, row.findViewById(R.id.download).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.downloaded).getVisibility());

		GridViewAdapter columns = new GridViewAdapter(screen);
		columns.setTravels(Arrays.asList(item("景点", 1), item("美食", 0)));
		// Row 1 has key 0, yet is built over row 0's view of key 1; the view returned must carry
		// the many_button_item id.
		assertEquals(R.id.many_button_item, columns.getView(1, columns.getView(0, null, null), null).getId());
	}

	@Test
	public void orderRowsOfAnyTypeAndAnUnpaidOneAfterAPaidOne() throws Exception {
		ListView list = (ListView) orderScreen("219", "1").findViewById(R.id.loist);
		OrderAdapter orders = (OrderAdapter) list.getAdapter();
		orders.setonTag(true);
		// Orders of several typeids, including 300, with state "1" first and state "0" after it.
		orders.setTravels(new ArrayList<Order>(Arrays.asList(order("219", "1"), order("219", "0"), order("83", "0"),
				order("78", "0"), order("300", "0"))));
		// Row 1, state "0", built over row 0's state "1" view must show travel_cancle again.
		View row = orders.getView(1, orders.getView(0, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.travel_cancle).getVisibility());
		// ListView requires every view type to be below getViewTypeCount, here checked for typeid
		// 300.
		assertTrue(orders.getItemViewType(4) < orders.getViewTypeCount());
	}

	@Test
	public void aFailedOrderCheckOpensNoPayment() throws Exception {
		OrderActivity screen = orderScreen("219", "0");
		View row = ((ListView) screen.findViewById(R.id.loist)).getChildAt(0);
		// With the backend stopped, the order check the click starts can only fail.
		BackendServer.last.stop();
		try {
			row.findViewById(R.id.travel_atonce).performClick();
			CountDownLatch checked = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs tasks one at a time in order, so the latch opens only after the
			// check's background part ends.
			AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown); // after the check, on the same executor
			assertTrue(checked.await(15, TimeUnit.SECONDS));
			// Runs the result handling the check posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(nextStarted(screen));
		} finally {
			// Restarts the backend on its port even if the test failed.
			BackendServer.start(18080);
		}
	}

	@Test
	public void aCountdownOfDaysKeepsItsDayFieldUntilTheLastDay() {
		TimeDownView clock = new TimeDownView(app());
		// The first field counts days; from two days one run still shows the day field.
		clock.setTimes(new long[] { 2, 0, 0, 0 });
		clock.setRun(true);
		clock.run();
		assertEquals(View.VISIBLE, clock.findViewById(R.id.day).getVisibility());
		clock.setTimes(new long[] { 1, 0, 0, 0 });
		// From one day, a run hides the day field.
		clock.run();
		assertEquals(View.GONE, clock.findViewById(R.id.day).getVisibility());
	}

	@Test
	public void spotNarrationPreparesInTheBackgroundAndIsReleasedOnLeaving() throws Exception {
		ActivityController<StaticDetailMapViewActivity> map = Robolectric
				.buildActivity(StaticDetailMapViewActivity.class, handDrawnMap("1001")).setup();
		final TileView tiles = map.get().getTileView();
		// Waits for the map's reply to place its children before clicking them.
		waitUntil(() -> tiles.getChildCount() == 3);
		tiles.getChildAt(1).performClick();
		String audio = ((com.alibaba.fastjson.JSONObject) tiles.getChildAt(1).getTag()).getString("audio");
		// MediaInfo gives a 5000 ms duration and a 2000 ms preparation delay for the narration's
		// data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(5000, 2000));
		long tapped = System.currentTimeMillis();
		tiles.getChildAt(3).performClick();
		// The click must return within a second, so preparing can't block the main thread.
		assertTrue(System.currentTimeMillis() - tapped < 1000);
		MediaPlayer player = (MediaPlayer) field(map.get(), "mp");
		// Idling 3 s passes the 2 s preparation delay, so the player has started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(player.isPlaying());
		map.pause().stop().destroy();
		// Destroying the screen must release the player, leaving it in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void leavingTheHandDrawnMapBeforeItIsCentred() throws Exception {
		ActivityController<StaticDetailMapViewActivity> map = Robolectric
				.buildActivity(StaticDetailMapViewActivity.class, handDrawnMap("1001")).setup();
		// Queues the centring the map's reply would ask for.
		map.get().frameTo(100, 100); // as the map's reply does
		map.pause().stop().destroy();
		// Runs posts left after the screen is destroyed; the test passes if none of them throws.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void closingADealEndsItsBannerRotation() throws Exception {
		final ActivityController<PurchaseDetails> deal = Robolectric.buildActivity(PurchaseDetails.class,
				new Intent(app(), PurchaseDetails.class).putExtra("artical", "901").putExtra("status", "doing")
						.putExtra("day", "0").putExtra("number", 50)).setup();
		// The banner field is set only once the deal's details arrive.
		waitUntil(() -> field(deal.get(), "banner") != null);
		ScheduledExecutorService rotation = (ScheduledExecutorService) field(field(deal.get(), "banner"),
				"scheduledExecutorService");
		deal.pause().stop().destroy();
		// Destroying the deal must shut down the banner's rotation executor.
		assertTrue(rotation.isShutdown());
	}

	@Test
	public void aFavouriteThatIsNotKeptIsNotReportedCollected() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		String mid = logIn();
		// Empties the collection cache so nothing counts as already collected.
		CacheUtil.travelCollectCache.clear();
		// A cached page that isn't JSON must end in the request_data toast, not a crash.
		CacheUtil.detailsCache.put("1001", "<html>busy</html>");
		new CollectUtils("1001", screen, 91, mid).execute();
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(app().getString(R.string.request_data), ShadowToast.getTextOfLatestToast());

		// A cached reply whose only entry has empty fields must not be stored as collected either.
		CacheUtil.detailsCache.put("1999", "{\"body\":[{\"title\":\"已撤下\",\"description\":\"\",\"litpic\":\"\"}]}");
		new CollectUtils("1999", screen, 91, mid).execute();
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(app().getString(R.string.request_data), ShadowToast.getTextOfLatestToast());
		assertTrue(CacheUtil.travelCollectCache.isEmpty());
	}

	@Test
	public void aFailedDownloadSaysSo() throws Exception {
		// The download path asks the backend's Publics download for a file named none.apk.
		Intent download = new Intent(app(), DownloadService.class).putExtra("title", "无此应用").putExtra("fileName", "none.apk")
				.putExtra("downPath", Const.getPath(app(), "Publics", "download") + "&file_url=/uploads/app/none.apk");
		// Runs one start command with flags 0 and start id 1.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("none.apk"));
	}

	// ---- helpers

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Travel item(String title, int key) {
		Travel t = new Travel();
		t.setTitle(title);
		t.setItem_key(key);
		return t;
	}

	private static Order order(String typeid, String state) {
		Order o = new Order();
		o.setTypeid(typeid);
		o.setState(state);
		// The oid joins a fixed prefix, the typeid and the state, so each order built here gets
		// its own id.
		o.setOid("20260101" + typeid + state);
		o.setDname("少华山门票团购");
		return o;
	}

	private static OrderActivity orderScreen(String typeid, String state) {
		Intent open = new Intent(app(), OrderActivity.class).putExtra("order", order(typeid, state));
		return Robolectric.buildActivity(OrderActivity.class, open).setup().get();
	}

	private static Intent handDrawnMap(String aid) {
		return new Intent(app(), StaticDetailMapViewActivity.class).putExtra("item_aid", aid).putExtra("title", "西岳华山");
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses, and
		// throws NoSuchFieldException otherwise.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static String logIn() throws Exception {
		// Adds nanoTime modulo 100000000 to 13900000000, giving a 139-prefixed number that differs
		// between calls.
		String tel = String.valueOf(13900000000L + System.nanoTime() % 100000000L);
		// The registration reply isn't read; the login below must succeed and its body gives the
		// mid.
		post("Passport", "register", "tel", tel, "passwd", "secret8");
		return new JSONObject(post("Passport", "login", "tel", tel, "passwd", "secret8")).getJSONObject("body")
				.getString("mid");
	}

	/**
	 * m and c go to Const.getPath as module and action, as passport does in AccountJobsTest.
	 */
	private static String post(String m, String c, String... pairs) throws Exception {
		ArrayList<org.apache.http.NameValuePair> nvps = new ArrayList<org.apache.http.NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			nvps.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return EntityUtils.toString(HttpUtils_2.send(1, Const.getPath(app(), m, c), nvps).getEntity(), "UTF-8");
	}
}
