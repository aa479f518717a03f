/*
 * Drives the entries of the My Info tab, index 4 of the main tabs, for a freshly created user.
 * myInfo must run first in each test: it adds the user, opens the tabs, feeds any records to
 * UpdateMsg and shows the tab. After that, click presses an entry by its id. The tests cover the
 * update check, reloading parcels, clearing the lists, logging out and the screens that the
 * entries open.
 */
package com.galtelio.mailbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.galtelio.mailbox.AppTest;
import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.rest.CRestDAO;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My Info's entries. */
public class MyInfoTest extends AppTest {
    final CRestDAO dao = CRestDAO.getInstance();
    /**
     * JUnit builds a new instance for each test, so each test gets its own phone.
     */
    String phone = newPhone();
    FragmentPage0 main;

    void myInfo(String... records) throws Exception {
        addUser(phone, "pw");
        main = mainTabs(phone, "pw");
        for (String record : records) main.UpdateMsg(record);
        showTab(main, 4);
    }

    void click(int id) {
        main.findViewById(id).performClick();
    }

    @Test
    public void updateCheckFromMyInfoSaysWhatTheServerHas() throws Exception {
        myInfo();
        click(R.id.my_txt_updateapp);
        waitForToast(CWordLibrary.NoneVer);
    }

    @Test
    public void reloadParcelsBringsBackTheServersOrders() throws Exception {
        serverOrder(phone, "H1000001", "H" + phone, "6");
        // The notice reaches the app over the push connection, and waiting for it shows that the
        // connection has delivered for this phone before the reload is asked for.
        exec("insert into tb_PushQueue (Phone, Record) values ('" + phone + "','notify#" + phone + "#connected')");
        myInfo();
        waitFor(() -> dao.lstNotifyEntity.size() == 1);
        click(R.id.my_txt_reloadOrder);
        waitForToast(CWordLibrary.ReloadParcelOK);
        waitFor(() -> dao.lstSelectOrderEntity.size() == 1);
        assertEquals("H1000001", dao.lstSelectOrderEntity.get(0).ddh);
    }

    @Test
    public void clearAllKeepsWaitingParcels() throws Exception {
        // The first order matches serverOrder's waiting parcel: status 12202 with no pickup time.
        // The second has status 12203 and a pickup time. Clearing must keep only the first and
        // drop every notice.
        myInfo(orderRecord("K1000001", 12202, "DK", "1", phone, ""),
                orderRecord("K1000002", 12203, "DK", "2", phone, "2026-03-05 08:00:00"),
                "31#notify#" + phone + "#old notice");
        waitFor(() -> dao.lstSelectOrderEntity.size() == 2 && dao.lstNotifyEntity.size() == 1);
        click(R.id.my_txt_clearAll);
        confirm();
        waitFor(() -> dao.lstSelectOrderEntity.size() == 1 && dao.lstNotifyEntity.size() == 0);
        assertEquals("K1000001", dao.lstSelectOrderEntity.get(0).ddh);
    }

    @Test
    public void logOutLandsOnLoginWithoutPass() throws Exception {
        myInfo();
        click(R.id.my_txt_ok);
        confirm();
        waitForStart(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // The default of true means false must actually have been written, not just the key
        // removed.
        assertFalse(context().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("PASS", true));
    }

    @Test
    public void entriesOpenTheirScreensAndNoticesClearTheBadge() throws Exception {
        myInfo("32#notify#" + phone + "#new notice");
        waitFor(() -> "1".equals(main.badgeView.getText().toString()));

        click(R.id.my_txt_uid);
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class,
                waitForStart(main, MyAccountActivity.class)).setup().get();
        // The account page gets the phone and password as query parameters after MyAccountBaseUrl.
        assertEquals(CDataMgr.MyAccountBaseUrl + "Index/UserInfo?userid=" + phone + "&password=pw",
                shadowOf((WebView) account.findViewById(R.id.myaccount_webview)).getLastLoadedUrl());
        click(R.id.my_txt_updatepwd);
        waitForStart(main, MyPwdActivity.class);
        click(R.id.my_txt_help);
        waitForStart(main, MyHelp.class);

        click(R.id.my_txt_notice);
        FragmentPage61 notices = Robolectric.buildActivity(FragmentPage61.class,
                waitForStart(main, FragmentPage61.class)).setup().get();
        ListView list = notices.findViewById(R.id.mynotify1_lst_message);
        // The notice screen lists the one notice fed in, and opening it must also hide the badge
        // on the main tabs.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        waitFor(() -> main.badgeView.getVisibility() == View.GONE);
    }
}
