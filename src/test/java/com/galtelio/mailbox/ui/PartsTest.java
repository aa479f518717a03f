package com.galtelio.mailbox.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.galtelio.mailbox.AppTest;
import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.datalist.NotifyEntity;
import com.galtelio.mailbox.datalist.OrderEntity;
import com.galtelio.mailbox.datalist.OrderFilterListAdapter;
import com.galtelio.mailbox.datalist.OrderListAdapter;
import com.galtelio.mailbox.rest.CRestDAO;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The public parts that no screen reaches render what a caller hands them. */
public class PartsTest extends AppTest {
    @Test
    public void orderAdaptersAndNoticeFragmentRenderWhatTheyAreHanded() throws Exception {
        OrderEntity order = new OrderEntity();
        order.ddh = "T1000001";
        order.ddzt = 12202;
        order.gkbh = "7";
        order.cjsj = "62135625660";
        SparseArray<OrderEntity> orders = new SparseArray<>();
        orders.put(0, order);
        View row = new OrderListAdapter(context(), orders).getView(0, null, null);
        assertEquals(CWordLibrary.OrderSelect0 + " T1000001", text(row, R.id.filterorder_lbl_ddh));
        assertEquals(CWordLibrary.OrderSelect2 + " 0007", text(row, R.id.filterorder_lbl_gkbh));
        assertEquals(CWordLibrary.OrderSelect6 + " " + CWordLibrary.OrderSelect51, text(row, R.id.filterorder_lbl_ddzt));
        order.ddzt = 12209;
        row = new OrderFilterListAdapter(context(), orders).getView(0, null, null);
        assertEquals(CWordLibrary.OrderSelect6 + " " + CWordLibrary.OrderSelect57, text(row, R.id.filterorder_lbl_ddzt));

        NotifyEntity notice = new NotifyEntity();
        notice.Data = "Locker 4 is closed today";
        CRestDAO.getInstance().lstNotifyEntity.put(0, notice);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentPage6()).commitNow();
        ListView list = host.findViewById(R.id.mynotify_lst_message);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(notice.Data, text(list.getAdapter().getView(0, null, list), R.id.mynotify_data));
    }
}
