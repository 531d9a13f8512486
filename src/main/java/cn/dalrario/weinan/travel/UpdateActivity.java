/*
 * A password-change form that reads the old, new and confirmation fields when the submit image is
 * tapped, showing a toast for each empty field and for a confirmation that differs from the new
 * password.
 */
package cn.dalrario.weinan.travel;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private EditText oldPass, newPass, confirmPass;
	private ImageView tijiao;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.update_password);
		initView();
		addListener();
	}

	private void addListener() {
		back.setOnClickListener(this);
		// onClick has no case for the three text fields' ids, so tapping them does nothing beyond
		// the usual focus and keyboard.
		oldPass.setOnClickListener(this);
		newPass.setOnClickListener(this);
		confirmPass.setOnClickListener(this);
		tijiao.setOnClickListener(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.update_back);
		oldPass = (EditText) findViewById(R.id.update_phonenumber);
		newPass = (EditText) findViewById(R.id.update_newnumber);
		confirmPass = (EditText) findViewById(R.id.confrim_phonenumber);
		tijiao = (ImageView) findViewById(R.id.tijiao_button);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_back:
			finish();
			break;
		case R.id.tijiao_button:
			update();
			break;
		}
	}

	/**
	 * Each check runs on its own, so several toasts can queue in one tap. The comparison uses
	 * exact equals: new "abc" with confirm "abd" shows the repeat toast, while two empty fields
	 * pass that check.
	 */
	private void update() {
		String old = oldPass.getText().toString();
		String newword = newPass.getText().toString();
		String confirm = confirmPass.getText().toString();
		if (TextUtils.isEmpty(old)) {
			Toast.makeText(this, R.string.old_password, Toast.LENGTH_SHORT)
					.show();
		}
		if (TextUtils.isEmpty(newword)) {
			Toast.makeText(this, R.string.new_password, Toast.LENGTH_SHORT)
					.show();
		}
		if (TextUtils.isEmpty(confirm)) {
			Toast.makeText(this, R.string.confirm, Toast.LENGTH_SHORT).show();
		}
		if (!confirm.equals(newword)) {
			Toast.makeText(this, R.string.repeat, Toast.LENGTH_SHORT).show();
		}
	}

}
