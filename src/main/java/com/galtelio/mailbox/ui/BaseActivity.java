/*
 * Base screen for the app's activities: it removes the window title bar, and when a touch starts
 * outside the focused text field it hides the soft keyboard. The check runs in dispatchTouchEvent,
 * before any view sees the event, so subclasses get this without extra code.
 */
package com.galtelio.mailbox.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class BaseActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Title features must be requested before content is set; subclasses call setContentView
		// after super.onCreate, so this order holds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	}
	
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Only the first touch of a gesture is checked, so moves and releases never re-hide the
		// keyboard.
		if(ev.getAction()==MotionEvent.ACTION_DOWN)
		{
			View v=getCurrentFocus();
			if (isShouldHideInput(v, ev))
			{
				hideSoftInput(v.getWindowToken());
			}
		}
		// The event is always passed on, so the tapped view still gets its click.
		return super.dispatchTouchEvent(ev);
	}
	
	private boolean isShouldHideInput(View v,MotionEvent event)
	{
		if(v != null && (v instanceof EditText))
		{
			int[] location={0,0};
			v.getLocationInWindow(location);
			int left=location[0];
			int top=location[1];
			int bottom = top+v.getHeight();
			int right = left + v.getWidth();
			// Strict bounds: with the field at left 10, width 100, a touch at x 10 or x 110 counts
			// as outside and hides the keyboard.
			if(event.getX()>left && event.getX()<right && event.getY()>top && event.getY()<bottom)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		return false;
	}
	
	private void hideSoftInput(IBinder token)
	{
		if(token != null)
		{
			InputMethodManager im=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	
}
