/*
 * Binds a SparseArray of OrderEntity records to list rows that show a status icon, a title, a
 * message and a button, and opens the order detail screen when any of those four views is tapped.
 * getView reuses inflated rows through ViewHolder tags. It picks texts, colours and the icon from
 * the entity's ddzt and xxzt codes, then attaches click listeners that capture that row's entity.
 * ListViewClick flattens the entity into parallel key and value arrays and passes them to
 * ActionUtil.JumpToPageWithParam. The list is stored by reference and is not copied.
 */
package com.galtelio.mailbox.datalist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.ActionUtil;
import com.galtelio.mailbox.commond.CCommondFunc;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.ui.OrderDetailActivity;

public class OrderInfoListAdapter extends BaseAdapter {

	/**
	 * getItem and getView use the row position directly as a SparseArray key, so keys are expected
	 * to run from 0 to size()-1; a position with no matching key yields null.
	 */
	private SparseArray<OrderEntity> dataList = null;
	private LayoutInflater inflater = null;
	/**
	 * Kept so click handlers can load drawables and start the detail activity.
	 */
	private Context context = null;
	
	public OrderInfoListAdapter(Context context, SparseArray<OrderEntity> list) {
		this.context = context;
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
		// SparseArray.get looks up by key, not by storage position, and returns null when no entry
		// has this key.
		return dataList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById calls.
	 */
	static class ViewHolder {
		LinearLayout layout;
		ImageView ddzt;
		TextView xxts;
		TextView xxnr;
		Button ck;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragment_3_list, null);
			holder.layout = convertView.findViewById(R.id.fragment_3_list_layout);
			holder.ddzt = convertView.findViewById(R.id.myinfo1_ddzt);
			holder.xxts = convertView.findViewById(R.id.myinfo1_xxts);
			holder.xxnr = convertView.findViewById(R.id.myinfo1_xxnr);
			holder.ck = convertView.findViewById(R.id.myinfo1_ck);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try{
			final OrderEntity entity = dataList.get(index);
			// A null entity (no entry for this key) skips all binding, so a recycled row keeps
			// showing its previous order.
			if(entity != null){
				
				String title = CWordLibrary.OrderHeadTitle1;
				String content = "";
				Drawable image = null;
				int titlecolor = Color.BLACK, contentcolor = Color.GRAY;
				
				switch(entity.ddzt){
					//己入柜未取件
					case 12202:
					case 12207:
						// In this group the title carries the cjsj time, and OrderHeadContent1
						// gets the short order number, the sbdz location and the qjmm code; for
						// example [orderID] becomes GetShortOrder(ddh).
						title = CWordLibrary.OrderHeadTitle2.replace("[time]", entity.cjsj);
						content = CWordLibrary.OrderHeadContent1
									.replace("[orderID]", CCommondFunc.GetShortOrder(entity.ddh))
									.replace("[deviceName]", entity.sbdz)
									.replace("[smsCode]", entity.qjmm);
						holder.ck.setText(CWordLibrary.OrderHeadUnTake);
						holder.ck.setBackgroundResource(R.drawable.btn_commond_sel);
						titlecolor = Color.BLACK;
						contentcolor = Color.BLACK;
						break;
					//己取件
					case 12203:
					case 12204:
					case 12208:
					case 12209:
						// In this group the title uses qjsj instead, and the exact code selects
						// one of four templates, of which only the [orderID] placeholder is
						// filled.
						title = CWordLibrary.OrderHeadTitle2.replace("[time]", entity.qjsj);
						switch (entity.ddzt) {
							case 12203:
								content = CWordLibrary.OrderHeadContent2;
								break;
							case 12204:
								content = CWordLibrary.OrderHeadContent3;
								break;
							case 12208:
								content = CWordLibrary.OrderHeadContent4;
								break;
							case 12209:
								content = CWordLibrary.OrderHeadContent5;
								break;
						}
						content = content.replace("[orderID]", CCommondFunc.GetShortOrder(entity.ddh));
						// All four codes in this group share one icon and a grey, nor-styled
						// button, unlike the sel style used above.
						image = context.getResources().getDrawable(R.drawable.icon_orderstate2);
						
						holder.ck.setText(CWordLibrary.OrderHeadTaked);
						holder.ck.setBackgroundResource(R.drawable.btn_commond_nor);
						
						titlecolor = Color.GRAY;
						contentcolor = Color.GRAY;
						break;
					default:
						// An unknown status shows a transparent title and empty content with no
						// icon.
						titlecolor = Color.TRANSPARENT;
						contentcolor = Color.TRANSPARENT;
						break;
				}
				
				// Only the first group's icon depends on xxzt: 0 and 1 select different drawables,
				// and any other value leaves image null, which clears the ImageView.
				if(12202 == entity.ddzt || 12207 == entity.ddzt){
					switch(entity.xxzt){
						case 0:
							image = context.getResources().getDrawable(R.drawable.icon_orderstate11);
							break;
						case 1:
							image = context.getResources().getDrawable(R.drawable.icon_orderstate12);
							break;
					}
				}
				
				// Icon, texts and colours are assigned on every bind so a recycled row doesn't
				// keep the earlier order's values.
				holder.ddzt.setImageDrawable(image);
				holder.xxts.setText(title);
				holder.xxnr.setText(content);
				holder.xxts.setTextColor(titlecolor);
				holder.xxnr.setTextColor(contentcolor);
				
				// Fresh listeners are created on each bind so that each one captures the current
				// position's entity rather than the one the recycled row showed before.
				holder.ddzt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ListViewClick(entity);
					}
				});
				holder.xxts.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ListViewClick(entity);
					}
				});
				holder.xxnr.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ListViewClick(entity);
					}
				});
				holder.ck.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ListViewClick(entity);
					}
				});
			}
		}catch(Exception ex){}
		
		return convertView;
	}
	
	void ListViewClick(OrderEntity entity){
		String[] keys = new String[]{
				"index", 		"ddh", 		"ddzt", 	"yhsj", 	"qjmm", 	"cjsj", 	"qjsj",
				"sbbh", 		"sbdz", 	"gkbh", 	"xxzt", 	"cjhm", 	"qjhm"
				};
		// Values line up with keys by position, so both arrays must keep the same length and
		// order; index, ddzt and xxzt are converted with String.valueOf, and the other fields are
		// passed as they are, including nulls.
		String[] values = new String[]{
				String.valueOf(entity.index),		entity.ddh,			String.valueOf(entity.ddzt),
				entity.yhsj, 		entity.qjmm, 		entity.cjsj,
				entity.qjsj, 		entity.sbbh, 		entity.sbdz,
				entity.gkbh, 		String.valueOf(entity.xxzt),		entity.tdy,
				entity.yhsj
				};
		ActionUtil.JumpToPageWithParam(context, OrderDetailActivity.class, keys, values);
	}
}
