package com.welravel.arframe.android.compose;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.os.*;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravel.arframe.android.AppTestSupport;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.activities.*;
import com.welravel.arframe.android.model.CropCardPaper;
import com.welravel.arframe.android.model.CropColor;
import com.welravel.arframe.android.model.CropFrame;
import com.welravel.arframe.android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.compose.edit.EditFragment;
import app.compose.edit.PosterFragment;
import app.guide.GuidePopup;
import app.poster.model.DownloadItem;
import app.poster.model.PosterData;
import app.poster.model.SourceType;
import app.carousel.adapter.BaseCropAdapter;
import app.ui.popup.crop.CropEditPopup;
import app.imaging.CacheManager;
import app.ripple.media.RippleRepository;

@RunWith(RobolectricTestRunner.class)
public class PhotoComposeTest extends AppTestSupport {
    static final int PHOTO = Color.rgb(20, 200, 40);

    /** Home "+" -> ImageSelectActivity -> DistingActivity -> its confirm -> PhotoComposeActivity. */
    static PhotoComposeActivity openCompose() throws Exception {
        // The device has free storage (Robolectric's StatFs reports none unless told).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity home = startAtHome();
        File photo = new File(context().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        home.findViewById(R.id.btn_add).performClick();
        ImageSelectActivity select = follow(home, ImageSelectActivity.class);
        // A tap on a grid item ends in this call with the item's path.
        select.openDistingActivity(photo.getPath());
        DistingActivity disting = follow(select, DistingActivity.class);
        disting.findViewById(R.id.iv_confirm_crop).performClick();
        return follow(disting, PhotoComposeActivity.class);
    }

    static <T> T fragment(PhotoComposeActivity compose, Class<T> type) {
        idle(0);
        return type.cast(compose.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String loginAs(String phone) {
        String token = server.login(phone);
        CacheManager.getInstance().putString("token", token);
        CacheManager.getInstance().putString("user_id", "1");
        return token;
    }

    /** Saves, follows to the sharing screen, checks the server stores just this work and returns its PNG. */
    static Bitmap saveAndFetch(PhotoComposeActivity compose, String phone, String token) throws Exception {
        compose.findViewById(R.id.sub_save_menu_view).performClick();
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = started(compose, OpusSharingActivity.class)) != null));
        assertEquals(List.of(Integer.valueOf(next[0].getStringExtra("key_combine_work_id"))), server.workIds(phone));
        String list = new String(get(server.baseUrl() + "/aruserworld/userworks/query/userWorksList", token), "UTF-8");
        Matcher m = Pattern.compile("\"worksUrl\":\"([^\"]+)\"").matcher(list);
        assertTrue(list, m.find());
        byte[] png = get(m.group(1), token);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    static View itemView(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(1080 | View.MeasureSpec.EXACTLY, 300 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 1080, 300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static byte[] get(String url, String token) throws Exception {
        URLConnection c = new URL(url).openConnection();
        c.setRequestProperty("token", token);
        return c.getInputStream().readAllBytes();
    }

    static void tapText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            v.performClick();
            idle(500);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) tapText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    static int find(List<?> items, Predicate<Object> p) {
        for (int i = 0; i < items.size(); i++) if (p.test(items.get(i))) return i;
        throw new AssertionError("not listed");
    }

    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    @Test
    public void frameFromCatalogueRecolouredIsSavedAroundThePhoto() throws Exception {
        String token = loginAs("13800000007");
        PhotoComposeActivity compose = openCompose();
        EditFragment edit = fragment(compose, EditFragment.class);
        // The frame tab shows the server's frame groups; a frame is downloaded, unzipped, applied.
        assertTrue(visibleTexts(edit.menuContainer).containsAll(List.of("经典", "简约")));
        tapText(edit.menuContainer, "简约");
        assertTrue(((BaseCropAdapter<?>) edit.frameMenu.recyclerView.getAdapter()).getItems().stream().anyMatch(f -> "frame1201".equals(f.name)));
        tapText(edit.menuContainer, "经典");
        DownloadItem frame = pick(compose, edit, 0, "frame1101");
        assertSame(frame, edit.getComposeWorkView().getCurrentCropData().frame);

        // Tapping the applied frame again opens the adjustments; pick its second colour, confirm.
        itemView(edit.frameMenu.recyclerView, edit.frameMenu.getCurrentItemIndex()).performClick();
        CropEditPopup popup = edit.detailPopup;
        assertTrue(popup.isShowing());
        int c = find(popup.colorSelector.colors, x -> "#8a6d1c".equals(((CropColor) x).colour));
        itemView(popup.colorSelector.recyclerView, c).performClick();
        popup.getContentView().findViewById(R.id.iv_confirm).performClick();
        assertFalse(popup.isShowing());

        // Beauty off: the work keeps the photo's and the frame's own colours.
        compose.findViewById(R.id.beauty_status_iv).performClick();
        // The stored work: the photo in the middle, the frame in its chosen colour around it.
        Bitmap work = saveAndFetch(compose, "13800000007", token);
        // The check passed, so the work is also kept as a ripple under its server id.
        String id = String.valueOf(server.workIds("13800000007").get(0));
        assertTrue(RippleRepository.getInstance().getWorks().stream().anyMatch(e -> id.equals(e.id)));
        int w = work.getWidth(), h = work.getHeight();
        assertTrue(near(work.getPixel(w / 2, h / 2), PHOTO));
        // The zip's slices (#c9a227) multiplied by the chosen colour #8a6d1c.
        int frameColour = Color.rgb(0xc9 * 0x8a / 255, 0xa2 * 0x6d / 255, 0x27 * 0x1c / 255);
        for (int[] at : new int[][]{{0, -500}, {0, 500}, {-500, 0}, {500, 0}}) {
            assertTrue(near(work.getPixel(w / 2 + at[0], h / 2 + at[1]), frameColour));
        }
    }

    /** Touches the view "on" at the centre of "target" moved by (dx, dy), dragging by (mx, my) before lifting. */
    static void touch(View target, View on, float dx, float dy, float mx, float my) {
        int[] t = new int[2], o = new int[2];
        target.getLocationOnScreen(t);
        on.getLocationOnScreen(o);
        float x = t[0] - o[0] + target.getWidth() / 2f + dx, y = t[1] - o[1] + target.getHeight() / 2f + dy;
        long now = SystemClock.uptimeMillis();
        on.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5 && (mx != 0 || my != 0); i++) {
            on.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x + mx * i / 5, y + my * i / 5, 0));
        }
        on.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x + mx, y + my, 0));
        idle(0);
    }

    static WorkWithBgViewNew placeSeal(PhotoComposeActivity compose, EditFragment edit) throws Exception {
        compose.findViewById(R.id.fav_signet).performClick();
        assertTrue(waitFor(() -> edit.signMenu != null && edit.signMenu.recyclerView.getAdapter().getItemCount() > 0));
        itemView(edit.signMenu.recyclerView, 1).performClick();
        WorkWithBgViewNew work = edit.getComposeWorkView();
        assertTrue(waitFor(() -> work.signetView.getWidth() > 0));
        return work;
    }

    @Test
    public void sealPlacedEditedAndReturned() throws Exception {
        PhotoComposeActivity compose = openCompose();
        EditFragment edit = fragment(compose, EditFragment.class);
        WorkWithBgViewNew work = placeSeal(compose, edit);
        assertTrue(visibleTexts(edit.menuContainer).containsAll(List.of("欧式", "中式")));
        // A drag on the body moves the seal.
        float x0 = work.signetView.getTranslationX(), y0 = work.signetView.getTranslationY();
        touch(work.signetView, work, 0, 0, 60, 40);
        assertTrue(work.signetView.getTranslationX() > x0 && work.signetView.getTranslationY() > y0);
        // First tap on the body shows its handles, the second opens the editor.
        touch(work.signetView, work, 0, 0, 0, 0);
        touch(work.signetView, work, 0, 0, 0, 0);
        Intent[] req = new Intent[1];
        assertTrue(waitFor(() -> (req[0] = started(compose, SignEditActivity.class)) != null));
        SignEditActivity signEdit = Robolectric.buildActivity(SignEditActivity.class, req[0]).setup().get();
        // A pasted label loses what a seal can't hold and is cut to the seal's length.
        signEdit.textInput.setText("山水，春夏秋冬好时光");
        assertEquals(signEdit.maxLength, signEdit.textInput.length());
        signEdit.textInput.setText("山水");
        signEdit.findViewById(R.id.btn_confirm).performClick();
        assertTrue(signEdit.isFinishing());
        shadowOf(compose).receiveResult(req[0], shadowOf(signEdit).getResultCode(), shadowOf(signEdit).getResultIntent());
        assertEquals("山水", work.getCurrentSign().getLabel());

        // The top-left handle (on the circle through the corners, at 225 degrees) deletes the seal.
        float r = (float) ((work.signetView.getWidth() / 2f * Math.sqrt(2) - work.signetView.getOperateWidth() / 2f) / Math.sqrt(2));
        touch(work.signetView, work, -r, -r, 0, 0);
        assertNull(work.getCurrentSign());
    }

    /** The poster tab, once its menu is listed (the default poster is then applied). */
    static PosterFragment posterTab(PhotoComposeActivity compose) throws Exception {
        compose.findViewById(R.id.big_pic_tab).performClick();
        PosterFragment poster = fragment(compose, PosterFragment.class);
        assertTrue(waitFor(() -> poster.posterMenu != null && poster.posterMenu.adapter.getItemCount() > 0));
        return poster;
    }

    @Test
    public void posterFromCatalogueHoldsThePhoto() throws Exception {
        String token = loginAs("13800000008");
        PhotoComposeActivity compose = openCompose();
        PosterFragment poster = posterTab(compose);
        assertTrue(visibleTexts(poster.posterMenu).contains("海报"));
        List<PosterData> items = poster.posterMenu.adapter.items;
        int pos = find(items, d -> "展览".equals(((PosterData) d).sourceName));
        PosterData chosen = items.get(pos);
        RecyclerView list = poster.posterMenu.recyclerView;
        itemView(list, pos).performClick();
        assertTrue(waitFor(() -> chosen.downloadState == 1));
        itemView(list, pos).performClick();
        assertTrue(waitFor(() -> poster.posterView.posterData == chosen));
        // The photo sits centred in the poster's slot (500..1500 of 2000) and follows a drag.
        View photo = poster.posterView.rotationImageView;
        View art = poster.posterView.posterImageView;
        assertEquals(art.getX() + art.getWidth() / 2f, photo.getX() + photo.getWidth() / 2f, 2);
        float x0 = photo.getX(), y0 = photo.getY();
        touch(photo, poster.posterView, 0, 0, 50, 30);
        assertEquals(x0 + 50, photo.getX(), 1);
        assertEquals(y0 + 30, photo.getY(), 1);

        // The stored work is the poster's art at full size laid over the photo: the photo shows
        // through the slot, the poster's colour covers the rest (also where the photo reaches
        // past the slot, above and below it).
        Bitmap work = saveAndFetch(compose, "13800000008", token);
        assertEquals(2000, work.getWidth());
        assertTrue(near(work.getPixel(1000, 1000), PHOTO));
        assertTrue(near(work.getPixel(1300, 1300), PHOTO));
        for (int[] at : new int[][]{{10, 10}, {1000, 450}, {1000, 1600}, {1990, 1990}}) {
            assertEquals(0xd9962b, work.getPixel(at[0], at[1]) & 0xffffff);
        }

        // A poster with a turned slot turns the (upright) photo on screen, and in what is saved.
        int turned = find(items, d -> "影院".equals(((PosterData) d).sourceName));
        itemView(list, turned).performClick();
        assertTrue(waitFor(() -> items.get(turned).downloadState == 1));
        itemView(list, turned).performClick();
        assertTrue(waitFor(() -> poster.posterView.posterData == items.get(turned) && photo.getRotation() == -90));
        Bitmap overlay = poster.getCombineData().overlay;
        assertTrue(overlay.getWidth() > overlay.getHeight());
    }

    @Test
    public void defaultPosterHoldsThePhotoAndIsRecordedByCode() throws Exception {
        String token = loginAs("13800000009");
        PhotoComposeActivity compose = openCompose();
        posterTab(compose);
        // Saved without choosing another poster: the photo shows through the default poster's
        // slot (brightened by the poster's adjustment), its blue art covers the rest.
        Bitmap work = saveAndFetch(compose, "13800000009", token);
        int inSlot = work.getPixel(1200, 700);
        assertTrue(Integer.toHexString(inSlot), Color.green(inSlot) > 2 * (Color.red(inSlot) + Color.blue(inSlot)));
        assertTrue(near(work.getPixel(1000, 1600), 0x5c7aea));
        // The save request names the poster by its code, as the other menus name theirs.
        String request = server.workDetail(server.workIds("13800000009").get(0));
        assertTrue(request, request.contains("{\"sourceType\":\"poster\",\"uniqueCode\":\"poster20201230001\"}"));
    }

    @Test
    public void guidesShowOnceEach() throws Exception {
        PhotoComposeActivity compose = openCompose();
        EditFragment edit = fragment(compose, EditFragment.class);
        // First visit: the tip on the chosen frame, remembered at once; any touch closes it.
        assertTrue(waitFor(() -> shadowOf((Application) context()).getLatestPopupWindow() instanceof GuidePopup));
        GuidePopup tip = (GuidePopup) shadowOf((Application) context()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("阴影，反光，卡纸宽度，框色在这里调整哦~", tip.label);
        assertTrue(CacheManager.getInstance().getBoolean("mmkv_signet_guide_showed", false));
        touch(tip.getContentView(), tip.getContentView().getRootView(), 0, 0, 0, 0);
        assertFalse(tip.isShowing());

        // The first adjustment panel brings the scroll tip with its animation.
        RecyclerView list = edit.frameMenu.recyclerView;
        itemView(list, edit.frameMenu.getCurrentItemIndex()).performClick();
        assertTrue(edit.detailPopup.isShowing());
        assertTrue(waitFor(() -> shadowOf((Application) context()).getLatestPopupWindow() != tip));
        GuidePopup scroll = (GuidePopup) shadowOf((Application) context()).getLatestPopupWindow();
        assertEquals("这里可以上下滑动哦~", scroll.label);
        assertEquals(View.VISIBLE, scroll.animationView.getVisibility());
        assertNotNull(scroll.animationView.getComposition());
        assertTrue(CacheManager.getInstance().getBoolean("mmkv_adjust_guide_showed", false));

        // Next time neither tip comes back.
        PhotoComposeActivity again = Robolectric.buildActivity(PhotoComposeActivity.class, compose.getIntent()).setup().get();
        EditFragment edit2 = fragment(again, EditFragment.class);
        itemView(edit2.frameMenu.recyclerView, edit2.frameMenu.getCurrentItemIndex()).performClick();
        idle(1000);
        assertTrue(shadowOf((Application) context()).getLatestPopupWindow() instanceof CropEditPopup);
    }

    @Test
    public void refusedSaveIsToldAndExitAsksFirst() throws Exception {
        // Nobody logged in: the server refuses the upload grant and the screen says so.
        PhotoComposeActivity compose = openCompose();
        compose.findViewById(R.id.sub_save_menu_view).performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(compose.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        assertNull(started(compose, OpusSharingActivity.class));

        // Back asks before leaving: cancel stays, confirm leaves.
        compose.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(2131296410).performClick();
        assertFalse(compose.isFinishing());
        compose.findViewById(R.id.sub_back_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(2131296411).performClick();
        assertTrue(compose.isFinishing());
    }

    @Test
    public void rulerOfAnOddRangeReachesItsTop() {
        RulerSeekBar ruler = new RulerSeekBar(context());
        ruler.setRange(0, 15);
        ruler.measure(1080 | View.MeasureSpec.EXACTLY, 600 | View.MeasureSpec.EXACTLY);
        // Dragged far left and let go, then tapped: the ruler stays at its top value.
        touch(ruler, ruler, 500, 0, -1000, 0);
        touch(ruler, ruler, 0, 0, 0, 0);
        assertEquals(15, ruler.currentValue, 0);
    }

    @Test
    public void combineLayoutWithAnUnreadablePictureKeepsItsSize() throws Exception {
        List<String> slices = new java.util.ArrayList<>();
        for (int i = 0; i < 4; i++) {
            File slice = new File(context().getCacheDir(), "slice" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(slice)) {
                Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            slices.add(slice.getPath());
        }
        FrameCombineLayout layout = new FrameCombineLayout(context());
        layout.setSourceBmp(new File(context().getCacheDir(), "gone.jpg").getPath());
        layout.setFrameData(new CropFrame(0, true, slices));
        assertEquals(200, layout.cellWidth);
        assertEquals(0, layout.layoutWidth);
    }

    /** Opens a tab and picks the server item of that name (downloading it first). */
    static DownloadItem pick(PhotoComposeActivity compose, EditFragment edit, int tab, String name) throws Exception {
        if (tab != 0) {
            idle(1000);
            compose.findViewById(tab).performClick();
            idle(1000);
        }
        RecyclerView list = ((BaseMenuView<?, ?>) edit.menuContainer.getChildAt(0)).recyclerView;
        List<? extends DownloadItem> items = ((BaseCropAdapter<?>) list.getAdapter()).getItems();
        int pos = find(items, d -> name.equals(((DownloadItem) d).name));
        itemView(list, pos).performClick();
        assertTrue(waitFor(() -> items.get(pos).downloadState == 1));
        itemView(list, pos).performClick();
        return items.get(pos);
    }

    @Test
    public void cardPaperWallSceneMenusAndZoomToSeal() throws Exception {
        PhotoComposeActivity compose = openCompose();
        EditFragment edit = fragment(compose, EditFragment.class);
        WorkWithBgViewNew work = edit.getComposeWorkView();
        DownloadItem paper = pick(compose, edit, R.id.fav_time, "paper2102");
        assertTrue(visibleTexts(edit.menuContainer).contains("卡纸"));
        assertEquals(paper, work.getCurrentCropData().cardPaper);
        // A remote paper passed on in a parcel can still be downloaded and drawn in its colour.
        List<? extends DownloadItem> papers = ((BaseCropAdapter<?>) edit.cardPaperMenu.recyclerView.getAdapter()).getItems();
        CropCardPaper white = (CropCardPaper) papers.get(find(papers, d -> "paper2101".equals(((DownloadItem) d).name)));
        Parcel parcel = Parcel.obtain();
        white.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CropCardPaper back = CropCardPaper.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList(2, white.remoteUrl, white.version, SourceType.REMOTE), Arrays.asList(back.paperType, back.remoteUrl, back.version, back.sourceType));
        assertArrayEquals(new int[]{Color.parseColor("#f5f0e1")}, back.color.colors);
        // The colour tab shows the server's colour groups; one tap on a colour paints the ground.
        idle(1000);
        compose.findViewById(R.id.fav_colour).performClick();
        idle(1000);
        assertTrue(visibleTexts(edit.menuContainer).contains("纯色"));
        int red = find(edit.colorMenu.adapter.getItems(), c -> "color_red".equals(((CropColor) c).name));
        itemView(edit.colorMenu.recyclerView, red).performClick();
        idle(1000);
        assertEquals(3, work.getCurrentCropData().mode);
        Bitmap shot = Bitmap.createBitmap(work.getWidth(), work.getHeight(), Bitmap.Config.ARGB_8888);
        work.draw(new Canvas(shot));
        assertTrue(near(shot.getPixel(10, work.getHeight() / 2), 0xd9432f));
        DownloadItem wall = pick(compose, edit, R.id.fav_consecutive_hightmoment, "wall5102");
        assertTrue(visibleTexts(edit.menuContainer).contains("墙面"));
        assertEquals(wall, work.getCurrentWall());
        assertEquals(4, work.getCurrentCropData().mode);
        DownloadItem scene = pick(compose, edit, R.id.fav_longest_consecutive, "scene4102");
        assertTrue(visibleTexts(edit.menuContainer).contains("场景"));
        assertEquals(scene, work.getCurrentScene());
        assertEquals(6, work.getCurrentCropData().mode);

        // A seal on the small work in the scene: the view zooms to it and, once, says how back.
        idle(1000);
        placeSeal(compose, edit);
        idle(2000);
        assertTrue(work.bgContainer.getScaleX() > 1.5f);
        assertTrue(CacheManager.getInstance().getBoolean("mmkv_signet_zoom_guide_showed", false));
        ViewGroup root = compose.findViewById(R.id.root_layout);
        GuideView guide = (GuideView) root.getChildAt(root.getChildCount() - 1);
        guide.draw(new Canvas(Bitmap.createBitmap(1233, 2673, Bitmap.Config.ARGB_8888)));
        // A tap on the lit button (the guide passes it on) zooms back out.
        Rect lit = guide.highlightRect;
        touch(guide, guide, lit.centerX() - guide.getWidth() / 2f, lit.centerY() - guide.getHeight() / 2f, 0, 0);
        idle(1000);
        assertEquals(1f, work.bgContainer.getScaleX(), 0.01f);
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof GuideView);
    }
}
