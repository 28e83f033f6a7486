/*
 * Drives the sign-in, register and password-reset screens through their views under Robolectric,
 * with TestServer answering requests and issuing verification codes. Helpers type into fields and
 * click buttons by id. getCode requests a code on a screen and reads back the one the server
 * issued for that phone. forbidRequests swaps FinalHttpFactory's client for one that fails on any
 * post, which proves a check refuses input before sending anything. Each test that uses it puts
 * the client back with null in a finally block, so a request made later in the same test goes out
 * again.
 */
package com.cf.driverstudent.ui.start;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.TestServer;
import com.cf.driverstudent.chat.widget.CommonDialog;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.ui.MainActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs (sign in, register, reset the password) against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestServer {
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Signs in and returns the screen; the caller checks where it went. */
    private static LoginActivity signIn(String phone, String pwd) {
        // Each call builds a fresh LoginActivity, so no check sees the fields of an earlier
        // attempt.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.phoneEt, phone);
        type(login, R.id.pwdEt, pwd);
        click(login, R.id.loginBtn);
        return login;
    }

    private static void assertOpensMain(final LoginActivity login) throws Exception {
        // Success means the login screen finishes and the activity it started is MainActivity.
        TestServer.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Requests a code for the phone on a register or reset screen and returns the code issued. */
    private static String getCode(Activity activity, String phone) throws Exception {
        type(activity, R.id.phoneEt, phone);
        // Waits first for the server to record a code for this phone, then for the button to stop
        // being clickable, so the screen has handled the reply before the test goes on.
        click(activity, R.id.getCodeBtn);
        TestServer.waitFor(() -> TestServer.start().lastCode(phone) != null);
        TestServer.waitFor(() -> !activity.findViewById(R.id.getCodeBtn).isClickable());
        // lastCode gives the most recent code issued to this phone, which the caller types into
        // the code field.
        return TestServer.start().lastCode(phone);
    }

    /** Makes every post fail the test: for checks that must refuse before any request. */
    private static void forbidRequests() {
        // Any post throws an AssertionError naming the URL, which fails the test from inside the
        // click that sent it.
        FinalHttpFactory.setFinalHttp(new FinalHttp() {
            @Override
            public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
                throw new AssertionError("request sent: " + url);
            }
        });
    }

    @Test
    public void signInOpensMainAndStoresUser() throws Exception {
        LoginActivity login = signIn("13800000001", "123456");
        assertOpensMain(login);
        // The stored user holds the typed phone and password, and incity "310100" as returned for
        // this account.
        assertEquals("13800000001", ProjectApplication.getUserData().getPhone());
        assertEquals("123456", ProjectApplication.getUserData().getPwd());
        assertEquals("310100", ProjectApplication.getUserData().incity);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        LoginActivity login = signIn("13800000001", "1234567");
        // A wrong password brings the server's message as a toast. The screen stays open, nothing
        // is started and no user is stored.
        TestServer.waitForToast("密码错误");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ProjectApplication.getUserData());
    }

    @Test
    public void signInChecksPhoneLengthAndPasswordRuleBeforeAnyRequest() throws Exception {
        forbidRequests();
        try {
            // A 10-digit phone fails the length check, and 5- and 12-character passwords fail the
            // 6-11 rule. Each is refused by a toast raised within the click, since any request
            // would throw.
            signIn("1380000000", "123456");
            assertEquals("手机格式不符，请重新输入", ShadowToast.getTextOfLatestToast());
            signIn("13800000001", "12345");
            assertEquals("请输入6-11位的密码", ShadowToast.getTextOfLatestToast());
            signIn("13800000001", "123456789012");
            assertEquals("请输入6-11位的密码", ShadowToast.getTextOfLatestToast());
        } finally {
            FinalHttpFactory.setFinalHttp(null);
        }
        // eleven characters pass the rule and reach the server
        signIn("13800000001", "12345678901");
        // After the client is restored, an 11-character password passes the rule. The server then
        // refuses it with the wrong-password message.
        TestServer.waitForToast("密码错误");
    }

    @Test
    public void registerThenSignIn() throws Exception {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        String code = getCode(register, "13911110001");
        type(register, R.id.nameEt, "王五");
        click(register, R.id.genderBtn);
        CommonDialog<?> dialog = (CommonDialog<?>) ShadowDialog.getLatestDialog();
        // Item 1 of the gender dialog sets the label to 女, which the server later stores as gender
        // "2".
        dialog.setCurrentItem(1);
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals("女", ((TextView) register.findViewById(R.id.genderContentTv)).getText().toString());
        type(register, R.id.codeEt, code);
        type(register, R.id.pwdEt, "abc123");
        click(register, R.id.registerBtn);
        // Registration finishes the screen. Signing in with the new phone and password then proves
        // the account exists with its name and gender.
        TestServer.waitFor(register::isFinishing);

        assertOpensMain(signIn("13911110001", "abc123"));
        assertEquals("王五", ProjectApplication.getUserData().nickname);
        assertEquals("2", ProjectApplication.getUserData().gender);
    }

    @Test
    public void registerChecksFieldsInOrder() throws Exception {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        forbidRequests();
        try {
            // With every field empty, the checks run in order: name, gender, phone, code,
            // password. Each step fills one field and brings up the next message.
            click(register, R.id.registerBtn);
            assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
            type(register, R.id.nameEt, "王五");
            click(register, R.id.registerBtn);
            assertEquals("请选择您的性别", ShadowToast.getTextOfLatestToast());
            ((TextView) register.findViewById(R.id.genderContentTv)).setText("男");
            // The gender label is written directly instead of through the dialog. This ten-digit
            // phone makes the phone check fail next.
            type(register, R.id.phoneEt, "1391111000");
            click(register, R.id.registerBtn);
            assertEquals("手机格式不符，请重新输入", ShadowToast.getTextOfLatestToast());
            type(register, R.id.phoneEt, "13911110002");
            click(register, R.id.registerBtn);
            // An 11-digit phone passes, so the empty code is refused next.
            assertEquals("验证码输入错误，请重新输入", ShadowToast.getTextOfLatestToast());
            // A six-digit code passes, so the five-character password is refused last.
            type(register, R.id.codeEt, "123456");
            type(register, R.id.pwdEt, "12345");
            click(register, R.id.registerBtn);
            assertEquals("请输入6-11位的密码", ShadowToast.getTextOfLatestToast());
        } finally {
            FinalHttpFactory.setFinalHttp(null);
        }
    }

    @Test
    public void registerRefusesWrongCodeAndTakenPhone() throws Exception {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        String code = getCode(register, "13911110003");
        type(register, R.id.nameEt, "赵六");
        ((TextView) register.findViewById(R.id.genderContentTv)).setText("男");
        // Always types a code that differs from the issued one: 111111 if the issued code is
        // 000000, otherwise 000000.
        type(register, R.id.codeEt, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.pwdEt, "abc123");
        click(register, R.id.registerBtn);
        TestServer.waitForToast("验证码错误");
        assertFalse(register.isFinishing());

        RegisterActivity again = Robolectric.setupActivity(RegisterActivity.class);
        // This phone is already registered, and the code typed is the one issued for it, so the
        // refusal can only come from the taken phone.
        String seeded = getCode(again, "13800000001");
        type(again, R.id.nameEt, "赵六");
        ((TextView) again.findViewById(R.id.genderContentTv)).setText("男");
        type(again, R.id.codeEt, seeded);
        type(again, R.id.pwdEt, "abc123");
        click(again, R.id.registerBtn);
        TestServer.waitForToast("该手机号已注册");
        assertFalse(again.isFinishing());
    }

    @Test
    public void resetPasswordWithIssuedCode() throws Exception {
        ForgetPwdActivity forget = Robolectric.setupActivity(ForgetPwdActivity.class);
        String code = getCode(forget, "13800000005");
        type(forget, R.id.codeEt, code);
        type(forget, R.id.pwdEt, "newpass1");
        type(forget, R.id.confirmPwdEt, "newpass1");
        // The reset finishes the screen. The old password is then refused, and the new one opens
        // main.
        click(forget, R.id.forgetBtn);
        TestServer.waitFor(forget::isFinishing);

        LoginActivity old = signIn("13800000005", "123456");
        TestServer.waitForToast("密码错误");
        assertFalse(old.isFinishing());
        assertOpensMain(signIn("13800000005", "newpass1"));
    }

    @Test
    public void resetRefusesMismatchedConfirmation() throws Exception {
        ForgetPwdActivity forget = Robolectric.setupActivity(ForgetPwdActivity.class);
        forbidRequests();
        try {
            type(forget, R.id.phoneEt, "13800000001");
            type(forget, R.id.codeEt, "123456");
            type(forget, R.id.pwdEt, "newpass1");
            type(forget, R.id.confirmPwdEt, "newpass2");
            click(forget, R.id.forgetBtn);
            // A mismatched confirmation is refused with a toast before any request, and the screen
            // stays open.
            assertEquals("2次密码输入不一致", ShadowToast.getTextOfLatestToast());
            assertFalse(forget.isFinishing());
        } finally {
            FinalHttpFactory.setFinalHttp(null);
        }
    }
}
