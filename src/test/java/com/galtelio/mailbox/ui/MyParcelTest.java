package com.galtelio.mailbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.galtelio.mailbox.AppTest;
import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.rest.CRestDAO;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My Parcel's list and the order detail. */
public class MyParcelTest extends AppTest {
    FragmentPage0 main;
    ListView list;

    /** The main tabs on My Parcel, once the pushed records are listed. */
    void myParcels(String phone, String... records) throws Exception {
        main = mainTabs(phone, "pw");
        for (String record : records) main.UpdateMsg(record);
        showTab(main, 2);
        list = main.findViewById(R.id.myinfo1_lst_Order);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == records.length);
    }

    View row(int index) {
        return list.getAdapter().getView(index, null, list);
    }

    OrderDetailActivity openDetail(View row) throws Exception {
        row.findViewById(R.id.myinfo1_ck).performClick();
        Intent intent = waitForStart(main, OrderDetailActivity.class);
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.myinfo1_ddzt)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsShowTheirStatusAndOpenBookingOrDetail() throws Exception {
        String phone = newPhone();
        addUser(phone, "pw");
        myParcels(phone, orderRecord("W1000001", 12202, "DW", "1", phone, ""),
                orderRecord("P1000001", 12203, "DP", "2", phone, "2026-03-05 08:00:00"));
        View waiting = row(0), picked = row(1);
        assertEquals(CWordLibrary.OrderHeadUnTake, text(waiting, R.id.myinfo1_ck));
        assertEquals(R.drawable.icon_orderstate11, icon(waiting));
        assertEquals(CWordLibrary.OrderHeadTaked, text(picked, R.id.myinfo1_ck));
        assertEquals(R.drawable.icon_orderstate2, icon(picked));

        main.findViewById(R.id.myOrder_btn_booking).performClick();
        waitForStart(main, MyAccountActivity.class);
        assertTrue(CDataMgr.MyAccountUrl.endsWith("Parcel/BookList?userid=" + phone));
        OrderDetailActivity detail = openDetail(picked);
        assertEquals("P1000001", text(detail.getWindow().getDecorView(), R.id.myinfo2_txt_ddh));
        assertEquals("05/03/26 08:00", text(detail.getWindow().getDecorView(), R.id.myinfo2_txt_qjsj));
    }

    @Test
    public void openLockerOfAWaitingParcel() throws Exception {
        String phone = newPhone(), device = "D" + phone;
        addUser(phone, "pw");
        serverOrder(phone, "L1000001", device, "5");
        myParcels(phone, orderRecord("L1000001", 12202, device, "5", phone, ""));
        OrderDetailActivity detail = openDetail(row(0));
        assertEquals(1, CRestDAO.getInstance().lstSelectOrderEntity.get(0).xxzt);
        Button open = detail.findViewById(R.id.myinfo2_btn_ok);
        open.performClick();
        confirm();
        waitForToast(CWordLibrary.OpenBoxSuccess);
        assertEquals(View.INVISIBLE, open.getVisibility());
    }

    @Test
    public void lockerStaysShutWhenTheServersPasswordDiffersInCase() throws Exception {
        String phone = newPhone(), device = "C" + phone;
        addUser(phone, "pw");
        serverOrder(phone, "C1000001", device, "5");
        exec("update tb_AppUser set Password='PW' where Phone='" + phone + "'");
        myParcels(phone, orderRecord("C1000001", 12202, device, "5", phone, ""));
        openDetail(row(0)).findViewById(R.id.myinfo2_btn_ok).performClick();
        confirm();
        waitForToast(CWordLibrary.SecurityError2);
    }

    @Test
    public void detailRefreshesToPickedUpWhenPushedThenIsCleared() throws Exception {
        String phone = newPhone();
        addUser(phone, "pw");
        myParcels(phone, orderRecord("R1000001", 12202, "DR", "3", phone, ""));
        OrderDetailActivity detail = openDetail(row(0));
        assertEquals(CWordLibrary.OrderDetailStatus1, text(detail.getWindow().getDecorView(), R.id.myinfo2_txt_ddzt));

        main.UpdateMsg(orderRecord("R1000001", 12203, "DR", "3", phone, "2026-03-05 08:09:10"));
        waitFor(() -> CWordLibrary.OrderDetailStatus2.equals(text(detail.getWindow().getDecorView(), R.id.myinfo2_txt_ddzt)));
        assertEquals("05/03/26 08:09", text(detail.getWindow().getDecorView(), R.id.myinfo2_txt_qjsj));

        detail.findViewById(R.id.myinfo2_img_clear).performClick();
        confirm();
        waitForToast(CWordLibrary.ClearSuccess);
        assertTrue(detail.isFinishing());
        waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
