/*
 * Robolectric tests of the splash screen's first-run consent flow: a privacy dialog, then a
 * guardian dialog, the consent flag stored in CacheManager, and the hand-off to MainActivity. Each
 * test drives the app through AppTestSupport's launchApp and inspects dialogs through
 * ShadowDialog. It then checks the outcome with started, waitFor and the test server. Presetting
 * the CONSENT key decides whether the dialogs appear at all. Tests that expect MainActivity to
 * open grant READ_PHONE_STATE before launching.
 */
package com.welravel.arframe.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.welravel.arframe.android.AppTestSupport;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.dialog.UserAgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.imaging.CacheManager;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

    /**
     * CacheManager key for "consent given". Tests write true here to skip the dialogs, and read it
     * back to check whether accepting was recorded.
     */
    private static final String CONSENT = "is_showed_agreement_privacy_new";

    /**
     * Clicks a button in the dialog and returns the most recently shown dialog. That is the
     * follow-up dialog when the click opened one.
     */
    private static Dialog click(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstRunShowsConsentDialogsThenHome() throws Exception {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity splash = launchApp().get();
        assertTrue(splash instanceof SplashActivity);

        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertTrue(dialogText(privacy).contains(splash.getString(R.string.privacy_url)));

        // Confirming privacy leads to the guardian dialog. Only confirming the guardian dialog too
        // stores the consent flag.
        Dialog guardian = click(privacy, R.id.btn_confirm);
        assertTrue(dialogText(guardian).contains(splash.getString(R.string.guardian_content)));
        click(guardian, R.id.btn_confirm);
        assertTrue(CacheManager.getInstance().getBoolean(CONSENT, false));

        // The jump to MainActivity is not immediate, so waitFor polls for it before the splash is
        // checked as finishing.
        assertTrue(waitFor(() -> started(splash, MainActivity.class) != null));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void privacyLinkOpensAgreementAtItsOwnSize() throws Exception {
        Activity splash = launchApp().get();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        // The first clickable span in the privacy text is its link. Calling onClick with the
        // TextView stands in for a tap.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof UserAgreementDialog);
        View decor = agreement.getWindow().getDecorView();
        // Sizes read before layout would be 0, so this waits until the decor view has a height.
        waitFor(() -> decor.getHeight() > 0);

        DisplayMetrics screen = splash.getResources().getDisplayMetrics();
        // Width is expected at 86.67% of the screen and height at 74.96%, both truncated. On a
        // 1080x1920 screen that gives 936 and 1439.
        assertEquals((int) (screen.widthPixels * 0.8667), decor.getWidth());
        assertEquals((int) (screen.heightPixels * 0.7496), decor.getHeight());
        // The page area (web page and its loading cover) fills all of it below the title bar.
        View pageArea = (View) agreement.findViewById(R.id.web_view).getParent();
        View titleBar = (View) agreement.findViewById(R.id.title_view).getParent();
        // The page area spans the full width and the height left over after the title bar's
        // container.
        assertEquals(decor.getWidth(), pageArea.getWidth());
        assertEquals(decor.getHeight() - titleBar.getHeight(), pageArea.getHeight());
    }

    @Test
    public void decliningToTheEndFinishesTheApp() throws Exception {
        Activity splash = launchApp().get();
        // Cancelling privacy opens a second dialog with the re-privacy text. Cancelling that too
        // finishes the splash.
        Dialog again = click(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
        assertTrue(dialogText(again).contains(splash.getString(R.string.re_privacy_content)));
        click(again, R.id.btn_cancel);
        assertTrue(splash.isFinishing());

        // Declining the guardian dialog twice ends the app as well.
        Activity second = launchApp().get();
        // On a fresh launch, privacy is confirmed but guardian is declined, which shows a hint
        // dialog.
        Dialog guardian = click(ShadowDialog.getLatestDialog(), R.id.btn_confirm);
        Dialog followUp = click(guardian, R.id.btn_cancel);
        assertTrue(dialogText(followUp).contains(second.getString(R.string.hint_guardian_content)));
        click(followUp, R.id.btn_cancel);
        assertTrue(second.isFinishing());
        // Consent was never completed, so the flag stays false and home never opens.
        assertFalse(CacheManager.getInstance().getBoolean(CONSENT, false));
        assertNull(started(second, MainActivity.class));
    }

    @Test
    public void laterLaunchSkipsTheDialogs() throws Exception {
        CacheManager.getInstance().putBoolean(CONSENT, true);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity splash = launchApp().get();
        // With consent preset, no dialog is shown during the whole launch.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(waitFor(() -> started(splash, MainActivity.class) != null));
        // The init config came from the server the app was pointed at.
        assertTrue(CacheManager.getInstance().getString("cdn_url", "").startsWith(server.baseUrl()));
    }

    @Test
    public void backDuringTheSplashOpensNothing() throws Exception {
        CacheManager.getInstance().putBoolean(CONSENT, true);
        // Clears cdn_url so the wait below only succeeds once the init config has been written
        // afresh from the test server.
        CacheManager.getInstance().putString("cdn_url", "");
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<? extends Activity> splash = launchApp();
        assertTrue(waitFor(() -> CacheManager.getInstance().getString("cdn_url", "").startsWith(server.baseUrl())));
        // Back is pressed after the init config arrives but before the splash has moved on.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Advances the main looper 4 seconds so that any delayed jump would have run; none may
        // start MainActivity.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(started(splash.get(), MainActivity.class));
    }
}
