/*
 * Binds a SparseArray of MailEntity rows to list items that show a device name and shortened box
 * ID with three buttons, and runs the server actions behind those buttons. Each click first copies
 * the row's identifiers into static CDataMgr fields. The manage and open-lock Runnables then read
 * those fields on a new background thread and post a Bundle to a matching Handler, which shows a
 * toast or opens another screen. The Handlers are created along with the adapter, so they deliver
 * on the looper of the thread that built it. The view button makes no server call: it updates the
 * mail record and opens the mail screen.
 */
package com.galtelio.mailbox.datalist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.ActionUtil;
import com.galtelio.mailbox.commond.CCommondFunc;
import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.rest.CRestDAO;
import com.galtelio.mailbox.ui.MyAccountActivity;
import com.galtelio.mailbox.ui.MyMailActivity;

public class DeviceListAdapter extends BaseAdapter// 自定义适配器
{
	/**
	 * Positions are used as keys into this array, so entries must be keyed 0 to size()-1 for
	 * getItem and getView to find them; a missing key yields null.
	 */
	private SparseArray<MailEntity> dataList = null;
	private LayoutInflater inflater = null;
	/**
	 * Kept for the confirm dialog, toasts and activity launches started from click handlers and
	 * Handlers.
	 */
	private Context context = null;

	public DeviceListAdapter(Context context, SparseArray<MailEntity> datalist) {

		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.dataList = datalist;
	}

	public int getCount() {
		return dataList.size();

	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// Child views are inflated and looked up only for a fresh row; recycled rows reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.fragment_5_list, null);

			holder.layout = convertView
					.findViewById(R.id.fragment_5_list_layout);
			holder.data = convertView
					.findViewById(R.id.mydevice_data);
			holder.managed = convertView
					.findViewById(R.id.mydevice_managed);
			holder.open = convertView.findViewById(R.id.mydevice_open);
			holder.view = convertView.findViewById(R.id.mydevice_view);

			convertView.setTag(holder);// 绑定ViewHolder对象
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			final MailEntity entity = dataList.get(position);

			// MailTitle1 is a template whose [deviceName] and [boxID] placeholders are replaced
			// with this entity's name and its shortened box ID.
			String data = CWordLibrary.MailTitle1.replace("[deviceName]", entity.DeviceName).replace("[boxID]",
					CCommondFunc.GetShortboxid(entity.BoxID));

			holder.data.setText(data);

			// Listeners are reassigned on every bind so that a recycled row's buttons act on the
			// entity now at this position, not the one it showed before.
			holder.managed.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ManagedClick(entity);
				}
			});

			holder.open.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OpenClick(entity);
				}
			});

			holder.view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ListViewClick(entity);
				}
			});

		} catch (Exception ex) {
		}

		return convertView;
	}

	/**
	 * The shared identifiers must be set before the thread starts, because manageRunnable reads
	 * them only when it runs; a later click changes what a pending thread will use.
	 */
	void ManagedClick(MailEntity entity) {

		CDataMgr.currentMailDeviceID = entity.DeviceID;
		CDataMgr.currentMailBoxID = entity.BoxID;

		new Thread(manageRunnable).start();
	}

	void OpenClick(final MailEntity entity) {

		CDataMgr.currentMailDeviceID = entity.DeviceID;
		CDataMgr.currentMailDeviceName = entity.DeviceName;
		CDataMgr.currentMailBoxID = entity.BoxID;

		// The lock request starts only after the user confirms. Cancel does nothing, and
		// setCancelable(false) means the dialog can't be dismissed any other way.
		new AlertDialog.Builder(context)
				.setCancelable(false)
				.setTitle(CWordLibrary.PromptTitle)
				.setMessage(CWordLibrary.PromptContent_OpenBox_Mail)
				.setPositiveButton(CWordLibrary.OK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new Thread(openLockRunnable).start();
							}
						})
				.setNegativeButton(CWordLibrary.Cancle,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	void ListViewClick(MailEntity entity) {

		CDataMgr.currentMailDeviceID = entity.DeviceID;
		CDataMgr.currentMailBoxID = entity.BoxID;
		CDataMgr.currentMailDeviceName = entity.DeviceName;

		// Passes flag "1" with this device and box before the mail screen opens; openLockRunnable
		// passes empty IDs and "0" when a device is unbound.
		CDataMgr.MainHandle.UpdateMail(CDataMgr.currentMailDeviceID,CDataMgr.currentMailBoxID,"1");
		
		ActionUtil.JumpToPageWithNoParam(context, MyMailActivity.class);
	}

	Runnable manageRunnable = new Runnable() {

		@Override
		public void run() {

			// Runs off the main thread because it calls the server. NONE and NETERROR map to error
			// text; any other return leaves msg empty, which the Handler treats as success.
			int ret = CRestDAO.getInstance().SelectDeviceContactFromServer(
					CDataMgr.currentMailDeviceID, CDataMgr.currentMailBoxID,
					CDataMgr.Phone);

			String msg = "";

			if (CRestDAO.NONE == ret) {
				msg = CWordLibrary.mailNoManaged;
			} else if (CRestDAO.NETERROR == ret) {
				msg = CWordLibrary.RestError;
			}

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("REST_ERR", msg);
			message.setData(bundle);
			manageHandler.sendMessage(message);
		}
	};

	/**
	 * An empty REST_ERR means the lookup succeeded. The account URL is then built from the base
	 * URL plus user, device and box parameters, e.g. phone 123, device D1 and box B2 give
	 * ...Mailbox/Manage?userid=123&deviceid=D1&boxid=B2, and MyAccountActivity opens.
	 */
	Handler manageHandler = new Handler() {
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			String err = bundle.getString("REST_ERR");

			if (!err.equals("")) {
				ActionUtil.showLongToast(context, err);
			} else {

				CDataMgr.MyAccountUrl = CDataMgr.MyAccountBaseUrl
						+ "Mailbox/Manage?userid=" + CDataMgr.Phone
						+ "&deviceid=" + CDataMgr.currentMailDeviceID
						+ "&boxid=" + CDataMgr.currentMailBoxID;

				ActionUtil.JumpToPageWithNoParam(context,
						MyAccountActivity.class);
			}
		}
	};

	Runnable openLockRunnable = new Runnable() {

		@Override
		public void run() {

			int code = 0;

			// The query is limited to the current device and box. Its outcome is read afterwards
			// through GetLastCode and GetLastError, not from the returned list.
			String sqlwhere = " and A.DeviceID=? and A.BoxID=?";

			SparseArray<MailEntity> m_DataList = CRestDAO.getInstance()
					.SelectDeviceInfoFromServer(CDataMgr.Phone, sqlwhere,
							CWordLibrary.MailSelectNone, CDataMgr.currentMailDeviceID,
							CDataMgr.currentMailBoxID);

			MailEntity tempData = new MailEntity();

			String msg = "";
			String err = CRestDAO.getInstance().GetLastError();

			code = CRestDAO.getInstance().GetLastCode();

			if (code == CRestDAO.NONE) {
				// the server no longer has this device: unbind it locally and notify
				tempData.DeviceID = CDataMgr.currentMailDeviceID;
				tempData.BoxID = CDataMgr.currentMailBoxID;
				tempData.Phone = CDataMgr.Phone;
				CDataMgr.MainHandle.DeleteDBMail(tempData);
				CDataMgr.MainHandle.UpdateMail("", "", "0");
				NotifyEntity notify = new NotifyEntity();
				notify.Phone = CDataMgr.Phone;
				notify.Data = "[Mail] Device:"
						+ CDataMgr.currentMailDeviceName
						+ ",BoxID:"
						+ CCommondFunc
								.GetShortboxid(CDataMgr.currentMailBoxID)
						+ " Account(" + CDataMgr.Phone
						+ ") has been unbound.note: check no data server";
				notify.TimeStamp = "";

				CDataMgr.MainHandle.WriteDBNotify(notify);
				CDataMgr.MainHandle.UpdateNotify();
			} else if (code == CRestDAO.OK || code == CRestDAO.Multiple) {

				// Only the first returned entry is used. Its Contact, or the literal "null" when
				// that entry is missing, goes into the request string
				// "phone&contact|deviceID|boxID", e.g. "123&C1|D1|B2".
				if (null != m_DataList && m_DataList.size() > 0) {

					MailEntity entity = m_DataList.get(0);

					String contact = "null";
					if (entity != null) {
						contact = entity.Contact;
					}

					String sstr = CDataMgr.Phone + "&" + contact + "|"
							+ CDataMgr.currentMailDeviceID + "|"
							+ CDataMgr.currentMailBoxID;

					code = CRestDAO.getInstance().AppOpenLock(sstr);

					// err is read again so the Handler reports the open-lock call's error, not the
					// lookup's. Only a return code of 1 counts as success.
					err = CRestDAO.getInstance().GetLastError();

					if (1 == code) {
						msg = CWordLibrary.OpenBoxSuccess;
					} else {
						msg = CWordLibrary.OpenBoxFail;
					}
				}

			}

			// REST_ERR carries the last server error and REST_CALLBACK the result text. msg stays
			// empty on the NONE path and when the lookup returned no rows.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("REST_ERR", err);
			bundle.putString("REST_CALLBACK", msg);
			message.setData(bundle);
			openLockHandler.sendMessage(message);
		}
	};

	Handler openLockHandler = new Handler() {
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			String err = bundle.getString("REST_ERR");
			String callback = bundle.getString("REST_CALLBACK");

			// A non-empty error takes precedence; otherwise the result text from the Runnable is
			// shown.
			if (!err.equals("")) {
				ActionUtil.showLongToast(context, err);
			} else {
				ActionUtil.showLongToast(context, callback);
			}
		}
	};

	/**
	 * Caches one row's child views so getView doesn't repeat findViewById on recycled rows.
	 */
	static class ViewHolder {
		LinearLayout layout;
		TextView data;
		Button managed;
		Button open;
		Button view;
	}
}
