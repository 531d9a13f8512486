/*
 * Runs the booking, order and flash-sale screens end to end under Robolectric, against the server
 * the app's HTTP helpers reach. Each test first logs a user in through the server API and stores
 * the mid in shared preferences, so the screens treat that user as logged in. It then clicks
 * through the UI, building each next activity from the intent the previous one started. Finally it
 * checks toasts, row texts and the orders the server holds, read back through orders(). The
 * waitUntil calls let background loads and submissions finish before anything is asserted; without
 * them the assertions would race the network work.
 */
package cn.dalrario.weinan.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import cn.dalrario.weinan.travel.adapter.MyPagerAdapter;
import cn.dalrario.weinan.travel.bean.Order;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.yinlianpayutils.OrderPayActivity;
import com.ronglian.ezfmp.EzfMpAssist;
import weinan.server.BackendServer;

/** Book and pay, my orders, flash-sale deals. */
public class BookingJobsTest extends AppTestBase {

	@Test
	public void routePackageBooksAndPays() throws Exception {
		// Each test uses its own number, so its order queries are keyed by its own mid.
		String mid = login("13900009101");
		// The detail screen reads the route id from a one-element string list stored under this
		// key.
		Intent open = new Intent().putStringArrayListExtra("cn.dalrario.weinan.travel.LineFragement.String", list("1071"));
		LineActivity line = Robolectric.buildActivity(LineActivity.class, open).setup().get();
		// bookPackage waits for the route's packages, taps the first one's book button and hands
		// back the TravelBookActivity intent it started.
		TravelBookActivity book = Robolectric.buildActivity(TravelBookActivity.class, bookPackage(line)).setup().get();
		assertEquals("华山一日游", text(book, R.id.details_title));
		assertEquals("成人", text(book, R.id.details_book_title));
		// the travel date from the picker, two people
		book.findViewById(R.id.trip_data).performClick();
		// The button with this id in the picker dialog accepts the date the picker shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.godenglu).performClick();
		// One tap on the plus button takes the count from one to two people, so 596.0 means 298.0
		// for each adult.
		book.findViewById(R.id.book_number_jia).performClick();
		assertEquals("596.0", text(book, R.id.total_book));
		fill(book, "张三", "13912345678", "610502199001011234");
		book.findViewById(R.id.book_confirm).performClick();
		// Confirm only opens an alert; the order is submitted when its positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Submission is asynchronous, and the screen finishes only once the server has accepted
		// the order.
		waitUntil(() -> book.isFinishing());
		assertEquals(book.getString(R.string.order_success), ShadowToast.getTextOfLatestToast());
		// Category "1" holds route orders; orders() lists them newest first, so index 0 is the one
		// just placed, still in state "0".
		JSONObject order = orders(mid, "1").getJSONObject(0);
		assertEquals("成人", order.getString("tcname"));
		assertEquals("2", order.getString("cartcount"));
		assertEquals("0", order.getString("state"));

		// After booking, the finished screen has started the pay-mode chooser.
		PayModeActivity mode = Robolectric.buildActivity(PayModeActivity.class, nextStarted(book)).setup().get();
		mode.findViewById(R.id.pay_mode_yinlian).performClick();
		Intent payIntent = nextStarted(mode);
		// The pay screen gets the server's order id under "Oid", with a capital O.
		assertEquals(order.getString("oid"), payIntent.getStringExtra("Oid"));
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, payIntent).setup().get();
		// the plug-in answers unpaid, unless this test says otherwise
		pay.findViewById(R.id.payBtn).performClick();
		// With no result set, the first payment attempt ends in the cancel toast.
		waitUntil(() -> "支付取消！".equals(ShadowToast.getTextOfLatestToast()));
		// This makes the plug-in's next answer a success, so the second tap completes the payment
		// and closes the screen.
		EzfMpAssist.setNextResult("success");
		pay.findViewById(R.id.payBtn).performClick();
		waitUntil(() -> "支付完成！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void bookingFormRefusesEmptyNameAndWrongPhone() throws Exception {
		// Hotel packages need both a date and a time from the pickers before the form is checked.
		String mid = login("13900009102");
		Intent open = new Intent().putStringArrayListExtra("cn.dalrario.weinan.travel.HotelActivity.String", list("1011"));
		HotelDetailsActivity hotel = Robolectric.buildActivity(HotelDetailsActivity.class, open).setup().get();
		TravelBookActivity book = Robolectric.buildActivity(TravelBookActivity.class, bookPackage(hotel)).setup().get();
		book.findViewById(R.id.trip_data).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.godenglu).performClick();
		book.findViewById(R.id.trip_time).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.godenglu).performClick();
		// A name made of one space is refused as empty, even though the phone and ID number are
		// valid.
		fill(book, " ", "13912345678", "610502199001011234");
		book.findViewById(R.id.book_confirm).performClick();
		assertEquals("预订人输入有误", ShadowToast.getTextOfLatestToast());
		// A seven-digit phone number is refused.
		fill(book, "李四", "1391234", "610502199001011234");
		book.findViewById(R.id.book_confirm).performClick();
		assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
		// Validation stops before the confirm alert, so no alert was ever shown and no order was
		// sent.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The empty pid asks for every category, so this proves that nothing at all was booked.
		assertEquals(0, orders(mid, "").length());
	}

	@Test
	public void myOrdersListPayCancelRefundAndNotice() throws Exception {
		String mid = login("13900009103");
		// Both orders are placed through the API; the paid one is placed second, so it is listed
		// first.
		String unpaid = placeDealOrder(mid), paid = placeDealOrder(mid);
		// markPaid marks the order paid on the server, as the payment gateway's notice would.
		assertTrue(BackendServer.last.markPaid(paid)); // the payment gateway's notice
		OrderSort sort = Robolectric.buildActivity(OrderSort.class).setup().get();
		((ListView) sort.findViewById(R.id.listview_order)).performItemClick(null, 5, 5); // 限时抢购 (219)
		OrderDetails details = Robolectric.buildActivity(OrderDetails.class, nextStarted(sort)).setup().get();
		final ListView rows = (ListView) details.findViewById(R.id.listView);
		// The rows are real children only once the async load has filled the list; row 0 is the
		// newer, paid order.
		waitUntil(() -> rows.getChildCount() == 2);
		assertTrue(texts(rows.getChildAt(0)).contains("已付款"));
		assertTrue(texts(rows.getChildAt(1)).contains("未付款"));

		// the unpaid one: its notice, paying (after the order-id check) and cancelling
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		OrderActivity one = Robolectric.buildActivity(OrderActivity.class, nextStarted(details)).setup().get();
		View row = ((ListView) one.findViewById(R.id.loist)).getChildAt(0);
		// This view opens the booking notice for the order's item.
		row.findViewById(R.id.yudingxuzhi3).performClick();
		BookKnowMoreActivity notice = Robolectric.buildActivity(BookKnowMoreActivity.class, nextStarted(one)).setup().get();
		waitUntil(() -> text(notice, R.id.book_know_content).contains("凭短信到景区售票处换票。"));
		// Paying first checks the order id with the server, so the pay screen is started only
		// after a round trip; hence the wait.
		row.findViewById(R.id.travel_atonce).performClick();
		waitUntil(() -> shadowOf(one).peekNextStartedActivity() != null);
		// The pay screen gets the whole Order as a serializable extra, and its oid must be the
		// unpaid one.
		Order toPay = (Order) nextStarted(one).getSerializableExtra("order");
		assertEquals(unpaid, toPay.getOid());
		// Cancelling finishes the detail screen once the server confirms it.
		row.findViewById(R.id.travel_cancle).performClick();
		waitUntil(() -> one.isFinishing());
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());

		// the paid one: a refund is asked
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		OrderActivity other = Robolectric.buildActivity(OrderActivity.class, nextStarted(details)).setup().get();
		final ListView otherRow = (ListView) other.findViewById(R.id.loist);
		otherRow.getChildAt(0).findViewById(R.id.travel_refund).performClick();
		// After a refund request the row shows 退款中 (refund in progress), while the toast reports
		// that the request succeeded.
		waitUntil(() -> texts(otherRow).contains("退款中"));
		assertEquals("退款成功", ShadowToast.getTextOfLatestToast());
		// The cancelled order no longer appears, so only the paid one remains, now in state "7".
		JSONArray held = orders(mid, "219");
		assertEquals(1, held.length());
		assertEquals(paid, held.getJSONObject(0).getString("oid"));
		assertEquals("7", held.getJSONObject(0).getString("state"));
	}

	@Test
	public void flashSaleListsSearchesAndBuysRunningDeals() throws Exception {
		String mid = login("13900009104");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The view with this id on the main screen opens the flash-sale screen.
		main.findViewById(R.id.wenan_weather).performClick();
		// The controller is kept so the screen can be torn down in the finally block.
		ActivityController<PurchaseActivity> sale = Robolectric.buildActivity(PurchaseActivity.class, nextStarted(main)).setup();
		Intent searching, ticketing, soldOutDeal;
		try {
			ViewPager days = (ViewPager) sale.get().findViewById(R.id.purchase_viewpager);
			// Pager item 0 shows today's deals and item 1 tomorrow's; each is a fragment whose
			// view holds a list.
			final View today = ((MyPagerAdapter) days.getAdapter()).getItem(0).getView();
			final View tomorrow = ((MyPagerAdapter) days.getAdapter()).getItem(1).getView();
			final ListView todayList = (ListView) today.findViewById(R.id.todaypurchase);
			final ListView tomorrowList = (ListView) tomorrow.findViewById(R.id.todaypurchase);
			// Wait until both days have loaded, each checked by a deal that only that day lists.
			waitUntil(() -> titles(todayList).contains("少华山门票团购") && titles(tomorrowList).contains("富平柿饼礼盒抢购"));
			assertTrue(titles(todayList).contains("华山门票限时抢") && !titles(todayList).contains("富平柿饼礼盒抢购"));
			// today's sale began at 00:00 and runs to midnight; tomorrow's has not begun
			assertTrue(texts(today).contains("抢购进行中\n距离结束："));
			assertTrue(texts(tomorrow).contains("即将抢购\n距离开始"));
			// The countdown hour is always drawn with two digits, for a running deal and an
			// upcoming one alike.
			assertTrue(text(today, R.id.hour).matches("\\d\\d") && text(tomorrow, R.id.hour).matches("\\d\\d"));
			((EditText) today.findViewById(R.id.sousu)).setText("门票");
			today.findViewById(R.id.search_button).performClick();
			// Each started intent is captured here, in click order, because the screen is
			// destroyed before the intents are used.
			searching = nextStarted(sale.get());
			// row() looks the deal up by title, so the test does not depend on the order in which
			// the server lists deals.
			todayList.performItemClick(null, row(todayList, "华山门票限时抢"), 0);
			ticketing = nextStarted(sale.get());
			todayList.performItemClick(null, row(todayList, "时辰包子10元代金券"), 0);
			soldOutDeal = nextStarted(sale.get());
		} finally {
			// Without this the banner threads outlive the test and keep running into later tests.
			sale.pause().stop().destroy(); // ends the banners' rotation threads
		}
		PurchaseSearch search = Robolectric.buildActivity(PurchaseSearch.class, searching).setup().get();
		final ListView found = (ListView) search.findViewById(R.id.searchpurchase);
		waitUntil(() -> found.getAdapter().getCount() > 0);
		// 韩城古迹两日游抢购 has no 门票 in its title, so the search must also match descriptions; the
		// results come back in this order.
		assertEquals("华山门票限时抢\n韩城古迹两日游抢购\n少华山门票团购\n", titles(found)); // by title or description

		// a running group deal (219) is bought through PreferentActivity
		found.performItemClick(null, 2, 2);
		PurchaseDetails deal = Robolectric.buildActivity(PurchaseDetails.class, nextStarted(search)).setup().get();
		waitUntil(() -> "少华山门票团购".equals(text(deal, R.id.purchase_title)));
		assertEquals("抢购进行中", text(deal, R.id.text_pus));
		deal.findViewById(R.id.buy_orde).performClick();
		PreferentActivity prefer = Robolectric.buildActivity(PreferentActivity.class, nextStarted(deal)).setup().get();
		fill(prefer, "赵六", "13912345678", "610502199001011234");
		prefer.findViewById(R.id.book_confirm).performClick();
		waitUntil(() -> prefer.isFinishing());
		// Once the order is placed, PreferentActivity finishes and hands over to the pay-mode
		// chooser.
		assertEquals(PayModeActivity.class.getName(), nextStarted(prefer).getComponent().getClassName());
		// The newest order in category 219 is the group deal just bought, still unpaid.
		JSONObject order = orders(mid, "219").getJSONObject(0);
		assertEquals("少华山门票团购", order.getString("dpname"));
		assertEquals("0", order.getString("state"));

		// a running ticket deal is booked through TravelBookActivity; a sold-out one can't be bought
		PurchaseDetails ticket = openDeal(ticketing);
		ticket.findViewById(R.id.buy_orde).performClick();
		// A ticket deal is booked through the same form as route packages.
		assertEquals(TravelBookActivity.class.getName(), nextStarted(ticket).getComponent().getClassName());
		PurchaseDetails soldOut = openDeal(soldOutDeal);
		assertEquals("抢光了", text(soldOut, R.id.buy_orde));
		assertEquals("剩余数量： 0", text(soldOut, R.id.order_num));
		soldOut.findViewById(R.id.buy_orde).performClick();
		// The sold-out button starts nothing, so no further intent is queued.
		assertNull(nextStarted(soldOut));
	}

	// ---- helpers

	private static PurchaseDetails openDeal(Intent open) throws Exception {
		// Waits until the deal's title has arrived from the server.
		final PurchaseDetails deal = Robolectric.buildActivity(PurchaseDetails.class, open).setup().get();
		waitUntil(() -> text(deal, R.id.purchase_title).length() > 0);
		return deal;
	}

	static String placeDealOrder(String mid) throws Exception {
		// Posts an order for the 219 deal straight to the server API; the reply's "message" field
		// is what the tests use as the order id.
		return call("Zone", "addorder", "mid", mid, "weight", "906", "title", "少华山门票团购", "totaltypeid", "219",
				"typeid", "219", "id", "0", "name", "王五", "tel", "13912345678", "cartcount", "1", "days", "1", "price", "50")
				.getString("message");
	}

	/** Waits for a detail screen's packages and taps the book button of the first one. */
	private static Intent bookPackage(Activity detail) throws Exception {
		// A hotel detail lists its packages under a different view id from other detail screens.
		final ExpandableListView packages = (ExpandableListView) detail.findViewById(
				detail instanceof HotelDetailsActivity ? R.id.hotel_province : R.id.province);
		waitUntil(() -> packages.getExpandableListAdapter() != null && packages.getExpandableListAdapter().getGroupCount() > 0);
		// Builds group 0's first child row directly through the adapter and clicks its book
		// button, so the row does not have to be expanded on screen.
		packages.getExpandableListAdapter().getChildView(0, 0, false, null, packages).findViewById(R.id.jiazai_img1)
				.performClick();
		Intent book = nextStarted(detail);
		assertEquals(TravelBookActivity.class.getName(), book.getComponent().getClassName());
		return book;
	}

	static void fill(Activity form, String name, String phone, String idcard) {
		((EditText) form.findViewById(R.id.name_edit)).setText(name);
		((EditText) form.findViewById(R.id.phone_number_et)).setText(phone);
		((EditText) form.findViewById(R.id.man_number_edit)).setText(idcard);
	}

	/** The list position of the deal with that title. */
	private static int row(ListView deals, String title) {
		// Items that are not maps are skipped; if no deal has that title, an AssertionError is
		// thrown.
		for (int i = 0; i < deals.getAdapter().getCount(); i++) {
			Object item = deals.getAdapter().getItem(i);
			if (item instanceof Map && title.equals(((Map<?, ?>) item).get("title"))) {
				return i;
			}
		}
		throw new AssertionError("no deal " + title);
	}

	/** The titles of a deal list's rows, one a line. */
	private static String titles(ListView deals) {
		// Each title ends in a newline, so expected strings end in one too; items that are not
		// maps are left out.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < deals.getAdapter().getCount(); i++) {
			if (deals.getAdapter().getItem(i) instanceof Map) {
				sb.append(((Map<?, ?>) deals.getAdapter().getItem(i)).get("title")).append('\n');
			}
		}
		return sb.toString();
	}

	private static String text(Activity a, int id) {
		// Searches the whole window, so views outside the content layout are found too.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ArrayList<String> list(String id) {
		ArrayList<String> l = new ArrayList<String>();
		l.add(id);
		return l;
	}

	/** Registers and logs in a user through the server's API and keeps the login as LoginBiz does. */
	static String login(String tel) throws Exception {
		// The register reply is ignored, so a number that already exists still logs in.
		call("Passport", "register", "tel", tel, "passwd", "secret1");
		String mid = call("Passport", "login", "tel", tel, "passwd", "secret1").getJSONObject("body").getString("mid");
		Context app = RuntimeEnvironment.getApplication();
		// The same keys LoginBiz writes, which the screens read to decide whether a user is logged
		// in.
		ShardUtils.setPrefString(app, "mid", mid);
		ShardUtils.setPrefString(app, "tel", tel);
		return mid;
	}

	/** The user's orders of a category ("" for all) as the server holds them, newest first. */
	private static JSONArray orders(String mid, String pid) throws Exception {
		JSONObject o = call("Zone", "orderdetails", "mid", mid, "pid", pid);
		// Any code other than 1 yields an empty array, so "no orders" gives a length of 0 instead
		// of an exception.
		return o.getInt("code") == 1 ? o.getJSONArray("body") : new JSONArray();
	}

	private static JSONObject call(String m, String c, String... params) throws Exception {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The params alternate key and value; an odd count ends in ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			nvps.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		String url = Const.getPath(RuntimeEnvironment.getApplication(), m, c);
		// The reply body is decoded as UTF-8 and parsed as one JSON object.
		return new JSONObject(EntityUtils.toString(HttpUtils_2.send(1, url, nvps).getEntity(), "UTF-8"));
	}
}
