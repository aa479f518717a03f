/*
 * Shows the sign-in form, prefilled from the "userInfo" preferences, and checks the entered
 * account and password through CRestDAO. The OK click validates the fields on the UI thread, then
 * starts a background thread that may first turn an e-mail address into a phone number before
 * calling CheckLogin. The result comes back to the UI thread as a Message for handler, which saves
 * the credentials and opens the main page on success. The fields uid and pwd are shared by all
 * three steps, so the click must set them before the thread starts.
 */
package com.galtelio.mailbox.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.ActionUtil;
import com.galtelio.mailbox.commond.CCommondFunc;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.rest.CRestDAO;

public class LoginActivity extends BaseActivity {
	private SharedPreferences sp;
	private EditText edit_uid, edit_pwd;
	private Button btn_ok, btn_forget, btn_register;
	/**
	 * Set by the OK click, read and possibly rewritten by the background runnable, and saved by
	 * handler; if an e-mail address was typed, uid holds the converted phone number by the time it
	 * is saved.
	 */
	String uid, pwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		edit_uid = findViewById(R.id.login_edit_uid);
		edit_pwd = findViewById(R.id.login_edit_pwd);

		btn_ok = findViewById(R.id.login_btn_ok);
		btn_forget = findViewById(R.id.login_btn_forget);
		btn_register = findViewById(R.id.login_btn_register);

		edit_uid.setText(sp.getString("PHONE", ""));
		// The password is filled in only after a successful login or password change has stored
		// PASS as true.
		if (sp.getBoolean("PASS", false)) {
			edit_pwd.setText(sp.getString("PWD", ""));
		}

		btn_ok.setOnClickListener(new btn_ok_Listener());
		btn_forget.setOnClickListener(new btn_forget_Listener());
		btn_register.setOnClickListener(new btn_register_Listener());

	}

	/* Validates the input and starts the login check */
	class btn_ok_Listener implements View.OnClickListener {
		public void onClick(View v) {

			uid = edit_uid.getText().toString().trim();
			pwd = edit_pwd.getText().toString().trim();

			if (CCommondFunc.TextIsEmtity(LoginActivity.this, edit_uid, uid, CWordLibrary.PhoneIsEmtity)) {
				edit_uid.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shake_x));
				return;
			}

			// A false result stops the click, so both the emptiness check and this phone check
			// must pass before the password is looked at.
			if (false == CCommondFunc.TextIsPhone(LoginActivity.this, edit_uid, uid, 0, CWordLibrary.AccountError)) {
				return;
			}

			if (CCommondFunc.TextIsEmtity(LoginActivity.this, edit_pwd, pwd, CWordLibrary.PasswordIsEmtity)) {
				return;
			}

			new Thread(runnable).start();

		}
	}

	/* Login check, run off the UI thread */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			String restErr = "";
			int ret=0;

			// an e-mail address is first converted to the account's phone number
			if (CCommondFunc.TextIsEmail(null, null, uid)) {
				uid = CRestDAO.getInstance().ConvertEmailToPhone(uid);
				restErr = CRestDAO.getInstance().GetLastError();
				// An empty last error counts as a successful conversion; any other text becomes
				// NONE, which skips the login call below and sends that text to handler for
				// display.
				if (restErr.equals("")) {
					ret = CRestDAO.OK;
				} else {
					ret = CRestDAO.NONE;
				}
			} else {
				ret = CRestDAO.OK;
			}
			
			if (ret == CRestDAO.OK) {
				// Login
				String where = " and UserPwd=?";
				ret = CRestDAO.getInstance().CheckLogin(uid, where, CWordLibrary.LoginFail, pwd);
				restErr = CRestDAO.getInstance().GetLastError();

			}			

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("REST_RET", ret);
			data.putString("REST_ERR", restErr);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there and
	 * may touch views and start activities.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int ret = data.getInt("REST_RET");
			String restErr = data.getString("REST_ERR");
			
			if (CRestDAO.OK == ret) {
				ActionUtil.showShortToast(LoginActivity.this, CWordLibrary.LoginSuccess);

				// These are the keys onCreate reads back, so the next visit opens with both fields
				// prefilled.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("PHONE", uid);
				editor.putString("PWD", pwd);
				editor.putBoolean("PASS", true);
				editor.commit();

				ActionUtil.JumpToPageWithNoParam(LoginActivity.this, FragmentPage0.class);
				LoginActivity.this.finish();
				
			} else {
				ActionUtil.showLongToast(LoginActivity.this, restErr);
			}
		}
	};

	/* Opens the register page */
	class btn_register_Listener implements View.OnClickListener {
		public void onClick(View v) {
			ActionUtil.JumpToPageWithNoParam(LoginActivity.this, RegisterActivity.class);
			LoginActivity.this.finish();
		}
	}

	/* Opens the forgotten password page */
	class btn_forget_Listener implements View.OnClickListener {
		public void onClick(View v) {

			ActionUtil.JumpToPageWithNoParam(LoginActivity.this, ForgetActivity1.class);
			LoginActivity.this.finish();
		}
	}

	

}
