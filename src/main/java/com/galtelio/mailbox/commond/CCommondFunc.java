/*
 * Input checks for form fields, small string and number conversions, and a countdown on a
 * verification-code button. A failed check shakes the field with the shake_x animation and shows a
 * long toast. SetBtnCode stores the button and starts a worker thread that lowers the shared
 * static timeIndex once a second and posts a message. The handler, created on the thread that
 * first loads this class, then rewrites the button's text and enabled state from timeIndex.
 */
package com.galtelio.mailbox.commond;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.galtelio.mailbox.R;

public class CCommondFunc
{
	static Button btn_code;
	static int timeIndex = 60;
	static Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Post-decrement: from 60 the loop posts 60 messages, one per second, and leaves
			// timeIndex at -1. The handler reads timeIndex when it runs, and any value at or below
			// 0 restores the button.
			while (timeIndex-- > 0)
			{
				Message message = new Message();
				handler.sendMessage(message);

				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	};

	static Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (timeIndex > 0)
			{
				btn_code.setText(CWordLibrary.ReSendTime.replace("[time]",String.valueOf(timeIndex)));
				btn_code.setEnabled(false);
			}
			else
			{
				btn_code.setText(CWordLibrary.AuthCode);
				btn_code.setEnabled(true);
			}
		}
	};

	public static boolean TextIsEmtity(Context context, EditText textView, String str, String tips)
	{
		// Only the exact empty string fails; whitespace passes, and a null str returns false
		// because equalsIgnoreCase(null) is false.
		if ("".equalsIgnoreCase(str))
		{
			textView.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.shake_x));
			ActionUtil.showLongToast(context, tips);
			return true;
		} else
		{
			return false;
		}
	}

	public static boolean TextIsPhone(Context context, EditText textView, String str, int countryID, String tips)
	{
		boolean bRet = false;
		// Country ID 0 accepts any text; other IDs accept 1 to 11 digits only, so empty input
		// fails through IsNumber.
		if(countryID == 0)
		{
			bRet = true;
		}
		else
		{
			if(str.length() > 11 || !CCommondFunc.IsNumber(str))
			{
				bRet = false;
			}
			else
			{
				bRet = true;
			}
		}

		if (!bRet)
		{
			textView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_x));
			ActionUtil.showLongToast(context, tips);
		}

		return bRet;
	}

	public static boolean TextIsEmail(Context context, EditText textView, String str)
	{
		boolean bRet = false;
		if (!("".equalsIgnoreCase(str) || str.length() > 30))
		{
			if (str.matches("^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"))
			{
				bRet = true;
			}
		}
		// With a null context or view the check returns its result without any feedback.
		if (!bRet && context != null && textView != null)
		{
			textView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_x));
			ActionUtil.showLongToast(context, CWordLibrary.EmailIsError);
		}
		return bRet;
	}

	public static boolean StringIsEqual(Context context, String str1, String str2, String tips)
	{
		// Case is ignored, so "Abc" and "abc" count as equal.
		if (str1.equalsIgnoreCase(str2))
		{
			return true;
		} else
		{
			ActionUtil.showLongToast(context, tips);
			return false;
		}
	}

	static boolean IsNumber(String str)
	{
		boolean bRet = false;
		// Null and empty strings give false; Character.isDigit also accepts non-ASCII digits.
		if(str != null && str.length() > 0)
		{
			for (int ii = 0; ii < str.length(); ii++)
			{
				char c = str.charAt(ii);
				if (!Character.isDigit(c)) return false;
			}
			bRet = true;
		}
		return bRet;
	}

	public static int CInt(String str)
	{
		int nValue = 0;
		if (IsNumber(str))
		{
			// Digit strings beyond int range, such as "99999999999", still make parseInt throw
			// NumberFormatException.
			nValue = Integer.parseInt(str);
		}
		return nValue;
	}
	
	public static String GetShortOrder(String orderID)
	{
		int len = orderID.length();
		// Keeps the last four characters: "A1234567" gives "*4567"; input shorter than four
		// characters throws StringIndexOutOfBoundsException.
		return "*" + orderID.substring(len - 4, len);
	}
	
	public static String GetShortboxid(String boxid){
		int index = 0;
		try {
			// Unparsable input falls back to 0, so "abc" gives "0000"; "7" gives "0007", and
			// values over four digits keep their full length.
			index = Integer.parseInt(boxid);
		} catch (Exception e) {
		}
		
		return String.format("%04d",index);
	}

	public static void SetBtnCode(Button btnCode)
	{
		btn_code = btnCode;
		// Resets the shared countdown before the worker thread starts.
		timeIndex = 60;
		new Thread(runnable).start();
	}
}
