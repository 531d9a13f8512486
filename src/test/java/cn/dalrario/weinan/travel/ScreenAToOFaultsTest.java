/*
 * Checks, under Robolectric, that screens stay right when loading, playback or the network goes
 * wrong. It covers hotel banner taps, a cancelled camera, paging orders after a failed load,
 * narration playback and release, and driving to a place that could not be found. Each test builds
 * the activity, drives it through clicks, shadows and main looper idling, and asserts on the
 * started intent, the views, the toasts or the shadow media player.
 */
package cn.dalrario.weinan.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import cn.dalrario.weinan.travel.adapter.BannerAdapter;
import cn.dalrario.weinan.travel.application.MyApplication;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.view.MyViewPager;
import cn.dalrario.weinan.travel.view.PullToRefreshView;

/** Faults of the screens A-O. */
public class ScreenAToOFaultsTest extends AppTestBase {

	@Test
	public void hotelBannerTapOpensTheShownPicturesHotel() throws Exception {
		HotelActivity hotels = Robolectric.buildActivity(HotelActivity.class).setup().get();
		MyViewPager banner = (MyViewPager) hotels.findViewById(R.id.viewpagerhotel);
		// Five pages mean the banner has its data, so the id read from the current page is the one
		// a tap should open.
		waitUntil(() -> banner.getAdapter().getCount() == 5);
		String shown = ((BannerAdapter) banner.getAdapter()).getImages()
				.get(banner.getCurrentItem()).getId();
		long now = SystemClock.uptimeMillis();
		// A down and an up at 10, 10 form a tap on the banner's current page.
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent open = nextStarted(hotels);
		assertEquals(HotelDetailsActivity.class.getName(), open.getComponent().getClassName());
		// The hotel detail screen must get the tapped page's id as the first entry under
		// HotelActivity's key.
		assertEquals(shown, open.getStringArrayListExtra("cn.dalrario.weinan.travel.HotelActivity.String").get(0));
	}

	@Test
	public void cancelledCameraSendsNoUpdateAndUploadsNothing() throws Exception {
		// Storage is reported as mounted so that the camera screen goes on to start its capture
		// intent, whose result is then sent back as cancelled.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		shadowOf(camera).receiveResult(nextStarted(camera), Activity.RESULT_CANCELED, null);
		assertTrue(camera.isFinishing());
		// A cancelled capture must close the screen and broadcast nothing.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void orderPageThatFailedToLoadComesWithTheNextPull() throws Exception {
		String mid = BookingJobsTest.login("13900019001");
		// Five orders at four per page leave exactly one order for the second page.
		for (int i = 0; i < 5; i++) { // a page holds four
			BookingJobsTest.placeDealOrder(mid);
		}
		Intent open = new Intent().putExtra("num", "219");
		OrderDetails details = Robolectric.buildActivity(OrderDetails.class, open).setup().get();
		final ListView rows = (ListView) details.findViewById(R.id.listView);
		final PullToRefreshView pull = (PullToRefreshView) details.findViewById(R.id.view);
		waitUntil(() -> rows.getCount() == 4);
		ConnectivityManager net = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network the footer pull fails. The saved network info is put back
		// afterwards so that the same pull can succeed.
		shadowOf(net).setActiveNetworkInfo(null);
		details.onFooterRefresh(pull);
		waitUntil(() -> getString(R.string.load_fail).equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(net).setActiveNetworkInfo(online);
		details.onFooterRefresh(pull);
		// The fifth row arriving shows that the page which failed was asked for again rather than
		// skipped.
		waitUntil(() -> rows.getCount() == 5);
	}

	@Test
	public void narrationPreparesOffTheScreenAndIsReleasedWhenClosed() throws Exception {
		// A one-element array lets the lambda hand out the shadow of the player that the screen
		// creates.
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		String url = Const.prePath(RuntimeEnvironment.getApplication()) + "/uploads/voice/1002.mp3";
		// The stream lasts 60000 ms and takes 3000 ms to prepare. The player is therefore still
		// preparing when setup returns, and the total time appears only after three seconds, as
		// /01:00.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 3000));
		ActivityController<AudioGuide> screen = Robolectric.buildActivity(AudioGuide.class, narration(url)).setup();
		// the screen is up while the stream still buffers
		assertEquals(ShadowMediaPlayer.State.PREPARING, player[0].getState());
		TextView total = (TextView) screen.get().findViewById(R.id.totaltime);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("/01:00", total.getText().toString());
		screen.get().findViewById(R.id.bofang).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView at = (TextView) screen.get().findViewById(R.id.progresstime);
		// Closing the screen must bring the player to END. Two more seconds must then leave the
		// progress text unchanged, so no updater keeps running.
		screen.pause().stop().destroy();
		String closedAt = at.getText().toString();
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(closedAt, at.getText().toString());
	}

	@Test
	public void narrationThatFailsToLoadIsNotPlayed() throws Exception {
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		String url = Const.prePath(RuntimeEnvironment.getApplication()) + "/uploads/voice/none.mp3";
		// Setting this source throws an IOException, so play must neither start the player nor
		// show a progress time.
		ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("not found"));
		AudioGuide guide = Robolectric.buildActivity(AudioGuide.class, narration(url)).setup().get();
		guide.findViewById(R.id.bofang).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(player[0].getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals("", ((TextView) guide.findViewById(R.id.progresstime)).getText().toString());
		guide.findViewById(R.id.audio_back).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void driveBeforeThePlaceIsFoundStartsNoNavigation() throws Exception {
		// A known position is set so that nothing fails for lack of a location fix; only the place
		// is unknown.
		MyApplication.latitude = 34.5;
		MyApplication.longitude = 109.5;
		// no coordinates given, and the geocoder knows no such place
		Intent open = new Intent().putExtra("title", "无名之地").putExtra("address", "");
		LocationActivity map = Robolectric.buildActivity(LocationActivity.class, open).setup().get();
		// The result toast is the sign that the search for the place has ended without an answer.
		waitUntil(() -> getString(R.string.result).equals(ShadowToast.getTextOfLatestToast()));
		map.findViewById(R.id.map_drive).performClick();
		// With no place found, the drive button must start nothing.
		assertNull(nextStarted(map));
	}

	private static Intent narration(String url) {
		// The intent carries the narration URL, a title, a label and an empty picture path.
		return new Intent().putExtra("item_data", url).putExtra("item_title", "少华山").putExtra("item_above", "讲解")
				.putExtra("litpic", "");
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
