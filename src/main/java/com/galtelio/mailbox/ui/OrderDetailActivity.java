/*
 * Shows one order passed in through intent extras, marks it read in the local tb_Order table and
 * in the shared in-memory list, and lets the user either open the box or delete the record.
 * Opening takes two steps. The confirm dialog starts getStateRunnable on a worker thread, and its
 * reply reaches handler on the activity's thread. Only a status of 12202 or 12207 there starts
 * openLockRunnable, whose reply comes back through the same handler. UpdateView pushes a status
 * through that handler too, and the activity shares state through CDataMgr fields it sets in
 * onCreate, clearing ViewOrderDetail when it finishes by back or delete.
 */
package com.galtelio.mailbox.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.ActionUtil;
import com.galtelio.mailbox.commond.CCommondFunc;
import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.datalist.OrderEntity;
import com.galtelio.mailbox.rest.CRestDAO;

public class OrderDetailActivity extends BaseActivity{

	private TextView 	txt_ddh		;
	private TextView	txt_cfwz	;
	private TextView	txt_gkbh	;
	private TextView	txt_cjsj	;
	private TextView	txt_qjsj	;
	private TextView	txt_ddzt	;
	private TextView	txt_qjmm	;
	private TextView	txt_cjhm	;
	private TextView	txt_qjhm	;
	private Button		btn_ok		;
	private ImageButton img_clear	;
	/**
	 * Key of this order in CRestDAO's lstSelectOrderEntity, parsed from the "index" extra;
	 * DeleteRecord drops the entry with this key and renumbers the rest.
	 */
	int m_iIndex;
	
	String phone = "";
	String qjhm = "";
	String sbbh = "";
	String gkbh = "";
	String ddh = "";
	String cjsj = "";
	int ddzt = 0;
	
	/**
	 * Values stored under REST_MSG so handler can tell which worker posted a message; REST_RET,
	 * QJSJ and REST_ERR carry the payload.
	 */
	final int CHANGESTATE = 1001;
	final int OPENLOCK = 1002;
	final int GETSTATE = 1003;
	
	String ddztTitle = "";

	/**
	 * Matches this order's row by device, order ID, deliver time and the status it had when the
	 * activity opened; built once in onCreate and reused by the unread update and both deletes, so
	 * a row whose status has changed since will not match.
	 */
	String where;
	
	/**
	 * Set after any open-lock reply, success or failure, so later status updates never show btn_ok
	 * again in this activity.
	 */
	boolean m_bOpenLock = false;
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.orderdetail);
	
			CDataMgr.MyOrderDetail = this;
			
			m_bOpenLock = false;
	        
			txt_ddh		= findViewById(R.id.myinfo2_txt_ddh);
			txt_cfwz  	= findViewById(R.id.myinfo2_txt_cfwz);
			txt_gkbh	= findViewById(R.id.myinfo2_txt_gkbh);
			txt_cjsj 	= findViewById(R.id.myinfo2_txt_cjsj);
			txt_qjsj 	= findViewById(R.id.myinfo2_txt_qjsj);
			txt_ddzt  	= findViewById(R.id.myinfo2_txt_ddzt);
			txt_qjmm  	= findViewById(R.id.myinfo2_txt_qjmm);
			txt_cjhm	= findViewById(R.id.myinfo2_txt_cjhm);
			txt_qjhm	= findViewById(R.id.myinfo2_txt_qjhm);
			
			btn_ok  	= findViewById(R.id.myinfo2_btn_ok);
			btn_ok.setOnClickListener(new btn_ok_Listener());
			
			ImageButton  btn_back  = findViewById(R.id.myinfo2_img_back);
			btn_back.setOnClickListener(new obj_back_Listener());
			
			img_clear = findViewById(R.id.myinfo2_img_clear);
			img_clear.setOnClickListener(new obj_clear_Listener());
			
			ddztTitle = txt_ddzt.getText().toString();

			Bundle extra = getIntent().getExtras();
			// Every extra arrives as a string, so index and ddzt are parsed here; a missing or
			// non-numeric value throws and the activity fails to start.
			m_iIndex = Integer.parseInt(extra.getString("index"));
			ddh		= extra.getString("ddh").trim();			
			ddzt    = Integer.parseInt(extra.getString("ddzt"));
			String qjmm  = extra.getString("qjmm");
			cjsj  	= extra.getString("cjsj");
			String qjsj  = extra.getString("qjsj");
			sbbh  	= extra.getString("sbbh");
			String sbdz  = extra.getString("sbdz");
			gkbh  	= extra.getString("gkbh");
			
			// ViewOrderDetail stays true until the back button or a delete clears it.
			CDataMgr.ViewOrderDetail = true;
			CDataMgr.currentOrderID = ddh;
			CDataMgr.currentDeviceID = sbbh;
			CDataMgr.currentDeliverTime = cjsj;
			
			SharedPreferences usersettings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			phone = usersettings.getString("PHONE", null);
			
			qjhm = extra.getString("qjhm");
			
			txt_ddh.setText(ddh);
			txt_cfwz.setText(sbdz);
			txt_gkbh.setText(CCommondFunc.GetShortboxid(gkbh));
			// Cuts the last three characters, so a 19-character time shows its first 16; values of
			// two characters or fewer show as empty instead of failing on a negative end index.
			txt_cjsj.setText(cjsj.length() <= 2 ?       "":cjsj.subSequence(0, cjsj.length() - 3));
			txt_qjmm.setText(qjmm);
			txt_cjhm.setText(extra.getString("cjhm"));
			txt_qjhm.setText(qjhm);
			
			where = " WHERE fi_DeviceID=" + sqlLiteral(sbbh) + " and fs_OrderID=" + sqlLiteral(ddh) + " and " +
			 		"fs_DeliverTime=" + sqlLiteral(cjsj) + " and fi_Status=" + ddzt;
			// The where clause above quotes each value through sqlLiteral; the matching row gets
			// fi_UnRead=1, and the in-memory entry gets xxzt=1 just below so both copies agree.
			CDataMgr.dbHelper.execSQL("UPDATE tb_Order SET fi_UnRead=1" + where);	
		
			OrderEntity data = CRestDAO.getInstance().lstSelectOrderEntity.get(m_iIndex);
			// The list may hold no entry for m_iIndex, so null is checked before marking it.
			if (data != null) data.xxzt = 1;
			
			// Statuses 12202 and 12207 keep btn_ok and hide the clear button; every other status
			// shows the pickup time and hides btn_ok, leaving clear available.
			switch(ddzt){
			case 12202:
			case 12207:
				img_clear.setVisibility(View.INVISIBLE);
				txt_ddzt.setText(CWordLibrary.OrderDetailStatus1);
				break;
			default :
				txt_ddzt.setText(CWordLibrary.OrderDetailStatus2);
				txt_qjsj.setText(qjsj.length() <= 2 ?       "":qjsj.subSequence(0, qjsj.length() - 3));

				btn_ok.setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * Wraps the value in single quotes and doubles inner ones, so O'Brien becomes 'O''Brien';
		 * String.valueOf turns null into the text null, which is then quoted like any other value.
		 */
		private static String sqlLiteral(String value) {
			return DatabaseUtils.sqlEscapeString(String.valueOf(value));
		}
		
		/**
		 * Removes the order locally, then rebuilds the shared list so keys stay 0 to n-1: with
		 * entries 0,1,2,3 and m_iIndex 1, entries 0, 2 and 3 are stored again as 0, 1 and 2. The
		 * second loop looks entries up by position, so it expects entity.index values to cover 0
		 * to size-1 before the call.
		 */
		void DeleteRecord() {
			
			CDataMgr.dbHelper.execSQL("DELETE FROM tb_Order" + where);
			
			SparseArray<OrderEntity> dataTmp = new SparseArray<OrderEntity>();
			
			for(int i=0; i<CRestDAO.getInstance().lstSelectOrderEntity.size(); i++){
				int idx = CRestDAO.getInstance().lstSelectOrderEntity.keyAt(i);
				OrderEntity entity = CRestDAO.getInstance().lstSelectOrderEntity.get(idx);
				dataTmp.put(entity.index, entity);
			}
			
			CRestDAO.getInstance().lstSelectOrderEntity.clear();
			
			int index = 0;
			for(int i=0; i<dataTmp.size(); i++){
				OrderEntity entity = dataTmp.get(i);
				if(i != m_iIndex){
					entity.index = index;
					CRestDAO.getInstance().lstSelectOrderEntity.put(entity.index, entity);
					index++;
				}
			}
			// Clears the flag and refreshes the list screen before finishing, as the back button
			// does.
			CDataMgr.ViewOrderDetail = false;
			CDataMgr.MyOrderHead.UpdateView();
			
			ActionUtil.showShortToast(this, CWordLibrary.ClearSuccess);
			finish();
		}

		class obj_back_Listener implements View.OnClickListener {
	        public void onClick(View view) {
	        	CDataMgr.ViewOrderDetail = false;
        		CDataMgr.MyOrderHead.UpdateView();
	            finish();
	        }
	    };
	    
	    class btn_ok_Listener implements View.OnClickListener {
	        public void onClick(View view) {
	        	// OK does not call the lock directly: it first asks the server for the current
	        	// status through getStateRunnable, and handler decides from that reply whether to
	        	// open.
	        	new AlertDialog.Builder(view.getContext()).setCancelable(false).setTitle(CWordLibrary.PromptTitle).
	    				setMessage(CWordLibrary.PromptContent_OpenBox).
	    				setPositiveButton(CWordLibrary.OK, new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int whichButton) {
	    						setResult(RESULT_OK);
	        					new Thread(getStateRunnable).start();
	    					}
	    				}).
	    				setNegativeButton(CWordLibrary.Cancle, new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int whichButton) {
	    					}
	    				}).
	    				show();
	        }
	    };
	    
	    class obj_clear_Listener implements View.OnClickListener {
	        public void onClick(View view) {
	        	new AlertDialog.Builder(view.getContext()).setCancelable(false).setTitle(CWordLibrary.PromptTitle).
	    				setMessage(CWordLibrary.PromptContent_clearThis).
	    				setPositiveButton(CWordLibrary.OK, new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int whichButton) {
	    						setResult(RESULT_OK);
	        					// Runs on the UI thread, including its SQL delete, and finishes
	        					// the activity.
	        					DeleteRecord();
	    					}
	    				}).
	    				setNegativeButton(CWordLibrary.Cancle, new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int whichButton) {
	    					}
	    				}).
	    				show();
	        }
	    };
	    
	    public void UpdateView() {
	    	// The result reaches the views only through handler, since this runs on a new thread.
	    	new Thread(changeStateRunnable).start();
	    }
	    
	    Runnable changeStateRunnable = new Runnable() {
			@Override
			public void run() {
				// With no current entity nothing is posted and the view stays as it is.
				if(CDataMgr.currentEntity == null) return;
				
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("REST_MSG", CHANGESTATE);

				data.putInt("REST_RET", CDataMgr.currentEntity.ddzt);
				data.putString("QJSJ", CDataMgr.currentEntity.qjsj);
				data.putString("REST_ERR", "");

				msg.setData(data);
				handler.sendMessage(msg);
			}
			
		};
		
		Runnable getStateRunnable = new Runnable() {
			@Override
			public void run() {				
				// Queries by order ID, pickup number and the intent's status; GetLastCode is read
				// after the call to learn whether it succeeded.
				SparseArray<OrderEntity> data = CRestDAO.getInstance().SelectOrderInfoFromServer(
						ddh, qjhm, String.valueOf(ddzt), CWordLibrary.OrderSelectNone);
				
				int state = 0;
				int lastCode = 0;
				String QJSJ = "";
				String err = "";
				

				lastCode = CRestDAO.getInstance().GetLastCode();
				// On failure the return code itself becomes the status, so error codes such as
				// NETERROR or NONE reach handler in REST_RET; on success the first returned entry
				// supplies status and pickup time, and a null result gives 0.
				state = lastCode;
				if(lastCode == CRestDAO.OK){
					if(data != null){
						OrderEntity entity = data.get(data.keyAt(0));
						state = entity.ddzt;
						QJSJ = entity.qjsj;
					}
					else state = 0;
				}

				err = CRestDAO.getInstance().GetLastError();
				

				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("REST_MSG", GETSTATE);
				bundle.putInt("REST_RET", state);
				bundle.putString("QJSJ", QJSJ);
				bundle.putString("REST_ERR", err);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			
		};
	    
	    Runnable openLockRunnable = new Runnable() {
			@Override
			public void run() {
				// Joins phone, device ID and box ID with | separators; if no PHONE preference was
				// saved, phone is null and the concatenation writes the text null.
				String key = phone +"|"+ sbbh +"|"+ gkbh;
				int lastCode = CRestDAO.getInstance().AppOpenLock(key);
				String err = CRestDAO.getInstance().GetLastError();
				
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("REST_MSG", OPENLOCK);
				bundle.putInt("REST_RET", lastCode);
				bundle.putString("REST_ERR", err);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			
		};
	    
	    /**
	     * Created together with the activity on its thread, so messages posted by the worker
	     * runnables are handled there and may update views.
	     */
	    Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				int	msgType = data.getInt("REST_MSG");
				int	ret = data.getInt("REST_RET");
				String qjsj = data.getString("QJSJ");
				String err = data.getString("REST_ERR");

				switch(msgType){
				// CHANGESTATE and GETSTATE share these display rules; the extra step for GETSTATE
				// runs after this switch.
				case CHANGESTATE:
				case GETSTATE:
					switch(ret){
					case 12202:
					case 12207:
						txt_ddzt.setText(CWordLibrary.OrderDetailStatus1);
						// Once an open-lock reply has arrived, btn_ok stays hidden even if the
						// status still allows opening.
						if(!m_bOpenLock) btn_ok.setVisibility(View.VISIBLE);
						break;
					case 12203:
					case 12204:
						txt_ddzt.setText(CWordLibrary.OrderDetailStatus2);
						txt_qjsj.setText(qjsj.length() <= 2 ?       "":qjsj.subSequence(0, qjsj.length() - 3));
						btn_ok.setVisibility(View.INVISIBLE);
						img_clear.setVisibility(View.VISIBLE);
						break;
					case CRestDAO.NETERROR:
						ActionUtil.showLongToast(OrderDetailActivity.this, err);
						break;
					case CRestDAO.NONE:
						// The local row is deleted with the same where clause, the main screen
						// updated, and the server's error shown.
						CDataMgr.dbHelper.execSQL("DELETE FROM tb_Order" + where);
						CDataMgr.MainHandle.UpdateOrder();
						
						ActionUtil.showLongToast(OrderDetailActivity.this, err);
						btn_ok.setVisibility(View.INVISIBLE);
						break;
					default :
						break;
					}
					break;
				case OPENLOCK:
					// Only an AppOpenLock return of 1 counts as success; any other code shows the
					// failure text followed by the server error.
					if(ret == 1){
						ActionUtil.showShortToast(OrderDetailActivity.this, CWordLibrary.OpenBoxSuccess);
						btn_ok.setVisibility(View.INVISIBLE);
					}
					else ActionUtil.showShortToast(OrderDetailActivity.this, CWordLibrary.OpenBoxFail + err);
					
					m_bOpenLock = true;
					break;
				default:
					break;
				}

				// Only a GETSTATE reply, which follows a press of btn_ok, goes on to open the
				// lock, so a status pushed through UpdateView never opens it.
				if(GETSTATE == msgType){
					switch(ret){
					case 12202:
					case 12207:
						new Thread(openLockRunnable).start();
						break;
					case 12203:
					case 12204:
						ActionUtil.showLongToast(OrderDetailActivity.this, CWordLibrary.OrderDetailStatus2);
						break;
					}
				}
			}
		};
	    
		@Override
	    public void onDestroy(){
	    	super.onDestroy();
	    }
		

}
