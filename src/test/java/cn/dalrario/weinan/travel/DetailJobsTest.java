/*
 * Drives the detail screen of scenic spot 1001 under Robolectric and checks where each of its
 * buttons leads. Every test starts from spot(), which builds the screen from the intent a list row
 * sends and waits until both the title and the comment preview are filled, so later clicks act on
 * a loaded screen. After a click, nextStarted captures the intent the screen launched. The test
 * then either checks that intent's extras or builds the target activity from it and waits on that
 * activity's views, because their content arrives after setup returns.
 */
package cn.dalrario.weinan.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.dalrario.weinan.travel.util.Const;

/** The buttons of a detail screen, on the spot 西岳华山 (1001). */
public class DetailJobsTest extends AppTestBase {

	/** The spot's detail screen as its list row opens it, once details and comments are in. */
	private static SecnicDetailsActivity spot() throws Exception {
		// The extra key is the list activity's class name plus ".String". It holds a one-element
		// list with the spot id, the same form the home banner sends for this spot.
		Intent open = new Intent().setClassName("cn.dalrario.weinan.travel", SecnicDetailsActivity.class.getName())
				.putStringArrayListExtra(TravelYouActivity.class.getName() + ".String",
						new ArrayList<String>(Arrays.asList("1001")));
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// layout exists before views are looked up.
		SecnicDetailsActivity spot = Robolectric.buildActivity(SecnicDetailsActivity.class, open).setup().get();
		final TextView title = (TextView) spot.findViewById(R.id.title1);
		final ListView comments = (ListView) spot.findViewById(R.id.comment_list);
		// Waiting on both views covers the details and the comments. Three is the preview's row
		// count, which the all-comments test later exceeds.
		waitUntil(() -> title.length() > 0 && comments.getCount() == 3);
		return spot;
	}

	@Test
	public void moreOpensAllCommentsOfTheItem() throws Exception {
		SecnicDetailsActivity spot = spot();
		spot.findViewById(R.id.comment_more).performClick();
		// The intent the comment_more click started, checked by class before the target activity
		// is built from it.
		Intent open = nextStarted(spot);
		assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());
		CommentActivity all = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
		final ListView list = (ListView) all.findViewById(R.id.comment_list);
		// more than the three the detail shows: the oldest one too
		waitUntil(() -> list.getCount() > 3);
		// The rows' text comes back as one string, so the two checks need not know which row holds
		// each comment.
		String shown = CategoryJobsTest.rowTexts(list);
		assertTrue(shown.contains("风景太壮观了") && shown.contains("夜爬华山"));
	}

	@Test
	public void nearbyTabsListAroundAndOpenTheirDetail() throws Exception {
		SecnicDetailsActivity spot = spot();
		spot.findViewById(R.id.btn_circum).performClick();
		Intent open = nextStarted(spot);
		// The nearby screen gets the city id as a string extra, and its lists are queried with it.
		assertEquals("161", open.getStringExtra("cityid"));
		CircumActivity circum = Robolectric.buildActivity(CircumActivity.class, open).setup().get();
		final ListView rows = (ListView) circum.findViewById(R.id.circum_listView);
		waitUntil(() -> rows.getCount() > 0);
		assertEquals(1, rows.getCount()); // the other scenic spot of 华阴市
		assertTrue(CategoryJobsTest.rowTexts(rows).contains("西岳庙"));
		circum.findViewById(R.id.travel_hotel).performClick(); // the 美食 tab
		waitUntil(() -> CategoryJobsTest.rowTexts(rows).contains("华阴麻食"));
		// performItemClick with a null view and position 0 opens the first food row, which the
		// wait above showed is the expected dish.
		rows.performItemClick(null, 0, 0);
		Intent food = nextStarted(circum);
		assertEquals(EatDetailsActivity.class.getName(), food.getComponent().getClassName());
		EatDetailsActivity eat = Robolectric.buildActivity(EatDetailsActivity.class, food).setup().get();
		final TextView title = (TextView) eat.findViewById(R.id.eat_title1);
		// The food detail fills its title after setup, so the title is read only once it is
		// non-empty.
		waitUntil(() -> title.length() > 0);
		assertEquals("华阴麻食", title.getText().toString());
	}

	@Test
	public void introAndNotesShowTheCachedArticle() throws Exception {
		SecnicDetailsActivity spot = spot();
		spot.findViewById(R.id.ablve_more).performClick();
		AboveActivity above = Robolectric.buildActivity(AboveActivity.class, nextStarted(spot)).setup().get();
		final WebView web = (WebView) above.findViewById(R.id.above_text);
		// The intro reaches the web view through loadDataWithBaseURL. The shadow records the last
		// such call, which stays null until the article arrives.
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("华山古称西岳"));

		// The detail screen is still alive after the intro opened, so its notes button starts a
		// second intent from the same screen.
		spot.findViewById(R.id.book_know_more).performClick();
		DetailsBookKnowMoreActivity notes = Robolectric
				.buildActivity(DetailsBookKnowMoreActivity.class, nextStarted(spot)).setup().get();
		final TextView text = (TextView) notes.findViewById(R.id.book_know_content);
		waitUntil(() -> text.length() > 0);
		// The notes are compared exactly, including the newlines between their three lines.
		assertEquals("开放时间：全天\n门票需凭身份证购买\n索道另行收费", text.getText().toString());
	}

	@Test
	public void audioGuideShowsTheNarrationAndPlaysAndPauses() throws Exception {
		SecnicDetailsActivity spot = spot();
		// The audio row must be shown for this spot before its button is used.
		assertTrue(spot.findViewById(R.id.buy_relative5).isShown());
		spot.findViewById(R.id.btn_voice).performClick();
		Intent open = nextStarted(spot);
		assertEquals(Const.prePath(spot) + "/uploads/scenic/1001.jpg", open.getStringExtra("litpic"));
		// the narration stream, which the server holds: one minute long
		String narration = open.getStringExtra("item_data");
		assertEquals(Const.prePath(spot) + "/uploads/voice/1001.mp3", narration);
		// Reading one byte shows that the narration URL really serves data, not just that the
		// extra was well formed.
		try (InputStream served = new URL(narration).openStream()) {
			assertTrue(served.read() != -1);
		}
		// Robolectric's media player knows only the durations registered for a data source. 60000
		// ms with no preparation delay makes the guide show a total of 01:00.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(narration),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		AudioGuide guide = Robolectric.buildActivity(AudioGuide.class, open).setup().get();
		String shown = texts(guide.getWindow().getDecorView());
		assertTrue(shown, shown.contains("西岳华山") && shown.contains("东峰观日") && shown.contains("/01:00"));
		SeekBar seek = (SeekBar) guide.findViewById(R.id.seekbar);
		guide.findViewById(R.id.bofang).performClick();
		// Idling the main looper for 2.5 s moves the fake clock so progress updates run. The
		// display shows whole seconds, so 2500 ms reads 00:02.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("00:02", ((TextView) guide.findViewById(R.id.progresstime)).getText().toString());
		// A second click on the same play button pauses.
		guide.findViewById(R.id.bofang).performClick();
		int paused = seek.getProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The paused position holds the 2000 ms or more already played, and two more idle seconds
		// must not move the bar.
		assertTrue(paused >= 2000 && seek.getProgress() == paused);
	}

	@Test
	public void phoneButtonDialsTheItemsNumber() throws Exception {
		SecnicDetailsActivity spot = spot();
		spot.findViewById(R.id.phone_pic).performClick();
		Intent dial = nextStarted(spot);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0913-4362001", dial.getDataString());
	}

	@Test
	public void shareSendsTheItemsPicture() throws Exception {
		SecnicDetailsActivity spot = spot();
		spot.findViewById(R.id.btn_share).performClick();
		Intent chooser = nextStarted(spot);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, and the picture is shared as the
		// text of its URL.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Const.prePath(spot) + "/uploads/scenic/1001.jpg", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
