/*
 * Second step of password recovery: the user types a new password twice, and after the two entries
 * are validated a worker thread writes it for the phone saved by ForgetActivity1. The handler then
 * shows the outcome and, on success, stores the password with a PASS flag in the shared
 * preferences and opens FragmentPage0.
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

public class ForgetActivity2 extends BaseActivity 
{
	private EditText edit_pwd,edit_repwd;
	private Button btn_ok;
	private SharedPreferences sp;
	
	String pwd,repwd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget2);
		
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		edit_pwd = findViewById(R.id.forget2_edit_pwd);
		edit_repwd = findViewById(R.id.forget2_edit_repwd);
		btn_ok = findViewById(R.id.forget2_btn_ok);
		
		btn_ok.setOnClickListener(new btn_ok_Listener());

		ImageButton img_back = findViewById(R.id.forget2_img_back);
		img_back.setOnClickListener(new obj_back_Listener());
	}
	

	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Written by ForgetActivity1 on a correct code; if it is missing, the update runs with
			// an empty phone.
			String phone = sp.getString("PHONE", "");
			
			// 以参数传值，防止SQL注入
			String strSQL = "update tb_AppUser set Password=?,UserStatus=1 where Phone=?";
			// The values are bound in order: pwd fills Password, phone fills Phone.
			int result = CRestDAO.getInstance().ExecuteNonQuery(strSQL, pwd, phone);
			
			// Only a result of exactly 1 notifies the notification server; 0 or any other value
			// skips it.
			if(1 == result)
				CRestDAO.getInstance().NotificationServer_UpdateUserInfo(phone,pwd);
			
			// The result goes to the handler because toasts and navigation must run on the UI
			// thread.
			Message msg=new Message();
			Bundle data = new Bundle();
			data.putInt("REST_RET", result);
			msg.setData(data);
			handler.sendMessage(msg);			
		}
	};
	
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Bundle bd = msg.getData();
			int nRet = bd.getInt("REST_RET");
			
			// Only 0 counts as failure; any other result, such as 2, takes the success branch.
			if(0 == nRet)
			{	
				ActionUtil.showLongToast(ForgetActivity2.this, CWordLibrary.ForgetFail);
			}
			else
			{
				ActionUtil.showLongToast(ForgetActivity2.this, CWordLibrary.ForgetSuccess);
				
				// Saved under the same "userInfo" file, so later screens can read PWD and PASS.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("PWD",pwd);
				editor.putBoolean("PASS",true);	
				editor.commit();			
				
				ActionUtil.JumpToPageWithNoParam(ForgetActivity2.this, FragmentPage0.class);
				ForgetActivity2.this.finish();
			}

		}
	};
	
	// 点击确定按钮触发事件
	class btn_ok_Listener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			pwd = edit_pwd.getText().toString().trim();
	        repwd = edit_repwd.getText().toString().trim();
	        
	        if(CCommondFunc.TextIsEmtity(ForgetActivity2.this, ForgetActivity2.this.edit_pwd, pwd, CWordLibrary.PasswordIsEmtity)) return;
	        if(CCommondFunc.TextIsEmtity(ForgetActivity2.this, ForgetActivity2.this.edit_repwd, repwd, CWordLibrary.RePasswordIsEmtity)) return;
	        // Stops unless both entries match; the empty checks above run first, so each field
	        // gets its own message.
	        if(!CCommondFunc.StringIsEqual(ForgetActivity2.this, pwd, repwd, CWordLibrary.PasswordCheckError)) return;
			
	        // The database call runs off the UI thread; pwd is already set for the runnable to
	        // read.
	        new Thread(runnable).start();
		}
	}
	
	// 点击后退图片按钮触发事件
	class obj_back_Listener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Back goes to login rather than the first step, so a new code is needed to try again.
			ActionUtil.JumpToPageWithNoParam(ForgetActivity2.this, LoginActivity.class);
			ForgetActivity2.this.finish();
		}

	}

}
