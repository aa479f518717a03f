/*
 * Lists the messages of the current mail box from CRestDAO's shared lstMailMessageEntity, with a
 * title naming the device and box, and an image shown when the list is empty. UpdateView starts a
 * thread that only posts an empty Message, so the refresh in initUI runs on the UI thread through
 * handler. The activity registers itself in CDataMgr.MyMailHead while alive and clears that entry
 * in onDestroy.
 */
package com.galtelio.mailbox.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.ActionUtil;
import com.galtelio.mailbox.commond.CCommondFunc;
import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.datalist.MailEntity;
import com.galtelio.mailbox.datalist.MailListAdapter;
import com.galtelio.mailbox.rest.CRestDAO;

public class MyMailActivity extends BaseActivity {
	ListView listView ;
	MailListAdapter adapter;
	ImageView imgEmpty;
	TextView txtTitle;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymail);
		CDataMgr.MyMailHead = this;
		
		ImageButton btnBack = findViewById(R.id.mymail_img_back);
		btnBack.setOnClickListener(new obj_back_Listener());
		
		txtTitle = findViewById(R.id.mymail_lbl_title);		
		listView = findViewById(R.id.mymail_lst_message);
		imgEmpty = findViewById(R.id.mymailmessage_empty_Image);
		
		adapter = new MailListAdapter(MyMailActivity.this, CRestDAO.getInstance().lstMailMessageEntity);
		listView.setAdapter(adapter);
		
		UpdateView();
	}
	
    public void UpdateView() {
    	new Thread(runnable).start();
	}
    
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			
			MyMailActivity.this.handler.sendMessage(new Message());							
		}			
	};
	
	 Handler handler = new Handler() { 
			
		@Override  
		public void handleMessage(final Message msg) {  
			super.handleMessage(msg);

			initUI();
		}
	};
	
    void initUI()
    {
		SparseArray<MailEntity> result = CRestDAO.getInstance().lstMailMessageEntity;
		boolean isEmpty = true;
		if(result == null)
		{
			// A null list shows the last REST error and falls through to the empty view, leaving
			// the title unchanged.
			ActionUtil.showShortToast(this, CRestDAO.getInstance().GetLastError());
		}
		else
		{
			adapter.notifyDataSetChanged();
			if(CRestDAO.getInstance().lstMailMessageEntity.size() > 0) isEmpty = false;
			
			// MailTitle1 carries the placeholders [deviceName] and [boxID], replaced by the
			// current device name and a shortened box id.
			String title = CWordLibrary.MailTitle1.replace("[deviceName]", CDataMgr.currentMailDeviceName).replace("[boxID]", CCommondFunc.GetShortboxid(CDataMgr.currentMailBoxID));
			txtTitle.setText(title);
		}
		
		if(isEmpty)
		{
			imgEmpty.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			listView.setEmptyView(imgEmpty);
		}
		else
		{
			imgEmpty.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
    }

	class obj_back_Listener implements View.OnClickListener {
		
		public void onClick(View v) {
			MyMailActivity.this.finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, so a newer instance that has already registered
		// itself is not unset.
		if (CDataMgr.MyMailHead == this) CDataMgr.MyMailHead = null;
	}
}
