package com.welravel.arframe.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.arframe.android.net.model.PaperGroupListBean;

import app.poster.model.DownloadItem;
import app.poster.model.SourceType;

import java.util.List;

/**
 * Downloadable paper resource. Remote items are built by fromRemoteBean, local ones by the
 * three-argument constructor.
 */
public class CropCardPaper extends DownloadItem implements Parcelable {


    public int paperType;
    public CropColor color;

    public int cardId;
    public String cardContent;
    public boolean hidden;

    public CropCardPaper() {
    }

    /**
     * imageSrc is kept in cardId and allowDelete in visible.
     */
    public CropCardPaper(int imageSrc, String text, boolean allowDelete) {
        this.visible = allowDelete;
        this.cardId = imageSrc;
        this.cardContent = text;
    }

    @Override
    public String getFolderName() {
        return "CardPaper";
    }

    public static CropCardPaper fromRemoteBean(PaperGroupListBean.SourceListBean bean) {
        CropCardPaper paper = new CropCardPaper();
        // Remote values go into inherited DownloadItem fields: the new flag in size, the group id
        // in priority, the thumbnail URL in localPath, the source id in version and the unique
        // code in name.
        paper.sourceType = SourceType.REMOTE;

        //新增标记
        paper.size = bean.getNewFlag();

        //业务类型
        bean.getBusinessType();
        //设备类型
        bean.getDeviceType();

        //所属分组id
        paper.priority = bean.getGroupId();

        //优先级
        bean.getPriority();

        //资源名称
        bean.getSourceName();
        //缩略图地址
        paper.localPath = bean.getThumbnailUrl();

        //文件url
        paper.remoteUrl = bean.getSourceUrl();

        //纸张类型
        paper.paperType = bean.getPaperType();

        //版本
        paper.version = bean.getSourceId();

        paper.name = bean.getUniqueCode();

        // Only paperType 2 gets a colour: the first entry of the colour list, or the default
        // colour when the list is empty. Other types leave color null.
        if (paper.paperType == 2) {
            //颜色列表
            final List<PaperGroupListBean.SourceListBean.ColorListBean> colorLisBeans =
                    bean.getColorList();
            if(colorLisBeans.size() > 0)
            {
                paper.color = CropColor.fromPaperGroupBean(colorLisBeans.get(0));
            }else {
                paper.color = CropColor.createDefaultColor();
            }

        }

        return paper;
    }

    public static CropCardPaper createDefault() {
        CropCardPaper defaultPaper = new CropCardPaper();
        defaultPaper.paperType = 2;
        defaultPaper.name = "paper20200616040";
        defaultPaper.priority = 6;
        defaultPaper.version = 6;
        defaultPaper.color = CropColor.createWhiteColor();
        return defaultPaper;
    }

    @Override
    public void setLocalPath(String localPath) {
        super.setLocalPath(localPath);
        this.cardContent = localPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Besides cardId and cardContent, what a remote paper needs to be downloaded and drawn.
        dest.writeInt(this.cardId);
        dest.writeString(this.cardContent);
        dest.writeInt(this.paperType);
        dest.writeParcelable(this.color, flags);
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.remoteUrl);
        dest.writeString(this.localPath);
        dest.writeInt(this.version);
        dest.writeString(this.sourceType.name());
    }

    public CropCardPaper(Parcel in) {
        this.cardId = in.readInt();
        this.cardContent = in.readString();
        this.paperType = in.readInt();
        this.color = in.readParcelable(CropColor.class.getClassLoader());
        this.hidden = in.readByte() != 0;
        this.name = in.readString();
        this.remoteUrl = in.readString();
        this.localPath = in.readString();
        this.version = in.readInt();
        this.sourceType = SourceType.valueOf(in.readString());
    }

    public static final Creator<CropCardPaper> CREATOR = new Creator<CropCardPaper>() {
        @Override
        public CropCardPaper createFromParcel(Parcel source) {
            return new CropCardPaper(source);
        }

        @Override
        public CropCardPaper[] newArray(int size) {
            return new CropCardPaper[size];
        }
    };
}
