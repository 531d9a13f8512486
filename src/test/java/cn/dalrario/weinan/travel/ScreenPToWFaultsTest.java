/*
 * Checks, under Robolectric, list, banner, photo, splash, deal and booking screens, including when
 * requests fail. Most tests run against the local BackendServer, which two tests stop and then
 * restart on port 18080 to make requests fail. Helpers from CollectPhotoJobsTest and
 * BookingJobsTest log in, upload photos and fill forms, while the local tap and realItems probe
 * views. The screens are driven by clicks, pull callbacks and main looper idling, and checked
 * through started intents, adapter counts, toasts, log lines and view text.
 */
package cn.dalrario.weinan.travel;

import static cn.dalrario.weinan.travel.CollectPhotoJobsTest.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import cn.dalrario.weinan.travel.Biz.UploadPicBiz;
import cn.dalrario.weinan.travel.adapter.BannerAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.PullToRefreshLayout;
import cn.dalrario.weinan.travel.view.PullToRefreshView;
import cn.dalrario.weinan.travel.view.TimeDownView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import weinan.server.BackendServer;

/** Faults of the screens P-W: banners, list headers, photo marks, failed requests, splash, deals. */
public class ScreenPToWFaultsTest extends AppTestBase {

	@Test
	public void categoryBannersOpenThePageShownAndHeaderRowsAreNoItems() throws Exception {
		// Each row pairs a banner id with a list id, and lines up with the class at the same index
		// in classes.
		int[][] screens = {{R.id.viewpager, R.id.details_list}, {R.id.viewpagerbuy, R.id.bus_list},
				{R.id.viewpagerbuy, R.id.buy_list}, {R.id.viewpagerww, R.id.curture_list}};
		Class<?>[] classes = {TravelYouActivity.class, TravelBusActivity.class, TravelBuyActivity.class,
				TravelCultureActivity.class};
		for (int i = 0; i < classes.length; i++) {
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<Activity>) classes[i]).setup().get();
			final ViewPager banner = (ViewPager) screen.findViewById(screens[i][0]);
			final ListView rows = (ListView) screen.findViewById(screens[i][1]);
			// More than two pages and more than one row mean both the banner and the list rows
			// past its header have loaded.
			waitUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 2 && rows.getCount() > 1);
			// the pager settles on page 2 and stays idle; a tap opens that page's item
			banner.setCurrentItem(2, false);
			shadowOf(Looper.getMainLooper()).idle();
			List<Travel> pages = ((BannerAdapter) banner.getAdapter()).getImages();
			tap(banner);
			Intent open = nextStarted(screen);
			// The started intent's first extra key is taken as the one holding the id list, and
			// its first id must be the current page's id.
			assertEquals(classes[i].getName(), pages.get(banner.getCurrentItem()).getId(),
					open.getStringArrayListExtra(open.getExtras().keySet().iterator().next()).get(0));
			// the header row (search, banner, tabs) is not a list item that a tap opens
			assertFalse(classes[i].getName(), rows.getAdapter().isEnabled(0));
		}
	}

	@Test
	public void cultureRefreshBeforeAnyTabAsksForTheFirstTab() throws Exception {
		TravelCultureActivity culture = Robolectric.buildActivity(TravelCultureActivity.class).setup().get();
		final GridView tabs = (GridView) culture.findViewById(R.id.many_button);
		final ListView rows = (ListView) culture.findViewById(R.id.curture_list);
		waitUntil(() -> tabs.getAdapter().getCount() == 3 && rows.getCount() > 1);
		// Clearing the log makes the first cul-->nvps entry the request made by this refresh.
		ShadowLog.clear();
		culture.onHeaderRefresh((PullToRefreshView) culture.findViewById(R.id.view));
		String asked = ShadowLog.getLogsForTag("cul-->nvps").get(0).msg;
		// typeid=87 is what the request must carry for the first tab when no tab has been chosen.
		assertTrue(asked, asked.contains("typeid=87"));
	}

	@Test
	public void photoMarksStayOnRebindAndASecondTapUnselects() throws Exception {
		String mid = CollectPhotoJobsTest.logIn();
		File pic = CollectPhotoJobsTest.jpeg(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "p.jpg");
		SecnicDetailsActivity spot = CollectPhotoJobsTest.spot("1002");
		// Two uploads to spot 1002 give the account two photos.
		new UploadPicBiz(spot, pic).execute();
		new UploadPicBiz(spot, pic).execute();
		waitUntil(() -> CollectPhotoJobsTest.photos(mid) == 2);
		PicActivity mine = Robolectric.buildActivity(PicActivity.class).setup().get();
		final GridView grid = (GridView) mine.findViewById(R.id.asset_grid);
		waitUntil(() -> all(grid, R.id.id_img1).size() == 2);
		// The select button puts the grid into choosing mode before the first photo is tapped.
		mine.findViewById(R.id.photo_select).performClick();
		all(grid, R.id.id_img1).get(0).performClick();
		// the grid draws its rows again: the chosen photo keeps its mark
		grid.invalidateViews();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, all(grid, R.id.duihao).get(0).getVisibility());
		// tapped again it is no longer chosen, so deleting removes nothing
		all(grid, R.id.id_img1).get(0).performClick();
		assertEquals(View.GONE, all(grid, R.id.duihao).get(0).getVisibility());
		// Delete is pressed with nothing chosen, so the count of 2 must hold.
		mine.findViewById(R.id.deletekuang).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, CollectPhotoJobsTest.photos(mid));
	}

	@Test
	public void photoPagesAfterARefreshGoOnFromPageTwo() throws Exception {
		String mid = CollectPhotoJobsTest.logIn();
		File pic = CollectPhotoJobsTest.jpeg(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "q.jpg");
		SecnicDetailsActivity spot = CollectPhotoJobsTest.spot("1002");
		for (int i = 1; i <= 15; i++) { // a page holds 14
			new UploadPicBiz(spot, pic).execute();
			final int n = Math.min(i, 14); // what the first page counts
			// photos counts only the first page, so after the 15th upload it still reads 14: for i
			// = 15, n is 14.
			waitUntil(() -> CollectPhotoJobsTest.photos(mid) == n);
		}
		PicActivity mine = Robolectric.buildActivity(PicActivity.class).setup().get();
		final GridView grid = (GridView) mine.findViewById(R.id.asset_grid);
		PullToRefreshLayout pull = (PullToRefreshLayout) mine.findViewById(R.id.refresh_view);
		// The first page is full at 14, so loading more adds only the 15th photo.
		waitUntil(() -> grid.getAdapter() != null && realItems(grid) == 14);
		mine.onLoadMore(pull);
		waitUntil(() -> realItems(grid) == 15);
		// A refresh goes back to the first page. The next load more must then ask for page two
		// again and reach 15, not a page three that holds nothing.
		mine.onRefresh(pull);
		waitUntil(() -> realItems(grid) == 14);
		mine.onLoadMore(pull);
		waitUntil(() -> realItems(grid) == 15);
	}

	/** The photos in the grid, its sticky headers left out. */
	private static int realItems(GridView grid) {
		// The grid's adapter wraps the photo adapter to add sticky headers, so the wrapped
		// adapter's count is the photos alone.
		return ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void requestsThatFailShowTheFailureAndNoDetails() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The stored mid makes the photo screen ask for this user's photos.
		ShardUtils.setPrefString(app, "mid", "1");
		// With the server stopped every request below fails. The finally block restarts it on
		// 18080 so that the later steps and tests have it again.
		BackendServer.last.stop();
		try {
			// Resetting the toasts makes sure the request_data toast waited for comes from this
			// screen.
			ShadowToast.reset();
			Robolectric.buildActivity(PicActivity.class).setup();
			waitUntil(() -> app.getString(R.string.request_data).equals(ShadowToast.getTextOfLatestToast()));

			ShadowToast.reset();
			Intent search = new Intent(app, PurchaseSearch.class).putExtra("keywords", "门票");
			Robolectric.buildActivity(PurchaseSearch.class, search).setup();
			waitUntil(() -> app.getString(R.string.request_data).equals(ShadowToast.getTextOfLatestToast()));

			Intent deal = new Intent(app, PurchaseDetails.class).putExtra("artical", "1").putExtra("status", "doing")
					.putExtra("day", "0");
			PurchaseDetails details = Robolectric.buildActivity(PurchaseDetails.class, deal).setup().get();
			// The half-second sleep and the idle let the failed detail request return to the main
			// thread before the empty title is checked.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("", ((TextView) details.findViewById(R.id.purchase_title)).getText().toString());
		} finally {
			BackendServer.start(18080);
		}
		// a reply with pictures but no title shows nothing, and the deal screen still closes
		BizFaultsTest.withServer(200, "{\"message\":\"success\",\"body\":{\"state\":\"doing\",\"time_formated\":\"10\","
				+ "\"relative_info\":[],\"img_list\":[{\"src\":\"/a.jpg\"}]}}", () -> {
			ActivityController<PurchaseDetails> deal = Robolectric.buildActivity(PurchaseDetails.class,
					new Intent(app, PurchaseDetails.class).putExtra("artical", "1").putExtra("status", "doing")).setup();
			// The shuju log line and an idle AsyncTask pool show that the reply has been handled.
			// The empty title is then the final state, and destroy runs after the background work
			// has ended.
			waitUntil(() -> !ShadowLog.getLogsForTag("shuju").isEmpty()
					&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
			assertEquals("", ((TextView) deal.get().findViewById(R.id.purchase_title)).getText().toString());
			deal.destroy();
		});
	}

	@Test
	public void aSpotPageThatFailedComesWithTheNextPull() throws Exception {
		TravelYouActivity list = Robolectric.buildActivity(TravelYouActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.details_list);
		waitUntil(() -> rows.getCount() == 5); // the header and the first four spots
		PullToRefreshView pull = (PullToRefreshView) list.findViewById(R.id.view);
		BackendServer.last.stop();
		try {
			ShadowToast.reset();
			// This pull is made while the server is down, so it must end in the request_data
			// toast.
			list.onFooterRefresh(pull);
			waitUntil(() -> ShadowToast.showedToast(list.getString(R.string.request_data)));
		} finally {
			BackendServer.start(18080);
		}
		// After the restart the same pull must bring the page that failed, the fifth spot making
		// six rows.
		list.onFooterRefresh(pull);
		waitUntil(() -> rows.getCount() == 6);
	}

	@Test
	public void upcomingDealCanBeOrderedOnceItsCountdownEnds() throws Exception {
		ShardUtils.setPrefString(RuntimeEnvironment.getApplication(), "mid", "1");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PurchaseDetails.class)
				.putExtra("artical", "902").putExtra("status", "do").putExtra("day", "0");
		final PurchaseDetails deal = Robolectric.buildActivity(PurchaseDetails.class, open).setup().get();
		waitUntil(() -> ((TextView) deal.findViewById(R.id.purchase_title)).length() > 0);
		// Deal 902 has not started, so the stage reads 距离开始 and the order button must start
		// nothing.
		assertEquals("距离开始", ((TextView) deal.findViewById(R.id.text1_pus)).getText().toString());
		deal.findViewById(R.id.buy_orde).performClick();
		assertNull(nextStarted(deal));
		// two hours on, the countdown to the start ends
		TimeDownView clock = (TimeDownView) deal.findViewById(R.id.remainTime);
		clock.setTimes(new long[] {0, 2, 0, 0});
		TextView stage = (TextView) deal.findViewById(R.id.text1_pus);
		// The loop runs at most 3 * 3600 = 10800 one-second steps, an hour beyond the two set, and
		// stops as soon as the stage reads 距离结束：.
		for (int s = 0; s < 3 * 3600 && !"距离结束：".equals(stage.getText().toString()); s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("距离结束：", stage.getText().toString());
		// the count to midnight runs from now, not from when the screen opened
		android.text.format.Time now = new android.text.format.Time();
		now.setToNow();
		// These are the hours left until midnight from now. At 22:30:00 that is (86400 - 81000) %
		// 86400 / 3600 = 1, shown as 01; at exactly midnight, % 86400 turns 86400 into 0, shown as
		// 00.
		assertEquals(String.format("%02d", (86400 - now.hour * 3600 - now.minute * 60 - now.second) % 86400 / 3600),
				((TextView) deal.findViewById(R.id.hour)).getText().toString());
		deal.findViewById(R.id.buy_orde).performClick();
		// Once the deal is running, the order button must start a screen.
		assertTrue(nextStarted(deal) != null);
	}

	@Test
	public void splashWithCachedSlidesOfferingNoneOrOneStillLeads() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network, the splash screen works only from the slides cached under grub.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShardUtils.setPrefString(app, "grub", "{\"code\":1,\"body\":{\"grub\":[]}}");
		WelcomeActivity none = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// An empty slide list must still lead on to MainActivity.
		waitUntil(() -> shadowOf(none).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), nextStarted(none).getComponent().getClassName());

		ShardUtils.setPrefString(app, "grub", "{\"code\":1,\"body\":{\"grub\":[\"/uploads/grub/1.jpg\"]}}");
		WelcomeActivity one = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final ViewPager slides = (ViewPager) one.findViewById(R.id.viewPager_welcome);
		// A single slide must still show the start button.
		waitUntil(() -> slides.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, one.findViewById(R.id.start).getVisibility());
	}

	@Test
	public void bookingFormWithoutCachedDetailsStillWorks() throws Exception {
		// The cache holds flag 91 while no details are cached for no-such-item, so the form has to
		// work from its intent extras alone.
		CacheUtil.flagCache.put("flag", "91");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TravelBookActivity.class)
				.putExtra("aid_title", "no-such-item").putExtra("book_title", "成人").putExtra("price", "¥298");
		TravelBookActivity book = Robolectric.buildActivity(TravelBookActivity.class, open).setup().get();
		assertEquals("成人", ((TextView) book.findViewById(R.id.details_book_title)).getText().toString());
		// the form confirms, and logs no null title, which a device's log refuses
		book.findViewById(R.id.trip_data).performClick();
		// The dialog that trip_data opens is confirmed through its godenglu button before the form
		// is filled.
		ShadowDialog.getLatestDialog().findViewById(R.id.godenglu).performClick();
		BookingJobsTest.fill(book, "张三", "13912345678", "610502199001011234");
		book.findViewById(R.id.book_confirm).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(ShadowLog.getLogsForTag("deddddddddddddddd").get(0).msg);
		book.findViewById(R.id.travel_back).performClick();
		// The back button must still close the form after the confirm dialog.
		assertTrue(book.isFinishing());
	}

	/** A finger down and up on the same spot. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The up comes 50 ms after the down at the same point, so the two make a tap rather than a
		// drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
