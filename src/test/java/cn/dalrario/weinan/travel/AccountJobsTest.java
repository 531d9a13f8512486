/*
 * Drives the account screens as built Robolectric activities against the local backend, and checks
 * each outcome twice: on screen, and by calling the Passport endpoints directly through
 * passport(). Robolectric starts no activity by itself, so each test reads the intent a screen
 * started with nextStarted or waitStarted and builds that activity itself. Login state lives in
 * the shared preference "mid", and the verification code sent for a number is read back from
 * "cha". Each test registers a fresh random phone number, so reruns against the same server don't
 * meet earlier accounts. QQ and Weibo users are set through static setSignedInUser calls and
 * cleared in finally, so later tests see no signed-in user.
 */
package cn.dalrario.weinan.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;
import cn.dalrario.weinan.travel.adapter.MyPagerAdapter;
import cn.dalrario.weinan.travel.fragment.MyFragment;
import cn.dalrario.weinan.travel.fragment.PersonFragment;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;

import com.tencent.tauth.Tencent;
import com.weibo.signin.WeiboSignIn;

/** Register, log in (phone, QQ) and return, log out, reset the password, edit the profile. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Password of every account newAccount registers; login, reset and profile tests all rely on
	 * it.
	 */
	private static final String PW = "secret1";

	@Test
	public void registersWithTheKeptCodeAndIsLoggedIn() throws Exception {
		MainActivity main = myTab();
		main.findViewById(R.id.regist).performClick();
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, nextStarted(main)).setup().get();
		String tel = newTel();
		type(regist, R.id.regist_phonenumber, tel);
		regist.findViewById(R.id.regist_huoqu).performClick();
		type(regist, R.id.confrim_mima, PW);
		// A code that can't match, so the first click must be refused with the check_auto toast
		// before any registration happens.
		type(regist, R.id.regist_yanzheng_confrim, "wrong");
		regist.findViewById(R.id.regist_button).performClick();
		assertEquals(regist.getString(R.string.check_auto), ShadowToast.getTextOfLatestToast());
		// The SMS gateway is not rebuilt: the code it would carry is the one kept in "cha".
		String cha = ShardUtils.getPrefString(regist, "cha", "");
		// "cha" holds the code, a slash and the phone number it was sent to; the suffix ties it to
		// this registration.
		assertTrue(cha.endsWith("/" + tel));
		// The code is the text before the first slash.
		type(regist, R.id.regist_yanzheng_confrim, cha.substring(0, cha.indexOf('/')));
		regist.findViewById(R.id.regist_button).performClick();

		// Registration answers on a background task, so the test waits for the started intent and
		// then builds the main screen from it.
		MainActivity after = Robolectric.buildActivity(MainActivity.class, waitStarted(regist)).setup().get();
		assertEquals(tel, shown(after, R.id.phone_person));
		// The new account must accept the same number and PW at the server; code 1 is the success
		// value newAccount also expects.
		assertEquals(1, passport("login", "tel", tel, "passwd", PW).getInt("code"));
	}

	@Test
	public void logsInOnTheMyTabAndSeesTheProfile() throws Exception {
		String tel = newAccount();
		MainActivity after = logIn(myTab(), tel, PW);
		ViewPager pager = (ViewPager) after.findViewById(R.id.viewPager);
		// Index 3 is the fourth tab, the My tab, so login leaves the pager there.
		assertEquals(3, pager.getCurrentItem());
		// Logged in, the My tab's fragment is PersonFragment; logged out it is MyFragment, as the
		// logout test checks.
		assertTrue(myTabFragment(after) instanceof PersonFragment);
		assertEquals(tel, shown(after, R.id.name_person));
		assertEquals(tel, shown(after, R.id.phone_person));
	}

	@Test
	public void aLoginAskedForByAScreenReturnsToIt() throws Exception {
		String tel = newAccount();
		// A scenic spot's "write a comment" while logged out: the login way of its dialog.
		ArrayList<String> aid = new ArrayList<String>(Arrays.asList("1001"));
		SecnicDetailsActivity spot = Robolectric.buildActivity(SecnicDetailsActivity.class,
				new Intent().putStringArrayListExtra("cn.dalrario.weinan.travel.TravelYouActivity.String", aid))
				.setup().get();
		spot.findViewById(R.id.buy_bt_dianping).performClick();
		// The dialog's anombook button sends the user to the main screen to log in.
		ShadowDialog.getLatestDialog().findViewById(R.id.anombook).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(spot)).setup().get();
		// Logging in on a main screen opened this way starts the asking screen again rather than
		// the profile.
		Intent back = waitStarted(logInClick(main, tel, PW));
		assertEquals(SecnicDetailsActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(aid, back.getStringArrayListExtra("cn.dalrario.weinan.travel.TravelYouActivity.String"));
		// The login screen closes itself so that going back doesn't land on it.
		assertTrue(main.isFinishing());

		// A flash-sale order asks LoginActivity, which closes on success and uncovers the deal.
		ShardUtils.removePreference(main, "mid");
		PurchaseDetails deal = Robolectric.buildActivity(PurchaseDetails.class, new Intent()
				.putExtra("artical", "901").putExtra("status", "doing").putExtra("day", "0")).setup().get();
		// The order button is only clicked once the deal's details have arrived and filled its
		// title.
		waitUntil(() -> shown(deal, R.id.purchase_title).length() > 0);
		deal.findViewById(R.id.buy_orde).performClick();
		Intent ask = nextStarted(deal);
		assertEquals(LoginActivity.class.getName(), ask.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask).setup().get();
		logInClick(login, tel, PW);
		// LoginActivity starts nothing on success; it finishes, and the deal screen beneath
		// becomes current again.
		waitUntil(() -> login.isFinishing());
		// With "mid" now stored, the same click goes on to booking instead of asking for a login.
		deal.findViewById(R.id.buy_orde).performClick();
		assertEquals(TravelBookActivity.class.getName(), nextStarted(deal).getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		String tel = newAccount();
		MainActivity main = logInClick(myTab(), tel, "wrong-password");
		// The expected message is taken from the server's own refusal, so the test doesn't fix its
		// wording.
		String refused = passport("login", "tel", tel, "passwd", "wrong-password").getString("message");
		waitUntil(() -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// A refused login opens nothing and leaves "mid" empty.
		assertNull(nextStarted(main));
		assertEquals("", ShardUtils.getPrefString(main, "mid", ""));
	}

	@Test
	public void logsInWithQq() throws Exception {
		// Reuses newTel so every run signs in as a new QQ user.
		String openId = "qq" + newTel();
		// The QQ sign-in returns this user; nickname and gender reach the profile, the figure URL
		// is its avatar.
		Tencent.setSignedInUser(openId, new JSONObject().put("nickname", "华山客").put("gender", "男")
				.put("figureurl_qq_1", "http://qzapp.example/qq/" + openId + ".jpg"));
		try {
			MainActivity main = myTab();
			main.findViewById(R.id.login_qq).performClick();
			MainActivity after = Robolectric.buildActivity(MainActivity.class, waitStarted(main)).setup().get();
			assertEquals("华山客", shown(after, R.id.name_person));
			assertEquals(1, passport("isonline", "mid", ShardUtils.getPrefString(after, "mid", "")).getInt("code"));
		} finally {
			// Cleared even on failure, so later tests don't find a signed-in QQ user.
			Tencent.setSignedInUser(null, null);
		}
	}

	@Test
	public void logsInWithWeibo() throws Exception {
		MainActivity main = myTab();
		main.findViewById(R.id.login_weibo).performClick();
		// With no Weibo user set, the button only shows this toast and starts nothing.
		assertEquals("微博登录暂不可用", ShadowToast.getTextOfLatestToast());
		Bundle user = new Bundle();
		user.putString("uid", "wb" + newTel());
		user.putString("screen_name", "渭河边");
		WeiboSignIn.setSignedInUser(user);
		try {
			main.findViewById(R.id.login_weibo).performClick();
			MainActivity after = Robolectric.buildActivity(MainActivity.class, waitStarted(main)).setup().get();
			assertEquals("渭河边", shown(after, R.id.name_person));
			assertEquals(1, passport("isonline", "mid", ShardUtils.getPrefString(after, "mid", "")).getInt("code"));
		} finally {
			WeiboSignIn.setSignedInUser(null);
		}
	}

	@Test
	public void logsOutAndSeesTheLoginTabAgain() throws Exception {
		MainActivity in = logIn(myTab(), newAccount(), PW);
		String mid = ShardUtils.getPrefString(in, "mid", "");
		in.findViewById(R.id.activity_exit).performClick();
		// Logging out starts a fresh main screen, which the test builds to see the logged-out
		// state.
		MainActivity out = Robolectric.buildActivity(MainActivity.class, nextStarted(in)).setup().get();
		assertEquals("", ShardUtils.getPrefString(out, "mid", ""));
		assertTrue(myTabFragment(out) instanceof MyFragment);
		assertTrue(out.findViewById(R.id.login_button).isShown());
		waitUntil(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
		// The old mid must no longer count as online at the server.
		assertNotEquals(1, passport("isonline", "mid", mid).getInt("code"));
	}

	@Test
	public void resetsAForgottenPassword() throws Exception {
		String tel = newAccount();
		MainActivity main = myTab();
		main.findViewById(R.id.login_button_forget).performClick();
		Dialog forget = ShadowDialog.getLatestDialog();
		((EditText) forget.findViewById(R.id.forget_phonenumber)).setText(tel);
		forget.findViewById(R.id.forget_huoqu).performClick();
		// Asking for a code in the forget dialog stores it in "cha" the same way registration
		// does.
		String cha = ShardUtils.getPrefString(main, "cha", "");
		((EditText) forget.findViewById(R.id.forget_yanzheng_confrim)).setText(cha.substring(0, cha.indexOf('/')));
		// With a matching code, this button opens the reset screen.
		forget.findViewById(R.id.resetpassword).performClick();
		ResPasActivity reset = Robolectric.buildActivity(ResPasActivity.class, nextStarted(main)).setup().get();
		type(reset, R.id.reset_mima, "newsecret");
		type(reset, R.id.confirm_phonenumber, "newsecret");
		reset.findViewById(R.id.tijiao_button).performClick();

		// After submitting the new password the user lands on the main screen logged in.
		MainActivity after = Robolectric.buildActivity(MainActivity.class, waitStarted(reset)).setup().get();
		assertEquals(tel, shown(after, R.id.phone_person));
		// Only the new password may log in; the old one must now be refused.
		assertNotEquals(1, passport("login", "tel", tel, "passwd", PW).getInt("code"));
		assertEquals(1, passport("login", "tel", tel, "passwd", "newsecret").getInt("code"));
	}

	@Test
	public void editsNamePhoneAndAvatar() throws Exception {
		MainActivity me = logIn(myTab(), newAccount(), PW);
		me.findViewById(R.id.name_edit).performClick();
		// answer fills the alert dialog that the edit click opened and confirms it.
		answer("渭南老王");
		waitUntil(() -> shown(me, R.id.name_person).equals("渭南老王"));
		String tel = newTel();
		me.findViewById(R.id.phone_edit).performClick();
		answer(tel);
		waitUntil(() -> shown(me, R.id.phone_person).equals(tel));
		// Logging in with the new number and the old PW shows the phone edit replaced the login
		// number; the reply's body is the stored user.
		JSONObject user = passport("login", "tel", tel, "passwd", PW).getJSONObject("body");
		assertEquals("渭南老王", user.getString("name"));

		// Avatar from the camera: the shot is cropped, then uploaded.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		me.findViewById(R.id.person_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_zhaoxiangji).performClick();
		Intent shot = nextStarted(me);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The camera result carries no data; the app must use the file Uri it passed as
		// EXTRA_OUTPUT.
		shadowOf(me).receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = nextStarted(me);
		// The crop works on exactly the Uri the camera was told to write to.
		assertEquals(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		// The crop's result is a 180 by 180 bitmap under the "data" extra.
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888)));
		// The upload is done once the server's user has a non-empty "fax" field.
		waitUntil(() -> passport("login", "tel", tel, "passwd", PW).getJSONObject("body").getString("fax").length() > 0);

		// From the gallery: the picked image goes to the same crop.
		me.findViewById(R.id.person_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_wodexiangche).performClick();
		Intent pick = nextStarted(me);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked Uri must be handed to the crop step unchanged.
		assertEquals(picked, nextStarted(me).getData());
	}

	// ---------------------------------------------------------------- helpers

	/** The fragment on the main screen's 4th tab. */
	private static Fragment myTabFragment(MainActivity main) {
		// Reads position 3 from the pager's adapter, the fourth tab.
		return ((MyPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter()).getItem(3);
	}

	private static String newTel() {
		// Adds a random offset below 999999999 to 13000000000, giving an 11-digit number from
		// 13000000000 to 13999999998.
		return String.valueOf(13000000000L + (long) (Math.random() * 999999999L));
	}

	/** A new account on the server, its phone its name. */
	private static String newAccount() throws Exception {
		String tel = newTel();
		// The registration must report code 1, or the test stops here.
		assertEquals(1, passport("register", "tel", tel, "passwd", PW).getInt("code"));
		return tel;
	}

	/**
	 * kv is a flat list of key, value, key, value; an odd count runs past the array at kv[i + 1].
	 * Example: passport("login", "tel", t, "passwd", p) sends two pairs.
	 */
	private static JSONObject passport(String action, String... kv) throws Exception {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			nvps.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		String url = Const.getPath(RuntimeEnvironment.getApplication(), "Passport", action);
		// The reply is decoded as UTF-8 and must be a JSON object, else the JSONObject constructor
		// throws.
		return new JSONObject(EntityUtils.toString(HttpUtils_2.send(1, url, nvps).getEntity(), "UTF-8"));
	}

	/** The app from its start, on the My tab. */
	private static MainActivity myTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// buju4 is the fourth tab's button; the login page can appear only after the main looper
		// runs, hence the wait.
		main.findViewById(R.id.buju4).performClick();
		waitUntil(() -> main.findViewById(R.id.login_button) != null);
		return main;
	}

	/**
	 * Returns the screen so callers can chain waitStarted on it.
	 */
	private static <A extends Activity> A logInClick(A screen, String tel, String passwd) {
		type(screen, R.id.login_phone_number, tel);
		type(screen, R.id.mima_phonenumber, passwd);
		screen.findViewById(R.id.login_button).performClick();
		return screen;
	}

	/** Logs in on the My tab and opens the main screen the login starts. */
	private static MainActivity logIn(MainActivity main, String tel, String passwd) throws Exception {
		return Robolectric.buildActivity(MainActivity.class, waitStarted(logInClick(main, tel, passwd))).setup().get();
	}

	private static Intent waitStarted(Activity activity) throws Exception {
		// peekNextStartedActivity leaves the intent in place; nextStarted then takes it off, so a
		// later call doesn't see it again.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return nextStarted(activity);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types into the open edit dialog and confirms it. */
	private static void answer(String text) {
		// The edit dialog's custom view is the EditText itself.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
