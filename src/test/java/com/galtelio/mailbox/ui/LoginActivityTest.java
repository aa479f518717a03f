/*
 * Logs in through LoginActivity's form against the server and checks where the app goes and what
 * it saves under userInfo. A right password given with the account's email reaches the main tabs.
 * A wrong password or an empty account shows a toast, and an unreachable server shows RestError.
 */
package com.galtelio.mailbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.galtelio.mailbox.AppTest;
import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.rest.CRestDAO;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class LoginActivityTest extends AppTest {
    /**
     * Builds a fresh LoginActivity, fills both fields and presses OK. The outcome arrives later,
     * so callers wait for a toast or a started screen.
     */
    LoginActivity login(String uid, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_uid)).setText(uid);
        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText(pwd);
        login.findViewById(R.id.login_btn_ok).performClick();
        return login;
    }

    @Test
    public void rightPasswordByEmailReachesMainTabsAndSavesLogin() throws Exception {
        String phone = newPhone();
        // The doubled quote is SQL escaping inside addUser's insert, so the stored password is
        // "it's secret", the same text typed below.
        addUser(phone, "it''s secret");
        // Logging in with the email that addUser stored must still save the phone, not the email,
        // as PHONE.
        waitForStart(login(phone + "@mail.example", "it's secret"), FragmentPage0.class);
        assertTrue(context().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("PASS", false));
        assertEquals(phone, context().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("PHONE", ""));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String phone = newPhone();
        addUser(phone, "secret");
        login(phone, "guess");
        waitForToast(CWordLibrary.LoginFail);
        assertFalse(context().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("PASS", false));
    }

    @Test
    public void emptyAccountIsRefusedBeforeAnyRequest() throws Exception {
        login("", "secret");
        waitForToast(CWordLibrary.PhoneIsEmtity);
    }

    @Test
    public void serverDownSaysTheDataCouldNotBeFetched() throws Exception {
        // RestUrl_GetDataTable is read and replaced through reflection on the shared CRestDAO
        // instance.
        Field url = CRestDAO.class.getDeclaredField("RestUrl_GetDataTable");
        url.setAccessible(true);
        Object saved = url.get(CRestDAO.getInstance());
        // Port 9 on a reserved example host makes the login query fail to connect.
        url.set(CRestDAO.getInstance(), "http://app.mailservice.example:9/RestService/GetDataTable");
        try {
            login(newPhone(), "secret");
            waitForToast(CWordLibrary.RestError);
        } finally {
            // The singleton outlives this test, so the saved URL is put back even when the wait
            // fails.
            url.set(CRestDAO.getInstance(), saved);
        }
    }
}
