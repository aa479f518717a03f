/*
 * Global application state in static fields: references to the current screens, server address and
 * account URLs, login details, selected device, box and order IDs, flags and the database helper.
 * It also runs the app-update flow: AppUpdate stores the context and a start-up flag, builds an
 * UpdateManager with appUpdateCb and starts the check. The callback then asks the user, shows
 * download progress, and either installs or, when launched from start-up, continues via
 * StartHandle.AppStart(). ConvertTimeFormat rewrites a date string from one pattern to another.
 */
package com.galtelio.mailbox.commond;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galtelio.mailbox.datalist.OrderEntity;
import com.galtelio.mailbox.db.DBHelper;
import com.galtelio.mailbox.socket.CPacketHandle;
import com.galtelio.mailbox.ui.FragmentPage0;
import com.galtelio.mailbox.ui.FragmentPage3;
import com.galtelio.mailbox.ui.FragmentPage4;
import com.galtelio.mailbox.ui.FragmentPage5;
import com.galtelio.mailbox.ui.FragmentPage61;
import com.galtelio.mailbox.ui.MyMailActivity;
import com.galtelio.mailbox.ui.OrderDetailActivity;
import com.galtelio.mailbox.ui.StartActivity;
import com.galtelio.mailbox.update.UpdateManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CDataMgr
{
	/**
	 * Screen references are null until assigned elsewhere; StartHandle is read by the update
	 * callback.
	 */
	public static StartActivity StartHandle;
	public static FragmentPage0 MainHandle;
	public static FragmentPage3 MyOrderHead;
	public static FragmentPage4 MyAccountHandle;
	public static FragmentPage61 MyNotifyHead;
	public static FragmentPage5 MyDeviceHead;
	public static MyMailActivity MyMailHead;
	public static OrderDetailActivity MyOrderDetail;
	public static String ServerIp = "app.mailservice.example";
	/**
	 * Built once at class load from ServerIp as it was then, so later changes to ServerIp do not
	 * change this URL.
	 */
	public static String MyAccountBaseUrl = "http://" + ServerIp + ":8091/User/";
	public static String MyAccountUrl = "";
	public static String Phone = "";
	public static String Password = "";
	public static String currentDeliverTime = "";
	public static CPacketHandle packHandle = new CPacketHandle();
	public static boolean ViewOrderDetail = false;
	public static boolean NetError = false;
	public static boolean Exit = false;
	public static String AppVer = "1.10";
	public static int ContentCount = 0;
	public static String currentDeviceID = "";
	public static String currentOrderID = "";
	public static String currentMailDeviceID = "";
	public static String currentMailDeviceName = "";
	public static String currentMailBoxID = "";
	public static DBHelper dbHelper;
	
	//for update....
	static Context context;
	/**
	 * True during start-up; it makes the decline, no-update and failed-download paths call
	 * StartHandle.AppStart().
	 */
	static boolean isStartApp = false;
	static ProgressDialog updateProgressDialog;
	static UpdateManager  updateMan;
	
	static public void AppUpdate(Context context, boolean app) 
	{
		// Kept in a static field because the dialogs and toasts shown later by appUpdateCb are
		// built from it.
		CDataMgr.context = context;
		isStartApp = app;
		updateMan = new UpdateManager(context, appUpdateCb);
		updateMan.checkUpdate();
	}

	static public OrderEntity currentEntity = null;
	/**
	 * Parses dates with pattern sdate and formats the result with rdate; on ParseException the
	 * input string is returned unchanged.
	 */
	static public String ConvertTimeFormat(String dates, String sdate, String rdate) 
	{
		String returndate = dates;
		SimpleDateFormat sdf = new SimpleDateFormat(sdate);
		try {
			Date date = sdf.parse(dates);
			sdf = new SimpleDateFormat(rdate);
			returndate = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returndate;
	}

	public static String Mail_BoxID = "";

	public static UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback()
	{
		@Override
		public void checkUpdateCompleted(Boolean hasUpdate, String info)
		{
			// During start-up the result is dropped once the start screen is gone or finishing, so
			// no dialog or AppStart runs against it.
			if(isStartApp && (StartHandle == null || StartHandle.isFinishing())) return;

			if (hasUpdate)
			{
				// setCancelable(false) forces the user to choose one of the two buttons.
				new AlertDialog.Builder(CDataMgr.context).setCancelable(false)
				.setTitle(CWordLibrary.PromptTitle)
				.setMessage(CWordLibrary.PromptContent_Update)
				.setPositiveButton(CWordLibrary.PromptUpdate,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							updateProgressDialog = new ProgressDialog(CDataMgr.context);
							updateProgressDialog.setMessage(CWordLibrary.PromptUpdateIng);
							updateProgressDialog.setIndeterminate(false);
							updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							// With a maximum of 100, values passed to downloadProgressChanged are
							// read on a 0 to 100 scale.
							updateProgressDialog.setMax(100);
							updateProgressDialog.setProgress(0);
							updateProgressDialog.show();
							updateMan.downloadPackage();
						}
				}).setNegativeButton(CWordLibrary.PromptUpdateNext,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Declining the update during start-up continues the normal launch.
							if (isStartApp)
							{
								StartHandle.AppStart();
							}
						}
				}).show();
			} 
			else
			{
				// No update: start-up continues, then a short toast shows either the welcome text
				// or the returned info.
				if (isStartApp)
				{
					StartHandle.AppStart();
				}
				
				if(info == "")
				{
					ActionUtil.showShortToast(context, CWordLibrary.PromptWelcome);
				}
				else
				{
					ActionUtil.showShortToast(context, info);
				}
			}
		}

		@Override
		public void downloadProgressChanged(int progress)
		{
			// Ignored when the user never accepted the update or the dialog is already closed.
			if (updateProgressDialog != null && updateProgressDialog.isShowing())
			{
				updateProgressDialog.setProgress(progress);
			}
		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg)
		{
			if (updateProgressDialog != null
					&& updateProgressDialog.isShowing())
			{
				updateProgressDialog.dismiss();
			}
			if (sucess)
			{
				// On success updateMan.update() takes over and AppStart is not called on this
				// path.
				updateMan.update();
			} 
			else
			{
				// On failure start-up continues and the error text is appended to the failure
				// prompt.
				if (isStartApp)
				{
					StartHandle.AppStart();
				}
				ActionUtil.showShortToast(context, CWordLibrary.PromptUpdateFail + errorMsg);
			}
		}

		@Override
		public void downloadCanceled()
		{
			
		}
	};
}
