/*
 * Settings page for the logged-in user, keyed by the phone number saved under PHONE in the
 * userInfo preferences. onCreateView registers the fragment as CDataMgr.MyAccountHandle, shows
 * that number as an underlined link and wires one listener per row: account, app update, order
 * reload, clearing data, password, logout, help and notices. A BadgeView on the notice row shows
 * an unread count that starts from FragmentPage0.unReadCount, is replaced through UpdateIconNumber
 * and is reset by ClearNumber. Clearing and logout first ask for confirmation in a non-cancelable
 * dialog.
 */
package com.galtelio.mailbox.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.ActionUtil;
import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.util.PermisionUtils;

/**
 * 设置主页面
 */
public class FragmentPage4 extends Fragment {


    View v;
    String  phone;
    /**
     * Latest value passed to UpdateIconNumber; the Handler reads it when its message arrives.
     */
    int count=0;
    SharedPreferences sp;
    BadgeView badgeView;

    Runnable badgeRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendMessage(new Message());
        }
    };

    /**
     * Applies count to the badge on the Handler's thread. Any exception is swallowed, so a call
     * that arrives before onCreateView has created badgeView (still null) changes nothing.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                badgeView.setBadgeCount(count);
            }catch (Exception ex){

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_4, container, false);
        // Registering here lets other code reach this fragment, for example to call
        // UpdateIconNumber.
        CDataMgr.MyAccountHandle = this;

        TextView txtUid = v.findViewById(R.id.my_txt_uid);
        TextView txtUpdateApp = v.findViewById(R.id.my_txt_updateapp);
        TextView txtReloadOrder = v.findViewById(R.id.my_txt_reloadOrder);
        TextView txtClearAll = v.findViewById(R.id.my_txt_clearAll);
        TextView txtUpdatePwd =  v.findViewById(R.id.my_txt_updatepwd);
        TextView txtOk =  v.findViewById(R.id.my_txt_ok);
        TextView txtHelp=v.findViewById(R.id.my_txt_help);
        TextView txtNotice =  v.findViewById(R.id.my_txt_notice);


        sp= getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        //通过SharedPreferences对象获取其中保存的手机号

        phone=sp.getString("PHONE", "");

        //首页uid设置
        txtUid.setTextColor(Color.BLUE);
        txtUid.setText(Html.fromHtml("<u>    " + sp.getString("PHONE", "") + " >> </u>"));
        txtUid.setOnClickListener(new txt_uid_Listener());
        txtUpdateApp.setOnClickListener(new txt_updateapp_Listener());
        txtReloadOrder.setOnClickListener(new txt_reloadOrder_Listener());
        txtClearAll.setOnClickListener(new txt_clearAll_Listener());
        txtUpdatePwd.setOnClickListener(new txt_updatepwd_Listener());
        txtOk.setOnClickListener(new txt_exituid_Listener());
        txtHelp.setOnClickListener(new txt_help_Listener());

        ///notice update
        txtNotice.setOnClickListener(new txt_notice_Listener());

        badgeView =new BadgeView(getActivity());
        badgeView.setTargetView(txtNotice);
        badgeView.setBadgeCount(FragmentPage0.unReadCount);


        return v;
    }

    class txt_notice_Listener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            ActionUtil.JumpToPageWithNoParam(getActivity(), FragmentPage61.class);
            // The notice page opens first; then the main screen's icon number is hidden and the
            // badge is re-read from FragmentPage0.unReadCount.
            ClearNumber();
        }
    }

    class txt_help_Listener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            ActionUtil.JumpToPageWithNoParam(getActivity(), MyHelp.class);
        }
    }



    /**
     * The thread only posts a message; the badge itself changes in handleMessage. Example:
     * UpdateIconNumber(3) stores 3 in count, the posted message reaches the Handler and the badge
     * shows 3. A second call before the first message is handled overwrites count, so both
     * messages show the newer number.
     */
    public void UpdateIconNumber(int Count){
        count=Count;
        new Thread(badgeRunnable).start();
    }
    /*
        退出uid事件
     */
    class txt_exituid_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(v.getContext()).setCancelable(false)
                    .setTitle(CWordLibrary.PromptTitle)
                    .setMessage(CWordLibrary.PromptContent_currentUidExit)
                    .setPositiveButton(CWordLibrary.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            //添加退出操作
                            CDataMgr.Exit=true;
                            //清除一下
                            SharedPreferences.Editor editor = sp.edit();
                            // PASS is set to false, and commit() writes it synchronously, so the
                            // stored value is already false when the login page is opened.
                            editor.putBoolean("PASS", false);
                            editor.commit();
                            //跳转到登陆界面
                            ActionUtil.JumpToPageWithNoParam(getActivity(), LoginActivity.class);

                            // The main activity held in CDataMgr.MainHandle is finished, then this
                            // fragment's host activity.
                            CDataMgr.MainHandle.finish();
                            getActivity().finish();
                        }
                    }).setNegativeButton(CWordLibrary.Cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();

        }
    }


    /*
        密码修改事件
     */
    class txt_updatepwd_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ActionUtil.JumpToPageWithNoParam(getActivity(), MyPwdActivity.class);
        }
    }

    /*
        清除数据事件
     */
    class txt_clearAll_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(v.getContext()).setCancelable(false)
                    .setTitle(CWordLibrary.PromptTitle)
                    .setMessage(CWordLibrary.PromptContent_clearAll)
                    .setPositiveButton(CWordLibrary.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // Orders, mail and notifications are deleted in turn. Each method
                            // shows its own success toast, so a confirmed clear shows three.
                            DeleteRecord_Order();
                            DeleteRecord_Mail();
                            DeleteRecord_Notify();

                        }
                    }).setNegativeButton(CWordLibrary.Cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
    }

    void DeleteRecord_Order() {
        // Deletes orders where fs_Phone or fs_DeliverID equals the saved phone, keeping rows whose
        // fi_Status is 12202 or 12207. The main screen then refreshes its order view.
        CDataMgr.dbHelper.execSQL("DELETE FROM tb_Order " +
                "WHERE (fs_Phone='" + phone + "' or fs_DeliverID='" + phone + "') and fi_Status<>12202 and fi_Status<>12207;");
        CDataMgr.MainHandle.UpdateOrder();
        ActionUtil.showShortToast(getActivity(),CWordLibrary.ClearSuccess);
    }

    void DeleteRecord_Mail() {
        // Only mail rows of fi_Type '1' for this phone are removed; UpdateMail is then called with
        // two empty strings and "0".
        String sql = "DELETE FROM tb_Mail WHERE fi_Phone='" + phone + "' and fi_Type='1'";
        CDataMgr.dbHelper.execSQL(sql);
        CDataMgr.MainHandle.UpdateMail("", "","0");
        ActionUtil.showShortToast(getActivity(), CWordLibrary.ClearSuccess);
    }
    void DeleteRecord_Notify() {
        // Removes every notification row for this phone, refreshes the main screen's list and then
        // resets the unread display through ClearNumber.
        CDataMgr.dbHelper.execSQL("DELETE FROM tb_Notify " +
                "WHERE fi_Phone='" + phone + "';");
        CDataMgr.MainHandle.UpdateNotify();
        ActionUtil.showShortToast(getActivity(), CWordLibrary.ClearSuccess);
        ClearNumber();
    }
    void ClearNumber(){
        CDataMgr.MainHandle.HideIconNumber();
        // The badge takes FragmentPage0.unReadCount as it is at call time, not a fixed zero.
        badgeView.setBadgeCount(FragmentPage0.unReadCount);
    }


    class txt_reloadOrder_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new Thread() {
                @Override
                public void run() {
                    // ReloadHistory runs on a new thread so the click handler returns at once. Its
                    // boolean result picks the success or error text for the toast.
                    boolean ret = CDataMgr.packHandle.ReloadHistory();
                    String message = ret ? CWordLibrary.ReloadParcelOK : CWordLibrary.ReloadParcelError;
                    ActionUtil.showShortToast(getActivity(), message);
                }
            }.start();

        }
    }

    class txt_updateapp_Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Storage permission is requested through the main activity before AppUpdate runs. The
            // toast shows CWordLibrary.MyInfo1 followed by the current app version.
            PermisionUtils.verifyStoragePermissions(CDataMgr.MainHandle);
            ActionUtil.showShortToast(getActivity(), CWordLibrary.MyInfo1 + CDataMgr.AppVer);
            CDataMgr.AppUpdate(getActivity(), false);
        }
    }
    class txt_uid_Listener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            // Builds the same account URL as FragmentPage2, with userid and password, before
            // opening MyAccountActivity.
            CDataMgr.MyAccountUrl = CDataMgr.MyAccountBaseUrl+ "Index/UserInfo?userid=" + CDataMgr.Phone + "&password="+CDataMgr.Password;
            ActionUtil.JumpToPageWithNoParam(getActivity(), MyAccountActivity.class);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
