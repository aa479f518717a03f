/*
 * Drives the account screens through their buttons against the server and checks the results in
 * its database. Helpers read the code and the password that the server stored for a phone straight
 * from its tables. They also shift the recorded send time so that a code is fresh or stale.
 * Registration ends on the main tabs and the new password then logs in; a forgotten password runs
 * ForgetActivity1 then ForgetActivity2; a change of password must pass the old one first. Each
 * test takes its own phone from newPhone, so rows left by earlier tests do not interfere.
 */
package com.galtelio.mailbox.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.galtelio.mailbox.AppTest;
import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.CWordLibrary;
import com.galtelio.mailbox.rest.CRestDAO;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Register, forgotten password and change of password, against the stand-in. */
public class AccountTest extends AppTest {
    /**
     * Sets a field's text by view id, as a user would type it before pressing a button.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the code stored for the phone in tb_AppUser. getJSONObject(0) throws when no row
     * matches, so a code must have been asked for first.
     */
    static String sentCode(String phone) throws Exception {
        return rows("select SmsCode from tb_AppUser where Phone='" + phone + "'").getJSONObject(0).getString("SmsCode");
    }

    /**
     * The password as tb_DeviceUser holds it, used to prove that a reset or a change reached the
     * server and not only the screen.
     */
    static String serverPassword(String phone) throws Exception {
        return rows("select UserPwd from tb_DeviceUser where UserID='" + phone + "'").getJSONObject(0).getString("UserPwd");
    }

    /** Moves the time the code was sent back by some seconds. */
    static void codeSentBefore(String phone, int seconds) throws Exception {
        // SQL Server's DATEADD and getdate set RegistTime to now minus the given seconds. The
        // tests use 5 seconds for a code that is still accepted and 31 minutes for one refused
        // with CodeTimeError.
        exec("update tb_AppUser set RegistTime=DATEADD(SECOND, -" + seconds + ", getdate()) where Phone='" + phone + "'");
    }

    @Test
    public void registerWithTheSentCodeThenLogInWithTheNewPassword() throws Exception {
        String phone = newPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_edit_uid, phone);
        type(register, R.id.register_edit_email1, phone + "@mail.example");
        // Once the RegistSuccess1 toast shows, sentCode can read the code for this phone back from
        // tb_AppUser.
        register.findViewById(R.id.register_btn_smscode).performClick();
        waitForToast(CWordLibrary.RegistSuccess1);
        codeSentBefore(phone, 5);
        type(register, R.id.register_edit_code, sentCode(phone));
        type(register, R.id.register_edit_pwd, "first1");
        type(register, R.id.register_edit_repwd, "first1");
        register.findViewById(R.id.register_btn_ok).performClick();
        waitForStart(register, FragmentPage0.class);
        // Submitting the same registration again straight through CRestDAO is expected to return
        // an empty string.
        assertEquals("", CRestDAO.getInstance().NotificationServer_RegisterSubmit(phone, "first1", phone + "@mail.example"));

        // A new LoginActivity given the password chosen at registration must reach the main tabs
        // as well.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_edit_uid, phone);
        type(login, R.id.login_edit_pwd, "first1");
        login.findViewById(R.id.login_btn_ok).performClick();
        waitForStart(login, FragmentPage0.class);
    }

    @Test
    public void registerRefusesAnExistingUser() throws Exception {
        String phone = newPhone();
        addUser(phone, "old");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_edit_uid, phone);
        type(register, R.id.register_edit_email1, "someone@mail.example");
        register.findViewById(R.id.register_btn_smscode).performClick();
        waitForToast(CWordLibrary.RegistError1);
    }

    /**
     * Asks for a reset code and waits for the toast naming the phone and the email that addUser
     * stored, which shows the server matched the account.
     */
    ForgetActivity1 askForgetCode(String phone) throws Exception {
        ForgetActivity1 forget = Robolectric.buildActivity(ForgetActivity1.class).setup().get();
        type(forget, R.id.forget1_edit_uid, phone);
        forget.findViewById(R.id.forget1_btn_code).performClick();
        waitForToast("Phone:" + phone + " Email:" + phone + "@mail.example");
        return forget;
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        String phone = newPhone();
        addUser(phone, "lost");
        ForgetActivity1 forget = askForgetCode(phone);
        codeSentBefore(phone, 5);
        type(forget, R.id.forget1_edit_code, sentCode(phone));
        forget.findViewById(R.id.forget1_btn_ok).performClick();
        // A correct code that is 5 seconds old moves on to ForgetActivity2.
        waitForStart(forget, ForgetActivity2.class);

        ForgetActivity2 forget2 = Robolectric.buildActivity(ForgetActivity2.class).setup().get();
        type(forget2, R.id.forget2_edit_pwd, "found2");
        type(forget2, R.id.forget2_edit_repwd, "found2");
        forget2.findViewById(R.id.forget2_btn_ok).performClick();
        waitForStart(forget2, FragmentPage0.class);
        // The new password is checked in the server's table, not only on screen.
        assertEquals("found2", serverPassword(phone));
    }

    @Test
    public void forgottenPasswordRefusesAWrongOrStaleCode() throws Exception {
        String phone = newPhone();
        addUser(phone, "lost");
        ForgetActivity1 forget = askForgetCode(phone);
        // A wrong code is refused with CodeError while the real code is still fresh.
        type(forget, R.id.forget1_edit_code, "wrong");
        forget.findViewById(R.id.forget1_btn_ok).performClick();
        waitForToast(CWordLibrary.CodeError);

        // Moving the send time back 31 minutes makes the real code stale, so the same button now
        // gives CodeTimeError.
        codeSentBefore(phone, 31 * 60);
        type(forget, R.id.forget1_edit_code, sentCode(phone));
        forget.findViewById(R.id.forget1_btn_ok).performClick();
        waitForToast(CWordLibrary.CodeTimeError);
    }

    @Test
    public void changePasswordUpdatesTheServerAndReturnsToLogin() throws Exception {
        String phone = newPhone();
        addUser(phone, "before");
        saveLogin(phone, "before");
        MyPwdActivity pwd = Robolectric.buildActivity(MyPwdActivity.class).setup().get();
        // A wrong old password must fail with UpdatePasswordFail. The new password holds an
        // apostrophe, which must reach tb_DeviceUser unchanged.
        type(pwd, R.id.mypwd_edit_oldpwd, "wrong");
        type(pwd, R.id.mypwd_edit_newpwd, "it's after");
        type(pwd, R.id.mypwd_edit_repwd, "it's after");
        pwd.findViewById(R.id.mypwd_btn_ok).performClick();
        waitForToast(CWordLibrary.UpdatePasswordFail);

        type(pwd, R.id.mypwd_edit_oldpwd, "before");
        pwd.findViewById(R.id.mypwd_btn_ok).performClick();
        // With the right old password the screen goes back to LoginActivity, and both the server
        // and the saved login must then hold the new password.
        waitForStart(pwd, LoginActivity.class);
        assertEquals("it's after", serverPassword(phone));
        assertEquals("it's after", context().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("PWD", ""));
    }
}
