/*
 * Splash screen that prepares shared state and then routes the user. onCreate stores itself in
 * CDataMgr.StartHandle, opens the local database through a DBHelper kept in CDataMgr, and checks
 * connectivity after a 2-second delay. With no network it sets CDataMgr.NetError, shows a toast
 * and calls AppStart; otherwise it calls CDataMgr.AppUpdate.
 */
package com.galtelio.mailbox.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.ActionUtil;
import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.db.DBHelper;
import com.galtelio.mailbox.util.PermisionUtils;

// /////////////////////////////////////////////////////
//起始页（启动）
// /////////////////////////////////////////////////////
public class StartActivity extends BaseActivity { 

	SharedPreferences sp;						

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		
		PermisionUtils.verifyStoragePermissions(StartActivity.this);
		
		// Kept in a static field of CDataMgr, so CDataMgr code can reach this activity.
		CDataMgr.StartHandle = this;
		
		// 处理本地数据
		CDataMgr.dbHelper = new DBHelper(StartActivity.this);
		CDataMgr.dbHelper.CheckDBStruct();			
		        
		//延时2秒后进入下一页面                                              
        new Handler().postDelayed(new Runnable() {
        	public void run() {  
				// 判断网络  	
				if (ActionUtil.getNetworkState(StartActivity.this) == ActionUtil.NETWORK_NONE) {
					CDataMgr.NetError = true;
					ActionUtil.showShortToast(StartActivity.this,CWordLibrary.NetError);
					AppStart();
				}	
				else{
					CDataMgr.AppUpdate(StartActivity.this,true);			        	
				}	
        	}        	
        }, 2000);	              

	 }                                      
	
	 @Override
	 protected void onDestroy() {
		 // Closes the shared helper created in onCreate.
		 CDataMgr.dbHelper.close();				
	 	super.onDestroy();
	 }
	
	 public void AppStart() { 		 		
		 sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		 // PASS is written true by RegisterActivity after a successful registration; if it is
		 // missing, the default false sends the user to ChooseActivity.
		 boolean pass = sp.getBoolean("PASS", false);
		 
		// 根据登录状态跳转
		 if (pass == false){
			ActionUtil.JumpToPageWithNoParam(StartActivity.this,ChooseActivity.class);
		 } 
		 else{
			 ActionUtil.JumpToPageWithNoParam(StartActivity.this,FragmentPage0.class);
		 }
		 StartActivity.this.finish();
		 // Zero animations make the switch away from the splash immediate.
		 overridePendingTransition(0, 0);   
	 }
}
