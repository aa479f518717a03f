/*
 * Shows a help page whose five text views are filled from the HelpMsg0 to HelpMsg4 strings in
 * CWordLibrary, with a back button that closes the activity.
 */
package com.galtelio.mailbox.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.CWordLibrary;

public class MyHelp extends BaseActivity {
	
	public void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.myhelp);
		 /*---------------------------------------------------------------------------------*/
		 // Help messages
		 /*---------------------------------------------------------------------------------*/
		 TextView txtMsg0 = findViewById(R.id.myhelp_txtMsg0);
		 TextView txtMsg1 = findViewById(R.id.myhelp_txtMsg1);
		 TextView txtMsg2 = findViewById(R.id.myhelp_txtMsg2);
		 TextView txtMsg3 = findViewById(R.id.myhelp_txtMsg3);
		 TextView txtMsg4 = findViewById(R.id.myhelp_txtMsg4);
		 // Each view gets the string with the same index, so a new message needs both a layout
		 // view and a matching string.
		 txtMsg0.setText(CWordLibrary.HelpMsg0);
		 txtMsg1.setText(CWordLibrary.HelpMsg1);
		 txtMsg2.setText(CWordLibrary.HelpMsg2);
		 txtMsg3.setText(CWordLibrary.HelpMsg3);
		 txtMsg4.setText(CWordLibrary.HelpMsg4);
		 
		 
		 ImageButton Img_Back = findViewById(R.id.myhelp_img_back);
		 Img_Back.setOnClickListener(new img_back_Listener());
	}
	
	class img_back_Listener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			MyHelp.this.finish();
		}
	}
}
