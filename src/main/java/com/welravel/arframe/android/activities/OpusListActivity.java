/*
 * Shows the signed-in user's saved works as a 3D card stack and lets the user zoom, delete or
 * download a work. Works are fetched in pages of up to ten, keyed by a time string, and kept in
 * opusList. A parallel list of image URLs is handed to Card3DWidget, so a card's position indexes
 * straight into opusList. When a page returns fewer than ten items, a tail placeholder bean is
 * appended to both lists; tapping it sends the user back to MainActivity to pick a photo. Tapping
 * a normal card records it in selectedOpus, which the delete and download buttons then act on.
 */
package com.welravel.arframe.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fadai.particlesmasher.ParticleSmasher;
import com.fadai.particlesmasher.SmashAnimator;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.base.BaseActivity;
import com.welravel.arframe.android.dialog.LoadingDialog;
import com.welravel.arframe.android.net.model.OpusBean;
import com.welravel.arframe.android.widget.Card3DWidget;
import com.ortiz.touchview.TouchImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.common.EventBus;
import app.net.api.ApiClient;
import app.ripple.media.FileUtil;
import app.ripple.media.RippleRepository;
import app.imaging.CacheManager;
import app.imaging.DoubleClickUtils;
import app.imaging.TimeUtils;
import app.imaging.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class OpusListActivity extends BaseActivity implements Card3DWidget.CardListener, View.OnClickListener {

    public View backgroundView;
    public View cardContainer;
    public View closeButton;
    public View emptyView;

    public View errorView;
    public View albumButton;
    public Card3DWidget card3DWidget;
    public TextView dateTextView;
    public View zoomOverlay;
    public TouchImageView zoomImage;
    public View deleteButton;
    public View downloadButton;
    /**
     * Set on every in-range tap, including the tail card, and read by delete and download. It is
     * cleared to null after a delete animation finishes.
     */
    public OpusBean selectedOpus;
    public RxPermissions rxPermissions;
    /**
     * Must stay index-aligned with the URL list held by card3DWidget, because widget positions are
     * used directly as indexes here.
     */
    public List<OpusBean> opusList = new ArrayList<>();
    public RequestManager glideRequests;
    public ParticleSmasher particleSmasher;
    /**
     * A single dialog shared by the list load, zoom, delete and download flows. It is created
     * lazily by showLoadingDialog.
     */
    public LoadingDialog albumLoadingDialog;
    /**
     * Size of the last page received; 10 or more means another page may exist. It is zeroed while
     * a next-page request is in flight so the paging checks in onBindCard and onCardShown cannot
     * fire a second request.
     */
    public int loadedCount = 0;

    /**
     * 生成调整大小后的图片 URL（仅对 HTTP 协议的图片生效）
     * 使用阿里云 OSS 图片处理参数
     */
    public static String buildResizedImageUrl(String originalUrl, int width, int height) {
        if (originalUrl == null || !originalUrl.toLowerCase().startsWith("http")) {
            return originalUrl; // 非 HTTP URL 不处理（如本地 asset）
        }
        // 阿里云 OSS 固定尺寸缩放，不裁剪填充
        return String.format("%s?x-oss-process=image/resize,m_fixed,h_%d,w_%d", originalUrl, height, width);
    }

    /**
     * 构建 opusList 对应的图片加载 URL 列表
     */
    public List<String> buildImageUrls(List<OpusBean> data) {
        // Builds one URL per input entry, in the same order, so URL index i matches bean index i.
        // Normal works get the 500x500 resized form, and the tail placeholder keeps its asset URL.
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String url;
            //中间可能为null，做特殊处理
            if (data.get(i) != null) {
                //插入的尾部占位对象
                if (TextUtils.equals(data.get(i).getWorksUrl(), "file:///android_asset/card_3d_tail.png")) {
                    url = data.get(i).getWorksUrl();
                } else {
                    //协议前缀不为 HTTP 则原样返回
                    url = buildResizedImageUrl(data.get(i).getWorksUrl(), 500, 500);
                }
            } else {
                // A null entry is shown as the tail image so that the list keeps its length and
                // index alignment.
                url = "file:///android_asset/card_3d_tail.png";
            }
            urls.add(url);
        }
        return urls;
    }

    //加载更多数据
    public final void loadMoreOpus(String ctime) {
        // Saves the old count so a failed request can put it back and paging can be retried from
        // the same cursor.
        final int previousCount = loadedCount;
        loadedCount = 0;
        ApiClient.getInstance().queryUserOpusList(ctime, new ApiClient.ResultCallback<List<OpusBean>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int code, String message) {
                // Restoring the count re-enables the paging check in onBindCard and onCardShown.
                loadedCount = previousCount;
                ToastUtils.showToast(OpusListActivity.this, message);
            }

            @Override
            public void onSuccess(List<OpusBean> data) {
                // The new page size decides whether a further page is requested when the user
                // reaches the end again.
                loadedCount = data.size();
                opusList.addAll(data);


                //只要不足 10 个，说明已经到达最后一页
                if (data.size() < 10) {
                    //如果opuList最后一个元素是尾部占位对象，则不重复添加
                    if (TextUtils.equals(opusList.get(opusList.size() - 1).getWorksUrl(), "file:///android_asset/card_3d_tail.png")) {
                        return;
                    }
                    //添加一个尾部占位对象，表示已到最后一页
                    opusList.add(new OpusBean(-1, "file:///android_asset/card_3d_tail.png", ""));
                    // The tail bean is added to data as well, because only data is turned into
                    // URLs for the widget; otherwise the widget would be one card short of
                    // opusList.
                    data.add(new OpusBean(-1, "file:///android_asset/card_3d_tail.png", ""));
                }
                // 将 OpusBean 的 getWorksUrl() 提取出来传给 Card3DWidget
                final List<String> urls = buildImageUrls(data);
                // Appends the new cards after the existing ones; widget positions then continue
                // from the end of the earlier opusList entries.
                card3DWidget.appendData(urls);
            }
        });
    }

    public final void loadOpusList() {

        // The first page is requested with the current time as the cursor, while later pages pass
        // the ctime of the last loaded bean.
        String ctime = TimeUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss");
        ApiClient.getInstance().queryUserOpusList(ctime, new ApiClient.ResultCallback<List<OpusBean>>() {
            @Override
            public void onStart() {
                // The dialog is only shown for the first load; next-page loads in loadMoreOpus run
                // without it.
                showLoadingDialog();
            }

            @Override
            public void onFailure(int code, String message) {
                // Failure hides the cards and date and shows the error layout in their place.
                dismissLoadingDialog();
                ToastUtils.showToast(OpusListActivity.this, message);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                card3DWidget.setVisibility(View.GONE);
                dateTextView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<OpusBean> data) {
                dismissLoadingDialog();
                loadedCount = data.size();
                // An empty first page shows the empty layout, and no tail card is added in this
                // case.
                if (data.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    card3DWidget.setVisibility(View.GONE);
                    dateTextView.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    card3DWidget.setVisibility(View.VISIBLE);
                    // Clearing first makes this a full replacement, so opusList matches the URL
                    // list passed to setData.
                    opusList.clear();
                    opusList.addAll(data);

                    // Example: a first page of 7 works gives 8 cards, the last being the tail. A
                    // page of exactly 10 adds no tail, and reaching the end triggers loadMoreOpus
                    // instead.
                    if (data.size() < 10) {
                        opusList.add(new OpusBean(-1, "file:///android_asset/card_3d_tail.png", ""));
                        data.add(new OpusBean(-1, "file:///android_asset/card_3d_tail.png", ""));
                    }

                    for (int i = 0; i < opusList.size(); i++) {
                        Log.e("opus_log", "网络获取的数据： " + opusList.get(i));

                    }
                    final List<String> urls = buildImageUrls(data);

                    // setData replaces the widget's cards, whereas loadMoreOpus uses appendData.
                    card3DWidget.setData(urls);
                    if (urls.size() <= 0) {
                        dateTextView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Glide request manager tied to this activity. onBindCard and onCardTapped load card and
        // zoom images through it.
        glideRequests = Glide.with(this);
    }

    public final void bindListeners() {
        // The four buttons all route to this activity's onClick, which dispatches on view id.
        closeButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        zoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                Log.e("opus_log", "onClick: ============");

                // Tapping the zoomed image reverses the zoom back to the card stack.
                playRestoreAnimation();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        card3DWidget.setListener(this);
    }

    public final void initViews() {
        backgroundView = findViewById(R.id.bg_root);
        cardContainer = findViewById(R.id.card_container);
        closeButton = findViewById(R.id.btn_close);
        emptyView = findViewById(R.id.layout_empty);
        errorView = findViewById(R.id.layout_error);
        albumButton = findViewById(R.id.btn_album);

        card3DWidget = findViewById(R.id.card_3d);
        dateTextView = findViewById(R.id.tv_date);
        zoomOverlay = findViewById(R.id.zoom_overlay);
        zoomImage = findViewById(R.id.img_zoom);
        deleteButton = findViewById(R.id.btn_delete);
        downloadButton = findViewById(R.id.btn_download);
        // Used only in deleteOpus to break the zoomed image apart once the server confirms the
        // delete.
        particleSmasher = new ParticleSmasher(this);
    }

    public final void showLoadingDialog() {
        // The dialog is reused across calls rather than recreated.
        if (albumLoadingDialog == null) {
            albumLoadingDialog = new LoadingDialog(this);

        }
        albumLoadingDialog.show();
    }

    @Override
    public void onBindCard(ImageView imageView, String item, int position) {

        // Loads the card's URL, which is already resized, into the widget's ImageView, with a
        // placeholder while loading and an error image on failure.
        RequestOptions options = new RequestOptions();
        options.error(R.drawable.ic_placeholder_error);
        options.placeholder(R.drawable.ic_placeholder);
        RequestBuilder<Drawable> requestBuilder = glideRequests.load(item);
        requestBuilder.apply(options);
        requestBuilder.into(imageView);

        // 浏览到列表末尾且上一页满 10 条时，加载下一页
        if (position >= opusList.size() - 1 && loadedCount >= 10) {
            // Example: after a full first page of 10 and no tail, binding position 9 gives 9 >= 9
            // and loadedCount 10, so the next page is fetched using item 9's ctime as the cursor.
            // loadMoreOpus zeroes loadedCount at once, so binding the same position again does not
            // refetch.
            List<OpusBean> more = opusList;
            loadMoreOpus(more.get(more.size() - 1).getCtime());
        }
    }

    @Override
    public void onCardShown(ImageView view, int position) {
        // Uses the same paging rule as onBindCard; when it triggers, the date label is left
        // unchanged for this card.
        if (position >= opusList.size() - 1 && loadedCount >= 10) {
            List<OpusBean> more = opusList;
            loadMoreOpus(more.get(more.size() - 1).getCtime());
        } else {
            if (position >= 0 && position < opusList.size()) {
                // The tail card has no real creation time, so the date label is blanked.
                if (TextUtils.equals(opusList.get(position).getWorksUrl(), "file:///android_asset/card_3d_tail.png")) {
                    dateTextView.setText("");
                } else {
                    String createTime = opusList.get(position).getCtime();
                    String time = formatDate(createTime);
                    dateTextView.setText(time);
                }
            }
        }
    }

    @Override
    public boolean onCardTapped(ImageView imageView, int position) {
        // While a work is zoomed, card taps are ignored and false is returned to the widget; every
        // other path returns true.
        if (zoomOverlay.getVisibility() == View.VISIBLE) {
            return false;
        }
        // Guards against positions outside opusList, for example while a deletion is shrinking the
        // list.
        if (position < 0 || position >= opusList.size()) return true;
        OpusBean opus = opusList.get(position);
        // Stored before the tail check, so tapping the tail also sets selectedOpus to the
        // placeholder bean.
        selectedOpus = opus;
        // 如果点击的是尾部占位卡片，返回到创作页面，选择照片
        if (TextUtils.equals(opusList.get(position).getWorksUrl(), "file:///android_asset/card_3d_tail.png")) {
            // The extra asks MainActivity to open its picture selector. The event is posted and
            // this screen closes with the slide-out animation, the same as the album button.
            Intent intent = new Intent(OpusListActivity.this, MainActivity.class);
            intent.putExtra("show_picture_selector", true);
            startActivity(intent);

            EventBus.getInstance().post("我的相册");
            finish();
            overridePendingTransition(0, R.anim.ar_slide_out_right);
        } else {
            //如果点击的不是最后一个占位卡片，则进行图片放大动画
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable().mutate()).getBitmap();
            zoomOverlay.setVisibility(View.VISIBLE);
            // Card touches stay disabled while zoomed. They are turned back on by
            // playRestoreAnimation or when the delete animation ends.
            card3DWidget.setTouchable(false);
            zoomImage.setZoom(1.0f); // reset zoom if needed

            showLoadingDialog();
            // 使用 Glide 加载原图，以当前卡片的 bitmap 作为占位
            RequestOptions options = new RequestOptions();
            options.placeholder(new BitmapDrawable(bitmap));
            options.error(R.drawable.ic_placeholder_error);
            // Loads the unresized worksUrl, so the zoom view shows the full image and not the
            // 500x500 card version.
            RequestBuilder<Drawable> requestBuilder = glideRequests.load(selectedOpus.getWorksUrl());
            requestBuilder.apply(options);
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // 图片加载失败提示
                    Toast toast = Toast.makeText(OpusListActivity.this, "图片加载失败，请稍后再试", Toast.LENGTH_SHORT);
                    // 设置居中显示
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    dismissLoadingDialog();
                    playRestoreAnimation();
                    // Returning false lets Glide still apply the error drawable after the toast
                    // and the restore animation.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Only closes the dialog; returning false lets Glide set the drawable on
                    // zoomImage.
                    dismissLoadingDialog();
                    return false;
                }
            });
            requestBuilder.into(zoomImage);

            // Grows the zoom image from 80% to full size about its centre over 300 ms. When it
            // ends, the cards are hidden and the background turns black.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    card3DWidget.setVisibility(View.GONE);
                    cardContainer.setVisibility(View.GONE);
                    backgroundView.setBackgroundColor(0xFF000000);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            zoomImage.startAnimation(scaleAnimation);
            // The analytics event is sent whenever zoom starts, whether or not the full image
            // later loads.
            try {
                JSONObject trackAttrs = new JSONObject();
                trackAttrs.put("operation_type", "点击放大");
                SensorsDataAPI.sharedInstance().track("arframe_personalworkpage_buttonclick", trackAttrs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Posts the same event and exit animation as the close button, so both ways of leaving
        // behave alike.
        super.onBackPressed();
        EventBus.getInstance().post("我的相册");
        finish();
        overridePendingTransition(0, R.anim.ar_slide_out_right);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // A rapid repeat click is dropped, but it is still passed to the analytics click tracker
        // before returning.
        if (DoubleClickUtils.isDoubleClick(v)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.btn_close:
                EventBus.getInstance().post("我的相册");
                finish();
                overridePendingTransition(0, R.anim.ar_slide_out_right);
                break;
            case R.id.btn_album:
                Intent intent = new Intent(OpusListActivity.this, MainActivity.class);
                intent.putExtra("show_picture_selector", true);
                startActivity(intent);

                EventBus.getInstance().post("我的相册");
                finish();
                overridePendingTransition(0, R.anim.ar_slide_out_right);
                break;
            case R.id.btn_delete:

                // Delete needs a tapped card. With nothing selected, only an error toast is shown.
                if (selectedOpus != null) {
                    deleteOpus(selectedOpus.getId());
                } else ToastUtils.showToast(this, getString(R.string.error_selected_image_member));
                break;
            case R.id.btn_download:
                // 下载图片的代码
                if (selectedOpus != null) {
                    prepareDownload(selectedOpus.getId());
                } else ToastUtils.showToast(this, getString(R.string.error_selected_image_member));

                break;
            default:
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Window window = getWindow();
        window.setStatusBarColor(Color.BLACK);

        // The enter transition is set before super.onCreate. The order below matters: initViews
        // must run before bindListeners and loadOpusList, which use the views it finds.
        overridePendingTransition(R.anim.ar_slide_in_right, 0);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar_activity_opus_list);
        rxPermissions = new RxPermissions(this);
        initViews();
        bindListeners();
        loadOpusList();
    }

    public final void requestStoragePermission() {
        // Requests write and read storage together. Only when the result is true does the selected
        // work's original worksUrl get downloaded.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(
                aBoolean -> {
                    if (aBoolean) {
                        // All permissions are granted !
                        if (selectedOpus != null) {
                            downloadImage(selectedOpus.getWorksUrl());
                        } else
                            ToastUtils.showToast(this, getString(R.string.error_unknown_url_member));
                    } else {
                        // At least one permission is denied
                        Toast.makeText(this, "您已禁止文件读写权限,请到设置中打开", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    public final void prepareDownload(int workId) {

        // The work's state is queried before any download. A failure only shows the server
        // message, and the response data itself is not inspected.
        ApiClient.getInstance().queryWorkState(workId, new ApiClient.ResultCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.showToast(OpusListActivity.this, message);
            }

            @Override
            public void onSuccess(String data) {
                // Stored timestamp for the permission prompt, defaulting to 0 when none has been
                // saved.
                long time = CacheManager.getInstance().getLong("write_read_file_permission", 0L);
                // 检查是否已经有读取存储权限
                if (ContextCompat.checkSelfPermission(OpusListActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        !=
                        PackageManager.PERMISSION_GRANTED) {

                    //若仍在限定时间内，则不再弹出权限请求，只做提示
                    if (!TimeUtils.isWithinHours(time, System.currentTimeMillis())) {
                        // 没有读取存储权限，申请权限
                        requestStoragePermission();
                    } else {

                        Toast.makeText(OpusListActivity.this, "您已禁止文件读写权限,请到设置中打开", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 已经有读取存储权限，继续进行后续操作
                    requestStoragePermission();
                }
            }
        });
    }

    /**
     * Makes the cards visible again and shrinks the zoom image from full size to 80%. The overlay
     * hides and touches return only when that animation ends.
     */
    public final void playRestoreAnimation() {
        cardContainer.setVisibility(View.VISIBLE);
        card3DWidget.setVisibility(View.VISIBLE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        zoomImage.startAnimation(scaleAnimation);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the overlay, re-enabling touches and restoring the list background are
                // deferred to the end so the shrink is seen.
                zoomOverlay.setVisibility(View.GONE);
                card3DWidget.setTouchable(true);
                backgroundView.setBackgroundResource(R.drawable.ar_bg_opus_list);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        try {
            JSONObject trackAttrs = new JSONObject();
            trackAttrs.put("operation_type", "点击还原");
            SensorsDataAPI.sharedInstance().track("arframe_personalworkpage_buttonclick", trackAttrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化日期
     */
    public final String formatDate(String createTime) {
        // Converts a server time string in "yyyy-MM-dd HH:mm:ss" form into its "yyyy-MM-dd" date
        // part for the label.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = sdf.parse(createTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable time falls back to the current date, so the label always shows some
            // date.
            date = new Date();
        }

        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd");
        return displayFormat.format(date);
    }

    public final void deleteOpus(int id) {
        //获取一下当前的照片地址
        String workUrl = selectedOpus.getWorksUrl();
        ApiClient.getInstance().queryDeleteDetail(id, new ApiClient.ResultCallback<String>() {
            @Override
            public void onStart() {

                showLoadingDialog();
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoadingDialog();
                ToastUtils.showToast(OpusListActivity.this, message);
            }

            @Override
            public void onSuccess(String data) {
                dismissLoadingDialog();

                // 对放大的图片播放粒子破碎动画
                SmashAnimator config = particleSmasher.with(zoomImage);
                // Style 3 with an 800 ms duration after a 200 ms delay; the list and cards are
                // updated only in onAnimatorEnd.
                config.setStyle(3);
                config.setDuration(800L);
                config.setStartDelay(200L);
                config.addAnimatorListener(new SmashAnimator.OnAnimatorListener() {
                    @Override
                    public void onAnimatorEnd() {
                        super.onAnimatorEnd();

                        zoomOverlay.setVisibility(View.GONE);
                        particleSmasher.reShowView(zoomImage);
                        // Removes the bean by object identity, taking it out of opusList so later
                        // positions shift down by one.
                        opusList.remove(selectedOpus);
                        // 从卡片列表中移除被删除的图片
                        final String closeUrl = buildResizedImageUrl(workUrl, 500, 500);
                        // Rebuilds the same 500x500 resized URL that buildImageUrls produced for
                        // this work, so the widget can find the card by that string.
                        card3DWidget.dismissCard(closeUrl);
                        selectedOpus = null;
                        card3DWidget.setVisibility(View.VISIBLE);
                        cardContainer.setVisibility(View.VISIBLE);
                        card3DWidget.setTouchable(true);
                        backgroundView.setBackgroundResource(R.drawable.ar_bg_opus_list);
                        // With no beans left the date label is hidden. A tail bean, if present,
                        // still counts toward the size.
                        if (opusList.size() == 0) {
                            dateTextView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                config.start();
                // The deletion is reported once the server confirms it, without waiting for the
                // animation.
                reportDeletedOpus("" + id);
            }
        });
        // The analytics event is sent when delete is clicked, before the server responds.
        try {
            JSONObject trackAttrs = new JSONObject();
            trackAttrs.put("operation_type", "点击删除");
            SensorsDataAPI.sharedInstance().track("arframe_personalworkpage_buttonclick", trackAttrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void reportDeletedOpus(String id) {
        // Passes the id as a string to the repository's deleteWork.
        RippleRepository.getInstance().deleteWork(id);
    }

    public final void dismissLoadingDialog() {
        // Safe to call before the dialog was ever created.
        if (albumLoadingDialog != null) {
            albumLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Closes any open dialog before the activity's window goes away.
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * 异步下载图片并保存到下载目录
     *
     * @param url
     */
    public final void downloadImage(String url) {
        showLoadingDialog();
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            String imgName = url.substring(url.lastIndexOf("."));
            if (TextUtils.isEmpty(imgName)) {
                imgName = ".jpg";
            }
            // The file name is the download path followed by the suffix, so later downloads with
            // the same suffix write to the same file.
            String path = FileUtil.getDownloadPath() + imgName;
            File imgFile = new File(path);
            try {
                // Creates the parent directory and an empty target file before the copy.
                if (!imgFile.getParentFile().exists()) {
                    imgFile.getParentFile().mkdirs();
                }
                if (!imgFile.exists()) {
                    imgFile.createNewFile();
                }
                FutureTarget<File> future = Glide.with(OpusListActivity.this)
                        .download(url)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                // 这里必须是同步的，将图片保存到指定地址
                File file = future.get();
                // Copies Glide's cached download into the target file; get() above blocks, which
                // works because this runs on the io scheduler.
                FileUtil.copyFile(file, imgFile);
                // The gallery gets its own copy, as the compose save does.
                FileUtil.saveFileToGallery(OpusListActivity.this, imgFile.getPath());
                // Asks the media scanner to index the new file with no completion callback.
                MediaScannerConnection.scanFile(OpusListActivity.this,
                        new String[]{
                                imgFile.getAbsolutePath()
                        },
                        new String[]{
                                "image/*"
                        },
                        null);
                emitter.onNext(imgFile.getAbsolutePath());
            } catch (Exception e) {
                Log.e("img_download", "downloadImage: " + e.getMessage());
                // Removes the partly written or empty target file before the error reaches the
                // subscriber.
                imgFile.delete();
                emitter.onError(e);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        t -> {
                            // Both outcomes are delivered on the main thread, where the dialog is
                            // closed and a toast is shown.
                            dismissLoadingDialog();
                            ToastUtils.showToast(OpusListActivity.this, getString(R.string.download_img_success));
                        },
                        e -> {
                            dismissLoadingDialog();
                            ToastUtils.showToast(OpusListActivity.this, getString(R.string.error_unknown_url_member));
                        }
                );
        // The analytics event is sent when the download starts, before its result is known.
        try {
            JSONObject trackAttrs = new JSONObject();
            trackAttrs.put("operation_type", "点击下载");
            SensorsDataAPI.sharedInstance().track("arframe_personalworkpage_buttonclick", trackAttrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
