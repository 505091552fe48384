/*
 * Shows the device's photos and videos in a grid so the user can pick one, preview items full
 * screen, or take a new photo. onCreate checks storage access. When access is granted it builds
 * the adapters and loads the folders; otherwise it prompts at most once per interval, timed by the
 * "write_read_file_permission" value in CacheManager. The "from" extra set in start decides where
 * a choice goes: "disting" opens DistingActivity with the file path, and "person" returns the path
 * as this activity's result. Camera shots are written to capturedImagePath and handled in
 * onActivityResult under request code 2.
 */
package com.welravel.arframe.android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.app.arframe.common.media.picker.AlbumPresenter;
import app.media.picker.FolderPopup;
import app.media.picker.MediaFolder;
import app.media.picker.MediaPickerController;
import app.media.picker.ThumbnailLoader;
import app.json.parse.StreamJsonParser;
import app.ripple.media.FileUtil;
import app.imaging.CacheManager;
import app.imaging.FastClick;
import app.imaging.StatusBarUtils;
import app.imaging.TimeUtils;
import app.imaging.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.base.BaseActivity;
import com.welravel.arframe.android.selector.Media.MediaInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.stfalcon.imageviewer.StfalconImageViewer;
import com.stfalcon.imageviewer.loader.ImageLoader;
import com.stfalcon.imageviewer.viewer.view.VideoTextureView;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>本地相册页面，用于选择相册文件<p>
 */
public class ImageSelectActivity extends BaseActivity implements View.OnClickListener, MediaPickerController.OnMediaActionListener {

    public RecyclerView mediaList;
    public MediaPickerController mediaAdapter;
    public FolderPopup albumAdapter;
    public TextView folderTitle;
    public LinearLayout emptyView;
    public ImageView backButton;
    public AlbumPresenter albumPresenter;
    public ThumbnailLoader thumbnailLoader;
    public TextView albumButton;
    public RxPermissions permissionRequester;
    /**
     * Read once in onCreate from the "from" extra and compared against "disting" and "person" when
     * a photo is chosen or captured.
     */
    public String fromSource;// 记录来源地址
    /**
     * Set by onCameraClicked before the camera starts and read back in onActivityResult; stays
     * empty until the camera is first tapped.
     */
    public String capturedImagePath = "";
    /**
     * Both preview references are set in showPreviewPopup and cleared when the preview closes
     * through rl_cancel_view; the loader's b() also clears folderView.
     */
    public View folderView;
    public StfalconImageViewer<MediaInfo> folderPopup;

    @Override
    public void requestPermissions() {
        super.requestPermissions();
        StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);

    }

    /**
     * A requestCode of -1 launches without expecting a result. Any other value uses
     * startActivityForResult, so the caller can receive the picture_path extra.
     */
    public static void start(Activity activity, String from, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), ImageSelectActivity.class);
        intent.putExtra("from", from);
        if (requestCode != -1) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * A null path means the media could not be resolved to a file. An existing file is handed to
     * DistingActivity as picture_path; a missing one only produces a toast.
     */
    public final void openDistingActivity(String imagePath) {
        if (imagePath == null) {
            ToastUtils.showToast(this, "图片无法访问了");
            return;
        }
        File file = new File(imagePath);
        if (file.exists()) {
            Intent intent = new Intent(ImageSelectActivity.this, DistingActivity.class);
            intent.putExtra("picture_path", imagePath);
            startActivity(intent);
        } else {
            ToastUtils.showToast(this, "图片被清理掉了");
        }
    }


    /**
     * Needs initViews to have run, because folderTitle and mediaList are passed into FolderPopup
     * and MediaPickerController. It is called only after storage permission is confirmed.
     */
    public final void initAdapters() {
        // 初始化文件夹适配器
        albumPresenter = new AlbumPresenter(this, new StreamJsonParser());
        thumbnailLoader = new ThumbnailLoader(this);
        albumAdapter = new FolderPopup(this, folderTitle, thumbnailLoader, albumPresenter, mediaList);
        // The presenter and thumbnail loader are shared by the folder popup and the grid
        // controller, so folder changes made in the popup reach the grid through the listeners set
        // below.
        mediaAdapter = new MediaPickerController(mediaList, albumAdapter, albumPresenter, thumbnailLoader, null);
        ((SimpleItemAnimator) mediaList.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) mediaList.getItemAnimator()).setChangeDuration(0);
        mediaAdapter.setOnItemClickListener(this);
        // 设置相册选中回调
        albumPresenter.setOnFolderSelectedListener(new AlbumPresenter.OnFolderSelectedListener() {
            @Override
            public void onFolderSelected() {
                MediaFolder currentFolder = albumPresenter.getCurrentFolder();
                // Folder id -1 is the combined folder. Both its title and its folderPath are
                // replaced by the all_media string, so later reads of folderPath show the same
                // label.
                if (currentFolder.folderId == -1) {
                    folderTitle.setText(getResources().getString(R.string.all_media));
                    currentFolder.folderPath = getResources().getString(R.string.all_media);
                } else {
                    folderTitle.setText(currentFolder.folderPath);
                }
                mediaAdapter.refreshFolderAllTypes(currentFolder);
            }
        });
        // 设置相册加载完成回调
        albumPresenter.setOnAlbumLoadedListener(new AlbumPresenter.OnAlbumLoadedListener() {
            @Override
            public void onAlbumLoaded() {
                MediaFolder currentFolder = albumPresenter.getCurrentFolder();
                // After loading, the grid is refreshed only for a real folder (non-null and id
                // other than -1). The loading indicator is dismissed in every case, so it does not
                // hang after a null or combined result.
                if (currentFolder != null && currentFolder.folderId != -1) {
                    folderTitle.setText(currentFolder.folderPath);
                    mediaAdapter.refreshFolder(currentFolder);
                }
                dismissLoading();
            }
        });
    }

    public final void initListeners() {
        backButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
    }

    public final void initViews() {
        backButton = findViewById(R.id.back_button);
        folderTitle = findViewById(R.id.folder_title);
        mediaList = findViewById(R.id.media_list);
        emptyView = findViewById(R.id.lyt_empty);
        albumButton = findViewById(R.id.album_button);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_media);
        initViews();
        initListeners();
        fromSource = getIntent().getStringExtra("from");
        permissionRequester = new RxPermissions(this);
        // Time of the last storage prompt, or 0 if there has never been one.
        long writeReadFilePermissionNoTipTime = CacheManager.getInstance().getLong("write_read_file_permission", 0);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Prompts again only when the last prompt falls outside the TimeUtils.isWithinHours
            // window. The timestamp is saved before asking, so reopening the page within the
            // window shows a toast instead of another prompt.
            if (!TimeUtils.isWithinHours(writeReadFilePermissionNoTipTime, System.currentTimeMillis())) {
                CacheManager.getInstance().putLong("write_read_file_permission", System.currentTimeMillis());
                requestStoragePermission();
            } else {
                Toast.makeText(this, "您已禁止文件读写权限,请到设置中打开", Toast.LENGTH_SHORT).show();
            }
        } else {
            mediaList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            initAdapters();
            loadAlbums();
        }
    }

    public final void loadAlbums() {
        // 获取当前相册列表
        albumPresenter.loadFolders();
        // onAlbumLoaded dismisses this indicator once the presenter finishes loading.
        showLoading();
    }

    public final void requestStoragePermission() {
        // Read and write access are asked for together; RxPermissions emits true only when every
        // requested permission is granted.
        permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe(granted -> {
            if (granted) {
                mediaList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                initAdapters();
                loadAlbums();
            } else {
                // The first denial swaps the grid for the empty view. A later denial while the
                // empty view is already showing gives a toast instead.
                if (emptyView.getVisibility() == View.VISIBLE) {
                    ToastUtils.showToast(this, "您已禁止文件读写权限,请到设置中打开");
                } else {
                    mediaList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the camera capture started by onCameraClicked. Only RESULT_OK with an existing
        // file is acted on, so a cancelled shot or a missing file leaves the page open without a
        // message.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e("imgsel", "onActivityResult: 照相机图片路径：" + capturedImagePath);
                File file = new File(capturedImagePath);
                if (file.exists()) {
                    Intent intent = new Intent();
                    // For "disting" this page stays open beneath DistingActivity; for any other
                    // source the path is returned as the result and the page closes.
                    if ("disting".equals(fromSource)) {
                        // 打开 DistingActivity
                        intent.setClass(ImageSelectActivity.this, DistingActivity.class);
                        intent.putExtra("picture_path", capturedImagePath);
                        startActivity(intent);
                    } else {
                        intent.putExtra("picture_path", capturedImagePath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        long writeReadFilePermissionNoTipTime;
        switch (v.getId()) {
            case R.id.back_button: // 关闭按钮
                finish();
                trackClick("关闭");
                break;
            // Acts only while read permission is missing, using the same prompt interval as
            // onCreate. When permission is already held, the tap is only tracked.
            case R.id.album_button: // 相册按钮
                writeReadFilePermissionNoTipTime = CacheManager.getInstance().getLong("write_read_file_permission", 0);
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (!TimeUtils.isWithinHours(writeReadFilePermissionNoTipTime, System.currentTimeMillis())) {
                        CacheManager.getInstance().putLong("write_read_file_permission", System.currentTimeMillis());
                        requestStoragePermission();
                    } else {
                        Toast.makeText(this, "您已禁止文件读写权限,请到设置中打开", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The close control inside the preview overlay, wired to this listener in
            // showPreviewPopup. The references are dropped after the viewer is told to close.
            case R.id.rl_cancel_view:  // 关闭预览
                folderPopup.b();
                folderPopup = null;
                folderView = null;
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // 拍照
    @Override
    public void onCameraClicked() {
        // The file name is "ar_" plus the current milliseconds plus ".jpg" inside
        // FileUtil.getTkImgDir(). The path is stored before permission is asked so
        // onActivityResult checks the same file.
        File pictureDir = new File(FileUtil.getTkImgDir());
        String cameraImgName = "ar_" + System.currentTimeMillis() + ".jpg";
        capturedImagePath = pictureDir + File.separator + cameraImgName;
        permissionRequester.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(capturedImagePath);
                Uri outputUri = null;
                // 适配 Android 7.0 拍照片路径问题
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputUri = FileProvider.getUriForFile(ImageSelectActivity.this, getPackageName() + ".fileProvider", file);
                } else {
                    outputUri = Uri.fromFile(file);
                }
                imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                imageCaptureIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                // The result comes back through onActivityResult with request code 2.
                startActivityForResult(imageCaptureIntent, 2);
            } else {
                Toast.makeText(this, "您已禁止相机权限,请到设置中打开", Toast.LENGTH_SHORT).show();
                return;
            }
        });
        // Tracked as soon as the camera is tapped, whatever the permission outcome.
        trackClick("拍照");
    }

    public final Uri getMediaUri(MediaInfo mediaInfo) {
        String mediaUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? mediaInfo.uri : "file://" + mediaInfo.path;
        return Uri.parse(mediaUri);
    }

    public final void handleSelection(MediaInfo mediaInfo) {
        // Switching on a String needs fromSource to be non-null here. Values other than the two
        // cases do nothing, and the page stays open.
        switch (fromSource) {
            case "disting":
                // 打开 DistingActivity
                openMediaFile(mediaInfo);
                break;
            case "person":
                Intent intent = new Intent();
                intent.putExtra("picture_path", FileUtil.getPathFromUri(this, getMediaUri(mediaInfo)));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }


    @Override
    public void onMediaSelected(MediaInfo mediaInfo) {
        handleSelection(mediaInfo);
        trackClick("选择");
    }

    @Override
    public void onMediaPreview(List<MediaInfo> mediaInfos, int position) {
        showPreviewPopup(mediaInfos, position);
        trackClick("放大");
    }

    public final void showPreviewPopup(final List<MediaInfo> items, int position) {
        // Ignores rapid repeated taps so a double tap cannot open two viewers.
        if (FastClick.isFastClick()) return;
        // 显示预览界面
        folderView = LayoutInflater.from(this).inflate(R.layout.ripple_preview_view, null);
        StfalconImageViewer.Builder<MediaInfo> popup = new StfalconImageViewer.Builder<>(this, items, new ImageLoader<MediaInfo>() {
            @Override
            public void b() {
                folderView = null;
            }

            @Override
            public void a(boolean isExist) {
            }

            @Override
            public void e(final ImageView view, MediaInfo item) {
                // The item is stored as a tag so the asynchronous thumbnail callback can check
                // that the view still shows the same item.
                view.setTag(R.id.grid_item_position, item);
                // Media type 1 is loaded in full through Glide, choosing between uri and path the
                // same way getMediaUri does. Other types show a gray placeholder until their
                // thumbnail arrives.
                if (item.mediaType == 1) {
                    String filepath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? item.uri : "file://" + item.path;
                    RequestBuilder<Bitmap> loadOptional = Glide.with(view).asBitmap();
                    loadOptional.load(filepath);
                    loadOptional.into(view);
                } else {
                    view.setImageDrawable(new ColorDrawable(Color.GRAY));
                    thumbnailLoader.loadThumbnail(item.mediaType, item.id, 0, new ThumbnailLoader.Callback() {
                        @Override
                        public void onThumbnailLoaded(int mediaType, Bitmap thumbnail) {
                            // 只在视图仍对应同一项时显示缩略图
                            if (view.getTag(R.id.grid_item_position) == item) {
                                RequestBuilder<Bitmap> loadOptional = Glide.with(view).asBitmap();
                                loadOptional.load(thumbnail);
                                loadOptional.into(view);
                            }
                        }
                    });
                }
            }

            @Override
            public void c(VideoTextureView textureView, View view, MediaInfo item) {
            }

            @Override
            public void d() {
            }
        });
        popup.d(getResources().getColor(R.color.ripple_selector_source_preview_background));
        popup.a(false);
        popup.f(folderView);
        popup.g(position);
        popup.e(false);
        folderPopup = popup.c(true);
        // Closing goes through this activity's onClick, the rl_cancel_view case.
        folderView.findViewById(R.id.rl_cancel_view).setOnClickListener(this);
        folderView.findViewById(R.id.tv_select_media).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The index returned by folderPopup.a() selects from the same items list passed to
                // the builder, and the result follows the normal selection path.
                int position = folderPopup.a();
                MediaInfo mediaInfo = items.get(position);
                handleSelection(mediaInfo);
                trackClick("选择");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public final void openMediaFile(MediaInfo mediaInfo) {
        // Resolves the uri to a file path; a null result is reported by openDistingActivity's
        // toast.
        String filepath = FileUtil.getPathFromUri(this, getMediaUri(mediaInfo));
        openDistingActivity(filepath);
    }

    /**
     * Sends an "arframe_albumpage_buttonclick" event labelled with operation_type. A JSONException
     * is only printed, so that event is dropped.
     */
    public final void trackClick(String operationType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operation_type", operationType);
            SensorsDataAPI.sharedInstance().track("arframe_albumpage_buttonclick", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
