/*
 * Shows each OrderEntity in a SparseArray as a row of labeled fields: order number in red,
 * location, shortened box code, two formatted times, a status text chosen from the numeric order
 * state, and the qjmm value. Each label comes from CWordLibrary and is joined to its value by one
 * space. Times are stored as strings of seconds and are formatted by timeStamp2Date.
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

public class OrderFilterListAdapter extends BaseAdapter// 自定义适配器
{
	private SparseArray<OrderEntity> dataList = null;
	private LayoutInflater inflater = null;

	public OrderFilterListAdapter(Context context, SparseArray<OrderEntity> datalist) {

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

			convertView = inflater.inflate(R.layout.fragment_2_list, null);

			holder.layout = convertView
					.findViewById(R.id.fragment_2_list_layout);
			holder.ddh = convertView.findViewById(R.id.filterorder_lbl_ddh);
			holder.cfwz = convertView.findViewById(R.id.filterorder_lbl_cfwz);
			holder.gkbh = convertView.findViewById(R.id.filterorder_lbl_gkbh);
			holder.cjsj = convertView.findViewById(R.id.filterorder_lbl_cjsj);
			holder.qjsj = convertView.findViewById(R.id.filterorder_lbl_qjsj);
			holder.ddzt = convertView.findViewById(R.id.filterorder_lbl_ddzt);
			holder.qjmm = convertView.findViewById(R.id.filterorder_lbl_qjmm);
			
			convertView.setTag(holder);// 绑定ViewHolder对象
		} else {
			holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
		}

		try {
			OrderEntity data = dataList.get(position);

			if (data != null) {
				
				holder.ddh.setText(CWordLibrary.OrderSelect0+" "+data.ddh);				
				holder.cfwz.setText(CWordLibrary.OrderSelect1+" "+data.sbdz);				
				holder.gkbh.setText(CWordLibrary.OrderSelect2+" "+CCommondFunc.GetShortboxid(data.gkbh));
				holder.cjsj.setText(CWordLibrary.OrderSelect3+" "+timeStamp2Date(data.cjsj));
				holder.qjsj.setText(CWordLibrary.OrderSelect4+" "+timeStamp2Date(data.qjsj));
				
				// Six status codes map to their own texts; any other code, including the default
				// 0, gets OrderSelect54. For 12202 and 12207 the qjsj line set above is
				// overwritten with its label and a trailing space only.
				String zt="";
				switch (data.ddzt) {
				case 12202: zt=CWordLibrary.OrderSelect51;holder.qjsj.setText(CWordLibrary.OrderSelect4+" ");break; 
				case 12203: zt=CWordLibrary.OrderSelect52;break; 
				case 12204: zt=CWordLibrary.OrderSelect53;break;
				case 12207: zt=CWordLibrary.OrderSelect55;holder.qjsj.setText(CWordLibrary.OrderSelect4+" ");break; 
				case 12208: zt=CWordLibrary.OrderSelect56;break; 
				case 12209: zt=CWordLibrary.OrderSelect57;break;
				default: zt=CWordLibrary.OrderSelect54; 
				}
				
				holder.ddzt.setText(CWordLibrary.OrderSelect6+" "+zt);				
				holder.qjmm.setText(CWordLibrary.OrderSelect7+" "+data.qjmm);
				
				holder.ddh.setTextColor(Color.RED);
			}
		} catch (Exception ex) {
		}

		return convertView;
	}

	/**
	 * Turns a string of seconds into "dd/MM/yy HH:mm:ss" in the device's default time zone. It
	 * subtracts a fixed offset, then appends "000" to scale the result to milliseconds, e.g.
	 * "62135625660" becomes 60, then 60000 ms. Null or empty input returns ""; a non-numeric
	 * string throws NumberFormatException, which the catch in getView absorbs.
	 */
	String timeStamp2Date(String seconds) {
		if (seconds == null || seconds.equals("")) {
			return "";
		}
		seconds = String.valueOf(Long.valueOf(seconds) - 62135625600L);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		return sdf.format(new Date(Long.valueOf(seconds + "000")));
	}

	static class ViewHolder {
		LinearLayout layout;
		TextView ddh;
		TextView cfwz;
		TextView gkbh;
		TextView cjsj;
		TextView qjsj;
		TextView ddzt;
		TextView qjmm;
	}
}
