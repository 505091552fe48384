/*
 * Describes a downloadable frame asset that is split into edge slice images, along with its angle,
 * cut and colour options. fromSource maps a network source entry onto the inherited download
 * fields. Once the archive is unpacked, onZipReady checks the slice count against cutType and
 * appends the slice paths to paths in a fixed edge order, through addFiles and selectEdgePaths.
 * The Parcel constructor and writeToParcel pass index, name2, variant, frameClass, paths,
 * angleType and cutType between components in matching order.
 */
package com.welravel.arframe.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.arframe.android.net.model.FrameGroupListBean;

import app.poster.model.DownloadItem;
import app.poster.model.SourceType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CropFrame extends DownloadItem implements Parcelable {

    public int index;
    public String name2;
    public int variant;
    // 边框种类
    public int frameClass;
    /**
     * When selectEdgePaths fills this list, it holds eight entries for cutType 1 or four for
     * cutType 2, in that method's slot order.
     */
    public List<String> paths = new ArrayList<>();
    public int angleType;
    public int cutType;
    /**
     * fromSource fills this from the source's colour list; it starts as an empty list.
     */
    public ArrayList<CropColor> colors = new ArrayList<>();

    public CropFrame() {

    }

    // 转换网络需求的实体对象
    public static CropFrame fromSource(FrameGroupListBean.SourceListBean bean) {
        // Maps the network entry field by field: newFlag goes into size, groupId into priority,
        // the thumbnail URL into localPath, sourceId into version and uniqueCode into name.
        CropFrame result = new CropFrame();
        result.sourceType = SourceType.REMOTE;
        result.size = bean.getNewFlag();
        result.angleType = bean.getAngleType();
        result.frameClass = bean.getFrameClass();
        result.cutType = bean.getCutType();
        bean.getBusinessType();
        bean.getDeviceType();
        result.priority = bean.getGroupId();
        bean.getPriority();
        bean.getSourceName();
        result.localPath = bean.getThumbnailUrl();
        result.remoteUrl = bean.getSourceUrl();
        result.version = bean.getSourceId();
        result.name = bean.getUniqueCode();
        // colors is rebuilt only when the source has at least one colour; a null or empty list
        // leaves colors as the empty list it starts with.
        if (bean.getColorList() != null && bean.getColorList().size() > 0) {
            if (result.colors == null) {
                result.colors = new ArrayList<>();
            }
            result.colors.clear();
            for (FrameGroupListBean.SourceListBean.ColorListBean source : bean.getColorList()) {
                CropColor color = CropColor.fromFrameGroupBean(source);
                result.colors.add(color);
            }
        }
        return result;
    }

    @Override
    public String getFolderName() {
        return "Frame";
    }

    /**
     * Accepts the unpacked folder only when its file count matches the cut type: exactly 8 files
     * for cutType 1, or 4 for cutType 2. In that case downloadState becomes 1 and the slice paths
     * are appended. Any other count, an unreadable folder (listFiles returns null) or another cut
     * type leaves downloadState as the superclass call left it.
     */
    @Override
    public void onZipReady(File zipFolder) {
        super.onZipReady(zipFolder);
        File[] files = zipFolder.listFiles();
        if (files != null && files.length > 0) {
            if (cutType == 1) {
                if (files.length == 8) {
                    downloadState = 1;
                    addFiles(files);
                }
            } else if (cutType == 2) {
                if (files.length == 4) {
                    downloadState = 1;
                    addFiles(files);
                }
            }
        }
    }

    /**
     * Replaces the contents of paths with the given entries; null leaves the current paths
     * untouched.
     */
    public void setPaths(List<String> paths) {
        if (paths != null) {
            this.paths.clear();
            this.paths.addAll(paths);
        }
    }

    // Orders the slice images by edge position for the given cut type
    public void selectEdgePaths(List<String> paths) {
        // Each path goes to the first slot whose marker it contains, so ".../right_down.png" lands
        // in slot 4 for cutType 1. For cutType 1 the slot order is left_up, left_edge, left_down,
        // down_edge, right_down, right_edge, right_up, up_edge; for cutType 2 it is up_edge,
        // left_edge, down_edge, right_edge. A slot with no match stays null, and a later path with
        // the same marker overwrites an earlier one.
        String[] slicePaths = null;
        if (cutType == 1) {
            slicePaths = new String[8];
            for (String path : paths) {
                if (path.contains("left_up")) {
                    slicePaths[0] = path;
                } else if (path.contains("left_edge")) {
                    slicePaths[1] = path;
                } else if (path.contains("left_down")) {
                    slicePaths[2] = path;
                } else if (path.contains("down_edge")) {
                    slicePaths[3] = path;
                } else if (path.contains("right_down")) {
                    slicePaths[4] = path;
                } else if (path.contains("right_edge")) {
                    slicePaths[5] = path;
                } else if (path.contains("right_up")) {
                    slicePaths[6] = path;
                } else if (path.contains("up_edge")) {
                    slicePaths[7] = path;
                }
            }
        } else if (cutType == 2) {
            slicePaths = new String[4];
            for (String path : paths) {
                if (path.contains("up_edge")) {
                    slicePaths[0] = path;
                } else if (path.contains("left_edge")) {
                    slicePaths[1] = path;
                } else if (path.contains("down_edge")) {
                    slicePaths[2] = path;
                } else if (path.contains("right_edge")) {
                    slicePaths[3] = path;
                }
            }
        }
        // The slots are appended to this.paths without clearing it first, null slots included; a
        // cut type other than 1 or 2 adds nothing.
        if (slicePaths != null && slicePaths.length > 0) {
            for (String path : slicePaths) {
                this.paths.add(path);
            }
        }
    }

    /**
     * Turns each file into its path string so that selectEdgePaths can match the markers in it.
     */
    public void addFiles(File[] files) {
        List<String> temp = new ArrayList<>();
        for (File file : files) {
            temp.add(file.getPath());
        }
        selectEdgePaths(temp);
    }

    public static final Creator<CropFrame> CREATOR = new Creator<CropFrame>() {
        @Override
        public CropFrame createFromParcel(Parcel parcel) {
            CropFrame bean = new CropFrame(parcel);
            return bean;
        }

        @Override
        public CropFrame[] newArray(int i) {
            return new CropFrame[i];
        }
    };

    /**
     * Reads the same sequence that writeToParcel writes; colors and the inherited download fields
     * are not restored here.
     */
    public CropFrame(Parcel parcel) {
        index = parcel.readInt();
        name2 = parcel.readString();
        variant = parcel.readInt();
        frameClass = parcel.readInt();
        paths = parcel.createStringArrayList();
        angleType = parcel.readInt();
        frameClass = parcel.readInt();
        cutType = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(index);
        parcel.writeString(name2);
        parcel.writeInt(variant);
        parcel.writeInt(frameClass);
        parcel.writeStringList(paths);
        parcel.writeInt(angleType);
        parcel.writeInt(frameClass);
        parcel.writeInt(cutType);
    }

    /**
     * Builds a locally created frame with cutType and angleType both set to 1, so it follows the
     * eight-slice layout; the paths are copied through setPaths.
     */
    public CropFrame(int index, boolean visible, List<String> paths) {
        this.index = index;
        this.visible = visible;
        setPaths(paths);
        this.cutType = 1;
        this.angleType = 1;
    }
}
