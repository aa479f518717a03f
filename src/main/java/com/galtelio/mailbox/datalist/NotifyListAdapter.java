/*
 * Read-only adapter that shows each NotifyEntity's text in a single TextView per row. It looks
 * entries up in a SparseArray by position and reuses cached row views.
 */
package com.galtelio.mailbox.datalist;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtelio.mailbox.R;

public class NotifyListAdapter extends BaseAdapter// 自定义适配器
{
	private SparseArray<NotifyEntity> dataList = null;
	private LayoutInflater inflater = null;

	public NotifyListAdapter(Context context, SparseArray<NotifyEntity> datalist) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.dataList = datalist;
	}

	public int getCount() {
		// getView looks entries up by key, not by index, so they must be keyed 0 to size()-1 for
		// every row to find one.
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

			convertView = inflater.inflate(R.layout.fragment_6_list, null);

			holder.layout = convertView
					.findViewById(R.id.fragment_6_list_layout);
			holder.Data = convertView.findViewById(R.id.mynotify_data);
			
			convertView.setTag(holder);// 绑定ViewHolder对象
		} else {
			holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
		}

		try {
			NotifyEntity data = dataList.get(position);

			// A null entry skips binding, so nothing is written to this row's text view.
			if (data != null) {

				holder.Data.setText(data.Data);
			}
		} catch (Exception ex) {
		}

		return convertView;
	}
	
	static class ViewHolder {
		LinearLayout layout;
		TextView Data;
	}
}
