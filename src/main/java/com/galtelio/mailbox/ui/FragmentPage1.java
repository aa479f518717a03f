/*
 * Content of the first tab: inflates the fragment_1 layout into the tab container without
 * attaching it, and adds no behaviour of its own.
 */
package com.galtelio.mailbox.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtelio.mailbox.R;

public class FragmentPage1 extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	return inflater.inflate(R.layout.fragment_1, container, false);
		}
	}
