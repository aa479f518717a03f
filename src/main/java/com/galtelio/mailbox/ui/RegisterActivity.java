/*
 * Registers a new account in three steps driven by button listeners, worker threads and two UI
 * handlers. A code button validates the phone and email, then a worker thread asks CRestDAO
 * whether the account exists and requests a code only when it does not. The outcome returns to
 * handler as a Bundle tagged CHECKUSER1 or CHECKUSER2. The OK button validates every field, and a
 * worker verifies the code, stores the password and notifies the server before handler saves the
 * login state and opens the main page. The phone, email, pwd and code fields are written on the UI
 * thread before each thread starts, and that thread then reads them.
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

// /////////////////////////////////////////////////////
// 注册页
// /////////////////////////////////////////////////////
public class RegisterActivity extends BaseActivity {
 
    private EditText edit_phone;          
    private EditText edit_email;          
    private EditText edit_pwd;          
    private EditText edit_repwd;          
    private EditText edit_code;          
    private Button btn_smscode;  
    private Button btn_emailcode;  
    private Button btn_ok;  
    
    /**
     * Snapshots of the inputs taken by the listeners; the runnables read these rather than the
     * views, so each listener must set them before starting its thread.
     */
    String phone;         
    String email;        
    String pwd;          
    String repwd;          
    String code;          
    
    /**
     * Tags placed under REST_MSG so handler can tell which worker sent the result; CHECKUSER1 and
     * CHECKUSER2 share one branch and differ only in the success toast.
     */
    final int CHECKUSER1 = 1001;
    final int CHECKUSER2 = 1002;
    final int CHECKDXMM = 1003;
    
    /**
     * Original labels of the two code buttons, captured in onCreate so handlerTime can put them
     * back when a countdown reaches zero.
     */
    String send1="";
    String send2="";
    
    /**
     * Set when leaving the page; the countdown loops check it and stop sending ticks.
     */
    boolean exit = false;
    
    /**
     * The same "userInfo" store that StartActivity reads the PASS flag from at launch.
     */
    private SharedPreferences sp;                         

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
 
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
 
        edit_phone  = findViewById(R.id.register_edit_uid);          	   	 
        btn_smscode   = findViewById(R.id.register_btn_smscode);  	 
        edit_email = findViewById(R.id.register_edit_email1);          	   	 
        btn_emailcode   = findViewById(R.id.register_btn_smsemail);  	 
        edit_pwd = findViewById(R.id.register_edit_pwd);          	   	 
        edit_repwd = findViewById(R.id.register_edit_repwd);          	   	 
        edit_code = findViewById(R.id.register_edit_code);          	   	 
        btn_ok   = findViewById(R.id.register_btn_ok);   

        btn_smscode.setOnClickListener(new btn_smscode_Listener());  	 
        btn_emailcode.setOnClickListener(new btn_emailcode_Listener());  	 
        btn_ok.setOnClickListener(new btn_ok_Listener());  
        
        ImageButton  obj_back = findViewById(R.id.register_img_back);   
        obj_back.setOnClickListener(new obj_back_Listener());                      // 返回 
        
        // Read here, before any countdown has replaced the button text.
        send1 = btn_smscode.getText().toString().trim();   
        send2 = btn_emailcode.getText().toString().trim();   
        edit_phone.setEnabled(true);
        edit_email.setEnabled(true);
        enableBtnOK();
    }
    
    class obj_back_Listener implements View.OnClickListener { 
	     @Override
	     public void onClick(View v) {
	    	 exit = true;
	         ActionUtil.JumpToPageWithNoParam(RegisterActivity.this,LoginActivity.class);
	         RegisterActivity.this.finish();		       
	     }               
    }
    
	/**
	 * Greying out OK blocks a second registration request while registerRunnable runs; handler
	 * re-enables it only on failure.
	 */
	private void disableBtnOK(){
		 btn_ok.setEnabled(false);
		 btn_ok.setTextColor(getResources().getColor(R.color.yinhui));
	}
	private void enableBtnOK(){
		 btn_ok.setEnabled(true);
		 btn_ok.setTextColor(getResources().getColor(R.color.orange));
	}
    class btn_smscode_Listener implements View.OnClickListener { 
	     @Override
	     public void onClick(View v) {

	 		// 判断登陆账号是否为空 
	 		phone = edit_phone.getText().toString().trim(); 
	 		if (CCommondFunc.TextIsEmtity(RegisterActivity.this,edit_phone,phone,CWordLibrary.PhoneIsEmtity))return;
	 		// Any failed check returns before a thread is started, so no request goes out with bad
	 		// input.
	 		if (!CCommondFunc.TextIsPhone(RegisterActivity.this,edit_phone, phone,11,CWordLibrary.PhoneIsError))return;

	 		// 判断邮箱是否为空 
	 		email = edit_email.getText().toString().trim(); 
	 		if (CCommondFunc.TextIsEmtity(RegisterActivity.this,edit_email,email,CWordLibrary.EmailIsEmtity))return;
	 		if (!CCommondFunc.TextIsEmail(RegisterActivity.this,edit_email, email))return;	 		

	 		new Thread(sendSmsRunnable).start();			
	     }             
    }
    
    class btn_emailcode_Listener implements View.OnClickListener { 
	     @Override
	     public void onClick(View v) {

	 		// 判断登陆账号是否为空 
	 		phone = edit_phone.getText().toString().trim(); 
	 		if (CCommondFunc.TextIsEmtity(RegisterActivity.this,edit_phone,phone,CWordLibrary.PhoneIsEmtity))return;
	 		if (!CCommondFunc.TextIsPhone(RegisterActivity.this,edit_phone, phone,11,CWordLibrary.PhoneIsError))return;

	 		// 判断邮箱是否为空
	 		email = edit_email.getText().toString().trim(); 
	 		if (CCommondFunc.TextIsEmtity(RegisterActivity.this,edit_email,email,CWordLibrary.EmailIsEmtity))return;
	 		if (!CCommondFunc.TextIsEmail(RegisterActivity.this,edit_email, email))return;
	 		
	 		new Thread(sendEmailRunnable).start();			
	     }                
    }
    
    class btn_ok_Listener implements View.OnClickListener { 
	     @Override
	     public void onClick(View v) {

	 		// 判断登陆账号是否为空 
	 		phone = edit_phone.getText().toString().trim(); 
	 		if (CCommondFunc.TextIsEmtity(RegisterActivity.this,edit_phone,phone,CWordLibrary.PhoneIsEmtity))return;
	 		if (!CCommondFunc.TextIsPhone(RegisterActivity.this,edit_phone, phone,11,CWordLibrary.PhoneIsError))return;

	 		// 判断邮箱是否为空
	 		email = edit_email.getText().toString().trim(); 
	 		if (CCommondFunc.TextIsEmtity(RegisterActivity.this,edit_email,email,CWordLibrary.EmailIsEmtity))return;
	 		if (!CCommondFunc.TextIsEmail(RegisterActivity.this,edit_email, email))return;

	 		code = edit_code.getText().toString().trim(); 
	 		if (CCommondFunc.TextIsEmtity(RegisterActivity.this,edit_code,code,CWordLibrary.AuthCodeIsEmtity))return;
	 		
	 		pwd = edit_pwd.getText().toString().trim(); 
	 		if (CCommondFunc.TextIsEmtity(RegisterActivity.this,edit_pwd,pwd,CWordLibrary.PasswordIsEmtity))return;
	 		
	 		repwd = edit_repwd.getText().toString().trim(); 
	 		if (CCommondFunc.TextIsEmtity(RegisterActivity.this,edit_repwd,repwd,CWordLibrary.RePasswordIsEmtity))return;
	 		
	 		// Both password entries must match before anything is sent.
	 		if (!CCommondFunc.StringIsEqual(RegisterActivity.this,pwd,repwd, CWordLibrary.PasswordCheckError))return;
	 		
	 		// Disabled before the thread starts so a double tap cannot launch two registrations.
	 		disableBtnOK();
	 		new Thread(registerRunnable).start();			
	     }                
    }
    
    Runnable sendSmsRunnable = new Runnable() { 
		public void run() { 	
			
			// 判断是否已经存在用户
			int result = CRestDAO.getInstance().CheckLogin(phone, "","");	
			String err = CRestDAO.getInstance().GetLastError();
			// A code is requested only for results other than NETERROR and OK, that is, when the
			// account was not found; the raw result is posted either way so handler can choose the
			// toast.
			if (CRestDAO.NETERROR == result || CRestDAO.OK == result){
				// 1:已经存在该登录账号的用户，不允许注册
				// -1:服务器硬件故障，无法执行功能
			}
			else{
				//0:没有找到该用户，可以进行注册操作；
				CRestDAO.getInstance().SendAppSMS(phone,"");
			}
	   		
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("REST_MSG", CHECKUSER1);
			b.putInt("REST_RET", result);
			b.putString("REST_ERR", err);
			msg.setData(b);					
			handler.sendMessage(msg);
		} 
	};

    Runnable sendEmailRunnable = new Runnable() { 
		public void run() { 	
			
			// 判断是否已经存在用户
			int result = CRestDAO.getInstance().CheckLogin("", " and Email=?","", email);	
			String err = CRestDAO.getInstance().GetLastError();
			// Same logic as sendSmsRunnable, but the lookup goes by email through the extra
			// condition, and SendAppSMS receives both phone and email.
			if (CRestDAO.NETERROR == result || CRestDAO.OK == result){
				// 1:已经存在该登录账号的用户，不允许注册
				// -1:服务器硬件故障，无法执行功能
			}
			else{
				//0:没有找到该用户，可以进行注册操作；
				CRestDAO.getInstance().SendAppSMS(phone,email);
			}
	   		
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("REST_MSG", CHECKUSER2);
			b.putInt("REST_RET", result);
			b.putString("REST_ERR", err);
			msg.setData(b);					
			handler.sendMessage(msg);
		} 
	};
	
    Runnable registerRunnable = new Runnable() { 
		public void run() { 	
			// The verification outcome is read back through GetLastCode and GetLastError, not from
			// this call's return value.
			CRestDAO.getInstance().CheckDXMM(phone, code, CWordLibrary.CodeError);	
			int result = CRestDAO.getInstance().GetLastCode();
			String err = CRestDAO.getInstance().GetLastError();
			String err2 = "";
			if (CRestDAO.OK == result){
				// 1:成功通过短信校验,将密码保存到服务器数据库
 
				// 以参数传值，防止SQL注入
				String sql = "update tb_AppUser set Password=?,UserStatus=1 where Phone=? and SmsCode=?";
				// result is overwritten by the update's return value: 0 becomes a failure with the
				// RegistFail text, and any other value triggers the server notification.
				result = CRestDAO.getInstance().ExecuteNonQuery(sql, pwd, phone, code);
	   			if (0 == result){
	   				//0:操作失败
	   				err = CWordLibrary.RegistFail;
	   			}
	   			else{
	   				// 通知服务器,注册信息提交
	   			    err2 = CRestDAO.getInstance().NotificationServer_RegisterSubmit(phone, pwd, email); 
	   			}
			}	   		
			//0:校验失败
			//-1:服务器硬件故障，无法执行功能
			
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("REST_MSG", CHECKDXMM);
			b.putInt("REST_RET", result);
			// err2 is filled only after the notification, so the failure toast can show both
			// messages joined together.
			b.putString("REST_ERR", err+err2);
			msg.setData(b);					
			handler.sendMessage(msg);
		} 
	};

	// 更新UI线程  
	Handler handler = new Handler(){ 
		@Override 
		public void handleMessage(Message msg) { 
			Bundle b = msg.getData(); 
			int OPMSG = b.getInt("REST_MSG"); 
			int Result = b.getInt("REST_RET"); 
			String err = b.getString("REST_ERR");  
			switch (OPMSG) {
			case CHECKUSER1:
			case CHECKUSER2:
				if (CRestDAO.NETERROR == Result){
					ActionUtil.showShortToast(RegisterActivity.this, err);
				}
				else if (CRestDAO.OK == Result){
					// 1:已经存在该登录账号的用户，不允许注册
					ActionUtil.showShortToast(RegisterActivity.this, CWordLibrary.RegistError1);
				}
				else{
					// 0:没有找到该用户，可以进行注册操作；
					if(OPMSG == CHECKUSER1){
						err = CWordLibrary.RegistSuccess1;
					}
					else{
						err = CWordLibrary.RegistSuccess2;
					}
					ActionUtil.showShortToast(RegisterActivity.this, err);
					// Both fields lock and both code buttons start counting down together,
					// whichever button was pressed, so the phone and email cannot change before
					// OK.
					edit_phone.setEnabled(false);
					SetBtnCode(btn_smscode,1);
					edit_email.setEnabled(false);
					SetBtnCode(btn_emailcode,2);
				}
				break;
			case CHECKDXMM:				
				// Only exactly 1 counts as success; after a passed check this is the update's
				// return value, so 0 or -1 falls to the else branch and shows err.
				if (1 == Result){
					// 1:注册成功,将登录信息保存到本地
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("PHONE", phone);
					editor.putString("EMAIL", email);
					editor.putString("PWD", pwd);
					editor.putBoolean("PASS", true);// 登录状态
					// PASS true makes StartActivity.AppStart open FragmentPage0 directly on the
					// next launch.
					editor.commit();  
					
					ActionUtil.JumpToPageWithNoParam(RegisterActivity.this, FragmentPage0.class);
			    	// Stops any running countdown thread before the page finishes.
			    	exit = true;
					RegisterActivity.this.finish();				

				}
				else {
					enableBtnOK();
					// 0:校验失败
					// -1:服务器硬件故障，无法执行功能
					ActionUtil.showLongToast(RegisterActivity.this,err);
				}
				break;
			default:
				break;
			}
		} 
	};

	// 更新UI线程  
	Handler handlerTime = new Handler(){ 
		@Override 
		public void handleMessage(Message msg) { 
			// what selects the button (1 for SMS, 2 for email, from SetBtnCode's type), and arg1
			// is the number of seconds left, substituted for [time].
			switch (msg.what) {
			case 1:
				btn_smscode.setText(CWordLibrary.ReSendTime.replace("[time]", String.valueOf(msg.arg1)));
				// The final tick re-enables the field and button and restores the saved label.
				if (msg.arg1==0){
					edit_phone.setEnabled(true);
					btn_smscode.setEnabled(true);
					btn_smscode.setText(send1);
				}
				break;
			case 2:
				btn_emailcode.setText(CWordLibrary.ReSendTime.replace("[time]", String.valueOf(msg.arg1)));
				if (msg.arg1==0){
					edit_email.setEnabled(true);
					btn_emailcode.setEnabled(true);
					btn_emailcode.setText(send2);
				}
				break;
			}
			super.handleMessage(msg); 
		} 
	};
    
	//禁用验证码按钮并倒计时30秒
	void SetBtnCode(final Button obj,final int type){
		 obj.setEnabled(false);
		 new Thread(){
		   public void run(){
			   // The pre-decrement sends ticks 29 down to 0, which is 30 messages one second
			   // apart, so the label first reads 29 and the button unlocks about 29 seconds later
			   // unless exit stops the loop.
			   int i = 30;
			   while(--i>=0 && !exit){
				   try{
					 Message msg = new Message();
					 msg.what = type;
					 msg.arg1 = i;
					 handlerTime.sendMessage(msg);
				   } 
				   catch(Exception e)
				   {} 
				   try
				   {Thread.sleep(1000);} 
				   catch(InterruptedException e)
				   {}
			   }
		   }
		 }.start();
	}
}
