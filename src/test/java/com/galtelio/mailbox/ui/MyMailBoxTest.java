package com.galtelio.mailbox.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.galtelio.mailbox.AppTest;
import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.rest.CRestDAO;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My MailBox: the user's mailboxes, as the stand-in maps them. */
public class MyMailBoxTest extends AppTest {
    String phone = newPhone(), device = "M" + phone;
    FragmentPage0 main;

    /** A mailbox mapped to a new user, and its row on My MailBox once synced. */
    View mailboxRow() throws Exception {
        addUser(phone, "pw");
        exec("insert into tb_Device (DeviceID, DeviceName) values ('" + device + "','Gate')");
        exec("insert into tb_BoxUserMap (DeviceID, BoxID, UserID) select '" + device + "','3',RowID from tb_DeviceUser"
                + " where UserID='" + phone + "'");
        main = mainTabs(phone, "pw");
        waitFor(() -> CRestDAO.getInstance().lstMailDeviceEntity.size() == 1);
        showTab(main, 3);
        ListView list = main.findViewById(R.id.mymail_lst_device);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void mappedMailboxIsManagedViewedAndOpened() throws Exception {
        View row = mailboxRow();
        row.findViewById(R.id.mydevice_managed).performClick();
        waitForStart(main, MyAccountActivity.class);
        assertTrue(CDataMgr.MyAccountUrl.endsWith("Mailbox/Manage?userid=" + phone + "&deviceid=" + device + "&boxid=3"));

        main.UpdateMsg("21#mail#1#" + device + "#Gate#3#" + phone + "#2026-03-04 09:30");
        row.findViewById(R.id.mydevice_view).performClick();
        MyMailActivity mail = Robolectric.buildActivity(MyMailActivity.class, waitForStart(main, MyMailActivity.class))
                .setup().get();
        ListView letters = mail.findViewById(R.id.mymail_lst_message);
        waitFor(() -> letters.getVisibility() == View.VISIBLE && letters.getAdapter().getCount() == 1);

        row.findViewById(R.id.mydevice_open).performClick();
        confirm();
        waitForToast(CWordLibrary.OpenBoxSuccess);
    }

    @Test
    public void mailboxTheServerNoLongerMapsIsUnboundWithANotice() throws Exception {
        View row = mailboxRow();
        exec("delete from tb_BoxUserMap where DeviceID='" + device + "'");
        row.findViewById(R.id.mydevice_managed).performClick();
        waitForToast(CWordLibrary.mailNoManaged);

        row.findViewById(R.id.mydevice_open).performClick();
        confirm();
        waitForToast(CWordLibrary.MailSelectNone);
        waitFor(() -> CRestDAO.getInstance().lstMailDeviceEntity.size() == 0
                && CRestDAO.getInstance().lstNotifyEntity.size() == 1);
        assertTrue(CRestDAO.getInstance().lstNotifyEntity.get(0).Data.contains("has been unbound"));
    }
}
