/*
 * Drives the album screen (OpusListActivity) through its UI under Robolectric, with works stored
 * for a logged-in user on the test server by WorksBaseTest helpers. openAlbum reaches the screen
 * from home through the drawer and waits for loading to end. colorOf tells which solid-colour work
 * a view shows by its centre pixel, and nextCard swipes to the next card and waits for the index
 * to move. The tests cover paging, zoom, download to the media store, delete, the tail card, a
 * refused download, and the empty and error views.
 */
package com.welravel.arframe.android.works;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.activities.MainActivity;
import com.welravel.arframe.android.activities.OpusListActivity;
import com.welravel.arframe.android.picker.ImageSelectActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import app.imaging.CacheManager;

@RunWith(RobolectricTestRunner.class)
public class OpusListTest extends WorksBaseTest {

    /** Home -> settings button (opens the drawer) -> album entry. */
    static OpusListActivity openAlbum() throws Exception {
        MainActivity home = startAtHome();
        home.findViewById(R.id.btn_settings).performClick();
        home.personalCenter.findViewById(R.id.opus_layout).performClick();
        OpusListActivity album = follow(home, OpusListActivity.class);
        // Waits until the loading dialog has been created and hidden again, i.e. the first page
        // request has finished.
        waitFor(() -> album.albumLoadingDialog != null && !album.albumLoadingDialog.isShowing());
        return album;
    }

    /**
     * Reads the centre pixel of a bitmap drawable; any other drawable, or one without a bitmap,
     * gives 0, which matches none of the colours the tests compare against.
     */
    static int colorOf(Drawable d) {
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Lists the app's own external pictures directory, where a download would land.
     */
    static File[] downloads() {
        return context().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
    }

    /**
     * Expects one drag on the card widget to advance currentIndex by exactly one.
     */
    static void nextCard(OpusListActivity album) throws Exception {
        int next = album.card3DWidget.currentIndex + 1;
        drag(album.card3DWidget, 10, album.card3DWidget.getHeight() * 0.8f);
        assertTrue(waitFor(() -> album.card3DWidget.currentIndex == next));
    }

    @Test
    public void storedWorksShowZoomDownloadDeleteAndPage() throws Exception {
        // Storage permissions are needed for the download to the gallery.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String token = logIn("13800000083");
        for (int i = 0; i < 11; i++) {
            // Eleven works, one more than the first page holds. Only the last, newest one is
            // green, so a green front card shows that the newest comes first.
            storeWork(token, i == 10 ? Color.GREEN : Color.RED);
            Thread.sleep(3);
        }
        // Ids in save order, oldest first; index 10 is the green work.
        List<Integer> stored = server.workIds("13800000083");
        OpusListActivity album = openAlbum();
        // A first page of 10, the newest in front.
        assertEquals(10, album.card3DWidget.cardData.size());
        // Waits for the image load to put the green work on the front card.
        assertTrue(waitFor(() -> colorOf(album.card3DWidget.frontView.getDrawable()) == Color.GREEN));
        assertTrue(album.dateTextView.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));

        tap(album.card3DWidget);
        assertTrue(waitFor(() -> colorOf(album.zoomImage.getDrawable()) == Color.GREEN));

        // Download (after the server's check) to the gallery: one media store row with the work's bytes.
        Robolectric.buildContentProvider(ImageSelectActivityTest.MediaStoreFake.class).create("media");
        album.downloadButton.performClick();
        String saved = context().getString(R.string.download_img_success);
        assertTrue(waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
        ContentResolver resolver = context().getContentResolver();
        try (Cursor row = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
            try (InputStream in = resolver.openInputStream(image)) {
                // The gallery row must hold exactly the bytes of the stored green 300 px PNG.
                assertArrayEquals(png(Color.GREEN, 300), in.readAllBytes());
            }
        }

        // Delete: gone from the server and the cards, the zoom closes.
        album.deleteButton.performClick();
        assertTrue(waitFor(() -> album.card3DWidget.cardData.size() == 9 && album.zoomOverlay.getVisibility() == View.GONE));
        // The deleted work is the newest one (index 10), so the server keeps the first ten ids.
        assertEquals(stored.subList(0, 10), server.workIds("13800000083"));
        assertFalse(album.backgroundView.getBackground() instanceof ColorDrawable); // the zoom's black is gone

        // Browsing down the stack fetches the next page: the oldest work and the tail card.
        for (int i = 0; i < 8 && album.card3DWidget.cardData.size() == 9; i++) nextCard(album);
        // 11 cards: the 9 left, the oldest work from the second page, and the tail card, which
        // appears once the list has ended.
        assertTrue(waitFor(() -> album.card3DWidget.cardData.size() == 11));
        // Index 9 is the second page's only work, which is the first one saved.
        assertEquals((int) stored.get(0), album.opusList.get(9).getId());
    }

    @Test
    public void refusedDownloadTailCardEmptyAndErrorViews() throws Exception {
        // A single blue work whose server check result is "block".
        server.setWorkCheckResult(storeWork(logIn("13800000084"), Color.BLUE), "block");
        OpusListActivity album = openAlbum();
        // Two cards: the work and the tail card.
        assertEquals(2, album.card3DWidget.cardData.size());

        // A work that failed the check is not downloaded: the server's answer is shown.
        tap(album.card3DWidget);
        album.downloadButton.performClick();
        assertTrue(waitFor(() -> "作品未通过审核，暂不能下载".equals(ShadowToast.getTextOfLatestToast())));
        // Nothing was written to the pictures directory.
        assertEquals(0, downloads().length);
        album.zoomImage.performClick();
        assertTrue(waitFor(() -> album.zoomOverlay.getVisibility() == View.GONE));

        // The tail card leads back to the home screen's picture picker.
        nextCard(album);
        tap(album.card3DWidget);
        // The tail card opens the home screen with the picture selector flag set.
        assertTrue(started(album, MainActivity.class).getBooleanExtra("show_picture_selector", false));

        logIn("13800000085"); // another user, no works: the empty view
        assertEquals(View.VISIBLE, openAlbum().emptyView.getVisibility());

        CacheManager.getInstance().putString("token", "expired"); // the server refuses: the error view
        OpusListActivity failed = openAlbum();
        assertEquals(View.VISIBLE, failed.errorView.getVisibility());
        // The card widget is hidden while the error view shows.
        assertFalse(failed.card3DWidget.isShown());
    }
}
