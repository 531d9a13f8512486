/*
 * Drives the location map, route and navigation screens and the hand-drawn tile maps through
 * Robolectric, starting each flow from a scenic spot's detail screen the way a user would.
 * openDetail loads a spot's details, and goHere and openHandDrawnMap tap through to the intent
 * that the next screen receives. Each test builds that screen from the intent and asserts on what
 * it shows. myPosition feeds a GPS fix through the shadow location manager, tap and drawnImages
 * probe the map views, and the PlaceGeocoder shadow answers every geocoding request in this class.
 */
package cn.dalrario.weinan.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.dalrario.weinan.map.HomeAreaMapViewActivity;
import cn.dalrario.weinan.map.RoutePlanActivity;
import cn.dalrario.weinan.staticmap.BNavigatorActivity;
import cn.dalrario.weinan.staticmap.SpotDetailCallout;
import cn.dalrario.weinan.staticmap.StaticDetailMapViewActivity;
import cn.dalrario.weinan.staticmap.StaticMapViewActivity;
import cn.dalrario.weinan.staticmap.tileview.TileView;
import cn.dalrario.weinan.travel.application.MyApplication;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;

/** The location map, route planning and navigation, and the hand-drawn maps. */
@Config(shadows = MapJobsTest.PlaceGeocoder.class)
public class MapJobsTest extends AppTestBase {

	/** The platform geocoder as a test sets it: it knows 西岳华山 in 渭南. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Answers through the listener at once. It gives one address at 34.4771, 110.0897 only
		 * when the name is exactly 渭南西岳华山, and an empty list for any other name; max is never
		 * consulted.
		 */
		@Implementation
		protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
			Address found = new Address(Locale.CHINA);
			found.setLatitude(34.4771);
			found.setLongitude(110.0897);
			listener.onGeocode(name.equals("渭南西岳华山") ? Arrays.asList(found) : Collections.<Address>emptyList());
		}
	}

	@Test
	public void goHereShowsThePlaceAndMyPosition() throws Exception {
		Intent open = goHere("1001");
		MapView mapView = (MapView) Robolectric.buildActivity(LocationActivity.class, open).setup().get()
				.findViewById(R.id.bmapView);
		// The fix is reported only after the screen is built, so the map's location data must take
		// up a position that arrives while the screen is showing.
		myPosition(34.50, 109.50);
		assertEquals(34.50, mapView.getMap().getLocationData().latitude, 1e-9);
		// Tapping just above the centre hits the place's pin, which brings the place's title into
		// the map's texts.
		tap(mapView);
		assertTrue(texts(mapView).contains("西岳华山"));

		// without the cached coordinates the title is geocoded
		Intent byTitle = new Intent(open);
		// Without x and y only the title and address are left, so the place has to come from
		// PlaceGeocoder, which knows 渭南西岳华山 alone.
		byTitle.removeExtra("x");
		byTitle.removeExtra("y");
		final MapView geocoded = (MapView) Robolectric.buildActivity(LocationActivity.class, byTitle).setup().get()
				.findViewById(R.id.bmapView);
		// The tap sits inside the waited condition because the pin can only be hit once the
		// geocoded answer has placed it, so a single early tap could miss.
		waitUntil(() -> {
			tap(geocoded);
			return texts(geocoded).contains("西岳华山");
		});
	}

	@Test
	public void walkTransitAndDrive() throws Exception {
		// Zeroing the stored position makes the walking route first report that locating is still
		// under way, until myPosition gives a fix.
		MyApplication.latitude = MyApplication.longitude = 0;
		LocationActivity map = Robolectric.buildActivity(LocationActivity.class, goHere("1001")).setup().get();
		map.findViewById(R.id.map_walk).performClick();
		Intent walk = nextStarted(map);
		assertEquals("正在定位，请稍后再试", routeShown(walk));
		// The route screen is built a second time from the same intent after the fix, and now
		// shows a distance and a time.
		myPosition(34.50, 109.50);
		// from my position to 西岳华山 as geocoded in 渭南: 54.1 km
		assertEquals("步行约 54.1 公里，约 721 分钟", routeShown(walk));
		// Transit gives the same 54.1 km as the walk; only the minutes differ.
		map.findViewById(R.id.map_transit).performClick();
		assertEquals("公交约 54.1 公里，约 180 分钟", routeShown(nextStarted(map)));

		map.findViewById(R.id.map_drive).performClick();
		Intent drive = nextStarted(map);
		// Driving skips the route screen and hands the intent straight to BNavigatorActivity.
		assertEquals(BNavigatorActivity.class.getName(), drive.getComponent().getClassName());
		String shown = texts(Robolectric.buildActivity(BNavigatorActivity.class, drive).setup().get().getWindow()
				.getDecorView());
		// The start is the fix, printed as 34.5, while the end latitude shown is 34.4935 and not
		// the 34.4771 that PlaceGeocoder gives.
		assertTrue(shown, shown.contains("end_latitude: 34.4935") && shown.contains("start_latitude: 34.5"));
	}

	@Test
	public void handDrawnMapPlaysSpotNarrationOrSaysThereIsNone() throws Exception {
		StaticDetailMapViewActivity spot = openHandDrawnMap("1001");
		final TileView tiles = spot.getTileView();
		// Three children and more than one drawn image mean the markers are placed and tiles have
		// been drawn, so the click on child 1 lands on a spot marker.
		waitUntil(() -> tiles.getChildCount() == 3 && drawnImages(tiles) > 1);
		tiles.getChildAt(1).performClick();
		// The marker click adds the callout as the fourth child, at index 3.
		SpotDetailCallout callout = (SpotDetailCallout) tiles.getChildAt(3);
		assertTrue(texts(callout).contains("东峰"));
		// The marker carries its spot as a JSONObject tag. Registering that spot's audio URL with
		// a length of 3000 ms and no preparation delay lets the shadow player prepare it at once.
		String audio = ((JSONObject) tiles.getChildAt(1).getTag()).getString("audio");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// One click starts playback and swaps in the stop picture; the second click stops it and
		// brings back the play picture.
		callout.performClick();
		assertEquals(R.drawable.spot_control_stop, shadowOf(callout.getPlayView().getBackground()).getCreatedFromResId());
		callout.performClick();
		assertEquals(R.drawable.spot_control_play, shadowOf(callout.getPlayView().getBackground()).getCreatedFromResId());

		// Spot 1002 has no hand-drawn map, so a TileDialog says so, and confirming that dialog
		// must close the screen.
		final StaticDetailMapViewActivity none = openHandDrawnMap("1002");
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TileDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertTrue(none.isFinishing());
	}

	@Test
	public void homeMapEntryOpensTheAreaMap() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.sport).performClick();
		Intent open = nextStarted(main);
		assertEquals(HomeAreaMapViewActivity.class.getName(), open.getComponent().getClassName());
		final TileView tiles = Robolectric.buildActivity(HomeAreaMapViewActivity.class, open).setup().get().getTileView();
		// Four children on the area map are taken as the sign that it has fully loaded.
		waitUntil(() -> tiles.getChildCount() == 4);
	}

	@Test
	public void overviewMapShowsAssetTilesAndServerSpotsWithTheirOwnMaps() throws Exception {
		StaticMapViewActivity overview = Robolectric.buildActivity(StaticMapViewActivity.class).setup().get();
		final TileView tiles = overview.getTileView();
		// the downsample and the tiles in view come from the assets; the four spots from the server
		waitUntil(() -> tiles.getChildCount() == 4 && drawnImages(tiles) > 1);
		// Clicking child 0 must put the place's name on screen in its callout.
		tiles.getChildAt(0).performClick();
		assertTrue(texts(tiles).contains("西岳华山"));

		// the spot's callout opens its own hand-drawn map with its markers
		tiles.getChildAt(tiles.getChildCount() - 1).performClick();
		final TileView spotTiles = Robolectric.buildActivity(StaticDetailMapViewActivity.class, nextStarted(overview))
				.setup().get().getTileView();
		waitUntil(() -> spotTiles.getChildCount() == 3);
		spotTiles.getChildAt(1).performClick();
		assertTrue(texts(spotTiles).contains("东峰"));
	}

	/** What the route screen that the intent opens says once its search has answered. */
	private static String routeShown(Intent open) throws Exception {
		final TextView result = (TextView) Robolectric.buildActivity(RoutePlanActivity.class, open).setup().get()
				.findViewById(R.id.text_content);
		// The text stays empty until the route search answers, so any text here is the finished
		// result.
		waitUntil(() -> result.length() > 0);
		return result.getText().toString();
	}

	/** The intent that a scenic spot's "go here" starts once its details are in. */
	private static Intent goHere(String aid) throws Exception {
		SecnicDetailsActivity detail = openDetail(aid);
		detail.findViewById(R.id.go_to_here).performClick();
		Intent open = nextStarted(detail);
		assertEquals(LocationActivity.class.getName(), open.getComponent().getClassName());
		return open;
	}

	private static StaticDetailMapViewActivity openHandDrawnMap(String aid) throws Exception {
		SecnicDetailsActivity detail = openDetail(aid);
		// The detail screen's location button starts the hand-drawn map, and the intent it builds
		// is used unchanged.
		detail.findViewById(R.id.btn_location).performClick();
		return Robolectric.buildActivity(StaticDetailMapViewActivity.class, nextStarted(detail)).setup().get();
	}

	private static SecnicDetailsActivity openDetail(String aid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecnicDetailsActivity.class);
		// The detail screen reads a one-element list of ids under TravelYouActivity's key, as the
		// list screen passes it.
		intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelYouActivity.String",
				new ArrayList<String>(Arrays.asList(aid)));
		SecnicDetailsActivity detail = Robolectric.buildActivity(SecnicDetailsActivity.class, intent).setup().get();
		final TextView title = (TextView) detail.findViewById(R.id.title1);
		// A filled-in title is the sign that the details have loaded, so no button is pressed
		// before that.
		waitUntil(() -> title.length() > 0);
		return detail;
	}

	/** The device reports a GPS fix. */
	private static void myPosition(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before the fix so that the simulated location comes from an enabled
		// provider.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		// Idling the main looper runs the location callbacks posted there before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many images (not markers) a draw of the map puts on the screen. */
	private static int drawnImages(TileView tiles) {
		Bitmap screen = Bitmap.createBitmap(tiles.getWidth(), tiles.getHeight(), Bitmap.Config.ARGB_8888);
		tiles.draw(new Canvas(screen));
		// Each image the shadow canvas draws adds a line starting with "Bitmap at (" to the
		// description. Splitting on that with limit -1 gives one more piece than there are such
		// lines, so two images give three pieces and a count of 2.
		return shadowOf(screen).getDescription().split("\nBitmap at \\(", -1).length - 1;
	}

	/** A tap just above the middle of the map, where the centred place's pin stands. */
	private static void tap(ViewGroup mapView) {
		long now = SystemClock.uptimeMillis();
		float x = mapView.getWidth() / 2f;
		// For a view 800 wide and 600 high, the tap lands at 400, 295.
		float y = mapView.getHeight() / 2f - 5;
		// A down and an up at the same time and spot make a tap.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}
}
