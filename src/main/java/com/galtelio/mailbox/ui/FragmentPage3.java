/*
 * Lists the user's orders from CRestDAO's lstSelectOrderEntity and offers a button to the booking
 * page. The fragment registers itself as CDataMgr.MyOrderHead so other code can call UpdateView
 * after the list changes. UpdateView starts a thread whose only job is to post an empty message.
 * The Handler then runs initUI, which refreshes the adapter and chooses between the list and an
 * empty-state image.
 */
package com.galtelio.mailbox.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.ActionUtil;
import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.datalist.OrderInfoListAdapter;
import com.galtelio.mailbox.rest.CRestDAO;

/**
 * 我的订单列表
 */
public class FragmentPage3 extends Fragment {
    View v;
    ImageView imgEmpty;
    ListView listView;
    Button btnBooking;
    /**
     * Holds the list object CRestDAO has when the view is created; notifyDataSetChanged only shows
     * changes made to that same object.
     */
    OrderInfoListAdapter adapter;
    String tag="FragmentPage3",phone;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendMessage(new Message());
        }
    };
    /**
     * Created with no Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment. initUI runs there rather than on the worker thread UpdateView
     * starts.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initUI();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_3, container, false);

        CDataMgr.MyOrderHead=this;

        listView = v.findViewById(R.id.myinfo1_lst_Order);
        imgEmpty=v.findViewById(R.id.myorder_empty_Image);
        btnBooking = v.findViewById(R.id.myOrder_btn_booking);
        adapter=new OrderInfoListAdapter(getActivity(),CRestDAO.getInstance().lstSelectOrderEntity);
        listView.setAdapter(adapter);

        // UpdateView runs here and again from onStart, so initUI runs twice when the fragment
        // first appears.
        UpdateView();

        btnBooking.setOnClickListener(new btnBooking_Listener());
        return v;
    }

    /*
         订单预约按钮
     */
    class btnBooking_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Points the shared MyAccountUrl at the booking list for the current phone, replacing
            // the account URL, then opens MyAccountActivity.
            CDataMgr.MyAccountUrl = CDataMgr.MyAccountBaseUrl + "Parcel/BookList?userid=" + CDataMgr.Phone;
            ActionUtil.JumpToPageWithNoParam(getActivity(), MyAccountActivity.class);
        }
    }

    public void UpdateView(){
        new Thread(runnable).start();
    }
    void initUI(){

        // isNull stays true both for a null list and for an empty one. For example, a list of size
        // 0 hides the list and shows the image, without a toast.
        boolean isNull = true;
        if(CRestDAO.getInstance().lstSelectOrderEntity == null){
            // A null list is treated as a failed load: the toast shows CRestDAO's last error text.
            ActionUtil.showShortToast(getActivity(), CRestDAO.getInstance().GetLastError());
        }else{
            adapter.notifyDataSetChanged();
            if(CRestDAO.getInstance().lstSelectOrderEntity.size() >0)
                isNull = false;
        }
        if(isNull) {
            imgEmpty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            listView.setEmptyView(imgEmpty);
        }else{
            imgEmpty.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onStart() {
        super.onStart();

        UpdateView();
    }
    @Override
    public void onPause() {
        // Always call the superclass method first
        super.onPause();
    }
    @Override
    public void onResume() {
        // Always call the superclass method first
        super.onResume();
    }

    @Override
    public void onStop() {
        // Always call the superclass method first
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
