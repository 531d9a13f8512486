/*
 * Checks edge cases of the app's fragments: paging after tab switches and pull-to-refresh, a load
 * with the backend stopped, an upload broadcast after a fragment's view is made again, a header
 * tap and a countdown racing a page load, and an activity destroyed while an image request is
 * pending. Progress is seen through Robolectric's captured log. andWait runs an action and waits
 * for one more line under a tag. last reads the newest matching message, which lets tests read the
 * request parameters the app logs. Tests that stop the shared backend or swap the global crash
 * handler put them back in finally blocks.
 */
package cn.dalrario.weinan.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import cn.dalrario.weinan.travel.adapter.MyPagerAdapter;
import cn.dalrario.weinan.travel.fragment.ActivityFragment;
import cn.dalrario.weinan.travel.fragment.DefaultPhoto;
import cn.dalrario.weinan.travel.fragment.TomorrowFrag;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.PullToRefreshLayout;
import cn.dalrario.weinan.travel.view.PullToRefreshView;
import weinan.server.BackendServer;

/** Faults of the fragments: paging, failed loads, header rows, receivers, leaving early. */
public class FragmentFaultsTest extends AppTestBase {

	/** Runs the action and the main looper until one more log line with the tag is written. */
	private static void andWait(String tag, Runnable action) throws Exception {
		// Counting first matters: the tag already holds lines from earlier requests, so waiting
		// for any line at all would return at once.
		final int before = ShadowLog.getLogsForTag(tag).size();
		action.run();
		waitUntil(() -> ShadowLog.getLogsForTag(tag).size() > before);
	}

	/** The last message logged with the tag that starts with the prefix. */
	private static String last(String tag, String prefix) {
		// Each match overwrites the last, so the newest wins. The result is null when no message
		// matches, and an empty prefix matches every message.
		String found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				found = item.msg;
			}
		}
		return found;
	}

	private static Fragment page(ViewPager pager, int i) {
		// The cast to MyPagerAdapter gives getItem, whose fragment's view the tests then read.
		return ((MyPagerAdapter) pager.getAdapter()).getItem(i);
	}

	@Test
	public void eventsPageFromTheStartAfterATabSwitchOrARefresh() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// buju2 switches the bottom tabs to the events page, whose list the test waits to hold
		// three rows.
		main.findViewById(R.id.buju2).performClick();
		final ListView rows = (ListView) main.findViewById(R.id.activity_list);
		waitUntil(() -> rows.getCount() == 3);
		final ActivityFragment events = (ActivityFragment) page((ViewPager) main.findViewById(R.id.viewPager), 1);
		final PullToRefreshView pull = (PullToRefreshView) events.getView().findViewById(R.id.view);
		// Used as a log tag. Each andWait below ends only after one more line is written under it.
		String done = "执行结果返回状态码";
		// Two footer refreshes move paging on. The activity_hot click must reset it, so the next
		// footer refresh asks for page 2 again, not page 4.
		andWait(done, () -> events.onFooterRefresh(pull));
		andWait(done, () -> events.onFooterRefresh(pull));
		andWait(done, () -> main.findViewById(R.id.activity_hot).performClick());
		andWait(done, () -> events.onFooterRefresh(pull));
		// Request parameters are logged under eat-->nvps, and the typeid=68 prefix picks the
		// events request out of them.
		assertEquals("[typeid=68, cityid=0, page=2]", last("eat-->nvps", "[typeid=68"));
		andWait(done, () -> events.onFooterRefresh(pull));
		// A header refresh must reset paging too, so the footer refresh after it again asks for
		// page 2.
		andWait(done, () -> events.onHeaderRefresh(pull));
		andWait(done, () -> events.onFooterRefresh(pull));
		assertEquals("[typeid=68, cityid=0, page=2]", last("eat-->nvps", "[typeid=68"));
	}

	@Test
	public void aFailedPictureLoadSaysSoAndIsAskedForAgain() throws Exception {
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class,
				new Intent().putExtra("aid", "1001")).setup().get();
		final AbsListView grid = (AbsListView) album.findViewById(R.id.id_gridview);
		waitUntil(() -> grid.getCount() > 0);
		final DefaultPhoto photos = (DefaultPhoto) album.getSupportFragmentManager().findFragmentById(R.id.fragment_default);
		final PullToRefreshView pull = (PullToRefreshView) photos.getView().findViewById(R.id.view);
		// BackendServer.last is the running instance, and stopping it makes the next request fail.
		BackendServer.last.stop(); // the network drops
		try {
			andWait("加载结果", () -> photos.onFooterRefresh(pull));
		} finally {
			// The restart sits in finally, so later tests still have a server on port 18080 even
			// if the wait throws.
			BackendServer.start(18080);
		}
		assertTrue(ShadowToast.showedToast(album.getString(R.string.request_data)));
		andWait("加载结果", () -> photos.onFooterRefresh(pull));
		// The retry's newest line under that tag must read 2, so the failed load did not use up a
		// page.
		assertEquals("2", last("加载", ""));
	}

	@Test
	public void anUploadArrivesOnceAfterTheTabsViewIsMadeAgain() throws Exception {
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class,
				new Intent().putExtra("aid", "1001").putExtra("updatepicfragment", 1)).setup().get();
		FragmentManager fm = album.getSupportFragmentManager();
		Fragment upload = fm.findFragmentById(R.id.fragment_upload);
		// Detaching and reattaching makes the fragment's view again. The broadcast afterwards must
		// add exactly one cell, not one for each view ever made.
		fm.beginTransaction().detach(upload).commit();
		// executePendingTransactions applies each commit at once, so the new view exists before
		// getView below.
		fm.executePendingTransactions();
		fm.beginTransaction().attach(upload).commit();
		fm.executePendingTransactions();
		AbsListView cells = (AbsListView) upload.getView().findViewById(R.id.gridView1);
		int before = cells.getAdapter().getCount();
		album.sendBroadcast(new Intent("com.example.updatepic.ACTION_UPDATE").putExtra("KEY_DATA", 2).putExtra("path", "/sdcard/a.jpg"));
		// Idling the main looper delivers the broadcast to registered receivers before the count
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(before + 1, cells.getAdapter().getCount());
	}

	@Test
	public void flashSaleHeaderTapAndCountdownEndAfterPaging() throws Exception {
		// The controller is kept so the finally block can drive the activity through its teardown.
		ActivityController<PurchaseActivity> sale = Robolectric.buildActivity(PurchaseActivity.class).setup();
		try {
			ViewPager days = (ViewPager) sale.get().findViewById(R.id.purchase_viewpager);
			final ListView todayList = (ListView) page(days, 0).getView().findViewById(R.id.todaypurchase);
			final TomorrowFrag tomorrow = (TomorrowFrag) page(days, 1);
			final ListView tomorrowList = (ListView) tomorrow.getView().findViewById(R.id.todaypurchase);
			waitUntil(() -> todayList.getCount() > 1 && tomorrowList.getCount() == 3); // the header and two deals
			// the header row (search box and banner) is position 0
			todayList.performItemClick(todayList.getChildAt(0), 0, 0);
			// Tapping the header must start nothing, which shows as a null next intent.
			assertNull(nextStarted(sale.get()));

			final PullToRefreshLayout pull = (PullToRefreshLayout) tomorrow.getView().findViewById(R.id.view);
			// The two calls below are expected to log one msg line each, so two new lines mean
			// both have finished.
			final int before = ShadowLog.getLogsForTag("msg").size();
			tomorrow.onLoadMore(pull);
			tomorrow.timeEnd(); // the countdown to the sale's start ends while the next page loads
			waitUntil(() -> ShadowLog.getLogsForTag("msg").size() >= before + 2);
			// After the load and the countdown end, the list must still hold the header-free three
			// rows it had before.
			assertEquals(3, tomorrowList.getCount());
		} finally {
			sale.pause().stop().destroy(); // ends the banners' rotation threads
		}
	}

	@Test
	public void leavingBeforeTheAvatarArrivesDoesNotCrash() throws Exception {
		final CountDownLatch left = new CountDownLatch(1);
		// Port 0 takes any free port, and backlog 0 uses the system default.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler blocks on the latch, so the avatar response is held back until the test
		// releases it.
		slow.createContext("/", ex -> {
			try {
				left.await();
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				// An 8 by 8 PNG is enough for a decoder to produce a drawable.
				ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
				ex.sendResponseHeaders(200, png.size());
				ex.getResponseBody().write(png.toByteArray());
			} catch (InterruptedException e) {
				// Restores the interrupt flag. The exchange is still closed below, so the request
				// ends either way.
				Thread.currentThread().interrupt();
			}
			ex.close();
		});
		slow.start();
		final AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on background threads reach the default handler, and recording them lets the
		// test fail on one instead of losing it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
		try {
			// A stored mid and imagpath point the Me page's avatar load at the slow server.
			ShardUtils.setPrefString(RuntimeEnvironment.getApplication(), "mid", "1");
			ShardUtils.setPrefString(RuntimeEnvironment.getApplication(), "imagpath",
					"http://127.0.0.1:" + slow.getAddress().getPort() + "/face.png");
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			main.get().findViewById(R.id.buju4).performClick();
			final ImageView head = (ImageView) main.get().findViewById(R.id.person_head);
			// The placeholder is kept by identity, so any later replacement of the drawable is
			// detectable.
			final Drawable placeholder = head.getDrawable();
			// The activity is destroyed first and the response released after, so the image
			// arrives for a screen that is gone.
			main.pause().stop().destroy();
			left.countDown();
			// The wait ends on either a crash or a changed drawable, and the assertion then
			// requires that no crash was recorded.
			waitUntil(() -> crash.get() != null || head.getDrawable() != placeholder);
			assertNull(crash.get());
		} finally {
			// Restored in finally so that other tests keep the normal crash handling and the
			// server's port is freed.
			Thread.setDefaultUncaughtExceptionHandler(was);
			slow.stop(0);
		}
	}
}
