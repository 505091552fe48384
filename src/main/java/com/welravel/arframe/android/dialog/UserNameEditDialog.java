/*
 * Lets the user edit a name of at most 10 characters and hands the result to a
 * NameConfirmListener. Input passes two filters: nameFilter drops any insertion that contains a
 * listed punctuation or whitespace character, and a length filter caps the text. A text watcher
 * keeps the counter, and the confirm button's clickability and color, in step with the trimmed
 * text. showWithText shows the dialog, which runs onCreate on the first show, then fills the
 * field, which fires the watcher.
 */
package com.welravel.arframe.android.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.base.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserNameEditDialog extends BaseDialog implements View.OnClickListener {

    public EditText nameInput;
    public TextView countView;
    public TextView confirmButton;
    public ImageView clearButton;

    public NameConfirmListener callback;

    public void setCallback(NameConfirmListener callback) {
        this.callback = callback;
    }

    public UserNameEditDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_name_confirmation);
        initWindow();
        initViews();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        // The clear button closes the dialog without calling the callback.
        if (viewId == R.id.clear_button) {
            dismiss();
        } else if (viewId == R.id.confirm_button) {
            if (null != callback) {
                // The callback receives the text untrimmed; if no callback is set, the dialog
                // still closes.
                callback.onConfirm(nameInput.getText().toString());
            }
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void showWithText(@Nullable String text) {
        super.show();
        // Null or empty input becomes "", so the field is always set and the watcher resets the
        // counter to 0/10 and disables confirm.
        if (TextUtils.isEmpty(text))
            text = "";
        nameInput.setText(text);
    }

    public void initWindow() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_30);
        // The window width is the screen width less the dp_30 dimension on each side, for example
        // 1080 - 2 * 90 = 900 px where that dimension resolves to 90 px. The height wraps the
        // content.
        getWindow().setLayout(metrics.widthPixels - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void initViews() {
        nameInput = findViewById(R.id.name_input);
        countView = findViewById(R.id.name_count);
        confirmButton = findViewById(R.id.confirm_button);
        clearButton = findViewById(R.id.clear_button);

        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // Filters run in array order, so nameFilter sees each insertion before the 10-character
        // cap trims it.
        nameInput.setFilters(new InputFilter[]{nameFilter, new InputFilter.LengthFilter(10)});

        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter uses the trimmed length, so " ab " shows 2/10. Text that is empty
                // after trimming disables confirm and turns it grey.
                if (s.toString().trim().length() <= 0) {
                    countView.setText("0/10");
                    confirmButton.setClickable(false);
                    confirmButton.setBackgroundColor(Color.parseColor("#ff7c7c7c"));

                } else {
                    countView.setText(s.toString().trim().length() + "/10");
                    confirmButton.setClickable(true);
                    confirmButton.setBackgroundColor(Color.parseColor("#ff000000"));

                }
            }
        });

        // setOnClickListener above makes the button clickable, so clickability must be turned off
        // after that call and stays off until the watcher sees text.
        confirmButton.setClickable(false);
    }


    /**
     * Rejects the whole inserted chunk, by returning "", when any of its characters is in the set;
     * returning null keeps the insertion as typed. Pasting "ab!" therefore adds nothing, not "ab".
     */
    public InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The set covers ASCII and full-width punctuation, the space, carriage return and line
            // feed. Letters, digits, the underscore and the ASCII hyphen are not in it.
            String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ \\r\\n]";
            Pattern pattern = Pattern.compile(speChat);
            Matcher matcher = pattern.matcher(source.toString());
            if (matcher.find())
                return "";
            return null;
        }
    };

    public interface NameConfirmListener {
        void onConfirm(String name);
    }
}
