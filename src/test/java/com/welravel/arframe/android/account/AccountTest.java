/*
 * Drives the account features end to end against the replacement server. It covers phone login
 * with a code the server issues, the personal-center drawer before and after login, nickname and
 * portrait changes, logout, and the about, agreement and feedback screens. The helpers build on
 * one another: openLogin goes from the drawer to the login screen, typeNewCode waits for the
 * server to issue a fresh code, and loggedInHome combines them into a completed login. The
 * assertions read the activities' fields and views directly, and check the state the server
 * recorded: codes, stored objects and opinions.
 */
package com.welravel.arframe.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welravel.arframe.android.AppTestSupport;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.activities.AboutActivity;
import com.welravel.arframe.android.activities.AccountActivity;
import com.welravel.arframe.android.activities.FeedbackActivity;
import com.welravel.arframe.android.activities.ImageSelectActivity;
import com.welravel.arframe.android.activities.MainActivity;
import com.welravel.arframe.android.activities.OpusListActivity;
import com.welravel.arframe.android.activities.PersonalCenterLayout;
import com.welravel.arframe.android.activities.PhoneNumberLoginActivity;
import com.welravel.arframe.android.base.BaseWebActivity;
import com.welravel.arframe.android.dialog.UserAgreementDialog;
import com.welravel.arframe.android.dialog.UserNameEditDialog;
import com.welravel.arframe.android.picker.ImageSelectActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.imaging.CacheManager;
import app.imaging.UserManager;
import app.ripple.media.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {
    /**
     * Eleven digits. The bad-input test uses a ten-digit number to trigger the invalid-phone path.
     */
    private static final String PHONE = "13800138000";

    private static PersonalCenterLayout openDrawer(MainActivity main) {
        // The settings button opens the drawer. The returned layout is the activity's own field,
        // so later clicks and checks act on that same instance.
        main.findViewById(R.id.btn_settings).performClick();
        return main.personalCenter;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Drawer -> login entry -> login screen, with the phone typed in. */
    private static PhoneNumberLoginActivity openLogin(MainActivity main) throws Exception {
        openDrawer(main).findViewById(R.id.login_view).performClick();
        PhoneNumberLoginActivity login = follow(main, PhoneNumberLoginActivity.class);
        login.phoneInput.setText(PHONE);
        return login;
    }

    /** Presses "get code" and types the code the server then sends. */
    private static void typeNewCode(PhoneNumberLoginActivity login) throws Exception {
        // The previous code is kept because the server lives for the whole class. Codes from
        // earlier logins stay recorded, and only a changed value shows that this request was
        // answered.
        String before = server.lastCode(PHONE);
        login.getCodeButton.performClick();
        assertTrue(waitFor(() -> server.lastCode(PHONE) != null && !server.lastCode(PHONE).equals(before)));
        login.codeInput.setText(server.lastCode(PHONE));
    }

    private static MainActivity loggedInHome() throws Exception {
        MainActivity main = startAtHome();
        PhoneNumberLoginActivity login = openLogin(main);
        typeNewCode(login);
        login.agreementCheckBox.setChecked(true);
        login.loginButton.performClick();
        // Success is seen only as the login screen finishing; the wrong-code case checks that it
        // stays open.
        assertTrue(waitFor(login::isFinishing));
        return main;
    }

    @Test
    public void loginFromTheDrawerShowsTheProfile() throws Exception {
        MainActivity main = startAtHome();
        PersonalCenterLayout center = openDrawer(main);
        assertEquals(View.VISIBLE, center.loginView.getVisibility());
        assertEquals(View.INVISIBLE, center.logoutView.getVisibility());

        PhoneNumberLoginActivity login = openLogin(main);
        typeNewCode(login);
        // After a code request, the button shows a countdown of digits followed by "s" and stops
        // taking clicks.
        assertTrue(login.getCodeButton.getText().toString().matches("\\d+s"));
        assertFalse(login.getCodeButton.isClickable());
        // Advances the main looper by 62 s of virtual time, which here is enough for the countdown
        // to end and for the label and clickability to return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals(login.getString(R.string.get_verify_code), login.getCodeButton.getText().toString());
        assertTrue(login.getCodeButton.isClickable());
        login.agreementCheckBox.setChecked(true);
        login.loginButton.performClick();
        assertTrue(waitFor(login::isFinishing));

        assertTrue(UserManager.getInstance().isLogin());
        assertTrue(waitFor(() -> center.nicknameView.getVisibility() == View.VISIBLE));
        // The drawer's nickname must match the value cached under user_nice_name.
        assertEquals(CacheManager.getInstance().getString("user_nice_name", ""), center.nicknameView.getText().toString());
        assertEquals(View.VISIBLE, center.logoutView.getVisibility());
        assertEquals(View.VISIBLE, center.accountLayout.getVisibility());
    }

    @Test
    public void loginRefusesBadInputAndShowsAgreements() throws Exception {
        PhoneNumberLoginActivity login = openLogin(startAtHome());
        // Ten digits: the code button stays unclickable, and login toasts the invalid-phone
        // message before any code check.
        login.phoneInput.setText("1380013800");
        assertFalse(login.getCodeButton.isClickable());
        assertEquals(View.VISIBLE, login.agreementTip.getVisibility());
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.invalid_phone_number), toast());

        login.phoneInput.setText(PHONE);
        // With a valid phone and an empty code, the toast changes to the empty-code message.
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.empty_verify_code_tip), toast());

        // A code the server never issued shows the inline error tip and leaves the screen open.
        login.codeInput.setText("1234");
        login.loginButton.performClick();
        assertEquals(View.VISIBLE, login.errorTipView.getVisibility());
        assertFalse(login.isFinishing());

        // The three agreement links show the pages in one dialog.
        login.userAgreementText.performClick();
        UserAgreementDialog dialog = (UserAgreementDialog) ShadowDialog.getLatestDialog();
        // Agreement pages load under the server base URL that AppTestSupport set. The first is
        // checked in full, the later two by suffix.
        assertEquals(server.baseUrl() + "/argument", shadowOf(dialog.webView).getLastLoadedUrl());
        assertEquals("用户注册协议", dialog.titleView.getText().toString());
        dialog.closeButton.performClick();
        login.privacyPolicyText.performClick();
        assertTrue(shadowOf(dialog.webView).getLastLoadedUrl().endsWith("/privacy"));
        login.minorRuleText.performClick();
        assertTrue(shadowOf(dialog.webView).getLastLoadedUrl().endsWith("/info"));
        // Close was pressed earlier, so the same dialog object must be shown again by the later
        // links and still be showing after the last.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void albumNeedsLoginAndLogoutShowsLoggedOutView() throws Exception {
        MainActivity loggedOut = startAtHome();
        // When logged out, the album entry starts the login screen instead; started only inspects
        // the intent and launches nothing.
        openDrawer(loggedOut).findViewById(R.id.opus_layout).performClick();
        assertNotNull(started(loggedOut, PhoneNumberLoginActivity.class));

        // loggedInHome starts a second home screen in the same test and logs in there.
        MainActivity main = loggedInHome();
        PersonalCenterLayout center = main.personalCenter;
        center.findViewById(R.id.opus_layout).performClick();
        follow(main, OpusListActivity.class);

        // After logout the account row is GONE, while the nickname is only INVISIBLE.
        center.logoutView.performClick();
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals(View.VISIBLE, center.loginView.getVisibility());
        assertEquals(View.INVISIBLE, center.nicknameView.getVisibility());
        assertEquals(View.GONE, center.accountLayout.getVisibility());
    }

    @Test
    public void nicknameEditShowsInDrawerAndAccount() throws Exception {
        MainActivity main = loggedInHome();
        PersonalCenterLayout center = main.personalCenter;
        center.editNameIcon.performClick();
        UserNameEditDialog dialog = (UserNameEditDialog) ShadowDialog.getLatestDialog();
        dialog.nameInput.setText("小熊");
        // The counter counts characters, so two Chinese characters give 2 of 10.
        assertEquals("2/10", dialog.countView.getText().toString());
        dialog.confirmButton.performClick();
        // Waits for both the drawer label and the cached value, since neither is updated at once
        // by the click.
        assertTrue(waitFor(() -> "小熊".equals(center.nicknameView.getText().toString())
                && "小熊".equals(CacheManager.getInstance().getString("user_nice_name", ""))));

        center.accountLayout.performClick();
        AccountActivity account = follow(main, AccountActivity.class);
        assertTrue(visibleTexts(account.getWindow().getDecorView()).contains("小熊"));
        // The account screen shows the phone with its middle four digits masked, so 13800138000
        // appears as 138****8000.
        assertTrue(visibleTexts(account.getWindow().getDecorView()).contains("138****8000"));
    }

    @Test
    public void portraitFromPickerIsUploadedAndCached() throws Exception {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A (blue) picture in the device's media store, as the picker's own test puts it there.
        Robolectric.buildContentProvider(ImageSelectActivityTest.MediaStoreFake.class).create("media");
        ImageSelectActivityTest.addPicture("Camera", "me.png", 0xFF3366CC, 200);
        MainActivity main = loggedInHome();
        PersonalCenterLayout center = main.personalCenter;
        center.headImageView.performClick();
        // Peeking leaves the request in the queue, so follow can still find it and receiveResult
        // can be given the same intent.
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        ImageSelectActivity picker = follow(main, ImageSelectActivity.class);
        // Clicking the frame of cell 1 picks the picture and finishes the picker at once.
        ImageSelectActivityTest.cell(picker, 1).findViewById(R.id.frame).performClick();
        assertTrue(picker.isFinishing());
        // The picker's answer goes back to the home screen as Android would deliver it.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertTrue(waitFor(() -> main.getString(R.string.portrait_change_success).equals(toast())));
        String url = center.userInfo.getHeadUrl();
        String cdn = server.objectUrl("");
        // The new head URL must lie under the server's object base, and the rest of it must name
        // an object the server holds.
        assertTrue(url, url.startsWith(cdn));
        assertNotNull(server.object(url.substring(cdn.length())));
        assertEquals(url, CacheManager.getInstance().getString("portrait_data", ""));
        assertTrue(new File(FileUtil.getPortraitDataPath(main)).exists());
        // The drawer shows the uploaded (blue) picture, cut to a circle.
        assertTrue(waitFor(() -> {
            if (!(center.headImageView.getDrawable() instanceof BitmapDrawable)) return false;
            Bitmap shown = ((BitmapDrawable) center.headImageView.getDrawable()).getBitmap();
            int mid = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            // The corner pixel of 0 is fully transparent, where a picture not cut to a circle
            // would show blue.
            return Color.blue(mid) > 150 && Color.red(mid) < 100 && shown.getPixel(0, 0) == 0;
        }));
        // The copy lies loose in the storage root, which the next start clears of other files.
        File portrait = new File(FileUtil.getPortraitDataPath(main));
        // An old timestamp marks the file. If the time is unchanged after another start, the file
        // was neither deleted nor rewritten.
        assertTrue(portrait.setLastModified(1000L));
        startAtHome();
        assertEquals(1000L, portrait.lastModified());
    }

    @Test
    public void aboutLeadsToAgreementAndFeedback() throws Exception {
        MainActivity main = startAtHome();
        openDrawer(main).aboutLayout.performClick();
        AboutActivity about = follow(main, AboutActivity.class);
        assertTrue(about.versionView.getText().toString().startsWith("V"));

        about.findViewById(R.id.about_user_agreement).performClick();
        BaseWebActivity web = follow(about, BaseWebActivity.class);
        WebView page = web.webView;
        assertEquals(server.baseUrl() + "/argument", shadowOf(page).getLastLoadedUrl());
        assertEquals("用户注册协议", web.titleView.getText().toString());

        about.findViewById(R.id.about_feedback).performClick();
        FeedbackActivity feedback = follow(about, FeedbackActivity.class);
        // Whitespace alone counts as empty: it gets a toast and sends nothing to the server.
        feedback.contentInput.setText("   ");
        feedback.submitButton.performClick();
        assertEquals("请输入内容后再提交", toast());
        assertTrue(server.opinions().isEmpty());

        feedback.contentInput.setText("希望多些素材");
        // The counter shows the six typed characters against a limit of 100.
        assertEquals("6/100", ((TextView) feedback.countText).getText().toString());
        feedback.submitButton.performClick();
        assertTrue(waitFor(() -> "提交成功".equals(toast())));
        assertTrue(server.opinions().contains("希望多些素材"));
        // A successful submit also finishes the feedback screen.
        assertTrue(feedback.isFinishing());
    }
}
