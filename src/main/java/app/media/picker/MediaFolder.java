package app.media.picker;

import com.welravel.arframe.android.selector.Media.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of the picker: a MediaStore bucket, or the all-media folder (folderId -1) that holds
 * every entry. folderPath is the album's name, displayName the file path of its cover (newest
 * entry), mediaList its entries, newest first.
 */
public class MediaFolder {
    public int folderId;
    public String folderPath;
    public String displayName;
    public int imageCount;
    public int videoCount;
    public int totalCount;
    public List<MediaInfo> mediaList = new ArrayList<>();
}
