package app.media.picker;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.arframe.common.media.picker.AlbumPresenter;
import com.welravel.arframe.android.R;

import app.media.adapter.PreviewAdapter;

import java.util.List;

/**
 * The album list: a click on the folder title drops it down over the media grid, a click on an
 * album makes the presenter show it and closes the list, a click beside the list closes it.
 */
public class FolderPopup implements PreviewAdapter.PreviewClickListener {

    public final Activity activity;
    public final TextView folderTitle;
    public final AlbumPresenter presenter;
    public final RecyclerView mediaList;
    public final PreviewAdapter adapter;
    public final PopupWindow popupWindow;

    public FolderPopup(Activity activity, TextView folderTitle, ThumbnailLoader loader, AlbumPresenter presenter, RecyclerView mediaList) {
        this.activity = activity;
        this.folderTitle = folderTitle;
        this.presenter = presenter;
        this.mediaList = mediaList;

        View content = LayoutInflater.from(activity).inflate(R.layout.popup_media_folder, null);
        RecyclerView folderList = content.findViewById(R.id.folder_list);
        folderList.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new PreviewAdapter(loader);
        adapter.setOnItemClickListener(this);
        folderList.setAdapter(adapter);
        content.setOnClickListener(v -> dismiss());

        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);

        folderTitle.setOnClickListener(v -> {
            if (isShowing()) {
                dismiss();
            } else {
                show();
            }
        });
    }

    /**
     * Does nothing until the presenter has loaded its albums. The first row's badge shows the
     * all-media count.
     */
    public void show() {
        List<MediaFolder> folders = presenter.getFolders();
        if (folders == null || folders.isEmpty() || activity.isFinishing()) {
            return;
        }
        adapter.setItems(folders);
        adapter.setHeaderCount(folders.get(0).totalCount);
        // The title's parent is the bar right above the grid; the list covers the grid.
        View bar = (View) folderTitle.getParent();
        popupWindow.setWidth(bar.getWidth());
        popupWindow.setHeight(mediaList.getHeight());
        popupWindow.showAsDropDown(bar, 0, 0);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    @Override
    public boolean onPreviewClick(PreviewAdapter sender, int position) {
        dismiss();
        presenter.selectFolder(position);
        return true;
    }
}
