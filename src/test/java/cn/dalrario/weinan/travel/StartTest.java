/*
 * Drives first launch under Robolectric. WelcomeActivity starts as the launcher would, and its
 * start view must lead to MainActivity. MainActivity is then built from the very intent that was
 * started, and must switch its pager to page i when tab view i is clicked.
 */
package cn.dalrario.weinan.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

public class StartTest extends AppTestBase {

	@Test
	public void splashLeadsToMainWithItsFourTabs() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		final ViewPager slides = (ViewPager) welcome.findViewById(R.id.viewPager_welcome);
		// Waits for the slides first: the last index below is the count minus one, which would be
		// -1 on an empty adapter.
		waitUntil(() -> slides.getAdapter().getCount() > 0);
		View start = welcome.findViewById(R.id.start);
		slides.setCurrentItem(slides.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		Intent next = nextStarted(welcome);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.listview1);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		int[] tabs = {R.id.buju1, R.id.buju2, R.id.buju3, R.id.buju4};
		// Tab order in the array is page order, so clicking buju3, at index 2, must leave the
		// pager on item 2.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
		}
		assertTrue(pager.getAdapter().getCount() == 4);
	}
}
