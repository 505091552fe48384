/*
 * Drives the sharing screen (OpusSharingActivity) under Robolectric against the test server.
 * saveComposedWork walks the whole creation flow from home through the picker, crop and compose
 * screens, starting from an 800 px solid-colour PNG in the cache. The first test checks the share
 * images, decodes the QR code with ZXing and follows its short link. The other tests start the
 * screen directly with intent extras, to cover a refused short link and a work that failed the
 * server's check, whose appeal reaches the server.
 */
package com.welravel.arframe.android.works;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welravel.arframe.android.R;
import app.imaging.CacheManager;
import com.welravel.arframe.android.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OpusSharingTest extends WorksBaseTest {

    /** Home "+" -> picker -> crop screen's confirm -> compose screen's save -> sharing screen. */
    static OpusSharingActivity saveComposedWork() throws Exception {
        // The flow reads and writes storage and may open the camera, so all three permissions are
        // granted up front.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity home = startAtHome();
        File photo = new File(context().getCacheDir(), "photo.png");
        Files.write(photo.toPath(), png(Color.rgb(40, 120, 200), 800));
        home.findViewById(R.id.btn_add).performClick();
        ImageSelectActivity select = follow(home, ImageSelectActivity.class);
        // Calls the picker's method directly with the photo's path instead of tapping a grid item.
        select.openDistingActivity(photo.getPath()); // where a tap on a grid item ends
        DistingActivity disting = follow(select, DistingActivity.class);
        disting.findViewById(R.id.iv_confirm_crop).performClick();
        PhotoComposeActivity compose = follow(disting, PhotoComposeActivity.class);
        compose.findViewById(R.id.sub_save_menu_view).performClick();
        return follow(compose, OpusSharingActivity.class);
    }

    @Test
    public void composedWorkIsSharedWithQrCodeToTheShortUrl() throws Exception {
        logIn("13800000081");
        OpusSharingActivity sharing = saveComposedWork();
        // The pages and the scaled copy are built asynchronously; both fields must be set before
        // they are checked.
        assertTrue(waitFor(() -> sharing.pagerAdapter != null && sharing.tempFilePath != null));
        // The quarter-size copy; three pages: with QR code, without, the work itself.
        assertEquals(BitmapFactory.decodeFile(sharing.combineWorkPath).getWidth() / 4,
                BitmapFactory.decodeFile(sharing.tempFilePath).getWidth());
        assertEquals(3, sharing.pagerAdapter.getCount());

        // The QR code leads through the server's short link to the share page of this user.
        Bitmap b = BitmapFactory.decodeFile(sharing.shareQrCodePath);
        // getPixels fills ARGB ints row by row, the layout RGBLuminanceSource expects.
        // HybridBinarizer then gives the QR reader a black-and-white image, and TRY_HARDER lets it
        // search harder.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        // The decoded text must be a short link on the test server under "/s/".
        assertTrue(qr, qr.startsWith(server.baseUrl() + "/s/"));
        // The short link's Location header names the share page with channel 3 and this user's id.
        String origin = http("GET", qr, Collections.emptyMap(), null).getHeaderField("Location");
        assertTrue(origin, origin.startsWith(server.baseUrl() + "/share?channeId=3&userId="));

        sharing.viewPager.getChildAt(0).performClick();
        // Tapping the first page opens a popup window as a full-screen preview.
        assertTrue(shadowOf((Application) context()).getLatestPopupWindow().isShowing()); // full-screen preview

        // Share: WeChat (session, timeline) and QQ are absent here and say so.
        sharing.findViewById(R.id.btn_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The share dialog's three buttons by raw id, paired in order with the "not installed"
        // text each must toast.
        int[] buttons = {2131296501, 2131296502, 2131296500};
        int[] answers = {R.string.wx_not_installed, R.string.wx_not_installed, R.string.qq_not_installed};
        for (int i = 0; i < 3; i++) {
            dialog.findViewById(buttons[i]).performClick();
            assertEquals(context().getString(answers[i]), ShadowToast.getTextOfLatestToast());
        }

        sharing.findViewById(R.id.btn_retake).performClick();
        // Retake opens the picker again; exit goes back to the home screen.
        assertNotNull(started(sharing, ImageSelectActivity.class));
        sharing.findViewById(R.id.btn_exit).performClick();
        assertNotNull(started(sharing, MainActivity.class));
    }

    @Test
    public void sharePagesAreBuiltWhenTheShortLinkIsRefused() throws Exception {
        // Stores a work for this user and uses its id as the intent's work id.
        int workId = storeWork(logIn("13800000083"), Color.BLUE);
        MainActivity home = startAtHome();
        CacheManager.getInstance().putString("mmkv_qr_img_share_url", ""); // no address: the server refuses the link
        File work = new File(context().getCacheDir(), "work.png");
        Files.write(work.toPath(), png(Color.BLUE, 400));
        // The same extras the compose screen sends: the image path and the work id as a string.
        Intent intent = new Intent(home, OpusSharingActivity.class)
                .putExtra("key_combine_work_path", work.getPath()).putExtra("key_combine_work_id", workId + "");
        OpusSharingActivity sharing = Robolectric.buildActivity(OpusSharingActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> sharing.pagerAdapter != null));
        // Even without a short link, all three share pages are built.
        assertEquals(3, sharing.pagerAdapter.getCount());
    }

    @Test
    public void failedCheckOffersAnAppealThatReachesTheServer() throws Exception {
        // A work the tests do not mark is treated as passed by default, so the refusal here comes
        // only from the empty path.
        int workId = storeWork(logIn("13800000082"), Color.RED);
        MainActivity home = startAtHome();
        // The compose save's intent when the server's check refuses the work (empty path); started
        // directly, as the check result can't be set before the save asks for it.
        Intent intent = new Intent(home, OpusSharingActivity.class)
                .putExtra("key_combine_work_path", "").putExtra("key_combine_work_id", workId + "");
        OpusSharingActivity sharing = Robolectric.buildActivity(OpusSharingActivity.class, intent).setup().get();
        // An empty path hides the pager.
        assertEquals(View.GONE, sharing.viewPager.getVisibility());
        tap(sharing.shareButton);
        // Tapping share creates no dialog.
        assertNull(sharing.sharingDialog); // share is off

        sharing.appealView.performClick();
        AppealActivity appeal = follow(sharing, AppealActivity.class);
        ((TextView) appeal.findViewById(R.id.et_appeal)).setText("这是我自己的照片");
        // Submitting finishes the appeal screen and files the text as an opinion on this work id.
        appeal.findViewById(R.id.btn_appeal_submit).performClick();
        assertTrue(waitFor(appeal::isFinishing));
        assertEquals(Collections.singletonList("这是我自己的照片"), server.workOpinions(workId + ""));

        // The appeal's result: the save tip shows and the entry hides.
        shadowOf(sharing).receiveResult(appeal.getIntent(), Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, sharing.appealView.getVisibility());
    }
}
