/*
 * Builds clickable link text for an agreement notice: each key found in the source string is
 * wrapped in a ClickableSpan that opens a UserAgreementDialog and reports the click to the
 * analytics helper. buildLinkSpans takes each key's URL from the caller's map, while
 * buildAgreementSpans picks one of three fixed URLs by comparing the key with string resources.
 */
package app.imaging;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.ArrayMap;
import android.view.View;

import androidx.annotation.NonNull;

import com.welravel.arframe.android.dialog.UserAgreementDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class AgreementSpanUtils {
    //拆分字符串通过url进行跳转
    public static CharSequence buildLinkSpans(Context context, String sourceStr, int linkColor, ArrayMap<String, String> map) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(sourceStr);
        // Only the first occurrence of each key is linked, and keys missing from sourceStr are
        // skipped without error.
        for (String key : map.keySet()) {
            int index = sourceStr.indexOf(key);
            if (index >= 0) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(@NonNull View widget) {
                        String title = "";
                        // The title is chosen by comparing the key with two string resources; any
                        // other key falls back to a third resource, but the URL still comes from
                        // the map entry for that key.
                        if (TextUtils.equals(key, context.getString(2131689612))) {
                            title = context.getString(2131689612);
                        } else if (TextUtils.equals(key, context.getString(2131689590))) {
                            title = context.getString(2131689590);
                        } else {
                            title = context.getString(2131689607);
                        }
                        new UserAgreementDialog(context).showAgreement( title, map.get(key), "闪屏");
                        // The click is reported to analytics after the dialog is created, so the
                        // report still happens if the dialog shows nothing.
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // The link is drawn in linkColor, with no underline and no shadow.
                        super.updateDrawState(ds);
                        ds.setColor(linkColor);
                        ds.setUnderlineText(false);
                        ds.clearShadowLayer();
                    }

                }, index, index + key.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return spannableString;
    }

    //执行跳转
    public static CharSequence buildAgreementSpans(Context context, String sourceStr, int linkColor, ArrayList<String> agreement) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(sourceStr);
        // Keys are handled in list order, and the list index matters for where the search starts.
        for (int i = 0; i < agreement.size(); i++) {
            String key = agreement.get(i);
            int index;
            // For the fourth key onward the search starts at offset 89, so only an occurrence at
            // or after that position is linked.
            if (i > 2) {
                index = sourceStr.indexOf(key, 89);
            } else {
                index = sourceStr.indexOf(key);
            }
            if (index >= 0) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(@NonNull View widget) {
                        String title = "";
                        String url = "";
                        // Unlike buildLinkSpans, the caller supplies no URLs here; each title
                        // resource maps to one fixed URL, and an unmatched key gets the third one.
                        if (TextUtils.equals(key, context.getString(2131689612))) {
                            title = context.getString(2131689612);
                            url = "https://docs.example/argument";
                        } else if (TextUtils.equals(key, context.getString(2131689590))) {
                            title = context.getString(2131689590);
                            url = "https://docs.example/privacy";
                        } else {
                            title = context.getString(2131689607);
                            url = "https://docs.example/info";
                        }
                        new UserAgreementDialog(context).showAgreement( title, url, "闪屏");
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(linkColor);
                        ds.setUnderlineText(false);
                        ds.clearShadowLayer();
                    }

                }, index, index + key.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return spannableString;
    }
}
