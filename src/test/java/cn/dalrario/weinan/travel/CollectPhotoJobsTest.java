/*
 * Tests collections, comments, a spot's album, photo uploads and the user's own photo screen,
 * checking the UI against the server's counts. logIn registers a new number on every call, so each
 * test starts with a user who has no collections or photos. post sends form pairs and returns the
 * raw reply body, and photos() and pictures() read the server's totals from it. The Pictures
 * provider answers image-library queries with paths the test sets. idle() runs the main looper's
 * pending work so adapters are filled before cells are clicked.
 */
package cn.dalrario.weinan.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import cn.dalrario.weinan.travel.Biz.UploadPicBiz;
import cn.dalrario.weinan.travel.adapter.MyDialog;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;

/** Collections, writing comments, a spot's album, uploads and my photos. */
public class CollectPhotoJobsTest extends AppTestBase {

	@Test
	public void collectListOpenAndSwipeDelete() throws Exception {
		// Emptying the collect cache keeps an earlier test's collect from showing this spot as
		// already collected.
		CacheUtil.travelCollectCache.clear();
		SecnicDetailsActivity spot = spot("1001");
		spot.findViewById(R.id.btn_love).performClick();
		// Collecting without a login shows an alert instead of calling the server.
		assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		String mid = logIn();
		spot.findViewById(R.id.btn_love).performClick();
		waitUntil(() -> toastIs(R.string.collect_success));

		CollectionActivity shelf = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		// This row opens the list of collected scenic spots.
		shelf.findViewById(R.id.collection_relative4).performClick();
		CollectionListActivity list = Robolectric.buildActivity(CollectionListActivity.class, nextStarted(shelf)).setup().get();
		final AbsListView rows = (AbsListView) list.findViewById(R.id.collectionlist_list);
		waitUntil(() -> rows.getChildCount() == 1);
		assertTrue(texts(rows).contains("西岳华山"));
		View row = rows.getChildAt(0);
		// The row's front layer is the part that opens the spot, with its id in a one-element
		// list.
		row.findViewById(R.id.front).performClick();
		Intent detail = nextStarted(list);
		assertEquals(SecnicDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Arrays.asList("1001"), detail.getStringArrayListExtra("cn.dalrario.weinan.travel.TravelYouActivity.String"));

		// The touch starts 10 px inside the list's right edge at the row's vertical middle; the
		// moves go 30 px and then 150 px left, with rising event times.
		float y = row.getTop() + row.getHeight() / 2f, x = rows.getWidth() - 10;
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 30, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 15, MotionEvent.ACTION_MOVE, x - 150, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - 150, y, 0));
		// A negative translation means the front layer slid left, uncovering the action buttons
		// behind it.
		assertTrue(row.findViewById(R.id.front).getTranslationX() < 0);
		// The third action button deletes the collection on the server and then from the adapter.
		row.findViewById(R.id.example_row_b_action_3).performClick();
		waitUntil(() -> toastIs(R.string.delete_success));
		assertEquals(0, rows.getAdapter().getCount());
		// The server's code 0 for this collection type confirms that nothing is left.
		assertEquals(0, new JSONObject(post("Zone", "mycollect", "mid", mid, "typeid", "91")).getInt("code"));
	}

	@Test
	public void commentsWrittenAsGuestAndLoggedInAreListed() throws Exception {
		SecnicDetailsActivity spot = spot("1001");
		// Without a login the comment button opens a dialog, and its ok button lets the guest
		// write anyway.
		spot.findViewById(R.id.buy_bt_dianping).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).ok.performClick();
		write(spot, "游客来过，风景很好");
		logIn();
		// After logging in, the same button goes straight to the editor.
		spot.findViewById(R.id.buy_bt_dianping).performClick();
		write(spot, "登录后写的评论");

		spot.findViewById(R.id.comment_more).performClick();
		CommentActivity all = Robolectric.buildActivity(CommentActivity.class, nextStarted(spot)).setup().get();
		final View list = all.findViewById(R.id.comment_list);
		waitUntil(() -> texts(list).contains("登录后写的评论"));
		String shown = texts(list);
		// A guest comment is shown under 游客, the guest label.
		assertTrue(shown, shown.contains("游客\n") && shown.contains("游客来过，风景很好"));
		// A logged-in comment is shown under the name logIn stored from the server's login reply.
		assertTrue(shown, shown.contains(ShardUtils.getPrefString(app(), "name", "?")));
	}

	@Test
	public void spotAlbumShowsItsPicturesAndOpensOne() throws Exception {
		SecnicDetailsActivity spot = spot("1001");
		spot.findViewById(R.id.btn_photo).performClick();
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, nextStarted(spot)).setup().get();
		final AbsListView grid = (AbsListView) album.findViewById(R.id.id_gridview);
		// The server's total of the spot's own and user-uploaded pictures; it must be above one so
		// that a second cell exists.
		final int n = pictures("1001");
		waitUntil(() -> n > 1 && grid.getChildCount() == n);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		PhotoDetailsActivity big = Robolectric.buildActivity(PhotoDetailsActivity.class, nextStarted(album)).setup().get();
		// The counter is 1-based, so the second cell reads 2 of n.
		assertEquals("2/" + n, ((TextView) big.findViewById(R.id.photo_number_total)).getText().toString());
	}

	@Test
	public void uploadFromAlbumAndCameraShowsInSpotAndMyPhotos() throws Exception {
		// The upload screens need external storage mounted to write and read picture files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn();
		SecnicDetailsActivity spot = spot("1003");
		spot.findViewById(R.id.btn_photo).performClick();
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, nextStarted(spot)).setup().get();
		album.findViewById(R.id.btn_photo_upload).performClick();
		final AbsListView cells = (AbsListView) album.findViewById(R.id.gridView1);

		// A real 8x8 JPEG under the app's DCIM folder, so the picker has a readable file to offer.
		Pictures.paths = new String[] { jpeg(new File(app().getExternalFilesDir(null), "DCIM"), "a.jpg").getPath() };
		// Registering under the MediaStore authority sends the picker's content queries to
		// Pictures.
		Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
		// 1 picks the album entry in the add-cell dialog.
		pickAddCell(cells, 1);
		SelectPicActivity folders = Robolectric.buildActivity(SelectPicActivity.class, nextStarted(album)).setup().get();
		AbsListView folderGrid = (AbsListView) folders.findViewById(R.id.main_grid);
		// Runs pending main-thread work so the folder grid has its cells before the first one is
		// tapped.
		idle();
		folderGrid.performItemClick(folderGrid.getChildAt(0), 0, 0);
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, nextStarted(folders)).setup().get();
		idle();
		((ViewGroup) show.findViewById(R.id.child_grid)).getChildAt(0).performClick();
		show.findViewById(R.id.updatepic).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).cancel.performClick();
		// Cancel is the dialog button pressed here, and the upload still goes through, as the
		// success toast shows.
		waitUntil(() -> toastIs(R.string.update_success));
		// After the upload, the upload grid's first item is the chosen file's path.
		waitUntil(() -> Pictures.paths[0].equals(cells.getAdapter().getItem(0)));

		// 0 picks the camera entry this time.
		pickAddCell(cells, 0);
		Activity camera = Robolectric.buildActivity(CameraActivity.class, nextStarted(album)).setup().get();
		// The camera screen asks for a capture with an output URI, which tells the test where to
		// write the photo.
		Intent capture = nextStarted(camera);
		File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		jpeg(shot.getParentFile(), shot.getName()); // what the camera writes
		// Clears the first upload's toast, so the wait below needs a new success toast.
		ShadowToast.reset();
		// Returns RESULT_OK with no data, as a camera that wrote to the given URI does.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		waitUntil(() -> toastIs(R.string.update_success));

		spot.findViewById(R.id.btn_photo).performClick();
		PhotoAlbumActivity again = Robolectric.buildActivity(PhotoAlbumActivity.class, nextStarted(spot)).setup().get();
		final AbsListView grid = (AbsListView) again.findViewById(R.id.id_gridview);
		// Recounted, so it includes both uploads.
		final int n = pictures("1003");
		waitUntil(() -> grid.getChildCount() == n);
		String me = ShardUtils.getPrefString(app(), "name", "?");
		// the two uploads come after the spot's own pictures
		assertEquals(me, ((Travel) grid.getAdapter().getItem(n - 1)).getTitle());
		assertEquals(me, ((Travel) grid.getAdapter().getItem(n - 2)).getTitle());
		PicActivity mine = Robolectric.buildActivity(PicActivity.class).setup().get();
		final View myGrid = mine.findViewById(R.id.asset_grid);
		// The user's photo screen lists the two uploads under a single group for spot 1003.
		waitUntil(() -> all(myGrid, R.id.id_img1).size() == 2);
		assertEquals("司马迁祠\n", headers(myGrid));
	}

	@Test
	public void myPhotosGroupedBySpotDeletedOneAndSeveral() throws Exception {
		String mid = logIn();
		File pic = jpeg(app().getExternalFilesDir(null), "mine.jpg");
		SecnicDetailsActivity spot = spot("1002");
		// Each execute uploads the same file once more; both run in the background, hence the wait
		// on the server count.
		new UploadPicBiz(spot, pic).execute();
		new UploadPicBiz(spot, pic).execute();
		waitUntil(() -> photos(mid) == 2);
		new UploadPicBiz(spot("1005"), pic).execute();
		waitUntil(() -> photos(mid) == 3);

		PicActivity mine = Robolectric.buildActivity(PicActivity.class).setup().get();
		final View grid = mine.findViewById(R.id.asset_grid);
		waitUntil(() -> all(grid, R.id.id_img1).size() == 3);
		// Groups come one per spot, with 1002's group first.
		assertEquals("西岳庙\n少华山\n", headers(grid));

		// The first image belongs to the first group, so the big view shows 西岳庙.
		all(grid, R.id.id_img1).get(0).performClick();
		Intent open = nextStarted(mine);
		BigPicActivity big = Robolectric.buildActivity(BigPicActivity.class, open).setup().get();
		assertEquals("西岳庙", ((TextView) big.findViewById(R.id.photo_title_text)).getText().toString());
		big.findViewById(R.id.deletekuang).performClick();
		waitUntil(() -> big.isFinishing());
		// Hands the big view's result back to the photo screen, as the framework would on return,
		// so the screen drops the deleted photo.
		shadowOf(mine).receiveResult(open, shadowOf(big).getResultCode(), shadowOf(big).getResultIntent());
		waitUntil(() -> all(grid, R.id.id_img1).size() == 2);
		assertEquals(2, photos(mid));

		// Select mode makes each image tap mark it, so the single delete button removes all of
		// them.
		mine.findViewById(R.id.photo_select).performClick();
		for (View v : all(grid, R.id.id_img1)) {
			v.performClick();
		}
		idle();
		mine.findViewById(R.id.deletekuang).performClick();
		waitUntil(() -> all(grid, R.id.id_img1).isEmpty());
		assertEquals(0, photos(mid));
	}

	// ---------------------------------------------------------------- helpers

	/** The device's picture library, as MediaStore answers SelectPicActivity. */
	public static class Pictures extends ContentProvider {
		/**
		 * Shared by every query until a test sets it; empty by default, so a query then returns no
		 * rows.
		 */
		static String[] paths = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Each row holds just one path, so the caller's projection must name a single column
			// or addRow throws.
			MatrixCursor c = new MatrixCursor(projection);
			for (String p : paths) {
				c.addRow(new Object[] { p });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		// Runs everything queued on the main looper now, instead of waiting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean toastIs(int text) {
		// Compares the latest toast with a string resource; this is false while no toast has been
		// shown.
		return app().getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	/** A scenic spot's detail screen, once its details have loaded. */
	static SecnicDetailsActivity spot(String aid) throws Exception {
		// The detail screen reads the spot id from a one-element list under this key.
		Intent i = new Intent(app(), SecnicDetailsActivity.class).putStringArrayListExtra(
				"cn.dalrario.weinan.travel.TravelYouActivity.String", new ArrayList<String>(Arrays.asList(aid)));
		SecnicDetailsActivity a = Robolectric.buildActivity(SecnicDetailsActivity.class, i).setup().get();
		final TextView title = (TextView) a.findViewById(R.id.title1);
		waitUntil(() -> title.getText().length() > 0);
		return a;
	}

	/** Registers a new number on the server, logs in and keeps the login as LoginBiz does; the mid. */
	static String logIn() throws Exception {
		// Adds nanoTime mod 100000000 to 13900000000 to get an 11-digit 139 number, for example
		// 12345678 gives 13912345678, so each call registers a new user.
		String tel = String.valueOf(13900000000L + System.nanoTime() % 100000000L);
		post("Passport", "register", "tel", tel, "passwd", "secret8");
		JSONObject body = new JSONObject(post("Passport", "login", "tel", tel, "passwd", "secret8")).getJSONObject("body");
		ShardUtils.setPrefString(app(), "mid", body.getString("mid"));
		// Also stores the name, which comment and photo screens display for the user.
		ShardUtils.setPrefString(app(), "name", body.getString("name"));
		ShardUtils.setPrefString(app(), "tel", body.getString("tel"));
		return body.getString("mid");
	}

	private static String post(String m, String c, String... pairs) throws Exception {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			nvps.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		// Returns the raw reply body, decoded as UTF-8; callers parse it themselves.
		return EntityUtils.toString(HttpUtils_2.send(1, Const.getPath(app(), m, c), nvps).getEntity(), "UTF-8");
	}

	/** How many photos the server holds for the user. */
	static int photos(String mid) throws Exception {
		JSONObject r = new JSONObject(post("Zone", "mypic", "mid", mid));
		int n = 0;
		// The server groups photos, each group holding an "image" array; the counts are summed,
		// and any code other than 1 counts as zero.
		for (int i = 0; r.getInt("code") == 1 && i < r.getJSONArray("body").length(); i++) {
			n += r.getJSONArray("body").getJSONObject(i).getJSONArray("image").length();
		}
		return n;
	}

	/** How many pictures the server shows in a spot's album: its own and those users uploaded. */
	private static int pictures(String aid) throws Exception {
		JSONObject body = new JSONObject(post("Travel", "allpic", "aid", aid)).getJSONObject("body");
		// The album's total is the spot's own pictures plus those users uploaded.
		return body.getInt("houtai_count") + body.getInt("user_pic_count");
	}

	/** Opens the comment editor the detail screen started and posts the text. */
	private static void write(Activity from, String text) throws Exception {
		EditCommentActivity edit = Robolectric.buildActivity(EditCommentActivity.class, nextStarted(from)).setup().get();
		((EditText) edit.findViewById(R.id.edit_comment)).setText(text);
		edit.findViewById(R.id.btn_commit_comment).performClick();
		waitUntil(() -> edit.isFinishing());
	}

	/** Taps the upload grid's last ("add") cell and picks camera (0) or album (1). */
	private static void pickAddCell(AbsListView cells, int which) {
		idle();
		// The add cell is always the last one, so its position is the count minus one.
		int last = cells.getAdapter().getCount() - 1;
		cells.performItemClick(cells.getChildAt(last), last, last);
		// Picks the item at that index in the alert's list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	static File jpeg(File dir, String name) throws Exception {
		// Creates missing parent folders first, because ImageIO will not.
		dir.mkdirs();
		File f = new File(dir, name);
		// An all-black 8x8 RGB image, enough to be a readable JPEG.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** The texts of a sticky grid's group headers, in order. */
	private static String headers(View grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) grid).getChildCount(); i++) {
			// Asks for a header at each child position; positions with no header return null and
			// are skipped.
			View h = ((StickyGridHeadersGridView) grid).getHeaderAt(i);
			if (h != null) {
				sb.append(texts(h));
			}
		}
		return sb.toString();
	}

	/** The views with the id under a view, in layout order. */
	static List<View> all(View view, int id) {
		List<View> found = new ArrayList<View>();
		// A depth-first pre-order walk, so views come back in layout order, with the given view
		// itself first if its id matches.
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) view).getChildAt(i), id));
			}
		}
		return found;
	}
}
