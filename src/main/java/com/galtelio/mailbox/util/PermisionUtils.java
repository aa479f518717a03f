/*
 * Asks for read and write access to external storage together from the given activity, deciding
 * whether to ask by checking the write permission alone.
 */
package com.galtelio.mailbox.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermisionUtils
{
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static final String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/** Asks for external storage permission when it is not granted. */
	public static void verifyStoragePermissions(Activity activity)
	{
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED)
		{
			// Android hands request code 1 back to the activity's permission result callback, so
			// the activity can tell this request apart from others.
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		}
	}
}
