/*
 * Checks that background tasks and sign-ins end cleanly when the backend fails: each closes its
 * loading dialog, shows a toast and opens no screen. withServer stops the backend, binds its port
 * to an HttpServer that answers every call with a fixed status and reply (or leaves the port
 * empty), runs the case, and always restarts the backend. The failing cases run on freshly built
 * screens, and QQ and Weibo users are set first so those buttons reach the server.
 */
package cn.dalrario.weinan.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import cn.dalrario.weinan.travel.Biz.Purtime;
import cn.dalrario.weinan.travel.Biz.Tomorrowtime;
import cn.dalrario.weinan.travel.fragment.TodayFragment;
import cn.dalrario.weinan.travel.fragment.TomorrowFragment;
import cn.dalrario.weinan.travel.util.Const;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.Tencent;
import com.weibo.signin.WeiboSignIn;

import weinan.server.BackendServer;

/** The background tasks and sign-ins when the backend fails: each ends, closes its dialog and says so. */
public class BizFaultsTest extends AppTestBase {

	/**
	 * Like Runnable but may throw, so a lambda case can use checked calls.
	 */
	interface Case {
		void run() throws Exception;
	}

	@Test
	public void aBusyServerEndsTheDetailAndFlashSaleTasks() throws Exception {
		withServer(503, "", () -> {
			// A scenic spot's page: DetailsBiz (with its loading dialog), then BookInfoTask.
			ActivityController<SecnicDetailsActivity> page = Robolectric.buildActivity(SecnicDetailsActivity.class,
					new Intent().putStringArrayListExtra("cn.dalrario.weinan.travel.TravelYouActivity.String",
							new ArrayList<String>(Arrays.asList("1001"))));
			SecnicDetailsActivity spot = page.setup().get();
			try {
				// Right after setup the latest dialog is the loading dialog the details task
				// opened.
				Dialog loading = ShadowDialog.getLatestDialog();
				waitUntil(() -> !loading.isShowing());
				assertTrue(ShadowToast.showedToast(spot.getString(R.string.no_network)));
				waitUntil(() -> ShadowToast.showedToast(spot.getString(R.string.server_busy)));

				// Today's and tomorrow's flash-sale slots, each answered before the next starts.
				String failed = spot.getString(R.string.request_data);
				// Reset so the wait only sees the toast of the task started next.
				ShadowToast.reset();
				new Purtime(spot, Const.getPurchase(spot), day("1"), new TodayFragment()).execute();
				waitUntil(() -> ShadowToast.showedToast(failed));
				ShadowToast.reset();
				new Tomorrowtime(spot, Const.getPurchase(spot), day("2"), new TomorrowFragment()).execute();
				waitUntil(() -> ShadowToast.showedToast(failed));
			} finally {
				page.pause().stop().destroy(); // ends the banner's rotation
			}
		});
	}

	@Test
	public void aFailedLoginClosesItsDialogAndSaysSo() throws Exception {
		// With users set, the QQ and Weibo buttons go on to the backend instead of stopping at the
		// sign-in.
		Tencent.setSignedInUser("qq-down", new JSONObject().put("nickname", "华山客").put("gender", "男")
				.put("figureurl_qq_1", "http://qzapp.example/qq/down.jpg"));
		Bundle weibo = new Bundle();
		weibo.putString("uid", "wb-down");
		WeiboSignIn.setSignedInUser(weibo);
		try {
			// The server answers an error: phone, QQ and Weibo, on the My tab and on LoginActivity.
			withServer(503, "", () -> {
				for (Activity screen : loginScreens()) {
					((EditText) screen.findViewById(R.id.login_phone_number)).setText("13912345678");
					((EditText) screen.findViewById(R.id.mima_phonenumber)).setText("secret1");
					failedLogin(screen, R.id.login_button);
					failedLogin(screen, R.id.login_qq);
					failedLogin(screen, R.id.login_weibo);
				}
			});
			// No server at all, and a reply that claims success without the user's fields.
			for (String reply : new String[] { null, "{\"code\":1,\"body\":\"{}\"}" }) {
				withServer(reply == null ? 0 : 200, reply, () -> {
					for (Activity screen : loginScreens()) {
						failedLogin(screen, R.id.login_qq);
					}
				});
			}
		} finally {
			Tencent.setSignedInUser(null, null);
			WeiboSignIn.setSignedInUser(null);
		}
	}

	/** Clicks a login way; its loading dialog closes with the failure message, and nothing opens. */
	private static void failedLogin(Activity screen, int button) throws Exception {
		// The wait below needs a new dialog, different from this one, that has closed.
		Dialog before = ShadowDialog.getLatestDialog();
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(screen.getString(R.string.request_data), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(screen));
		assertFalse(screen.isFinishing());
	}

	/** The My tab's login page, and LoginActivity (the same page that a screen asks for). */
	private static Activity[] loginScreens() throws Exception {
		// Fresh screens for each call, so an earlier failure leaves no state behind.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.buju4).performClick();
		waitUntil(() -> main.findViewById(R.id.login_button) != null);
		return new Activity[] { main, Robolectric.buildActivity(LoginActivity.class).setup().get() };
	}

	private static ArrayList<NameValuePair> day(String day) {
		return new ArrayList<NameValuePair>(Arrays.asList(new BasicNameValuePair("day", day)));
	}

	/**
	 * Runs the case with the backend's port answering every call with the status and reply given
	 * (status 0: nothing listens), then starts the backend stand-in again.
	 */
	static void withServer(int status, String reply, Case body) throws Exception {
		BackendServer.last.stop();
		HttpServer failing = null;
		if (status != 0) {
			// Binds the port the backend just released; binding before stopping it would fail.
			failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			failing.createContext("/", ex -> {
				// With an empty reply, -1 tells HttpExchange to send no body at all.
				ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			});
			failing.start();
		}
		try {
			body.run();
		} finally {
			if (failing != null) {
				failing.stop(0);
			}
			// Restarts the backend even when the case fails, so later tests find it.
			BackendServer.start(18080);
		}
	}
}
