/*
 * Tests the category list screens and the detail screens they open. Most cases go through
 * openFirstRow: it builds the list activity, waits for the async load, taps the first row below
 * the header, builds the detail activity from the intent that tap started, and checks the detail's
 * title and, where given, its packages. rowTexts reads every adapter row by building it afresh
 * with getView, so rows that are not laid out on screen, and header rows, are counted too.
 * waitUntil, nextStarted and texts come from AppTestBase.
 */
package cn.dalrario.weinan.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.view.MyViewPager;
import cn.dalrario.weinan.travel.view.PullToRefreshView;

/** The category lists and their detail screens. */
public class CategoryJobsTest extends AppTestBase {
	/**
	 * The extra key under which the event detail screen reads its event id.
	 */
	private static final String EVENT = "cn.dalrario.weinan.travel.ActivityFragment.String";

	@Test
	public void scenicListPagesFiltersByCityAndOpensSpotDetail() throws Exception {
		TravelYouActivity list = Robolectric.buildActivity(TravelYouActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.details_list);
		final GridView grid = (GridView) list.findViewById(R.id.many_button);
		// The row count includes one header row, so 5 rows means four spots, as the two-spot
		// filter below, which gives 3, confirms.
		waitUntil(() -> grid.getAdapter().getCount() == 2 && rows.getCount() == 5);
		assertTrue(texts(grid).contains("自然风光"));
		assertTrue(((MyViewPager) list.findViewById(R.id.viewpager)).getAdapter().getCount() > 0);
		// pull up: the fifth spot comes as page 2
		list.onFooterRefresh((PullToRefreshView) list.findViewById(R.id.view));
		waitUntil(() -> rows.getCount() == 6);
		// the city chooser answers 华阴市 (161): its two spots are listed
		list.findViewById(R.id.select_city).performClick();
		Intent city = new Intent().putExtra("city", "华阴市").putExtra("cityid", "161");
		// Feeds the chosen city back as the chooser would; 20 is passed as the result code that
		// onActivityResult receives.
		shadowOf(list).receiveResult(nextStarted(list), 20, city);
		waitUntil(() -> rows.getCount() == 3);
		assertTrue(rowTexts(rows).contains("西岳庙"));

		// Position 1 is the first spot, because position 0 is the header.
		rows.performItemClick(null, 1, 1);
		Intent open = nextStarted(list);
		assertEquals(SecnicDetailsActivity.class.getName(), open.getComponent().getClassName());
		SecnicDetailsActivity detail = Robolectric.buildActivity(SecnicDetailsActivity.class, open).setup().get();
		final TextView title = (TextView) detail.findViewById(R.id.title1);
		final ListView comments = (ListView) detail.findViewById(R.id.comment_list);
		final ExpandableListView packages = (ExpandableListView) detail.findViewById(R.id.province);
		waitUntil(() -> title.length() > 0 && comments.getCount() > 0 && packages.getExpandableListAdapter() != null);
		String shown = texts(detail.getWindow().getDecorView());
		// The spot's name, address, phone, price and grade must all appear somewhere in the drawn
		// screen.
		for (String s : new String[] {"西岳华山", "华阴市华山镇玉泉路", "0913-4362001", "10.0", "国家5A级旅游景区"}) {
			assertTrue(s, shown.contains(s));
		}
		assertEquals(3, comments.getCount());
		assertEquals(2, packages.getExpandableListAdapter().getGroupCount());
		assertTrue(rowTexts(packages).contains("成人票"));
	}

	@Test
	public void hotelListOpensHotelWithRoomPackages() throws Exception {
		// Hotel rooms are packages, listed under the hotel screen's own package list id.
		openFirstRow(HotelActivity.class, R.id.hotel_list, HotelDetailsActivity.class, R.id.hotel_title1,
				"华山宾馆", R.id.hotel_province, "标准间");
	}

	@Test
	public void foodListOpensFoodWithItsPackages() throws Exception {
		openFirstRow(TravelEatActivity.class, R.id.eat_list, EatDetailsActivity.class, R.id.eat_title1,
				"时辰包子", R.id.eat_province, "双人套餐");
	}

	@Test
	public void shoppingListOpensShopDetail() throws Exception {
		openFirstRow(TravelBuyActivity.class, R.id.buy_list, BuyDetailsActivity.class, R.id.buy_title1,
				"富平柿饼", R.id.province, "柿饼礼盒2斤装");

		// the sub-column tapped is the one highlighted, and its items are listed
		TravelBuyActivity buy = Robolectric.buildActivity(TravelBuyActivity.class).setup().get();
		final GridView grid = (GridView) buy.findViewById(R.id.many_button);
		final ListView rows = (ListView) buy.findViewById(R.id.buy_list);
		waitUntil(() -> grid.getAdapter().getCount() == 2 && rowTexts(rows).contains("富平柿饼"));
		// Position 1 is the second sub-column, 商场; tapping it reloads the list without the first
		// column's items.
		grid.performItemClick(null, 1, 1);
		waitUntil(() -> !rowTexts(rows).contains("富平柿饼"));
		// Builds the grid cell afresh, so its text colour shows the selection state: the picked
		// column is drawn white.
		TextView picked = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.many_button_item);
		assertEquals("商场", picked.getText().toString());
		assertEquals(Color.WHITE, picked.getCurrentTextColor());
	}

	@Test
	public void transportListOpensTransportDetail() throws Exception {
		// 0 and null skip the package check, since a transport detail has none.
		Activity bus = openFirstRow(TravelBusActivity.class, R.id.bus_list, BusDetailsActivity.class,
				R.id.bus_title, "市区1路公交", 0, null);
		assertTrue(texts(bus.getWindow().getDecorView()).contains("0913-2101041"));
	}

	@Test
	public void cultureListOpensDetailAndItsNewsColumnOpensTravelMessage() throws Exception {
		openFirstRow(TravelCultureActivity.class, R.id.curture_list, CultureDetailsActivity.class,
				R.id.buy_title1, "仓颉造字", 0, null);

		TravelCultureActivity culture = Robolectric.buildActivity(TravelCultureActivity.class).setup().get();
		final GridView grid = (GridView) culture.findViewById(R.id.many_button);
		final ListView rows = (ListView) culture.findViewById(R.id.curture_list);
		// The culture screen has three sub-columns, and the third, at index 2, is the news column.
		waitUntil(() -> grid.getAdapter().getCount() == 3 && rows.getCount() > 1);
		assertTrue(rowTexts(grid).contains("旅游资讯"));
		grid.performItemClick(null, 2, 2);
		waitUntil(() -> rowTexts(rows).contains("渭南开通华山旅游直通车") && !rowTexts(rows).contains("仓颉造字"));
		// Position 1 is the first news row; news opens in TravelMessage instead of the culture
		// detail screen.
		rows.performItemClick(null, 1, 1);
		Intent open = nextStarted(culture);
		assertEquals(TravelMessage.class.getName(), open.getComponent().getClassName());
		TravelMessage news = Robolectric.buildActivity(TravelMessage.class, open).setup().get();
		final TextView title = (TextView) news.findViewById(R.id.main_title);
		waitUntil(() -> title.length() > 0);
		assertEquals("渭南开通华山旅游直通车", title.getText().toString());
	}

	@Test
	public void eventsTabListsNewestAndHotWithHeaderAdOpeningEventDetail() throws Exception {
		// Clears the cached ad so the wait below sees this screen load it again, and not one left
		// over from an earlier test.
		CacheUtil.ADsCache.remove("6");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switches the main screen to the events tab.
		main.findViewById(R.id.buju2).performClick();
		final ListView rows = (ListView) main.findViewById(R.id.activity_list);
		waitUntil(() -> rows.getCount() == 3 && CacheUtil.ADsCache.get("6") != null);
		assertTrue(rowTexts(rows).contains("华山国际旅游登山节"));
		// The header ad opens event 1061, passed as a one-element list under EVENT.
		main.findViewById(R.id.activity_pic1).performClick();
		assertEquals("1061", nextStarted(main).getStringArrayListExtra(EVENT).get(0));

		// The hot sort reloads the same list, which then has two rows.
		main.findViewById(R.id.activity_hot).performClick();
		waitUntil(() -> rows.getCount() == 2);
		rows.performItemClick(null, 1, 1);
		Intent open = nextStarted(main);
		assertEquals(DetailsActivity.class.getName(), open.getComponent().getClassName());
		DetailsActivity event = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
		final TextView title = (TextView) event.findViewById(R.id.title1);
		waitUntil(() -> title.length() > 0);
		assertEquals("大荔冬枣采摘节", title.getText().toString());
	}

	@Test
	public void routesTabOpensRouteWithItsPackages() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switches the main screen to the routes tab.
		main.findViewById(R.id.buju3).performClick();
		final ListView rows = (ListView) main.findViewById(R.id.line_list);
		waitUntil(() -> rows != null && rows.getCount() == 2);
		rows.performItemClick(null, 0, 0);
		Intent open = nextStarted(main);
		assertEquals(LineActivity.class.getName(), open.getComponent().getClassName());
		LineActivity line = Robolectric.buildActivity(LineActivity.class, open).setup().get();
		final TextView title = (TextView) line.findViewById(R.id.title1);
		final ExpandableListView packages = (ExpandableListView) line.findViewById(R.id.province);
		waitUntil(() -> title.length() > 0 && packages.getExpandableListAdapter() != null);
		assertEquals("华山一日游", title.getText().toString());
		assertTrue(rowTexts(packages).contains("儿童"));
	}

	/** Opens a category list, taps its first row and checks the detail screen's title and packages. */
	private Activity openFirstRow(Class<? extends Activity> listScreen, int listId,
			Class<? extends Activity> detailScreen, int titleId, String title, int packagesId, String pkg)
			throws Exception {
		// Rows are tapped at position 1, the first item below the header; title must be an item's
		// exact title text.
		Activity list = Robolectric.buildActivity(listScreen).setup().get();
		final ListView rows = (ListView) list.findViewById(listId);
		waitUntil(() -> rows.getCount() > 1);
		assertTrue(rowTexts(rows).contains(title));
		rows.performItemClick(null, 1, 1);
		Intent open = nextStarted(list);
		assertEquals(detailScreen.getName(), open.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(detailScreen, open).setup().get();
		final TextView shown = (TextView) detail.findViewById(titleId);
		waitUntil(() -> shown.length() > 0);
		assertEquals(title, shown.getText().toString());
		// A null pkg skips the package check, so packagesId is then unused.
		if (pkg != null) {
			final ExpandableListView packages = (ExpandableListView) detail.findViewById(packagesId);
			waitUntil(() -> packages.getExpandableListAdapter() != null);
			assertTrue(rowTexts(packages).contains(pkg));
		}
		return detail;
	}

	/** The texts of a list's rows as its adapter draws them, header rows included. */
	static String rowTexts(android.widget.AbsListView list) {
		StringBuilder sb = new StringBuilder();
		android.widget.ListAdapter adapter = list.getAdapter();
		// getView with a null convertView builds a fresh row for every position, so off-screen
		// rows are read too.
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(texts(adapter.getView(i, null, list)));
		}
		return sb.toString();
	}
}
