/*
 * Main screen: a five-tab activity that keeps a local SQLite copy of the logged-in phone's orders,
 * mailbox devices, mail messages and notifications, loads them into the CRestDAO lists, and tells
 * whichever list views are registered in CDataMgr to redraw. onCreate registers this instance as
 * CDataMgr.MainHandle, creates the DBHelper, loads all three tables and starts two threads: one
 * calls packHandle.StartNet every three seconds, the other replaces device rows with the server's
 * list once. UpdateMsg parses a '#'-separated push body, writes it to the database, then sends
 * refresh flags through ThdUpdateUI to handler, which reloads the flagged lists and plays the
 * notification sound. The unread badge count is a static field kept in the "userInfo" preferences
 * under "UNREAD".
 */
package com.galtelio.mailbox.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.datalist.MailEntity;
import com.galtelio.mailbox.datalist.NotifyEntity;
import com.galtelio.mailbox.datalist.OrderEntity;
import com.galtelio.mailbox.db.DBHelper;
import com.galtelio.mailbox.rest.CRestDAO;

public class FragmentPage0 extends FragmentActivity {
	static boolean startThread=false;
	/**
	 * Shared with other screens: UpdateNotify adds one, HideIconNumber resets it to 0, and
	 * badgeHandler saves it to preferences.
	 */
	public static int unReadCount = 0;	// 未读数量
	private FragmentTabHost mTabHost;

	Ringtone ringtone;
	SharedPreferences sp;
	/**
	 * 布局填充器
	 */
	private LayoutInflater layoutInflater;
	
	/**
	 * 定义选项卡内容数组
	 */
	private Class[] fragmentArray = {FragmentPage1.class, FragmentPage2.class, FragmentPage3.class,
		FragmentPage5.class, FragmentPage4.class};

	/**
	 * Read from the "PHONE" preference in onCreate and used as the owner filter in every query
	 * below; it is null if the preference is absent.
	 */
	String phone;

	/**
	 * 选项卡的图标
	 */
	private int[] mImageViewArray = {R.drawable.main_tab_home_btn, R.drawable.main_tab_square_btn,
			R.drawable.main_tab_myorder_btn, R.drawable.main_tab_message_btn, R.drawable.main_tab_myinfo_btn};

	/**
	 * 选项卡的文字
	 */
	private String[] mTextviewArray = {CWordLibrary.HomeButton0, CWordLibrary.HomeButton1, 
			CWordLibrary.HomeButton2, CWordLibrary.HomeButton3, CWordLibrary.HomeButton5};
	
	/**
	 * Created in onCreate after initView, because initView is what sets notifyView, the badge's
	 * target.
	 */
	BadgeView badgeView;
	/**
	 * The icon of the tab at index 4, the last one, set by getTabItemView.
	 */
	ImageView notifyView;
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_0);
		// Only one main instance is kept: any earlier one is finished before this one takes
		// MainHandle, and onDestroy closes the DBHelper only while this is still MainHandle.
		if (null != CDataMgr.MainHandle)
		{
			CDataMgr.MainHandle.finish();
		}
		CDataMgr.MainHandle = this;
		CDataMgr.dbHelper = new DBHelper(this);

		initView();
		
		// A missing key yields null for both phone and password.
		SharedPreferences sharedPref = getSharedPreferences("userInfo",	Context.MODE_PRIVATE);
		phone = sharedPref.getString("PHONE", null);
		CDataMgr.Phone = phone;        
		CDataMgr.Password = sharedPref.getString("PWD", null);        
        
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
        
        // Fills the CRestDAO lists from the database before either thread can change them; type
        // "0" loads the device list.
        ReadDBOrder();
        ReadDBMail("", "", "0");
        ReadDBNotify();
        
		if(!startThread){
			new Thread(netLoopRunnable).start();
			new Thread(syncDevicesRunnable).start();	
		}	
		badgeView = new BadgeView(this);
	    badgeView.setTargetView(notifyView);
	    // Restores the count that badgeHandler saved to "UNREAD".
	    unReadCount = getSharedPreferences("userInfo",	Context.MODE_PRIVATE).getInt("UNREAD", 0);
	    UpdateIconNumber();
	}
	
	Runnable netLoopRunnable = new Runnable() {
        @Override
        public void run() {
        	// Calls StartNet every 3 seconds until this activity is destroyed. An interrupt is
        	// ignored and the loop continues.
        	while(!isDestroyed()){
    			CDataMgr.packHandle.StartNet();	 
        		try {
        			Thread.sleep(3000);
        		} catch (InterruptedException e) {
        		}  	
        	}
        }  
    };
	
    String MSG1 = "MSG1";
    String MSG2 = "MSG2";
    String MSG3 = "MSG3";
    String MSG4 = "MSG4";
    /**
     * Runs once on its own thread. If the server returns null, the local device rows stay as they
     * are.
     */
    Runnable syncDevicesRunnable = new Runnable() {
        @Override
        public void run() {
        	// Server return value
        	SparseArray<MailEntity> obj = CRestDAO.getInstance().SelectDeviceInfoFromServer(CDataMgr.Phone, "", CWordLibrary.MailSelectNone);  
        	if(obj != null) 
        	{ 
        		// WriteDBMail never changes a row that already exists, so this phone's device rows
        		// are deleted first; otherwise devices removed on the server would stay in the
        		// list.
        		DeleteRecord_Device();
        		
        		for (int i = 0; i < obj.size(); i++){
        			MailEntity item = obj.valueAt(i);
        			WriteDBMail(item);
        		} 
        		// Reloads the device list and redraws MyDeviceHead from this background thread.
        		UpdateMail("", "", "0");
        	}
        }  
    };
    
    /**
     * Built in a field initializer, so it handles messages on the thread that created the
     * activity. A missing key reads as 0 from getInt. The sound plays for every message, even when
     * all four flags are 0, such as after UpdateMsg fails to parse a body.
     */
    Handler handler = new Handler(){  
  
        @Override  
        public void handleMessage(Message msg) {  
        	 Bundle data = msg.getData();  
             int updateOrders = data.getInt(MSG1);  
             int updateDevices = data.getInt(MSG2); 
             int updateMails = data.getInt(MSG3); 
             int updateNotices = data.getInt(MSG4); 
             if(1==updateOrders){
            	 UpdateOrder();
             }
             if(1==updateDevices){
            	 UpdateMail("", "", "0");
             }
             if(1==updateMails){
            	 // Mail is reloaded only for the device and box that the mail screen is currently
            	 // showing.
            	 UpdateMail(CDataMgr.currentMailDeviceID, CDataMgr.currentMailBoxID, "1");	 
             }
             if(1==updateNotices){
            	 UpdateNotify();
             }
             ringtone.play();
        } 
    };
    
	/**
	 * Carries UpdateMsg's four flags to handler; run() only packs them under the MSG keys and
	 * sends them, so the list reloads happen on handler's thread.
	 */
	class ThdUpdateUI implements Runnable {
		int updateOrders = 0;
		int updateDevices = 0;
		int updateMails = 0;	
		int updateNotices = 0;
		
		public ThdUpdateUI(int updateOrders, int updateDevices, int updateMails,int updateNotices){
			this.updateOrders = updateOrders;
			this.updateDevices = updateDevices;
			this.updateMails = updateMails;
			this.updateNotices = updateNotices;
		}
		
		public void run() {    
			Message msg = new Message();       
			Bundle data = new Bundle();       
			data.putInt(MSG1, this.updateOrders);    
			data.putInt(MSG2, this.updateDevices);    
			data.putInt(MSG3, this.updateMails);  
			data.putInt(MSG4, this.updateNotices);  
			msg.setData(data);    
			handler.sendMessage(msg);
		}
	}

	
	
	/**
	 * 重写点击按钮事件
	 */
	public void onBackPressed() {
		// Back closes the whole activity rather than running the default back handling.
		finish();
	}

	/**
	 * 初始化组件
	 */
	private void initView(){
		//实例化布局对象
		layoutInflater = LayoutInflater.from(this);

		//实例化TabHost对象，得到TabHost
		mTabHost = findViewById(android.R.id.tabhost);
		// Must come before any addTab; each tab's fragment is shown inside R.id.realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		//得到fragment的个数
		int count = fragmentArray.length;	

		// The count comes from fragmentArray, so the icon and text arrays must have at least as
		// many entries, with the same index order.
		for(int i = 0; i < count; i++){	
			//为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			//将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			//设置Tab按钮的背景
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.main_selector_tab_background);
		}
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index){
		// Inflated without a parent; the view becomes the tab's indicator when the tab is added.
		View view = layoutInflater.inflate(R.layout.fragment_tab_item_view, null);

		ImageView imageView = view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		if(4==index){
			notifyView = imageView;
		}

		TextView textView = view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);

		return view;
	}
	

	/**
	 * A body is "timestamp#type#fields…", where type is matched case-insensitively, so "Order"
	 * works too. A device status of 1 writes a row and 2 deletes one; any other value changes
	 * nothing but still sets the device flag. If parsing fails (a field missing, a non-numeric
	 * number, or a null body), the flags set so far remain, ProcessBase is skipped and only a log
	 * line is written. ThdUpdateUI is started in every case.
	 */
	public void UpdateMsg(String body) {	
		String []bd = null;
		int updateOrders = 0, updateDevices = 0, updateMails = 0, updateNotices = 0;
		
		try	{
			bd = body.split("#");			
			String timestamp = bd[0];
	
			String type = bd[1].toLowerCase();
			if(type.equals("order"))
			{				
				OrderEntity item = new OrderEntity();
				item.ddh = bd[2];
				item.ddzt =Integer.parseInt(bd[3]);
				item.sbbh = bd[4];
				item.sbdz = bd[5];
				item.gkbh = bd[6];				
				item.tdy = bd[7];
				item.yhsj = bd[8];				
				item.cjsj = bd[9];
				item.qjsj = bd[10];
				item.qjmm =bd[11];
				
				// Both times are converted before the write, so the stored fs_DeliverTime is in
				// the converted form. WriteDBOrder's key and UpdateView's match use that form.
				item.cjsj = CDataMgr.ConvertTimeFormat(item.cjsj, "yyyy-MM-dd HH:mm:ss", "dd/MM/yy HH:mm:ss");
				item.qjsj = CDataMgr.ConvertTimeFormat(item.qjsj, "yyyy-MM-dd HH:mm:ss", "dd/MM/yy HH:mm:ss");
				
				WriteDBOrder(item);
				updateOrders = 1;
			}
			else if(type.equals("device")){		
				MailEntity item = new MailEntity();
				
				int status = Integer.parseInt(bd[2]);
				item.DeviceID = bd[3];
				item.DeviceName = bd[4];
				item.BoxID = bd[5];
				item.Phone = bd[6];
				item.Time = bd[7];
				item.TimeStamp = timestamp;
				item.Type = "0";
				switch(status)
				{
					case 1:
						WriteDBMail(item);
					break;
					case 2:
						DeleteDBMail(item);
					break;
				}
				updateDevices = 1;
				// A device change to the box the mail screen shows also refreshes that mail list.
				if(CDataMgr.currentMailDeviceID.equals(item.DeviceID) &&
				   CDataMgr.currentMailBoxID.equals(item.BoxID)){
					updateMails = 1;
				}
			}
			else if(type.equals("mail")){
				MailEntity item = new MailEntity();
				item.Status = Integer.parseInt(bd[2]);
				item.DeviceID = bd[3];
				item.DeviceName = bd[4];
				item.BoxID = bd[5];
				item.Phone = bd[6];
				item.Time = bd[7];
				item.TimeStamp = timestamp;
				item.Type = "1";
				WriteDBMail(item);
				updateMails = 1;
			}
			else if(type.equals("notify")){
				NotifyEntity item = new NotifyEntity();
				item.Phone = bd[2];
				item.Data = bd[3];				
				item.TimeStamp = timestamp;
				WriteDBNotify(item);
				updateNotices = 1;
			}
			// Called only after the body parsed and was written, including for an unknown type,
			// which writes nothing.
			CDataMgr.packHandle.ProcessBase((byte) 3, timestamp);
		}
		catch(Exception e){
			Log.i("NoticeMessage Error", e.getMessage()); 
		}
				
		new Thread(new ThdUpdateUI(updateOrders, updateDevices, updateMails, updateNotices)).start();
	}

	/**
	 * sqlEscapeString wraps the text in single quotes and doubles inner quotes, e.g. O'Neil
	 * becomes 'O''Neil'. A null value becomes the text null, quoted as 'null'.
	 */
	private static String sqlLiteral(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * wStr is inserted as given, so callers build it from sqlLiteral values; "limit 0,1" fetches
	 * at most one row, which is enough to test for existence.
	 */
	boolean IsInDBTable(String strTable, String wStr)
	{
		String sql = "select fi_ID from " + strTable + " " + wStr + " limit 0,1;";
		Cursor c = CDataMgr.dbHelper.rawQuery(sql);
		boolean found = c!=null&&c.getCount()>0;
		c.close();
		return found;
	}
	
	/****************************************Order******************************************/

	OrderEntity SetOrderEntity(int index, Cursor c)
	{
		// Maps one tb_Order row. fi_Status and fi_UnRead are read as text and parsed, so a
		// non-numeric value throws NumberFormatException.
		OrderEntity item = new OrderEntity();
		
		item.index = index;
		item.ddh = c.getString(c.getColumnIndex("fs_OrderID"));
		item.ddzt = Integer.parseInt(c.getString(c.getColumnIndex("fi_Status")));
		item.tdy = c.getString(c.getColumnIndex("fs_DeliverID"));
		item.yhsj = c.getString(c.getColumnIndex("fs_Phone"));
		item.qjmm = c.getString(c.getColumnIndex("fs_SmsCode"));
		item.cjsj = c.getString(c.getColumnIndex("fs_DeliverTime"));
		item.qjsj = c.getString(c.getColumnIndex("fs_PickUpTime"));
		item.sbbh = c.getString(c.getColumnIndex("fi_DeviceID"));
		item.sbdz = c.getString(c.getColumnIndex("fs_Name"));
		item.gkbh = c.getString(c.getColumnIndex("fi_BoxID"));
		item.xxzt = Integer.parseInt(c.getString(c.getColumnIndex("fi_UnRead")));
		return item;
	}
	
	void ReadDBOrder()
	{
		// The list is rebuilt from scratch, keyed by row position 0..n-1. It holds orders where
		// the phone is either the customer or the deliverer, sorted by pickup time ascending, then
		// deliver time descending.
		CRestDAO.getInstance().lstSelectOrderEntity.clear();
		String sql = "select distinct fs_OrderID,fi_Status,fs_DeliverID,fs_Phone," +
					 "fs_SmsCode,fs_DeliverTime,fs_PickUpTime,"+
				     "fi_DeviceID,fs_Name,fi_BoxID,fi_UnRead from tb_Order " +
					 "where (fs_Phone="
					 + sqlLiteral(phone) + " or fs_DeliverID=" + sqlLiteral(phone) + ")";						 
		
		    sql+=" order by fs_PickUpTime asc,fs_DeliverTime desc;";
			Cursor c = CDataMgr.dbHelper.rawQuery(sql);	
			int index = 0;
			while (c != null && c.moveToNext())
			{						
				OrderEntity item = SetOrderEntity(index++, c);				
				CRestDAO.getInstance().lstSelectOrderEntity.put(item.index, item);
			}
			c.close();	
	}
	

	void WriteDBOrder(OrderEntity item)
	{
		// An order row is identified by device, order ID and deliver time together.
		String bStr = " WHERE fi_DeviceID=" + sqlLiteral(item.sbbh) + " and " +
					  "fs_OrderID=" + sqlLiteral(item.ddh) + " and " +
					  "fs_DeliverTime=" + sqlLiteral(item.cjsj);
		String sql = "";
		// A new row starts with fi_UnRead 0; an existing row only gets its status and pickup time
		// updated.
		if(!IsInDBTable("tb_Order", bStr)){
			sql = "INSERT INTO tb_Order (fs_OrderID" +
						",fi_Status" +
						",fs_DeliverID" +
						",fs_Phone" +
						",fs_SmsCode" +
						",fs_DeliverTime" +
						",fs_PickUpTime" +
						",fi_DeviceID" +
						",fs_Name" +
						",fi_BoxID" +
						",fi_UnRead" + ") VALUES (" +
						sqlLiteral(item.ddh) + ",'" + item.ddzt + "'," + sqlLiteral(item.tdy) + "," + sqlLiteral(item.yhsj) + "," + sqlLiteral(item.qjmm) + "," +
						sqlLiteral(item.cjsj) + "," + sqlLiteral(item.qjsj) + "," + sqlLiteral(item.sbbh) + "," + sqlLiteral(item.sbdz) + "," + sqlLiteral(item.gkbh) + ",0);";														  
		}
		else{
			sql = "UPDATE tb_Order SET fi_Status=" + item.ddzt + 
					  ",fs_PickUpTime=" + sqlLiteral(item.qjsj) + bStr;
		}
		
		CDataMgr.dbHelper.execSQL(sql);
		UpdateView(item);
	}	
	
	void UpdateView(OrderEntity item)
	{
		// The flag is cleared on the first order write after it is set, whether or not that order
		// matches, so only that one write can refresh the detail view.
		if(CDataMgr.ViewOrderDetail)
		{
			CDataMgr.ViewOrderDetail = false;
			
			if(CDataMgr.currentOrderID.equals(item.ddh) && CDataMgr.currentDeviceID.equals(item.sbbh) &&
			   CDataMgr.currentDeliverTime.equals(item.cjsj)) 
			{
				CDataMgr.currentEntity = item;
				CDataMgr.MyOrderDetail.UpdateView();
			}
		}
	}
	
	void UpdateOrder(){
		ReadDBOrder();
		if(CDataMgr.MyOrderHead != null) CDataMgr.MyOrderHead.UpdateView();
	}

	/****************************************Mail******************************************/
	
	public void ReadDBMail(String deviceID, String boxID, String type)
	{
		String wStr = " where fi_Phone=" + sqlLiteral(phone);			
		String sql;
		
		// An empty deviceID or boxID means no filter on that column. Devices are rows of fi_Type
		// '0'; mail messages are rows of fi_Type '1', newest timestamp first.
		if(type.equals("0")){
			CRestDAO.getInstance().lstMailDeviceEntity.clear();
			sql = "select distinct fi_Status,fi_DeviceID," +
					 "fi_DeviceName,fi_BoxID,fi_Phone,fi_Time from tb_Mail" + wStr +
					 " and fi_Type='0' order by fi_DeviceName desc, fi_BoxID asc;";
		}
		else 
		{
			CRestDAO.getInstance().lstMailMessageEntity.clear();
			if(!deviceID.equals("")) wStr = wStr + " and fi_DeviceID=" + sqlLiteral(deviceID);
			sql = "select distinct ";
			sql = sql + " fi_Status,fi_DeviceID,fi_DeviceName," +
						"fi_BoxID,fi_Phone,fi_Time from tb_Mail ";
			
			if(!boxID.equals("")){
				wStr = wStr + " and fi_BoxID=" + sqlLiteral(boxID);						 
			}
							 
			sql = sql + wStr + " and fi_Type='1' order by fi_TimeStamp desc;";
		}
			
		Cursor c = CDataMgr.dbHelper.rawQuery(sql);	
		int index = 0;
		while (c != null && c.moveToNext())
		{
			MailEntity item = new MailEntity();
			
			item.index = index++;
			item.Status = Integer.parseInt(c.getString(c.getColumnIndex("fi_Status")));
			item.DeviceID = c.getString(c.getColumnIndex("fi_DeviceID"));				
			item.DeviceName = c.getString(c.getColumnIndex("fi_DeviceName"));
			item.BoxID = c.getString(c.getColumnIndex("fi_BoxID"));			
			item.Phone = c.getString(c.getColumnIndex("fi_Phone"));
			item.Time = c.getString(c.getColumnIndex("fi_Time"));		
						
			if("0"==type) CRestDAO.getInstance().lstMailDeviceEntity.put(item.index, item);
			else if("1"==type) CRestDAO.getInstance().lstMailMessageEntity.put(item.index, item);
		}
		c.close();
	}
	
	void WriteDBMail(MailEntity item)
	{
		String bStr = "";
		
		// Device rows are unique per device, box, phone and type. Mail rows are unique by
		// timestamp alone. A row that already matches is left unchanged.
		if("0"==item.Type)  bStr = " where fi_DeviceID=" + sqlLiteral(item.DeviceID) + " and "+
				 				   "fi_BoxID=" + sqlLiteral(item.BoxID) + " and "  +
				 				   "fi_Phone=" + sqlLiteral(item.Phone) + " and "  +				  
				 				   "fi_Type=" + sqlLiteral(item.Type);	
		else 
			bStr = " where fi_TimeStamp=" + sqlLiteral(item.TimeStamp);	
	

		
		if(!IsInDBTable("tb_Mail", bStr)){
			String sql = "INSERT INTO tb_Mail (fi_Status" +
					",fi_DeviceID" +
					",fi_DeviceName" +
					",fi_BoxID" +
					",fi_Type" +	
					",fi_Phone" +
					",fi_Time" +
					",fi_TimeStamp" + ") VALUES ('" + 
					item.Status + "'," + sqlLiteral(item.DeviceID) + "," + sqlLiteral(item.DeviceName) + "," + sqlLiteral(item.BoxID) + "," +
					sqlLiteral(item.Type) + "," + sqlLiteral(item.Phone) + "," + sqlLiteral(item.Time) + "," + sqlLiteral(item.TimeStamp) + ");";
					
			CDataMgr.dbHelper.execSQL(sql);
		}
	}
	
	public void DeleteDBMail(MailEntity item)
	{
		// No fi_Type filter, so this removes both the device row and all of its mail rows for that
		// box and phone.
		String bStr = "delete from tb_Mail where fi_DeviceID=" + sqlLiteral(item.DeviceID) + " and " +
										   "fi_BoxID=" + sqlLiteral(item.BoxID) + " and " +
										   "fi_Phone=" + sqlLiteral(item.Phone) + ";";					  
		CDataMgr.dbHelper.execSQL(bStr);
	}
	
	public void UpdateMail(String deviceID, String boxID, String type){		
		ReadDBMail(deviceID, boxID, type);
		
		// Any type other than "0" or "1" reloads without redrawing a view.
		if(type.equals("0")) {
			if(CDataMgr.MyDeviceHead != null) CDataMgr.MyDeviceHead.UpdateView();
		} else {
			if(type.equals("1")) {
				if(CDataMgr.MyMailHead != null) CDataMgr.MyMailHead.UpdateView();
			}
		}
	}
	
	void DeleteRecord_Device()
	{
		// Only this phone's device rows are deleted; its mail messages stay.
		String bStr = "delete from tb_Mail where fi_Phone=" + sqlLiteral(phone) + " and fi_Type='0'";					  
		CDataMgr.dbHelper.execSQL(bStr);
	}

	/****************************************Notify******************************************/
	
	void ReadDBNotify()
	{
		CRestDAO.getInstance().lstNotifyEntity.clear();
		// Loads only the text, newest first, by insertion ID.
		String sql = "select fi_Data from tb_Notify where fi_Phone=" + sqlLiteral(phone) + " order by fi_ID desc;";
						 
			Cursor c = CDataMgr.dbHelper.rawQuery(sql);	
			int index = 0;
			while (c != null && c.moveToNext())
			{						
				NotifyEntity item = new NotifyEntity();				
				item.index = index++;
				item.Data = c.getString(c.getColumnIndex("fi_Data"));	
				CRestDAO.getInstance().lstNotifyEntity.put(item.index, item);
			}
			c.close();	
	}
	
	public void WriteDBNotify(NotifyEntity item)
	{
		// Duplicates are detected by timestamp across all phones, so a repeated push is stored
		// once.
		String bStr = " where fi_TimeStamp=" + sqlLiteral(item.TimeStamp);				 			
		
		if(!IsInDBTable("tb_Notify", bStr)){
			String sql = "INSERT INTO tb_Notify (fi_Phone" +
							",fi_Data" +
							",fi_TimeStamp" + ") VALUES (" +
						sqlLiteral(item.Phone) + "," + sqlLiteral(item.Data) + "," + sqlLiteral(item.TimeStamp) + ");";
			
			CDataMgr.dbHelper.execSQL(sql);
		}
	}
	
	public void UpdateNotify(){
		ReadDBNotify();
		if(CDataMgr.MyNotifyHead != null) CDataMgr.MyNotifyHead.UpdateView();
		// Adds exactly one per call, however many notices were read back.
		unReadCount++;
		UpdateIconNumber();
		if(CDataMgr.MyAccountHandle != null) CDataMgr.MyAccountHandle.UpdateIconNumber(unReadCount);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("FragmentPage0 onDestroy","");
		// A newer instance owns the shared DBHelper once it has replaced this one.
		if (CDataMgr.MainHandle == this) CDataMgr.dbHelper.close();
	}

	/**
	 * Posts through badgeHandler so the badge is changed on the handler's thread.
	 */
	public void UpdateIconNumber()
	{
		new Thread(badgeRunnable).start();
	}
	public void HideIconNumber(){
		// The 0 is also saved to preferences by badgeHandler.
		unReadCount = 0;
		UpdateIconNumber();
	}

	Runnable badgeRunnable = new Runnable() {  
        @Override  
        public void run() {  
        	badgeHandler.sendMessage(new Message());  
        }  
    };  
	/**
	 * Runs on the creating thread. It shows the count and then commits it to "UNREAD"
	 * synchronously; onCreate reads that value back.
	 */
	Handler badgeHandler = new Handler(){
        @Override  
        public void handleMessage(Message msg) {  
        	super.handleMessage(msg);
        	badgeView.setBadgeCount(unReadCount);
        	sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        	SharedPreferences.Editor edit = sp.edit();
        	edit.putInt("UNREAD", unReadCount);
        	edit.commit();
        }   
    }; 
}
