/*
 * Checks the update flow that the main screen starts. updateDialog runs the CheckUpdateService
 * start that MainActivity recorded, until its dialog shows and the service stops itself. A forced
 * update gives a dialog that cannot be cancelled and has only an update button; that button
 * finishes the main screen and starts DownloadUpdateService. That service is then run too, and the
 * test checks the progress notification, the saved package and the install intent. An optional
 * update adds a later button, after which the app starts CheckOrderService and sets the push
 * helper's order listener. After each test the server's latest version is cleared, so no other
 * test meets an update dialog.
 */
package com.welsavio.dzzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import backend.StubControl;

import com.welsavio.TestSupport;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.helper.PushHelper;
import com.welsavio.dzzc.service.CheckOrderService;
import com.welsavio.dzzc.service.CheckUpdateService;
import com.welsavio.dzzc.service.DownloadUpdateService;
import com.welsavio.dzzc.surface.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final StubControl server = TestSupport.server();

    @After
    public void noUpdate() {
        // The server state is shared across tests, so this runs after each one whether it passed
        // or not.
        server.setLatestVersion(null, false, null);
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateThenExitsAndTheDownloadAsksToInstall() throws Exception {
        // Stored preferences are cleared first, so a login or setting left by another test cannot
        // change what the main screen does at start.
        Preferences.getInstance().clear();
        // Set before the main screen is built, because the screen starts the update check during
        // setup.
        server.setLatestVersion("2.0", true, "重要更新，请立即安装");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = updateDialog();
        // A forced update cannot be dismissed with back.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutOnlySubmitBtn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutSubmitCancelBtn).getVisibility());
        // Only the title, the notes and the single update button carry text, so no later button is
        // present.
        assertEquals("版本更新\n重要更新，请立即安装\n立即更新\n", TestSupport.texts(dialog.getWindow().getDecorView()));

        dialog.findViewById(R.id.btnOnlySubmit).performClick();
        assertEquals("请等待更新下载完成，并安装新版本后使用...", ShadowToast.getTextOfLatestToast());
        // The update tap both asks the user to wait and finishes the main screen, so the old
        // version cannot be used while the download runs.
        assertTrue(main.isFinishing());
        Intent download = startedService(DownloadUpdateService.class);

        // the download, as Android runs the service: progress notification, the file, then the installer
        ServiceController<DownloadUpdateService> service = Robolectric.buildService(DownloadUpdateService.class, download)
                .create().startCommand(0, 1);
        // The service stops itself only after it has started the installer, so the checks below
        // see a finished download.
        TestSupport.waitFor("the installer", () -> shadowOf(service.get()).isStoppedBySelf());
        // Id 1 is the notification the service ran in the foreground with.
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId()); // the progress notification
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The package is saved under download/apk on external storage, with version 2.0 in its
        // file name.
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "download/apk/示例约车2.0.apk"), apk);
        // The file holds exactly what the test server sends for version 2.0, so the whole body was
        // written.
        assertEquals("stand-in package of version 2.0\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id 1 is reused, so the progress notification is replaced by the finished one.
        // Its tap opens the same file as the installer intent.
        Notification done = shadowOf(notifications).getNotification(1);
        assertEquals("下载完成，点击安装", text(done));
        assertEquals(install.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
        service.destroy();
    }

    @Test
    public void optionalUpdateLaterGoesOnToTheUnfinishedOrderCheck() throws Exception {
        Preferences.getInstance().clear();
        // A user is logged in so that, once the dialog closes, there is someone whose unfinished
        // orders can be checked.
        TestSupport.login("13900000921");
        server.setLatestVersion("2.0", false, "新增预约功能");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = updateDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutSubmitCancelBtn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutOnlySubmitBtn).getVisibility());
        // The optional dialog carries both buttons, the later one first.
        assertEquals("版本更新\n新增预约功能\n以后再说\n立即更新\n", TestSupport.texts(dialog.getWindow().getDecorView()));

        // The later button only dismisses the dialog: the main screen keeps running and the app
        // goes on past the update check.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertNotNull(startedService(CheckOrderService.class));
        assertNotNull(PushHelper.getInstance().getCheckOrderListener());
    }

    /** Runs CheckUpdateService as Android would after the main screen started it, until its dialog shows. */
    private static Dialog updateDialog() {
        // The main screen only recorded this start. Running the service is what puts up the
        // dialog.
        ServiceController<CheckUpdateService> check = Robolectric.buildService(CheckUpdateService.class,
                startedService(CheckUpdateService.class)).create().startCommand(0, 1);
        // getLatestDialog is null until some dialog has been made, so it is checked before
        // isShowing.
        TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The check service stops itself once its dialog is up.
        assertTrue(shadowOf(check.get()).isStoppedBySelf());
        check.destroy();
        return ShadowDialog.getLatestDialog();
    }

    /** The last start of that service by the app (started services are only recorded under Robolectric). */
    static Intent startedService(Class<?> service) {
        Intent found = null;
        // Each getNextStartedService call removes one recorded start, and the loop drains them
        // all. The last matching start wins, and a second call for the same service fails unless
        // it was started again in between.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            if (next.getComponent().getClassName().equals(service.getName())) {
                found = next;
            }
        }
        assertNotNull(service.getSimpleName() + " not started", found);
        return found;
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing text into "null", so an assertion on it fails with a
        // plain mismatch instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
