/*
 * Hosts MyFragment in the content area and adds it only when no fragment is there yet, so a
 * recreated screen does not stack a second copy.
 */
package cn.dalrario.weinan.travel;

import cn.dalrario.weinan.travel.fragment.MyFragment;

/**
 * 登录界面 for screens that ask for a login (PurchaseDetails). It shows the login page of the My
 * tab, whose tasks (LoginActivityLoginBiz, LoginActivityUiListener → LoginActivityQQBiz) close this screen on success, so
 * the screen that asked is shown again.
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreateMethod() {
		// A recreated screen gets its fragment back from the saved state.
		if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MyFragment()).commit();
		}
	}
}
