/*
 * Notice list shown as a fragment, backed by CRestDAO's lstNotifyEntity, the same list
 * FragmentPage61 displays as an activity. Unlike the order and device pages, it does not register
 * itself in CDataMgr, so it refreshes only on its own view creation and in onStart. Each refresh
 * starts a thread that just posts a message. The Handler then runs initUI to update the adapter
 * and swap between the list and an empty-state image.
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
import com.galtelio.mailbox.datalist.NotifyListAdapter;
import com.galtelio.mailbox.rest.CRestDAO;

/**
 * notify列表
 */
public class FragmentPage6 extends Fragment {

    View v;
    ListView listView;
    ImageView imgEmpty;
    NotifyListAdapter adapter;
    String tag="FragmentPage6",phone;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendMessage(new Message());
        }
    };
    /**
     * Built without a Looper argument, so messages are handled on the looper of the thread that
     * constructs the fragment, not on the worker thread.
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

        v = inflater.inflate(R.layout.fragment_6, container, false);

        listView=v.findViewById(R.id.mynotify_lst_message);
        imgEmpty=v.findViewById(R.id.mynotify_empty_Image);

        adapter=new NotifyListAdapter(getActivity(), CRestDAO.getInstance().lstNotifyEntity);
        listView.setAdapter(adapter);

        UpdateView();
        return v;
    }
    public void UpdateView(){
        new Thread(runnable).start();
    }

    void initUI(){
        boolean isNull = true;
        // A null list shows CRestDAO's last error and leaves isNull true, so the empty image
        // appears. A non-null list is re-read by the adapter and, with for example 2 entries,
        // shown instead of the image.
        if(CRestDAO.getInstance().lstNotifyEntity == null){
            ActionUtil.showShortToast(getActivity(), CRestDAO.getInstance().GetLastError());
        }else{
            adapter.notifyDataSetChanged();
            if(CRestDAO.getInstance().lstNotifyEntity.size() >0)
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
