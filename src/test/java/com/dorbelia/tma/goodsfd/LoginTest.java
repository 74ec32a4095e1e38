/*
 * Signs in through LoginActivity's form against the backend. The right password for staff01 opens
 * MainActivity with the auditStatus and versionTsUpdate extras and saves the user's name and
 * mobile in the user preferences. A wrong password shows the server's message and empties the
 * password field.
 */
package com.dorbelia.tma.goodsfd;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dorbelia.tma.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void signInOpensMainActivityAndSavesTheUser() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.uid)).setText("staff01");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.sign_in_button).performClick();
        final Intent[] next = new Intent[1];
        // MainActivity is started only after the sign-in answer arrives, so the loop polls until a
        // started intent appears.
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("10", next[0].getStringExtra("auditStatus"));
        assertEquals("N", next[0].getStringExtra("versionTsUpdate"));
        assertEquals("张三", app().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_name", null));
        assertEquals("13800000001", app().getSharedPreferences("user", Context.MODE_PRIVATE).getString("mobile", null));
    }

    @Test
    public void wrongPasswordShowsTheMessageAndClearsThePassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.uid)).setText("staff01");
        final EditText password = (EditText) login.findViewById(R.id.password);
        password.setText("bad");
        login.findViewById(R.id.sign_in_button).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", password.getText().toString());
    }
}
