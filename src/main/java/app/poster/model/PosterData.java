/*
 * Model for one poster: fromBean builds it from a network bean, and prepareLocal then matches it
 * against local storage. fromBean copies the scalar fields, turns each position DTO into a
 * PosterPosition and the adjustment DTO into a PosterAdjust, and marks the result REMOTE so that
 * prepareLocal will act on it. prepareLocal turns sourceUrl into a path under the Poster folder of
 * the resources directory and records that path through setLocalPath when the file exists.
 * fromBean never sets checked, downloadState, localPath or localThumbnailId.
 */
package app.poster.model;

import android.content.Context;
import android.text.TextUtils;

import com.welravel.arframe.android.net.model.PosterGroupBean;

import app.ripple.media.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 海报数据
 */
public class PosterData {
    // 营业类型
    public int businessType;
    // 设备类型
    public int deviceType;
    // 所属ID
    public int groupId;
    // 是否新
    public int newFlag;
    // 海报类型
    public int posterType;
    // 优先级
    public int priority;
    // id
    public int sourceId;
    // 名称
    public String sourceName;
    // 资源地址
    public String sourceUrl;
    // 支持显示人群
    public int suitUserType;
    // 支持的大小分辨率
    public String supportRatio;
    // 缩略图
    public String thumbnailUrl;
    // 唯一编码
    public String uniqueCode;
    // 图片调整 的数据
    public PosterAdjust adjustment;
    // 得到取景框的位置信息
    public ArrayList<PosterPosition> positionDetails;

    // local UI 使用
    public boolean checked;
    /**
     * Defaults to LOCAL, so prepareLocal skips a directly built poster; fromBean switches the
     * value to REMOTE.
     */
    public SourceType fromType = SourceType.LOCAL;
    /**
     * prepareLocal sets this to 1 when a non-zip file is found; otherwise it keeps its default of
     * 0 unless something else sets it.
     */
    public int downloadState;
    /**
     * Filled through setLocalPath, which prepareLocal calls only for an existing non-zip file.
     */
    public String localPath;
    public int localThumbnailId;

    /**
     * Builds a new PosterData by copying the bean field by field; the bean must be non-null.
     */
    public static PosterData fromBean(PosterGroupBean.PosterBean bean) {
        PosterData pd = new PosterData();
        pd.fromType = SourceType.REMOTE;
        pd.businessType = bean.businessType;
        pd.deviceType = bean.deviceType;
        pd.groupId = bean.groupId;
        pd.newFlag = bean.newFlag;
        pd.posterType = bean.posterType;
        pd.priority = bean.priority;
        pd.sourceId = bean.sourceId;
        pd.sourceName = bean.sourceName;
        pd.suitUserType = bean.suitUserType;
        pd.sourceUrl = bean.sourceUrl;
        pd.supportRatio = bean.supportRatio;
        pd.thumbnailUrl = bean.thumbnailUrl;
        pd.uniqueCode = bean.uniqueCode;
        // positionDetails is always a list after fromBean, empty when the bean has no DTO list, so
        // callers can iterate it without a null check.
        pd.positionDetails = new ArrayList<>();
        if (bean.positionDetailDTOList != null) {
            // Each DTO becomes a new PosterPosition in the same order; two DTOs give a two-element
            // list.
            for (PosterGroupBean.ArPosterSourcePositionDetailDTO dto : bean.positionDetailDTOList) {
                PosterPosition position = new PosterPosition();
                position.id = dto.id;
                position.leftDownXCoordinate = dto.leftDownXCoordinate;
                position.leftDownYCoordinate = dto.leftDownYCoordinate;
                position.leftUpXCoordinate = dto.leftUpXCoordinate;
                position.leftUpYCoordinate = dto.leftUpYCoordinate;
                position.rightDownXCoordinate = dto.rightDownXCoordinate;
                position.rightDownYCoordinate = dto.rightDownYCoordinate;
                position.rightUpXCoordinate = dto.rightUpXCoordinate;
                position.rightUpYCoordinate = dto.rightUpYCoordinate;
                position.sourceId = dto.sourceId;
                position.sourceType = dto.sourceType;
                position.userPicRotateAngle = dto.userPicRotateAngle;
                position.userPicZipRate = dto.userPicZipRate;
                position.userPicZipStyle = dto.userPicZipStyle;
                pd.positionDetails.add(position);
            }
        }
        // Unlike the positions, adjustment stays null when the bean has no adjustment DTO, so
        // readers must check it before use.
        if (bean.adjustmentDTO != null) {
            PosterAdjust adjust = new PosterAdjust();
            adjust.brightness = bean.adjustmentDTO.brightness;
            adjust.colorTemperature = bean.adjustmentDTO.colorTemperature;
            adjust.contrastHue = bean.adjustmentDTO.contrastHue;
            adjust.contrastRatio = bean.adjustmentDTO.contrastRatio;
            adjust.saturation = bean.adjustmentDTO.saturation;
            adjust.sharpening = bean.adjustmentDTO.sharpening;
            pd.adjustment = adjust;
        }
        return pd;
    }

    public void prepareLocal(Context context) {
        // Acts only on REMOTE posters with a non-empty sourceUrl; any other poster is returned
        // from unchanged.
        if (!TextUtils.isEmpty(sourceUrl) && fromType == SourceType.REMOTE) {
            //local path converted from remote
            String fileName = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1);
            String localFileName = fileName.substring(0, fileName.lastIndexOf("."));
            //check paths and files
            String baseLocalPath = FileUtil.getResourcesDir(context) + File.separator + getFolderName();
            String localFilePath = baseLocalPath + File.separator
                    + fileName;
            // A zip is not checked on disk; onZipReady receives the folder named after the archive
            // without its extension, resources/Poster/sample for sample.zip.
            if (fileName.endsWith("zip")) {
                File localFolder = new File(baseLocalPath + File.separator + localFileName);
                String localFileLabel = localFolder.getName();
                onZipReady(localFolder);
            } else {
                // Only an existing file updates localPath and downloadState; a missing file leaves
                // both as they were.
                File localFile = new File(localFilePath);
                if (localFile.exists()) {
                    setLocalPath(localFile.getPath());
                    downloadState = 1;
                }
            }
        }
    }

    /**
     * Overridable setter that prepareLocal uses to record the path of a found file.
     */
    public void setLocalPath(String path) {
        localPath = path;
    }

    /**
     * Receives the expected unpacked folder of a zip source; the body is empty here, so a zip
     * poster gets no localPath from prepareLocal.
     */
    public void onZipReady(File folder) {
    }

    /**
     * Subfolder of the resources directory in which prepareLocal looks for poster files.
     */
    public String getFolderName() {
        return "Poster";
    }

    @Override
    public String toString() {
        // Prints only the first position, or null when the list is null or empty, instead of the
        // whole list.
        return "PosterData{" +
                "mFromType=" + fromType +
                ", localThumbnailId=" + localThumbnailId +
                ", adjustment=" + adjustment +
                ", downloadState=" + downloadState +
                ", localPath='" + localPath + '\'' +
                ", checked=" + checked +
                ", businessType=" + businessType +
                ", deviceType=" + deviceType +
                ", groupId=" + groupId +
                ", newFlag=" + newFlag +
                ", positionDetails=" + (positionDetails == null || positionDetails.isEmpty() ? null : positionDetails.get(0)) +
                ", posterType=" + posterType +
                ", priority=" + priority +
                ", sourceId=" + sourceId +
                ", sourceName='" + sourceName + '\'' +
                ", sourceUrl='" + sourceUrl + '\'' +
                ", suitUserType=" + suitUserType +
                ", supportRatio='" + supportRatio + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", uniqueCode='" + uniqueCode + '\'' +
                '}';
    }

    /**
     * 海报的位置信息model
     */
    public static class PosterPosition {
        // id
        public int id;
        // 底下的坐标
        public int leftDownXCoordinate;
        public int leftDownYCoordinate;
        // 上面坐标
        public int leftUpXCoordinate;
        public int leftUpYCoordinate;
        // 右侧坐标
        public int rightDownXCoordinate;
        public int rightDownYCoordinate;
        /**
         * Together with the left-down, left-up and right-down pairs, this gives four independent
         * corner points, so the area they outline need not be a rectangle.
         */
        public int rightUpXCoordinate;
        public int rightUpYCoordinate;
        public int sourceId;
        /**
         * A string, unlike the int sourceId, copied unchanged from the DTO.
         */
        public String sourceType;
        // 角度
        public int userPicRotateAngle;
        // 比例
        public float userPicZipRate;
        public int userPicZipStyle;

        @Override
        public String toString() {
            return "PosterPosition{" +
                    "id=" + id +
                    ", leftDownXCoordinate=" + leftDownXCoordinate +
                    ", leftDownYCoordinate=" + leftDownYCoordinate +
                    ", leftUpXCoordinate=" + leftUpXCoordinate +
                    ", leftUpYCoordinate=" + leftUpYCoordinate +
                    ", rightDownXCoordinate=" + rightDownXCoordinate +
                    ", rightDownYCoordinate=" + rightDownYCoordinate +
                    ", rightUpXCoordinate=" + rightUpXCoordinate +
                    ", rightUpYCoordinate=" + rightUpYCoordinate +
                    ", sourceId=" + sourceId +
                    ", sourceType='" + sourceType + '\'' +
                    ", userPicRotateAngle=" + userPicRotateAngle +
                    ", userPicZipRate=" + userPicZipRate +
                    ", userPicZipStyle=" + userPicZipStyle +
                    '}';
        }
    }

    /**
     * 海报的调整信息model
     */
    public static class PosterAdjust {
        // 亮度
        public int brightness;
        // 色温
        public int colorTemperature;
        // 色相
        public int contrastHue;
        // 对比度
        public int contrastRatio;
        // 饱和度
        public int saturation;
        // 清晰度
        public int sharpening;

        @Override
        public String toString() {
            // Holds the same six values as AdjustmentBean but as primitive ints, so an unset value
            // reads as 0 instead of null.
            return "PosterAdjust{" +
                    "brightness=" + brightness +
                    ", colorTemperature=" + colorTemperature +
                    ", contrastHue=" + contrastHue +
                    ", contrastRatio=" + contrastRatio +
                    ", saturation=" + saturation +
                    ", sharpening=" + sharpening +
                    '}';
        }
    }
}
