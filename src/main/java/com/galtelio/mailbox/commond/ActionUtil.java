/*
 * Static helpers for common Android tasks: showing toasts from any thread, starting an activity
 * with or without string extras, and classifying the current network as none, Wi-Fi or mobile.
 * Both toast helpers hand their work to a Handler on the context's main looper, so callers on
 * background threads can use them.
 */
package com.galtelio.mailbox.commond;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

public class ActionUtil
{
	/**
	 * Return codes of getNetworkState.
	 */
	public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

	public static void showLongToast(final Context context, final String message)
	{
		// Posting to the main looper lets a worker thread call this, since a Toast must be shown
		// from a thread with a looper.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable()
		{
            public void run()
            {
            	Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
	}

	public static void showShortToast(final Context context, final String message)
	{
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable()
		{
            public void run()
            {
            	Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
	}

	public static void JumpToPageWithNoParam(Context context, Object classObj)
	{
		// classObj must be a Class object; any other value throws ClassCastException here.
		Intent intent = new Intent(context, (Class<?>)classObj);
		if (context != null)
		{
			context.startActivity(intent);
		}
	}

	public static void JumpToPageWithParam(Context context, Object classObj, String[] parmNames, String[] parmValues)
	{
		Intent intent = new Intent(context, (Class<?>)classObj);
		Bundle bundle = new Bundle();
		// Names and values are paired by index, so parmValues must be at least as long as
		// parmNames or an ArrayIndexOutOfBoundsException is thrown.
		for(int i=0; i<parmNames.length; i++)
		{
			bundle.putString(parmNames[i], parmValues[i]);
		}
		intent.putExtras(bundle);
		if (context != null)
		{
			context.startActivity(intent);
		}
	}

	public static int getNetworkState(Context context)
    {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 获取代表联网状态的NetWorkInfo对象
        if(connManager != null)
        {
	        // Mobile is checked first, so a device with both connections reports NETWORK_MOBILE,
	        // and a CONNECTING state counts the same as CONNECTED.
	        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        if(networkInfo != null)
	        {
		        NetworkInfo.State state = networkInfo.getState();
		        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)
		        {
	                return NETWORK_MOBILE;
	            }
	        }
	
	        // a device without a mobile radio has no mobile info, and may still have Wi-Fi
	        networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        if(networkInfo != null)
	        {
	            NetworkInfo.State state = networkInfo.getState();
	            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)
	            {
	                return NETWORK_WIFI;
	            }
	        }
        }
        // Reached when the service is missing or neither network is connected or connecting.
        return NETWORK_NONE;
    }
}
