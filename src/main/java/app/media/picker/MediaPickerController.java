package app.media.picker;

import androidx.recyclerview.widget.RecyclerView;

import com.app.arframe.common.media.picker.AlbumPresenter;
import com.welravel.arframe.android.selector.Media.MediaInfo;
import com.welravel.arframe.android.selector.widget.WrapContentGridLayoutManager;

import app.media.adapter.MediaAdapter;
import app.media.decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the four-column media grid. Its first cell is the camera entry; a click on a cell's
 * select frame picks that media, a click elsewhere on the cell opens the preview. The listener
 * hears of all three.
 */
public class MediaPickerController implements MediaAdapter.MediaActionListener {

    public static final int SPAN_COUNT = 4;

    public final RecyclerView recyclerView;
    public final FolderPopup folderPopup;
    public final AlbumPresenter presenter;
    public final MediaAdapter adapter;
    public OnMediaActionListener listener;

    public MediaPickerController(RecyclerView recyclerView, FolderPopup folderPopup, AlbumPresenter presenter,
                                 ThumbnailLoader loader, List<MediaInfo> selectedList) {
        this.recyclerView = recyclerView;
        this.folderPopup = folderPopup;
        this.presenter = presenter;
        adapter = new MediaAdapter(loader, selectedList != null ? selectedList : new ArrayList<>());
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(recyclerView.getContext(), SPAN_COUNT,
                RecyclerView.VERTICAL, false));
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new GridSpacingDecoration());
        }
        recyclerView.setAdapter(adapter);
    }

    public void setOnItemClickListener(OnMediaActionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the folder's images.
     */
    public void refreshFolder(MediaFolder folder) {
        List<MediaInfo> images = new ArrayList<>();
        for (MediaInfo info : folder.mediaList) {
            if (info.mediaType == AlbumPresenter.MEDIA_TYPE_IMAGE) {
                images.add(info);
            }
        }
        adapter.setMediaList(images);
    }

    /**
     * Shows every entry of the folder from the top, closing the album list if it is open.
     */
    public void refreshFolderAllTypes(MediaFolder folder) {
        folderPopup.dismiss();
        adapter.setMediaList(new ArrayList<>(folder.mediaList));
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onHeaderClick() {
        if (listener != null) {
            listener.onCameraClicked();
        }
    }

    /**
     * The pick is handed on and the cell is left as it is, so false is returned.
     */
    @Override
    public boolean onBeforeSelect(List<MediaInfo> items, int position) {
        if (listener != null && position >= 0 && position < items.size()) {
            listener.onMediaSelected(items.get(position));
        }
        return false;
    }

    // Called for a click on the cell outside its select frame: opens the preview there.
    @Override
    public void onDeleteClick(List<MediaInfo> items, int position) {
        if (listener != null && position >= 0 && position < items.size()) {
            listener.onMediaPreview(items, position);
        }
    }

    @Override
    public void onEmptyChanged(boolean empty) {
        // The camera cell stays in an empty grid, so nothing changes here.
    }

    public interface OnMediaActionListener {
        void onCameraClicked();

        void onMediaSelected(MediaInfo mediaInfo);

        void onMediaPreview(List<MediaInfo> mediaInfos, int position);
    }
}
