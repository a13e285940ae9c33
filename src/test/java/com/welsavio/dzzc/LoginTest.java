/*
 * Walks one SMS-code login from a logged-out main screen, with the stub server handing out and
 * checking codes. The phone field controls the get-code button. A code request starts a countdown
 * that switching numbers cancels, and the server refuses a repeat request for the same number that
 * comes too soon. A wrong code is refused, and the right one stores the login and closes the
 * screen. Afterwards the same title button opens the side drawer instead of the login screen.
 * noRecentClick() clears the click guard, which would otherwise swallow a tap.
 */
package com.welsavio.dzzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.StubControl;

import com.welsavio.TestSupport;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.util.Utils;
import com.welsavio.dzzc.surface.LoginActivity;
import com.welsavio.dzzc.surface.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Two numbers let the test show both the cancelled countdown and the server's refusal per
     * number.
     */
    private static final String A = "13900000901", B = "13900000902";

    @Test
    public void logsInBySmsCodeThenTheTitleButtonOpensTheMenu() {
        StubControl server = TestSupport.server();
        // Clearing preferences removes any stored login, so the title button leads to the login
        // screen.
        Preferences.getInstance().clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        noRecentClick();
        View titleButton = main.findViewById(R.id.title_bar_title_ibt);
        titleButton.performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.login_phone_number);
        EditText code = (EditText) login.findViewById(R.id.login_receive_code);
        TextView getCode = (TextView) login.findViewById(R.id.login_phone_check);
        TextView submit = (TextView) login.findViewById(R.id.login_submit);

        // a non-digit: its tip, get-code off; a bad 11-digit number: refused before any request
        phone.setText("1390000090x");
        // The tip appears as soon as a non-digit is typed, with no tap needed.
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(getCode.isEnabled());
        phone.setText("12345678901");
        // Eleven digits enable the button; the format check happens only on the tap, and the
        // refusal leaves the label as it was.
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", getCode.getText().toString());

        // the code request starts the 60 s countdown
        phone.setText(A);
        getCode.performClick();
        TestSupport.waitFor("the code sent", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.idle(2000);
        assertFalse(getCode.isEnabled());
        // Two seconds after sending, the label shows a number of seconds in the 50s, so the
        // countdown started at about 60.
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("5\\d秒"));
        // another number stops the countdown and may ask at once; back to the first, the server refuses
        phone.setText(B);
        // A different number ends the countdown and brings back the get-code label at once.
        assertEquals("获取验证码", getCode.getText().toString());
        getCode.performClick();
        TestSupport.waitFor("B's code", () -> server.smsCode(B) != null);
        phone.setText(A);
        getCode.performClick();
        // A second request for A while its wait is still running is refused by the server; the
        // button comes back enabled with the retry label.
        TestSupport.waitFor("the refusal", () -> "重新获取".equals(getCode.getText().toString()));
        assertEquals("验证码发送过于频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isEnabled());
        TestSupport.idle(3000);
        // Three seconds later the label has not changed, so no countdown runs after a refusal.
        assertEquals("重新获取", getCode.getText().toString());

        // a wrong code: the server's message, both buttons back
        String right = server.smsCode(A);
        code.setText("123");
        // Three characters are too short for the submit button to be enabled.
        assertFalse(submit.isEnabled());
        // The typed code always differs from the server's: "1111" when the right code is "0000",
        // otherwise "0000".
        code.setText(right.equals("0000") ? "1111" : "0000");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Submit stays disabled while the request is out and is enabled again by the reply.
        assertFalse(submit.isEnabled());
        TestSupport.waitFor("the wrong code refused", () -> submit.isEnabled());
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isEnabled());
        assertFalse(Preferences.getInstance().isBind());

        // the right code: tokens and mobile stored, the screen closes
        code.setText(right);
        submit.performClick();
        TestSupport.waitFor("the login", () -> login.isFinishing());
        assertTrue(Preferences.getInstance().isBind());
        assertEquals(A, Preferences.getInstance().getUserMoible());
        assertNotEquals("", Preferences.getInstance().getAccessToken());

        // the title button now opens the side menu, which shows the mobile
        TestSupport.idle(1000);
        // The tap comes more than 500 ms after the last one, so the click guard lets it through.
        titleButton.performClick();
        TestSupport.frames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.main_drawer_left)));
        assertEquals(A, ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // The drawer opens on the same screen; no new activity is started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** The title button ignores a tap within 500 ms of the last one; the clock restarts with each test. */
    static void noRecentClick() {
        // Zero puts the last click far in the past, so the next tap is always accepted.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
    }
}
