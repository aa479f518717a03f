/*
 * First step of password recovery: the user enters a phone number, asks for an SMS code, then
 * submits the code. Each server call runs on a new thread and posts its result to the handler,
 * which updates views on the UI thread. The phone, code and email fields are shared between the
 * click listeners, the worker runnables and the handler. The confirm step only runs after a code
 * request has succeeded, and on success the phone is saved to the "userInfo" preferences for
 * ForgetActivity2.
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

public class ForgetActivity1 extends BaseActivity 
{
	private EditText edit_phone,edit_code;
	private Button btn_code,btn_ok;
	private SharedPreferences sp;
	private boolean m_bSMS;
	/**
	 * Tags stored in each message under REST_MSG so the single handler knows which runnable sent
	 * it.
	 */
	final int CHECKUSER = 1001;
	final int CHECKDXMM = 1002;
	
	String phone,code,email;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget1);
		
		// Stays false until a code request succeeds; the confirm button checks it.
		m_bSMS = false;
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		
		edit_phone = findViewById(R.id.forget1_edit_uid);
		edit_code = findViewById(R.id.forget1_edit_code);
		btn_code = findViewById(R.id.forget1_btn_code);
		btn_ok = findViewById(R.id.forget1_btn_ok);
		
		btn_code.setOnClickListener(new btn_code_Listener());
		btn_ok.setOnClickListener(new btn_ok_Listener());
		
		ImageButton img_back = findViewById(R.id.forget1_img_back);
		img_back.setOnClickListener(new obj_back_Listener());

	}
	

	Runnable checkUserRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Checks the phone with the server, passing an empty password; only an OK result goes
			// on to the email lookup and the SMS send.
			int nResult = CRestDAO.getInstance().CheckLogin(phone, "", CWordLibrary.ForgetError2);
			String err = CRestDAO.getInstance().GetLastError();
			
			if(CRestDAO.OK == nResult)
			{
				email = CRestDAO.getInstance().ConvertPhoneToEmail(phone); 
				CRestDAO.getInstance().SendAppSMS(phone,email);
			}
			
			// Results travel in a Bundle because the views may only be touched on the UI thread,
			// where the handler runs.
			Message msg=new Message();
			Bundle data = new Bundle();
			data.putInt("REST_MSG", CHECKUSER);
			data.putInt("REST_RET", nResult);
			data.putString("REST_ERR", err);
			msg.setData(data);
			handler.sendMessage(msg);			
		}
	};
	
	Runnable checkCodeRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The return value of CheckDXMM is not used; the outcome is read back through
			// GetLastCode and GetLastError.
			CRestDAO.getInstance().CheckDXMM(phone, code, CWordLibrary.CodeError);		
			int nResult = CRestDAO.getInstance().GetLastCode();
			String err = CRestDAO.getInstance().GetLastError();
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("REST_MSG", CHECKDXMM);
			data.putInt("REST_RET", nResult);
			data.putString("REST_ERR", err);
			msg.setData(data);
			handler.sendMessage(msg);
		}

	};

	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Bundle bd = msg.getData();
			int nMsg = bd.getInt("REST_MSG");
			int nRet = bd.getInt("REST_RET");
			String err = bd.getString("REST_ERR");
			
			if(CHECKUSER == nMsg)
			{
				if(CRestDAO.OK != nRet)
				{	
					// The click listener disabled the button, so it is enabled again here to allow
					// a retry.
					btn_code.setEnabled(true);
					ActionUtil.showShortToast(ForgetActivity1.this, err);
				}
				else
				{
					ActionUtil.showShortToast(ForgetActivity1.this, CWordLibrary.ForgetMessage);
					ActionUtil.showShortToast(ForgetActivity1.this,"Phone:"+phone+" Email:"+email);
					
					CCommondFunc.SetBtnCode(btn_code);
					
					// Set only after a successful request, so pressing confirm before this shows
					// the NoApplayAuthCode toast.
					m_bSMS = true;
				}	
			}
			else if (CHECKDXMM == nMsg)
			{
				if(CRestDAO.OK != nRet)
				{
					ActionUtil.showShortToast(ForgetActivity1.this, err);
				}
				else
				{
					// ForgetActivity2 reads PHONE from these same preferences to know which
					// account to update.
					SharedPreferences.Editor editor = sp.edit();  
					editor.putString("PHONE", phone);
					editor.commit();	
					
					ActionUtil.JumpToPageWithNoParam(ForgetActivity1.this, ForgetActivity2.class);
					ForgetActivity1.this.finish();
				}

			}
		}
	};
	
	// 点击获取验证码按钮触发事件
	class btn_code_Listener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			ForgetActivity1.this.phone = ForgetActivity1.this.edit_phone.getText().toString().trim();
	
			// The phone must be non-empty and pass the 11-length phone check; either failure stops
			// here.
			if(CCommondFunc.TextIsEmtity(ForgetActivity1.this, ForgetActivity1.this.edit_phone, phone, CWordLibrary.PhoneIsEmtity)) return;
			if(!CCommondFunc.TextIsPhone(ForgetActivity1.this, ForgetActivity1.this.edit_phone, phone, 11, CWordLibrary.PhoneIsError)) return;
			
			// Disabled while the request runs so repeated taps start no extra threads.
			ForgetActivity1.this.btn_code.setEnabled(false);
			
			new Thread(checkUserRunnable).start();
		}
	}

	// 点击确定按钮触发事件
	class btn_ok_Listener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Both values are read again on each tap, so a phone edited after the code request is
			// the one sent with the code.
			ForgetActivity1.this.phone = ForgetActivity1.this.edit_phone.getText().toString().trim();
			ForgetActivity1.this.code = ForgetActivity1.this.edit_code.getText().toString().trim();
		
			if(CCommondFunc.TextIsEmtity(ForgetActivity1.this, ForgetActivity1.this.edit_phone, phone, CWordLibrary.PhoneIsEmtity)) return;
			if(!CCommondFunc.TextIsPhone(ForgetActivity1.this, ForgetActivity1.this.edit_phone, phone, 11, CWordLibrary.PhoneIsError)) return;
			
			if(!m_bSMS)
			{
	  			ActionUtil.showLongToast(ForgetActivity1.this, CWordLibrary.NoApplayAuthCode);
	  			return;
	  		}
			
			new Thread(checkCodeRunnable).start();
		}
	}
	
	// 点击后退图片按钮触发事件
	class obj_back_Listener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Back returns to login and closes this step.
			ActionUtil.JumpToPageWithNoParam(ForgetActivity1.this, LoginActivity.class);
			ForgetActivity1.this.finish();
		}

	}

}
