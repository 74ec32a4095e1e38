package host;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbelia.tma.goodsfd.LoginActivity;
import com.dorbelia.tma.goodsfd.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device that hosts the app: starts the backend stand-in, then under Robolectric creates
 * DriverApplication and launches LoginActivity as the manifest declares them, and prints the screens it reaches.
 * Arguments: [loginName password] - typed into the login form, then the sign-in button is clicked.
 */
public class AppHost {
    public static void main(String[] args) {
        // The test runs in Robolectric's own class loader, so the arguments go through a system property.
        System.setProperty("host.args", String.join("\n", args));
        backend.BackendStandIn.start();
        org.junit.runner.Result result = new JUnitCore().run(Device.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {
        @Test
        public void run() throws Exception {
            System.out.println("应用: " + RuntimeEnvironment.getApplication().getClass().getName());
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            waitFor(1500);
            print("登录界面", login);
            String[] args = System.getProperty("host.args", "").split("\n");
            if (args.length < 2) {
                return;
            }
            ((EditText) login.findViewById(R.id.uid)).setText(args[0]);
            ((EditText) login.findViewById(R.id.password)).setText(args[1]);
            login.findViewById(R.id.sign_in_button).performClick();
            Intent next = null;
            for (int i = 0; i < 300 && next == null && ShadowToast.getLatestToast() == null; i++) {
                waitFor(50);
                next = shadowOf(login).getNextStartedActivity();
            }
            if (next == null) {
                System.out.println("提示: " + ShadowToast.getTextOfLatestToast());
                print("登录界面", login);
                return;
            }
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            waitFor(200);
            print(main.getClass().getSimpleName(), main);
        }

        private static void waitFor(long millis) throws InterruptedException {
            for (long t = 0; t < millis; t += 50) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            }
        }

        private static void print(String title, Activity activity) {
            System.out.println("==== " + title + " ====");
            print(activity.getWindow().getDecorView(), "");
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                String text = tv.getText().toString();
                if (text.isEmpty() && tv.getHint() != null) {
                    text = "(" + tv.getHint() + ")";
                }
                if (view instanceof EditText && text.isEmpty()) {
                    text = "[        ]";
                }
                if (!text.isEmpty()) {
                    System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + text);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
