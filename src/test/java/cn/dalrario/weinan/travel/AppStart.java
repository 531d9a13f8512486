/*
 * Walks from the welcome slides to the last slide's start button, then through the main screen's
 * four tabs, printing the visible texts of each current page. It asserts nothing, so it fails only
 * on an exception or a waitUntil timeout.
 */
package cn.dalrario.weinan.travel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Starts the app in its host, Robolectric, as the launcher intent does, with the backend
 * stand-in running, and prints what the screens show (README: the start command).
 */
@Config(qualifiers = "zh-rCN")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		final ViewPager slides = (ViewPager) welcome.findViewById(R.id.viewPager_welcome);
		waitUntil(() -> slides.getAdapter().getCount() > 0);
		System.out.println("== WelcomeActivity: " + slides.getAdapter().getCount() + " splash slides");
		slides.setCurrentItem(slides.getAdapter().getCount() - 1);
		View start = welcome.findViewById(R.id.start);
		System.out.println("start button on the last slide: " + (start.getVisibility() == View.VISIBLE));
		start.performClick();
		Intent next = nextStarted(welcome);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		final Activity activity = main.get();
		final int[] tabs = {R.id.buju1, R.id.buju2, R.id.buju3, R.id.buju4};
		for (int tab : tabs) {
			activity.findViewById(tab).performClick();
			// The first call runs the main looper once; the sleep lets background loads finish;
			// the second call delivers their replies.
			waitUntil(() -> true);
			Thread.sleep(1500);
			waitUntil(() -> true);
			ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
			System.out.println("== MainActivity, tab " + pager.getCurrentItem() + ":");
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				// The current page is the child whose left edge is at currentItem times the pager
				// width; for tab 2 at width 480 that is 960.
				if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
					System.out.print(texts(page));
				}
			}
		}
	}
}
