/*
 * Checks the home screen end to end under Robolectric: the rising picture bubbles and their tips,
 * the sliding background, the first-run tip and drawer, the storage permission gate, the upgrade
 * dialog and download, the gallery/camera menu, and double-back exit. Each test starts the home
 * activity through startAtHome and drives it by clicks, injected touches, looper time and results
 * fed in place of system screens. Helpers here make JPEG files, grant permissions, fake a finished
 * download, and draw frames so animations run. Permissions, the download file and the package
 * manager's answers are shared state, so each test sets up what it needs before starting home.
 */
package com.welravel.arframe.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.welravel.arframe.android.AppTestSupport;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.activities.DistingActivity;
import com.welravel.arframe.android.activities.ImageSelectActivity;
import com.welravel.arframe.android.activities.MainActivity;
import com.welravel.arframe.android.service.DownloadService;
import com.welravel.arframe.android.widget.MainAddAnimatView;
import com.welravel.arframe.android.widget.RippleTipView;
import com.welravel.arframe.android.widget.RippleViewNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.common.EventBus;
import app.imaging.CacheManager;
import app.ripple.media.RippleRepository;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    /**
     * Writes a w by h JPEG of one flat colour into the cache dir and returns the file. Its size
     * matters to callers: 300x400 is accepted as a picture, while a 20x400 strip is refused as too
     * small.
     */
    private static File image(String name, int w, int h) throws Exception {
        File f = new File(context().getCacheDir(), name);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private static void grantStorage() {
        // Grants read, write and camera at once, so every permission check the home screen makes
        // passes from here on in the same test.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Fetches the file as the system download manager would, then tells the app it is done. */
    private static void downloadCompletes(String url, File apk) throws Exception {
        // Files.copy fails if apk already exists, so a second call needs the file gone first; the
        // upgrade test relies on the first delivery deleting it.
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, apk.toPath());
        }
        // The broadcast is only queued; idling the main looper runs the app's receivers before the
        // caller asserts on the outcome.
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Draws frames (so animations advance) until the condition holds. */
    private static boolean frames(Activity activity, java.util.function.BooleanSupplier condition) {
        // The canvas is sized from the decor view as laid out at the time of the call.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 200 rounds of one draw plus 16 ms of looper time, about 3.2 s of simulated time,
        // stopping early once the condition holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            decor.draw(canvas);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        // Checked once more so the result also covers the case where the last round made the
        // condition true.
        return condition.getAsBoolean();
    }

    /**
     * Sends a down and an up at the same point 50 ms apart, straight to the view, which its touch
     * handling reads as a tap at (x, y).
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void bubblesRiseWithTheUsersWorkAndATapShowsItsTip() throws Exception {
        File work = image("work.jpg", 300, 400);
        // The work is added under id 41 before the activity starts, so home sees it when it builds
        // its bubble queue.
        RippleRepository.getInstance().addWork("41", work.getAbsolutePath());
        MainActivity home = startAtHome();
        RippleViewNew ripple = home.findViewById(R.id.ripple_view);
        // The user's work joins the queue of bubbles, along with the default pictures.
        assertTrue(waitFor(() -> ripple.pendingPhotos.stream().anyMatch(p -> work.getAbsolutePath().equals(p.path))));

        // Pausing freezes the bubbles, so the bounds read after the single draw below still match
        // where they are when tapped.
        ripple.pauseRipple();
        ripple.draw(new Canvas(Bitmap.createBitmap(ripple.getWidth(), ripple.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect hit = null;
        // Keeps the last item whose centre lies between y=300 and the bottom of the view and whose
        // drawable has been given a width, so the tap point is inside the view.
        for (RippleViewNew.RippleItem item : ripple.items) {
            Rect r = item.image.getBounds();
            if (r.centerY() > 300 && r.centerY() < ripple.getHeight() && r.width() > 0) hit = r;
        }
        assertNotNull(hit);
        tap(ripple, hit.centerX(), hit.centerY());
        View container = home.findViewById(R.id.tip_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        View tip = ((android.view.ViewGroup) container).getChildAt(0);
        assertTrue(tip instanceof RippleTipView);

        // Tapping beside the picture closes the tip; with the tip open, settings only closes it.
        tip.performClick();
        assertFalse(((RippleTipView) tip).isAttached());
        // Tapping the same frozen point again reopens the same tip view, which shows the tip is
        // reused rather than rebuilt.
        tap(ripple, hit.centerX(), hit.centerY());
        assertTrue(((RippleTipView) tip).isAttached());
        home.findViewById(R.id.btn_settings).performClick();
        assertFalse(((RippleTipView) tip).isAttached());
        // The settings tap that closed the tip must not also open the drawer.
        assertFalse(home.drawerLayout.isDrawerOpen(home.personalCenter));
    }

    @Test
    public void backgroundSlidesToTheNextPicture() throws Exception {
        MainActivity home = startAtHome();
        ImageView current = home.findViewById(R.id.bg_current);
        // Runs work already posted at startup; the one second that follows lets the first
        // background be set.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int first = shadowOf(current.getDrawable()).getCreatedFromResId();
        // Five more seconds of looper time is enough for the slide to move to another picture;
        // second is checked to be non-zero so an unset drawable does not pass.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        int second = shadowOf(current.getDrawable()).getCreatedFromResId();
        assertEquals(R.mipmap.main_bg_1, first);
        assertTrue(second != first && second != 0);
    }

    @Test
    public void firstRunTipShowsUntilTheDrawerIsOpened() throws Exception {
        MainActivity home = startAtHome();
        View tip = home.findViewById(R.id.tip_view);
        assertEquals(View.VISIBLE, tip.getVisibility());
        home.findViewById(R.id.btn_settings).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        // The drawer opens with an animation, so frames are drawn until it reports open.
        assertTrue(frames(home, () -> home.drawerLayout.isDrawerOpen(home.personalCenter)));

        // The bus closes the drawer; a later start keeps the tip hidden.
        EventBus.getInstance().post("main_close_drawer_layout");
        // Checked right after the post, so the bus delivers the close at once, without idling the
        // looper.
        assertFalse(home.drawerLayout.isDrawerOpen(home.personalCenter));
        // setup() creates, starts and resumes a fresh activity; its hidden tip shows the dismissal
        // outlives the first instance.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.tip_view).getVisibility());
    }

    @Test
    public void addButtonOpensThePictureSelectorOnceStorageIsAllowed() throws Exception {
        MainActivity home = startAtHome();
        home.findViewById(R.id.btn_add).performClick();
        // No permission has been granted yet, so the first tap starts no picker.
        assertNull(started(home, ImageSelectActivity.class));
        // A second tap soon after a refused request does not ask again.
        home.findViewById(R.id.btn_add).performClick();
        assertEquals("您已禁止文件读写权限,请到设置中打开", ShadowToast.getTextOfLatestToast());

        grantStorage();
        home.findViewById(R.id.btn_add).performClick();
        // Once granted, the same button starts the picker with from set to disting.
        Intent next = started(home, ImageSelectActivity.class);
        assertEquals("disting", next.getStringExtra("from"));
    }

    @Test
    public void portraitEntryOpensThePortraitPicker() throws Exception {
        // A server login token and a user id in the cache are what this test sets up before home
        // starts, so the drawer's portrait entry is reachable.
        CacheManager.getInstance().putString("token", server.login("13800000001"));
        CacheManager.getInstance().putString("user_id", "1");
        grantStorage();
        MainActivity home = startAtHome();
        home.findViewById(R.id.btn_settings).performClick();
        home.findViewById(R.id.personal_head).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ImageSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("person", pick.intent.getStringExtra("from"));
        // The picker is started for result with request code 8 and from set to person, which the
        // personal-center pick relies on.
        assertEquals(8, pick.requestCode);
    }

    @Test
    public void upgradeDownloadsTheServersPackage() throws Exception {
        // Version code 9999 is set above the installed build so an upgrade is offered; the third
        // argument is 0 here and 1 in the forced test, which is the only setup difference between
        // them.
        server.setLatestVersion(9999, "9.9.9", 0, "新功能");
        grantStorage();
        MainActivity home = startAtHome();
        assertNotNull(home.upgradeDialog);
        assertTrue(waitFor(() -> home.upgradeDialog.isShowing()));
        String text = dialogText(home.upgradeDialog);
        // The non-forced dialog shows the server's notes and also offers the later option.
        assertTrue(text, text.contains("新功能") && text.contains("以后再说"));

        home.upgradeDialog.findViewById(R.id.upgrade_confirm).performClick();
        // The unknown-sources settings screen is a system screen: its answer is fed here.
        Intent settings = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Answering RESULT_OK stands in for the user allowing installs from this app, after which
        // the download service is started.
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        Intent service = shadowOf(home).getNextStartedService();
        String url = service.getStringExtra("download_url");
        assertTrue(url.startsWith(server.baseUrl()));

        // The service is created and given one start command with the captured intent, which is
        // what enqueues the request checked below.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        DownloadManager dm = (DownloadManager) context().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Reads the most recently queued request, since earlier ones may exist in the same
        // download manager.
        DownloadManager.Request queued = shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1);
        assertEquals(url, ((ShadowDownloadManager.ShadowRequest) Shadow.extract(queued)).getUri().toString());
        // The system download manager is not run here: the file is fetched as it would be. The
        // server's placeholder is no package signed like this app, so it is deleted, not installed.
        File apk = new File(context().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), context().getPackageName() + ".apk");
        downloadCompletes(url, apk);
        assertFalse(apk.exists());

        // A package that the device reads as this app signed with this app's key goes to the
        // installer through the FileProvider (Robolectric's parser reads no signatures, so the
        // device's answers are given here).
        Signature key = new Signature(new byte[] {1, 2, 3});
        PackageInfo archive = new PackageInfo();
        archive.packageName = context().getPackageName();
        archive.signatures = new Signature[] {key};
        shadowOf(context().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        // Giving both the archive and the installed package the same signature makes the
        // downloaded file read as this app with a matching key.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).signatures = new Signature[] {key};
        downloadCompletes(url, apk);
        assertTrue(apk.exists());
        Intent install = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(context().getPackageName() + ".fileProvider", install.getData().getAuthority());
        // The install intent must grant read access, or the installer could not open the
        // FileProvider uri.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void forcedUpgradeOffersOnlyTheUpgrade() throws Exception {
        server.setLatestVersion(9999, "9.9.9", 1, "必须升级");
        grantStorage();
        MainActivity home = startAtHome();
        assertTrue(waitFor(() -> home.upgradeDialog.isShowing()));
        String text = dialogText(home.upgradeDialog);
        assertTrue(text, text.contains("必须升级") && !text.contains("以后再说"));
        // The forced dialog has its own confirm button, which leads to the same unknown-sources
        // screen.
        home.upgradeDialog.findViewById(R.id.upgrade_force).performClick();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        // The forced dialog stays up and cannot be cancelled.
        home.upgradeDialog.onBackPressed();
        assertTrue(home.upgradeDialog.isShowing());
    }

    @Test
    public void pictureSelectorMenuOpensDistingWithThePicture() throws Exception {
        grantStorage();
        MainActivity home = startAtHome();
        // The works list sends this intent to show the gallery/camera menu.
        Intent selector = new Intent(home, MainActivity.class).putExtra("show_picture_selector", true);
        // onNewIntent is called directly on the running activity, as a new intent to an activity
        // already on top would arrive.
        home.onNewIntent(selector);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MainAddAnimatView && menu.isShowing());

        // Gallery in recognition mode (code 1): the system gallery's answer is fed.
        menu.findViewById(R.id.ivLeft).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        File photo = image("photo.jpg", 300, 400);
        // The gallery's answer is a file uri in the result data; its absolute path is what reaches
        // the recognition screen.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(photo.getAbsolutePath(), started(home, DistingActivity.class).getStringExtra("picture_path"));

        // A strip too narrow is refused with a toast.
        home.onNewIntent(selector);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivLeft).performClick();
        Intent again = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(again, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("strip.jpg", 20, 400))));
        assertNull(started(home, DistingActivity.class));
        assertEquals(home.getString(R.string.toast_pic_too_small), ShadowToast.getTextOfLatestToast());

        // The camera (code 2) gets a content uri to write to.
        home.onNewIntent(selector);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivRight).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(2, capture.requestCode);
        // The camera gets a content uri to write to, not a file uri.
        assertEquals("content", ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }

    @Test
    public void secondBackWithinThreeSecondsExits() throws Exception {
        MainActivity home = startAtHome();
        // The first back shows the exit hint and leaves the activity running; a second back right
        // after it finishes.
        home.onBackPressed();
        assertEquals(home.getString(R.string.toast_double_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void popupShowsAndCloses() throws Exception {
        MainActivity home = startAtHome();
        // The first-run tip names showPopWin as its click handler.
        assertEquals(View.VISIBLE, home.tipView.getVisibility());
        home.tipView.performClick();
        // The latest popup window is read from the shadow application, since showPopWin creates a
        // new one.
        PopupWindow popup = shadowOf((Application) context()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(visibleTexts(popup.getContentView()).contains(home.getString(R.string.main_popup_simple_text)));
        popup.getContentView().findViewById(R.id.iv_close).performClick();
        assertFalse(popup.isShowing());
    }
}
