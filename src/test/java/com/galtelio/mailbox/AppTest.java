package com.galtelio.mailbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.commond.SecurityHelper;
import com.galtelio.mailbox.rest.CRestDAO;
import com.galtelio.mailbox.rest.CRestHelper;
import com.galtelio.mailbox.socket.CPacketHandle;
import com.galtelio.mailbox.ui.FragmentPage0;
import com.galtelio.mailbox.ui.StartActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: resets the app's static state and talks to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String REST = "http://" + CDataMgr.ServerIp + ":9500/RestService/";

    @Before
    public void resetApp() throws Exception {
        CDataMgr.StartHandle = null;
        CDataMgr.MainHandle = null;
        CDataMgr.MyOrderHead = null;
        CDataMgr.MyAccountHandle = null;
        CDataMgr.MyNotifyHead = null;
        CDataMgr.MyDeviceHead = null;
        CDataMgr.MyMailHead = null;
        CDataMgr.MyOrderDetail = null;
        CDataMgr.currentEntity = null;
        CDataMgr.Phone = "";
        CDataMgr.Password = "";
        CDataMgr.ViewOrderDetail = false;
        CDataMgr.currentOrderID = CDataMgr.currentDeviceID = CDataMgr.currentDeliverTime = "";
        CDataMgr.currentMailDeviceID = CDataMgr.currentMailDeviceName = CDataMgr.currentMailBoxID = "";
        CDataMgr.packHandle = new CPacketHandle();
        // the host's notification sound, which FragmentPage0 plays for each pushed record
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        CRestDAO dao = CRestDAO.getInstance();
        dao.lstSelectOrderEntity.clear();
        dao.lstMailDeviceEntity.clear();
        dao.lstMailMessageEntity.clear();
        dao.lstNotifyEntity.clear();
        // the stand-in opens its REST port last: once it answers, all of it is up
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket probe = new Socket(CDataMgr.ServerIp, 9500)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** A phone number no other test uses. */
    protected static String newPhone() {
        return String.format("04%08d", new Random().nextInt(100000000));
    }

    /** Runs SQL on the stand-in's database through its Execute service; returns the row count. */
    protected static int exec(String sql) {
        return CRestHelper.getInstance().ExecuteNonQuery(REST + "Execute", body(sql), null);
    }

    protected static JSONArray rows(String sql) {
        return CRestHelper.getInstance().GetDataTable(REST + "GetDataTable", body(sql));
    }

    static String body(String sql) {
        try {
            return "{\"id\":\"test\",\"text\":\"" + SecurityHelper.EncryptDES(SecurityHelper.key, sql) + "\"}";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts a user that can log in with phone and password into the stand-in's database. */
    protected static void addUser(String phone, String pwd) {
        exec("insert into tb_DeviceUser (UserID, UserPwd, Email, Contact, UserType) values ('" + phone + "','" + pwd
                + "','" + phone + "@mail.example','" + phone + "','12504')");
        exec("insert into tb_AppUser (Phone, Password, UserStatus) values ('" + phone + "','" + pwd + "',1)");
    }

    /** The saved login that StartActivity and the main tabs read. */
    protected static void saveLogin(String phone, String pwd) {
        context().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("PHONE", phone).putString("PWD", pwd).putBoolean("PASS", true).commit();
    }

    /** The app's launcher screen, past its 2 s delay. */
    protected static StartActivity startApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return start;
    }

    /** The app started with a saved login: StartActivity, then the main tabs it opens. */
    protected static FragmentPage0 mainTabs(String phone, String pwd) throws InterruptedException {
        saveLogin(phone, pwd);
        return Robolectric.buildActivity(FragmentPage0.class, waitForStart(startApp(), FragmentPage0.class)).setup().get();
    }

    protected static void showTab(FragmentPage0 main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK on the confirmation dialog that is showing. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A waiting parcel of the phone on the stand-in: its device, its order and its locker box. */
    protected static void serverOrder(String phone, String order, String device, String box) {
        exec("insert into tb_Device (DeviceID, DeviceName) values ('" + device + "','Locker " + device + "')");
        exec("insert into tb_Order (OrderID, OrderStatus, DeliverID, Contact, SmsCode, DeliverTime, DeviceID, BoxID)"
                + " values ('" + order + "',12202,'courier','" + phone + "','246810','2026-03-04 05:06:07','" + device
                + "','" + box + "')");
    }

    /** A pushed order record, as FragmentPage0.UpdateMsg reads it. */
    protected static String orderRecord(String order, int status, String device, String box, String phone, String pickup) {
        return "1#order#" + order + "#" + status + "#" + device + "#Locker " + device + "#" + box + "#courier#" + phone
                + "#2026-03-04 05:06:07#" + pickup + "#246810";
    }

    /** The text a screen shows in the view with that id. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while the app's threads do their work. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start the given screen. */
    protected static Intent waitForStart(Activity activity, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
