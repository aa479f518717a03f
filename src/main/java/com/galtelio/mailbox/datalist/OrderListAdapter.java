/*
 * Binds a SparseArray of OrderEntity records to display-only rows of labelled text fields: order
 * number, location, box number, creation and pickup times, status and pickup code. getView reuses
 * rows through a ViewHolder tag and prefixes each value with its CWordLibrary label. It maps the
 * ddzt code to a status label and formats both time strings with timeStamp2Date. No click handling
 * is attached.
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
import com.galtelio.mailbox.commond.CCommondFunc;
import com.galtelio.mailbox.commond.CWordLibrary;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderListAdapter extends BaseAdapter {

	/**
	 * Row positions are looked up as keys, so keys should run from 0 to size()-1.
	 */
	private SparseArray<OrderEntity> dataList = null;
	private LayoutInflater inflater = null;
	
	public OrderListAdapter(Context context, SparseArray<OrderEntity> list) {
		
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataList = list;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int index) {
		return dataList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	static class ViewHolder {
		LinearLayout layout;
		TextView ddh, cfwz, gkbh, cjsj, qjsj, ddzt, qjmm;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragment_2_list, null);
			holder.layout = convertView.findViewById(R.id.fragment_2_list_layout);
			holder.ddh = convertView.findViewById(R.id.filterorder_lbl_ddh);
			holder.cfwz = convertView.findViewById(R.id.filterorder_lbl_cfwz);
			holder.gkbh = convertView.findViewById(R.id.filterorder_lbl_gkbh);
			holder.cjsj = convertView.findViewById(R.id.filterorder_lbl_cjsj);
			holder.qjsj = convertView.findViewById(R.id.filterorder_lbl_qjsj);
			holder.ddzt = convertView.findViewById(R.id.filterorder_lbl_ddzt);
			holder.qjmm = convertView.findViewById(R.id.filterorder_lbl_qjmm);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try{
			// A missing key gives null here; the first dereference then throws, the catch swallows
			// it, and a recycled row keeps its old text.
			final OrderEntity entity = dataList.get(index);
			
			holder.ddh.setText(CWordLibrary.OrderSelect0 + " " + entity.ddh);
			holder.cfwz.setText(CWordLibrary.OrderSelect1 + " " + entity.sbdz);
			holder.gkbh.setText(CWordLibrary.OrderSelect2 + " " + CCommondFunc.GetShortboxid(entity.gkbh));
			// A non-numeric time string makes timeStamp2Date throw, which skips every later field
			// of this row because they are all inside the same try.
			holder.cjsj.setText(CWordLibrary.OrderSelect3 + " " + timeStamp2Date(entity.cjsj));
			holder.qjsj.setText(CWordLibrary.OrderSelect4 + " " + timeStamp2Date(entity.qjsj));
			String ztname = "";
			switch(entity.ddzt){
				case 12202:
					// For 12202 and 12207 the pickup time written just above is replaced by the
					// bare label, so these rows show no pickup time.
					holder.qjsj.setText(CWordLibrary.OrderSelect4 + " ");
					ztname = CWordLibrary.OrderSelect51;
					break;
				case 12203:
					ztname = CWordLibrary.OrderSelect52;
					break;
				case 12204:
					ztname = CWordLibrary.OrderSelect53;
					break;
				case 12207:
					holder.qjsj.setText(CWordLibrary.OrderSelect4 + " ");
					ztname = CWordLibrary.OrderSelect55;
					break;
				case 12208:
					ztname = CWordLibrary.OrderSelect56;
					break;
				case 12209:
					ztname = CWordLibrary.OrderSelect57;
					break;
				default:
					// Every unrecognised status shares one label.
					ztname = CWordLibrary.OrderSelect54;
					break;
			}
			holder.ddzt.setText(CWordLibrary.OrderSelect6 + " " + ztname);
			holder.qjmm.setText(CWordLibrary.OrderSelect7 + " " + entity.qjmm);
			holder.ddh.setTextColor(Color.RED);
		}catch(Exception ex){}
		
		return convertView;
	}
	
	/**
	 * Treats the string as a count of seconds, subtracts the fixed offset 62135625600, then
	 * appends three zeros to get milliseconds. For example, "62135625661" gives 61, then 61000 ms,
	 * formatted in the default time zone as dd-MM-yy HH:mm:ss. Null or empty input returns an
	 * empty string, and a non-numeric string throws NumberFormatException.
	 */
	String timeStamp2Date(String timestamp){
		if (timestamp == null || timestamp.equals("")) {
				return "";
		}
		long l = Long.valueOf(timestamp);
		l = l - 62135625600L;
		return new SimpleDateFormat("dd-MM-yy HH:mm:ss").format(new Date(Long.valueOf(l+"000")));  //秒转毫米，否则，java.util.Date不能计算，会出现错误时间
	}
}
