/*
 * Lists the user's mailbox devices held in CRestDAO's lstMailDeviceEntity, with an image in place
 * of the list when there are none. The fragment registers as CDataMgr.MyDeviceHead so other code
 * can ask it to refresh. UpdateView starts a thread that only posts a message, and the Handler
 * then runs initUI on the thread that created the fragment. initUI is reached from onCreateView
 * and again from onStart.
 */
package com.galtelio.mailbox.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.ActionUtil;
import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.datalist.DeviceListAdapter;
import com.galtelio.mailbox.rest.CRestDAO;

/**
 * 邮箱设备列表页
 */
public class FragmentPage5 extends Fragment {

    View v;
    ListView listView;
    ImageView imgEmpty;
    DeviceListAdapter adapter;
    String tag="FragmentPage5",phone;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendMessage(new Message());
        }
    };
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

        v = inflater.inflate(R.layout.fragment_5, container, false);

        CDataMgr.MyDeviceHead=this;

        listView=v.findViewById(R.id.mymail_lst_device);
        imgEmpty=v.findViewById(R.id.mymaildevice_empty_Image);

        // The adapter keeps the list object CRestDAO holds at this moment; later refreshes only
        // show changes made to that same object.
        adapter=new DeviceListAdapter(getActivity(), CRestDAO.getInstance().lstMailDeviceEntity);
        listView.setAdapter(adapter);

        UpdateView();
        return v;
    }
    public void UpdateView(){
        new Thread(runnable).start();
    }

    void initUI(){
        boolean isNull = true;
        if(CRestDAO.getInstance().lstMailDeviceEntity == null){
            // A null list shows CRestDAO's last error text and falls through to the empty-state
            // image. A list of size 0 shows the image without a toast.
            ActionUtil.showShortToast(getActivity(), CRestDAO.getInstance().GetLastError());
        }else{
            if(CRestDAO.getInstance().lstMailDeviceEntity.size() >0)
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
        // Unlike the order and notice pages, notifyDataSetChanged is called here whichever branch
        // was taken, including when the list is null.
        adapter.notifyDataSetChanged();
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
