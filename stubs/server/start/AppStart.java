/*
 * The start command's runner (not a test): starts the backend stand-in, sets the position for the
 * location stand-in, then runs the app under Robolectric as Android starts it (DZZCApp, then the
 * launcher SplashActivity), follows the app's own intents from screen to screen, prints what each
 * screen shows and saves a picture of the main screen as target/main_screen.png.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.welsavio.TestSupport;
import com.welsavio.common.util.OrderCreateUtil;
import com.welsavio.dzzc.R;
import com.welsavio.dzzc.surface.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public class AppStart {

    public static void main(String[] args) {
        System.setProperty("location", System.getProperty("start.location", "31.2304,121.4737"));
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run {

        @Test
        public void start() throws Exception {
            TestSupport.server();
            Activity main = startApp();
            final ViewGroup map = (ViewGroup) main.findViewById(R.id.main_bmap_view);
            if (markers(map) < 2) {
                logIn(main);
                main.finish();
                System.out.println("--- the app is started again by the logged-in user");
                main = startApp();
            }
            final ViewGroup cars = (ViewGroup) main.findViewById(R.id.main_bmap_view);
            TestSupport.waitFor("the nearby cars", () -> markers(cars) > 1);
            show(main);
            System.out.println("markers on the map: " + markers(cars) + " (own position and cars nearby)");
            save(main, "target/main_screen.png");
        }

        /** Starts the launcher screen and follows the app's intents to the main screen, which shows its address. */
        private Activity startApp() throws Exception {
            final Object before = OrderCreateUtil.getInstance().getFromAddress();
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(screen);
            while (!screen.getClass().getSimpleName().equals("MainActivity")) {
                Intent next = nextScreen(screen);
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                show(screen);
            }
            TestSupport.waitFor("the address", () -> OrderCreateUtil.getInstance().getFromAddress() != before);
            TestSupport.idle(3500); // the map shows the address and zooms out to the cars nearby 3 s after the fix
            show(screen);
            return screen;
        }

        /** The cars nearby show to a logged-in user: the title button opens the login screen, which is filled in as a user would. */
        private void logIn(Activity main) throws Exception {
            String mobile = System.getProperty("start.mobile", "13800138000");
            main.findViewById(R.id.title_bar_title_ibt).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            Activity login = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            show(login);
            ((TextView) login.findViewById(R.id.login_phone_number)).setText(mobile);
            login.findViewById(R.id.login_phone_check).performClick();
            TestSupport.waitFor("the SMS code", () -> TestSupport.server().smsCode(mobile) != null);
            ((TextView) login.findViewById(R.id.login_receive_code)).setText(TestSupport.server().smsCode(mobile));
            show(login);
            login.findViewById(R.id.login_submit).performClick();
            TestSupport.waitFor("the login", login::isFinishing);
            System.out.println("logged in as " + mobile);
        }

        /** Waits for the screen to start the next one, turning the guide's pages as a user would. */
        private Intent nextScreen(Activity screen) {
            for (int i = 0; i < 100; i++) {
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    return next;
                }
                ViewPager pager = (ViewPager) screen.findViewById(R.id.introduce_viewpager);
                if (pager != null && pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    show(screen);
                } else if (pager != null) {
                    screen.findViewById(R.id.immediately_use_tvw).performClick();
                }
                TestSupport.idle(100);
            }
            return null;
        }

        private static int markers(ViewGroup map) {
            int count = 0;
            for (int i = 0; i < map.getChildCount(); i++) {
                count += map.getChildAt(i).getTag() instanceof Marker ? 1 : 0;
            }
            return count;
        }

        private static void show(Activity screen) {
            System.out.println("=== " + screen.getClass().getSimpleName());
            System.out.print(TestSupport.texts(screen.getWindow().getDecorView()));
        }

        private static void save(Activity screen, String file) throws Exception {
            View root = screen.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + file);
        }
    }
}
