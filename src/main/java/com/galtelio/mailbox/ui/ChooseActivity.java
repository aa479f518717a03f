/*
 * Entry screen with register and login buttons. Each button opens its screen through ActionUtil
 * and then closes this chooser.
 */
package com.galtelio.mailbox.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.ActionUtil;

public class ChooseActivity extends BaseActivity
{
	Button btnRegister;
	Button btnLogin;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose);

		btnRegister = findViewById(R.id.choose_btn_register);
		btnLogin = findViewById(R.id.choose_btn_login);

		btnRegister.setOnClickListener(new btnRegister_Listener());
		btnLogin.setOnClickListener(new btnLogin_Listener());

	}



	// 点击注册按钮触发事件
	class btnRegister_Listener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			ActionUtil.JumpToPageWithNoParam(ChooseActivity.this, RegisterActivity.class);
			// Finishing here takes the chooser off the back stack, so Back from the register
			// screen does not return to it.
			ChooseActivity.this.finish();
		}
	}

	// 点击登录按钮触发事件
	class btnLogin_Listener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			ActionUtil.JumpToPageWithNoParam(ChooseActivity.this, LoginActivity.class);
			ChooseActivity.this.finish();
		}

	}

	
	
	
	
}
