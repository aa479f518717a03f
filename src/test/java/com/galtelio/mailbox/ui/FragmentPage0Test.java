/*
 * Checks how the main tabs screen takes in pushed records and lists them. One test queues records
 * in tb_PushQueue and lets the push connection deliver them. It expects them in CRestDAO's lists,
 * a badge count and an emptied queue. Another test finds the thread running netLoopRunnable and
 * expects it to end once the screen is destroyed. The last test hands records to UpdateMsg
 * directly, covering each record type and a record with too few fields.
 */
package com.galtelio.mailbox.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.galtelio.mailbox.AppTest;
import com.galtelio.mailbox.rest.CRestDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** Pushed records, from the push socket or handed to FragmentPage0.UpdateMsg. */
public class FragmentPage0Test extends AppTest {
    final CRestDAO dao = CRestDAO.getInstance();

    @Test
    public void pushedRecordsAreStoredListedAndAcknowledged() throws Exception {
        String phone = newPhone();
        addUser(phone, "pw");
        // The queue holds a record without its leading "1#", so substring(2) strips it from
        // orderRecord's text.
        exec("insert into tb_PushQueue (Phone, Record) values ('" + phone + "','"
                + orderRecord("Q1000001", 12202, "DQ", "8", phone, "").substring(2) + "')");
        exec("insert into tb_PushQueue (Phone, Record) values ('" + phone + "','notify#" + phone + "#Locker DQ is full')");
        FragmentPage0 main = mainTabs(phone, "pw");
        waitFor(() -> dao.lstSelectOrderEntity.size() == 1 && dao.lstNotifyEntity.size() == 1);
        assertEquals("Q1000001", dao.lstSelectOrderEntity.get(0).ddh);
        assertEquals("Locker DQ is full", dao.lstNotifyEntity.get(0).Data);
        // The badge reads 1 for one order plus one notice, not 2.
        waitFor(() -> main.badgeView.getVisibility() == View.VISIBLE && "1".equals(main.badgeView.getText().toString()));
        // The phone's rows leave tb_PushQueue once the app has acknowledged them, so an empty
        // queue stands for the acknowledgement.
        waitFor(() -> rows("select RowID from tb_PushQueue where Phone='" + phone + "'").length() == 0);
    }

    @Test
    public void thePushLoopEndsWithItsScreen() throws Exception {
        String phone = newPhone();
        addUser(phone, "pw");
        saveLogin(phone, "pw");
        Intent start = waitForStart(startApp(), FragmentPage0.class);
        // Threads alive before the screen is set up are excluded, so only a loop started by this
        // screen is tracked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<FragmentPage0> screen = Robolectric.buildActivity(FragmentPage0.class, start).setup();
        // The loop's thread is recognised by a frame of netLoopRunnable's class anywhere in its
        // stack.
        String loop = screen.get().netLoopRunnable.getClass().getName();
        List<Thread> loops = new ArrayList<>();
        waitFor(() -> {
            Thread.getAllStackTraces().forEach((thread, stack) -> {
                if (!before.contains(thread) && !loops.contains(thread) && Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(loop))) loops.add(thread);
            });
            return !loops.isEmpty();
        });
        // Destroying the screen must let every loop thread found above finish.
        screen.pause().stop().destroy();
        waitFor(() -> loops.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void eachRecordTypeIsAppliedAndAShortBodyIsSkipped() throws Exception {
        String phone = newPhone();
        addUser(phone, "pw");
        FragmentPage0 main = mainTabs(phone, "pw");
        // A device record with 1 in its third field adds a device, and a later one with 2 removes
        // it again.
        main.UpdateMsg("11#device#1#DV#Gate#2#" + phone + "#2026-03-04 09:00");
        waitFor(() -> dao.lstMailDeviceEntity.size() == 1);
        main.UpdateMsg("12#mail#1#DV#Gate#2#" + phone + "#2026-03-04 09:30");
        waitFor(() -> dao.lstMailMessageEntity.size() == 1);
        main.UpdateMsg("13#device#2#DV#Gate#2#" + phone + "#2026-03-04 10:00");
        waitFor(() -> dao.lstMailDeviceEntity.size() == 0);
        main.UpdateMsg("14#notify#" + phone + "#Box 2 was unbound");
        waitFor(() -> dao.lstNotifyEntity.size() == 1);
        // An order record with only two fields after the type is skipped, and the notice sent
        // after it must still be applied.
        main.UpdateMsg("15#order#S1000001#12202");
        main.UpdateMsg("16#notify#" + phone + "#after the short one");
        waitFor(() -> dao.lstNotifyEntity.size() == 2);
        assertEquals(0, dao.lstSelectOrderEntity.size());
    }
}
