/*
 * Read-only adapter that shows each MailEntity in a SparseArray as two text lines, a status
 * message and its time, both colored by status. Recycled rows reuse the ViewHolder cached in their
 * tag.
 */
package com.galtelio.mailbox.datalist;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.CWordLibrary;

public class MailListAdapter extends BaseAdapter// 自定义适配器
{
	/**
	 * getCount uses size() while lookups use the position as a key, so entries must be keyed 0 to
	 * size()-1.
	 */
	private SparseArray<MailEntity> dataList = null;
	private LayoutInflater inflater = null;

	public MailListAdapter(Context context, SparseArray<MailEntity> datalist) {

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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.mymail_list, null);

			holder.layout = convertView
					.findViewById(R.id.mymail_list_layout);
			holder.Data1 = convertView.findViewById(R.id.mymail_data1);
			holder.Data2 = convertView.findViewById(R.id.mymail_data2);
			
			convertView.setTag(holder);// 绑定ViewHolder对象
		} else {
			holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
		}

		try {
			MailEntity data = dataList.get(position);

			if (data != null) {

				int status = data.Status;
				String time = data.Time;
				
				String msg = null;
				int color =0;
				
				// Status 1 gives MailContent1 in black and status 2 gives MailContent2 in gray.
				// Any other value leaves msg null and color 0, which as an ARGB value is fully
				// transparent, so neither line shows visible text.
				switch (status) {
				case 1:
				    msg = CWordLibrary.MailContent1;
				    color = Color.BLACK;
				    break;
				case 2:
					msg = CWordLibrary.MailContent2;
					color = Color.GRAY;
					break;
				default:break;
				}
		   
				holder.Data1.setText(msg);
				holder.Data1.setTextColor(color);
				holder.Data2.setText(time);
				holder.Data2.setTextColor(color);
			}
		} catch (Exception ex) {
		}

		return convertView;
	}
	
	static class ViewHolder {
		LinearLayout layout;
		TextView Data1;
		TextView Data2;
	}
}
