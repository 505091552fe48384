/*
 * Edits the label, and for kind 2 the colour, of a CropSignet passed in and back through the
 * intent extra KEY_SIGNET_EDIT. onCreate sets up the system bars, binds views and listeners, and
 * then loadSignetFromIntent sets the text limit; for kind 2 it also builds the preset palette,
 * whose clicks tint the preview. The text watcher strips disallowed characters and caps the length
 * before passing the text to signView, and a soft-keyboard listener resizes the bottom panel. On
 * confirm, the edited signet is returned with RESULT_OK.
 */
package com.welravel.arframe.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.manages.CenterLayoutManager;
import com.welravel.arframe.android.model.CropColor;
import com.welravel.arframe.android.model.CropSignet;
import com.welravel.arframe.android.widget.ClearEditText;
import com.welravel.arframe.android.widget.SelectScaleReyclerView;
import com.welravel.arframe.android.widget.SignCustomView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.carousel.adapter.ColorSwatchAdapter;
import app.imaging.ScreenUtils;
import app.imaging.SoftKeyBoardHelper;
import app.imaging.StatusBarUtils;
import app.imaging.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignEditActivity extends Activity implements View.OnClickListener {
    public ClearEditText textInput;
    public SignCustomView signView;
    public View bottomView;
    public ImageView confirmButton;
    public SelectScaleReyclerView colorListView;

    public CropSignet signet;
    public CenterLayoutManager layoutManager;
    public ColorSwatchAdapter colorAdapter;
    /**
     * Index into PRESET_COLORS. Swatch positions follow that array's order, so one index serves
     * both the adapter and the colour lookup.
     */
    public int selectedIndex = 0;
    /**
     * Stays null for kind 1; onClick relies on that to leave the signet colour unchanged.
     */
    public List<CropColor> colors;

    public static final String[] PRESET_COLORS = {
            "#000000", "#8D8D8D", "#FFFFFF",
            "#FFD8D8", "#D46078", "#C71F32",
            "#ED7036", "#FFD478", "#FFF2BF",
            "#8CAF64", "#CBE9FE", "#708EDE",
            "#EDC6FA", "#73487C", "#6B6F88",
            "#2D3C5C", "#21282E", "#403B34",
            "#2E201D", "#B78A63"
    };
    /**
     * Maximum label length: 4 by default and for kind 1, 8 for kind 2.
     */
    public int maxLength = 4;

    /**
     * 隐藏滑动虚拟按键
     */
    public void hideSystemUi(){
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Hides the navigation bar and lets the layout extend under it; the sticky immersive flag
        // keeps the bar hidden, so a swipe shows it only briefly.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.setAttributes(params);
    }

    /**
     * Builds one swatch per preset in array order and records the index of the entry equal to
     * selectedColor. Each entry's colour is the hex code written twice with a comma, e.g.
     * "#C71F32,#C71F32" at index 5. With no exact match, nothing is marked and selectedIndex keeps
     * its earlier value.
     */
    public final List<CropColor> buildColorList(String selectedColor) {
        colors = new ArrayList<>();
        for (int i = 0; i < PRESET_COLORS.length; i++) {
            CropColor color = new CropColor();
            if (TextUtils.equals(selectedColor, PRESET_COLORS[i])) {
                color.visible = true;
                this.selectedIndex = i;
            }
            color.setColour(PRESET_COLORS[i] + "," + PRESET_COLORS[i]);
            color.drawType = 3;
            color.startXCoordinate = "0";
            color.startYCoordinate = "0";
            color.endXCoordinate = "0";
            color.endYCoordinate = "0";
            colors.add(color);
        }
        return colors;
    }

    public final void setupColorAdapter(List<CropColor> colors) {
        colorAdapter = new ColorSwatchAdapter(this);
        colorAdapter.setColorListener(new ColorSwatchAdapter.OnColorClickListener() {
            @Override
            public void onColorClick(int position, View view, ImageView jarIcon, CropColor color) {
                selectedIndex = position;
                // Tints the preview at once; the signet itself is updated only in onClick.
                signView.setTintColor(PRESET_COLORS[position]);
            }
        });

        colorAdapter.setColors(colors);
        colorAdapter.setSelectedPosition(selectedIndex);
        colorListView.setAdapter(colorAdapter);
        // Scrolls the list to the selected swatch so it is in view when the screen opens.
        layoutManager.smoothScrollToPosition(colorListView, null, selectedIndex);
    }

    public final void loadSignetFromIntent(){
        signet = getIntent().getParcelableExtra("KEY_SIGNET_EDIT");
        if (signet == null) return;

        // signet.text holds the colour; white at index 2 is the default when it is empty.
        String colorText = PRESET_COLORS[2];
        selectedIndex = 2;
        if (!TextUtils.isEmpty(signet.text)) {
            colorText = signet.text;
        }

        // Kinds other than 1 and 2 keep the default limit and leave the palette as laid out.
        if (signet.kind == 1) {
            maxLength = 4;
            colorListView.setVisibility(View.GONE);
            textInput.setHint("点击输入文字");
        } else if (signet.kind == 2) {
            maxLength = 8;
            colors = buildColorList(colorText);
            setupColorAdapter(colors);
            textInput.setHint("点击输入文字");
            colorListView.setVisibility(View.VISIBLE);
        }
        // setText runs the text watcher, so the incoming label is filtered and truncated like
        // typed text.
        textInput.setText(signet.getLabel());
        signView.setData(signet);
    }

    public final void bindListeners() {
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Removes every character that is not an ASCII letter, a digit, a CJK ideograph
                // from U+4E00 to U+9FA5, whitespace or a dollar sign, e.g. an emoji or
                // punctuation.
                Pattern emoji = Pattern.compile("[^A-Za-z0-9\u4E00-\u9FA5\\s$]");
                Matcher emojiMatcher = emoji.matcher(text);
                boolean hasEmoji = emojiMatcher.find();
                String result = text;
                if (hasEmoji) {
                    result = emojiMatcher.replaceAll("");
                }
                // Setting the cleaned text re-enters this watcher, which then does the length
                // check; returning here skips the stale text.
                if (!TextUtils.equals(text, result)) {
                    textInput.setText(result);
                    return;
                }

                textInput.setSelection(result.length());
                // With maxLength 4, "abcde" shows the toast and becomes "abcd"; that setText
                // re-enters the watcher, which takes the else branch and updates the preview.
                if (result.length() > maxLength) {
                    showCustomToast("已超过最大字数限制");
                    textInput.setText(result.subSequence(0, maxLength));
                    textInput.setSelection(maxLength);
                } else {
                    signView.setText(result);
                }
            }
        });

        confirmButton.setOnClickListener(this);
        // The bottom panel gets the whole decor height while the keyboard is hidden. When the
        // keyboard shows, e.g. decor 2000 and keyboard 800, the panel is set to 1200 so it ends
        // above the keyboard.
        SoftKeyBoardHelper.addSoftKeyBoardListener(this, new SoftKeyBoardHelper.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardHidden(int height) {
                //软键盘收回
                int windowVisibleDisplayFrame = getWindow().getDecorView().getHeight();
                setBottomHeight(windowVisibleDisplayFrame);
            }

            @Override
            public void onKeyboardShown(int height) {
                //软键盘弹出，减去键盘高度
                int windowVisibleDisplayFrame = getWindow().getDecorView().getHeight() - height;
                setBottomHeight(windowVisibleDisplayFrame);
            }
        });
    }

    public final void bindViews() {
        colorListView = findViewById(R.id.sign_color_list);
        confirmButton = findViewById(R.id.btn_confirm);
        signView = findViewById(R.id.sign_view);
        textInput = findViewById(R.id.sign_text_input);
        bottomView = findViewById(R.id.ll_bottom);
        textInput.requestFocus();
        layoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorListView.setLayoutManager(layoutManager);
    }

    /**
     * 设置状态栏字体为深色
     */
    public void setLightStatusBar() {
        int sdk = android.os.Build.VERSION.SDK_INT;
        // The light status bar flag exists from API 23; this call replaces the decor view's system
        // UI flags with that single flag.
        if (sdk >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public final void setBottomHeight(int newHeight) {
        ViewGroup.LayoutParams lp = bottomView.getLayoutParams();
        lp.height = newHeight;
        bottomView.setLayoutParams(lp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            // The label comes from the input, already filtered and capped by the watcher; the
            // colour is written only when a palette was built.
            signet.setLabel(textInput.getText().toString());
            if (colors != null)
                signet.text = PRESET_COLORS[selectedIndex];
            Intent intent = new Intent();
            intent.putExtra("KEY_SIGNET_EDIT", signet);
            setResult(RESULT_OK, intent);
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar and system UI are set before the layout is inflated. Views are bound before
        // listeners, and the signet is loaded last so its label passes through the watcher.
        initStatusBar();
        hideSystemUi();
        setLightStatusBar();
        setContentView(R.layout.activity_sign_edit);
        bindViews();
        bindListeners();
        loadSignetFromIntent();
    }

    @Override
    public void onDestroy() {
        // Removes the keyboard listener registered in bindListeners before the activity is torn
        // down.
        SoftKeyBoardHelper.removeLayoutListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initStatusBar(){
        StatusBarUtils.setTranslucent(this, 112);
    }

    public final void showCustomToast(String tip) {
        View view = View.inflate(this, R.layout.editor_custom_toast_layout, null);
        TextView textView = view.findViewById(R.id.editor_toast_text);
        textView.setText(tip);
        // Shows the custom layout at the top of the screen, offset 34 dp downward.
        ToastUtils.showCustomToast(this, view, Gravity.TOP, 0, ScreenUtils.dp2px(this, 34));
    }
}
