/*
 * Changes the signed-in user's password. The phone number comes from the "userInfo" preferences,
 * the OK click checks the three fields, and a background thread sends a parameterised update
 * through CRestDAO. When the update returns 1, the notification server is sent the new password as
 * well. handler then shows any error text and, on success, stores the new password under the same
 * keys LoginActivity reads and returns to the login page.
 */
package com.galtelio.mailbox.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.ActionUtil;
import com.galtelio.mailbox.commond.CCommondFunc;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.rest.CRestDAO;

public class MyPwdActivity extends BaseActivity {
	SharedPreferences sp;
	private EditText edit_oldpwd ,edit_newpwd,edit_repwd;
	private Button btn_ok;
	/**
	 * phone is read once in onCreate; the other three are set by the OK click and read later by
	 * the background thread and handler.
	 */
	String phone="",oldpwd,newpwd,repwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypwd);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		phone=sp.getString("PHONE", "");
		edit_oldpwd = findViewById(R.id.mypwd_edit_oldpwd);
		edit_newpwd = findViewById(R.id.mypwd_edit_newpwd);
		edit_repwd = findViewById(R.id.mypwd_edit_repwd);
		
		btn_ok = findViewById(R.id.mypwd_btn_ok);
		btn_ok.setOnClickListener(new btn_ok_Listener());
		
		ImageButton imagButton = findViewById(R.id.mypwd_img_back);
		imagButton.setOnClickListener(new obj_back_Listener());
	}
	class obj_back_Listener implements View.OnClickListener {
		
		public void onClick(View v) {
			MyPwdActivity.this.finish();
		}
	}
	class btn_ok_Listener implements View.OnClickListener {
		
		public void onClick(View v) {
			oldpwd = edit_oldpwd.getText().toString().trim();
			newpwd = edit_newpwd.getText().toString().trim();
			repwd = edit_repwd.getText().toString().trim();
			
			if (CCommondFunc.TextIsEmtity(MyPwdActivity.this, edit_oldpwd, oldpwd, CWordLibrary.OldPassWordIsEmtity)) {
				return;
			}
			
			if (CCommondFunc.TextIsEmtity(MyPwdActivity.this, edit_newpwd, newpwd, CWordLibrary.NewPassWordIsEmtity)) {
				return;
			}
			
			if (CCommondFunc.TextIsEmtity(MyPwdActivity.this, edit_repwd, repwd, CWordLibrary.RePasswordIsEmtity)) {
				return;
			}
			
			// A false result means the new password and its repeat differ, and nothing is sent.
			if (false == CCommondFunc.StringIsEqual(MyPwdActivity.this, newpwd, repwd, CWordLibrary.PasswordCheckError)) {
				return;
			}
						
			new Thread(runnable).start();

		}
	}
	/*---------------------------------------------------------------------------*/
	// Internal method
	/*---------------------------------------------------------------------------*/
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			String sql = "update tb_AppUser set Password=? where Phone=? and Password=?";
			// The arguments fill the three ? marks in order: new password, phone, then old
			// password.
			int ret = CRestDAO.getInstance().ExecuteNonQuery(sql, newpwd, phone, oldpwd);
			String restErr = CRestDAO.getInstance().GetLastError();
			if (1 == ret) {
				// update NotificationServer
				restErr += CRestDAO.getInstance().NotificationServer_UpdateUserInfo(phone, newpwd);
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("REST_RET", ret);
			data.putString("REST_ERR", restErr);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int ret = data.getInt("REST_RET");
			String restErr = data.getString("REST_ERR");
			
			// Any error text, including text added by the notification server call, is shown
			// before the result code is looked at.
			if (!restErr.equalsIgnoreCase("")) {
				ActionUtil.showShortToast(MyPwdActivity.this, restErr);
			}
			
			if (-2 == ret) {
				ActionUtil.showShortToast(MyPwdActivity.this, CWordLibrary.RestError);
				return;
			} 
			
			// Any result other than -2 and 0 takes the success path, which replaces the saved PWD
			// and finishes this page after opening LoginActivity.
			if (0 == ret) {
				ActionUtil.showShortToast(MyPwdActivity.this, CWordLibrary.UpdatePasswordFail);
			} else {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("PWD", newpwd);
				editor.putBoolean("PASS", true);
				editor.commit();

				ActionUtil.JumpToPageWithNoParam(MyPwdActivity.this, LoginActivity.class);
				MyPwdActivity.this.finish();
			}				
		}
	};

}
