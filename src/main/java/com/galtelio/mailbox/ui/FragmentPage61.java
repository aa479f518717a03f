/*
 * Activity version of the notice list, opened from the notice row of the settings page. onCreate
 * registers it as CDataMgr.MyNotifyHead so other code can call UpdateView, binds a
 * NotifyListAdapter to CRestDAO's lstNotifyEntity and starts the first refresh; onStart refreshes
 * again. Each refresh is a thread that only posts a message. After that, the Handler runs initUI
 * to update the adapter and choose between the list and an empty-state image.
 */
package com.galtelio.mailbox.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.ActionUtil;
import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.datalist.NotifyListAdapter;
import com.galtelio.mailbox.rest.CRestDAO;

/**
 * notify列表
 */
public class FragmentPage61 extends BaseActivity {


    ListView listView;
    ImageView imgEmpty;
    NotifyListAdapter adapter;
    String tag="FragmentPage61";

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_61);

        ImageButton imgBack = findViewById(R.id.mynotice1_img_back);
        imgBack.setOnClickListener(new img_back_Listener());
        CDataMgr.MyNotifyHead= this;
        listView = findViewById(R.id.mynotify1_lst_message);
        imgEmpty = findViewById(R.id.mynotify1_empty_Image);

        // The activity itself is the adapter's context; the adapter keeps the list object CRestDAO
        // holds now.
        adapter = new NotifyListAdapter(this, CRestDAO.getInstance().lstNotifyEntity);
        listView.setAdapter(adapter);

        UpdateView();
    }


    public void UpdateView() {
        new Thread(runnable).start();
    }

    void initUI() {
        boolean isNull = true;
        // A null list gives a toast with CRestDAO's last error and the empty image. An empty list
        // gives the image only; otherwise the list is shown.
        if (CRestDAO.getInstance().lstNotifyEntity == null) {
            ActionUtil.showShortToast(this, CRestDAO.getInstance().GetLastError());
        } else {
            adapter.notifyDataSetChanged();
            if (CRestDAO.getInstance().lstNotifyEntity.size() > 0)
                isNull = false;
        }
        if (isNull) {
            imgEmpty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            listView.setEmptyView(imgEmpty);
        } else {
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
        // Cleared only while the field still points at this instance, so a newer FragmentPage61
        // that has registered since is not unhooked.
        if (CDataMgr.MyNotifyHead == this) CDataMgr.MyNotifyHead = null;
    }

    class img_back_Listener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Back just finishes this activity, returning to whatever screen opened it.
            FragmentPage61.this.finish();
        }
    }
}
