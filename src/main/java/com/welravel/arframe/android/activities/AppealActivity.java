/*
 * Activity that is opened through start(), which passes the work id as an extra and uses
 * startActivityForResult. On submit it trims the text, rejects empty input with a toast, and
 * disables the button while ApiClient.submitWorksOpinion runs. On success it shows a toast, sets
 * RESULT_OK and finishes. On failure it re-enables the button and shows the server's message or a
 * generic one.
 */
package com.welravel.arframe.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.base.BaseActivity;

import app.imaging.ToastUtils;
import app.net.api.ApiClient;

/**
 * Appeal against a work's check result: the user writes a reason and it is sent with the work id.
 * Started for a result; RESULT_OK means the appeal was accepted by the server.
 */
public class AppealActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key shared by start() and onCreate.
     */
    public static final String KEY_WORKS_ID = "key_works_id";

    public String worksId;
    public EditText appealInput;
    public View submitButton;

    public static void start(Activity activity, String worksId, int requestCode) {
        Intent intent = new Intent(activity, AppealActivity.class);
        intent.putExtra(KEY_WORKS_ID, worksId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);
        // Null when started without the extra; submitAppeal then sends "".
        worksId = getIntent().getStringExtra(KEY_WORKS_ID);
        appealInput = findViewById(R.id.et_appeal);
        submitButton = findViewById(R.id.btn_appeal_submit);
        findViewById(R.id.appeal_back).setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Leaving through back sets no result, so the caller gets RESULT_CANCELED.
        if (id == R.id.appeal_back) {
            finish();
        } else if (id == R.id.btn_appeal_submit) {
            submitAppeal();
        }
    }

    public void submitAppeal() {
        // Trimming makes text made only of whitespace count as empty.
        String text = appealInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(this, getString(R.string.appeal_empty));
            return;
        }
        // Stays disabled until the callback arrives, so the same appeal cannot be sent twice; only
        // failure enables it again.
        submitButton.setEnabled(false);
        ApiClient.getInstance().submitWorksOpinion(worksId == null ? "" : worksId, text, new ApiClient.ResultCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String data) {
                // The button is left disabled here because the activity finishes right after.
                ToastUtils.showToast(AppealActivity.this, getString(R.string.appeal_sent));
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                submitButton.setEnabled(true);
                // A null or empty message falls back to the generic failure string.
                ToastUtils.showToast(AppealActivity.this, TextUtils.isEmpty(msg) ? getString(R.string.base_transaction_fail) : msg);
            }
        });
    }
}
