package com.galtelio.mailbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galtelio.mailbox.commond.CDataMgr;
import com.galtelio.mailbox.commond.SecurityHelper;
import com.galtelio.mailbox.rest.CRestDAO;
import com.galtelio.mailbox.rest.CRestHelper;
import com.galtelio.mailbox.socket.CPacketHandle;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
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
        CRestDAO dao = CRestDAO.getInstance();
        dao.lstSelectOrderEntity.clear();
        dao.lstMailDeviceEntity.clear();
        dao.lstMailMessageEntity.clear();
        dao.lstNotifyEntity.clear();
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
    protected static int exec(String sql) throws Exception {
        return CRestHelper.getInstance().ExecuteNonQuery(REST + "Execute", body(sql), null);
    }

    protected static JSONArray rows(String sql) throws Exception {
        return CRestHelper.getInstance().GetDataTable(REST + "GetDataTable", body(sql));
    }

    static String body(String sql) throws Exception {
        return "{\"id\":\"test\",\"text\":\"" + SecurityHelper.EncryptDES(SecurityHelper.key, sql) + "\"}";
    }

    /** Puts a user that can log in with phone and password into the stand-in's database. */
    protected static void addUser(String phone, String pwd) throws Exception {
        exec("insert into tb_DeviceUser (UserID, UserPwd, Email, Contact, UserType) values ('" + phone + "','" + pwd
                + "','" + phone + "@mail.example','" + phone + "','12504')");
        exec("insert into tb_AppUser (Phone, Password, UserStatus) values ('" + phone + "','" + pwd + "',1)");
    }

    /** The saved login that StartActivity and the main tabs read. */
    protected static void saveLogin(String phone, String pwd) {
        context().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("PHONE", phone).putString("PWD", pwd).putBoolean("PASS", true).commit();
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
