package com.galtelio.mailbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TabHost;

import com.galtelio.mailbox.AppTest;
import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.rest.CRestDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends AppTest {
    @Test
    public void withoutLoginStartEndsInChoose() throws Exception {
        StartActivity start = startApp();
        waitForStart(start, ChooseActivity.class);
        assertTrue(start.isFinishing());
    }

    @Test
    public void withoutNetworkStartSaysSoAndGoesOn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        waitForStart(startApp(), ChooseActivity.class);
        waitForToast(CWordLibrary.NetError);
    }

    @Test
    public void wifiWithoutAMobileRadioCountsAsANetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        waitForStart(startApp(), ChooseActivity.class);
        assertFalse(ShadowToast.showedToast(CWordLibrary.NetError));
    }

    @Test
    public void savedLoginOpensTheFiveMainTabsAndSyncsMailboxes() throws Exception {
        String phone = newPhone();
        addUser(phone, "pw1");
        exec("insert into tb_Device (DeviceID, DeviceName) values ('S" + phone + "','Gate')");
        exec("insert into tb_BoxUserMap (DeviceID, BoxID, UserID) select 'S" + phone + "','4',RowID from tb_DeviceUser"
                + " where UserID='" + phone + "'");
        FragmentPage0 main = mainTabs(phone, "pw1");
        assertEquals(5, ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
        waitFor(() -> CRestDAO.getInstance().lstMailDeviceEntity.size() == 1);
        assertEquals("Gate", CRestDAO.getInstance().lstMailDeviceEntity.get(0).DeviceName);
    }

    @Test
    public void newerVersionIsOfferedAndItsDownloadRefusedBySignature() throws Exception {
        exec("insert into tb_AppVersion (SoftType, VersionCode, UpdateFilePath) values (1002, 999,"
                + " 'http://app.mailservice.example:8091/User/MaiBoxApp.apk')");
        try {
            StartActivity start = startApp();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(CWordLibrary.PromptContent_Update, shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitForToast(CWordLibrary.PromptUpdateFail + "Package signature does not match the installed application");
            waitForStart(start, ChooseActivity.class);
        } finally {
            exec("delete from tb_AppVersion where VersionCode=999");
        }
    }

    @Test
    public void chooseOpensRegisterOrLogin() throws Exception {
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        choose.findViewById(R.id.choose_btn_register).performClick();
        waitForStart(choose, RegisterActivity.class);
        choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        choose.findViewById(R.id.choose_btn_login).performClick();
        waitForStart(choose, LoginActivity.class);
        assertTrue(choose.isFinishing());
    }
}
