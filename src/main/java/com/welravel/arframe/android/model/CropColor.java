package com.welravel.arframe.android.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welravel.arframe.android.net.model.ColorGroupListBean;
import com.welravel.arframe.android.net.model.FrameGroupListBean;
import com.welravel.arframe.android.net.model.PaperGroupListBean;

import app.poster.model.DownloadItem;
import app.poster.model.SourceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Downloadable colour resource. colors holds parsed ARGB ints, and drawType decides between a flat
 * fill and a gradient.
 */
public class CropColor extends DownloadItem implements Parcelable {

    public String colour;

    public int[] colors;

    public int thumbnailResId;

    public int drawType;

    //渐变开始点x坐标
    public String startXCoordinate;
    //渐变开始点y坐标
    public String startYCoordinate;
    //渐变结束点x坐标
    public String endXCoordinate;
    //渐变结束点y坐标
    public String endYCoordinate;
    //绘制比例
    public String colorProportion;




    public CropColor() {

    }

    public CropColor(String color, boolean allowDelete, int drawType) {
        this.visible = allowDelete;
        this.drawType = drawType;
        // drawType must be set before setColour, which keeps all parsed colours only when drawType
        // is 1.
        setColour(color);
    }

    public CropColor(int imageSrc, boolean allowDelete, String color) {
        this.thumbnailResId = imageSrc;
        this.visible = allowDelete;
    }

    public static CropColor fromColorGroupBean(ColorGroupListBean.SourceListBean bean){
        CropColor paper = new CropColor();
        paper.sourceType = SourceType.REMOTE;

        //新增标记
        paper.size = bean.getNewFlag();

        //业务类型
        bean.getBusinessType();

        //所属分组id
        paper.priority = bean.getGroupId();

        //优先级
        bean.getPriority();

        //资源名称
        bean.getSourceName();
        //绘制类型
        paper.drawType = bean.getDrawType();

        //版本
        paper.version = bean.getSourceId();

        //渐变开始点x坐标
        paper.startXCoordinate = bean.getStartXCoordinate();
        //渐变开始点y坐标
        paper.startYCoordinate = bean.getStartYCoordinate();
        //渐变结束点x坐标
        paper.endXCoordinate = bean.getEndXCoordinate();
        //渐变结束点y坐标
        paper.endYCoordinate = bean.getEndYCoordinate();
        //绘制比例
        paper.colorProportion = bean.getColorProportion();

        paper.name = bean.getUniqueCode();
        // setColour runs last because it reads the drawType assigned above.
        paper.setColour(bean.getColour());
        return paper;
    }

    public static CropColor fromFrameGroupBean(FrameGroupListBean.SourceListBean.ColorListBean bean){
        CropColor paper = new CropColor();
        paper.sourceType = SourceType.REMOTE;

        //新增标记
        paper.size = bean.getNewFlag();

        //业务类型
        bean.getBusinessType();

        //所属分组id
        paper.priority = bean.getGroupId();

        //优先级
        bean.getPriority();

        //资源名称
        bean.getSourceName();
        //绘制类型
        paper.drawType = bean.getDrawType();

        //版本
        paper.version = bean.getSourceId();

        //渐变开始点x坐标
        paper.startXCoordinate = bean.getStartXCoordinate();
        //渐变开始点y坐标
        paper.startYCoordinate = bean.getStartYCoordinate();
        //渐变结束点x坐标
        paper.endXCoordinate = bean.getEndXCoordinate();
        //渐变结束点y坐标
        paper.endYCoordinate = bean.getEndYCoordinate();
        //绘制比例
        paper.colorProportion = bean.getColorProportion();

        paper.setColour(bean.getColour());
        return paper;
    }

    public static CropColor fromPaperGroupBean(PaperGroupListBean.SourceListBean.ColorListBean bean){
        CropColor paper = new CropColor();
        paper.sourceType = SourceType.REMOTE;

        //新增标记
        paper.size = bean.getNewFlag();

        //业务类型
        bean.getBusinessType();

        //所属分组id
        paper.priority = bean.getGroupId();

        //优先级
        bean.getPriority();

        //资源名称
        bean.getSourceName();
        //绘制类型
        paper.drawType = bean.getDrawType();

        //版本
        paper.version = bean.getSourceId();

        //渐变开始点x坐标
        paper.startXCoordinate = bean.getStartXCoordinate();
        //渐变开始点y坐标
        paper.startYCoordinate = bean.getStartYCoordinate();
        //渐变结束点x坐标
        paper.endXCoordinate = bean.getEndXCoordinate();
        //渐变结束点y坐标
        paper.endYCoordinate = bean.getEndYCoordinate();
        //绘制比例
        paper.colorProportion = bean.getColorProportion();

        paper.setColour(bean.getColour());
        return paper;
    }


    public static CropColor createDefaultColor(){
        CropColor defaultColor = new CropColor();
        defaultColor.sourceType = SourceType.REMOTE;
        // Type 3 keeps only the first colour and draws it as a flat fill.
        defaultColor.drawType = 3;
        defaultColor.version = 1;
        defaultColor.setColour("#ffc90b");
        return defaultColor;
    }


    public static CropColor createWhiteColor(){
        CropColor defaultColor = new CropColor();
        defaultColor.sourceType = SourceType.REMOTE;
        defaultColor.drawType = 3;
        defaultColor.version = 1;
        defaultColor.setColour("#ffffff");
        return defaultColor;
    }

    /**
     * 根据渐变起止点坐标得到渐变方向：
     *
     *         GradientDrawable.Orientation.TOP_BOTTOM,   // draw the gradient from the top to the bottom
     *         GradientDrawable.Orientation.TR_BL,        // draw the gradient from the top-right to the bottom-left
     *         GradientDrawable.Orientation.RIGHT_LEFT,   // draw the gradient from the right to the left
     *         GradientDrawable.Orientation.BR_TL,        // draw the gradient from the bottom-right to the top-left
     *         GradientDrawable.Orientation.BOTTOM_TOP,   // draw the gradient from the bottom to the top
     *         GradientDrawable.Orientation.BL_TR,        // draw the gradient from the bottom-left to the top-right
     *         GradientDrawable.Orientation.LEFT_RIGHT,   // draw the gradient from the left to the right
     *         GradientDrawable.Orientation.TL_BR         // draw the gradient from the top-left to the bottom-right
     */

    public static GradientDrawable.Orientation getGradientOrientation(CropColor cropColor){
        // All four coordinates must be numeric strings: null throws NullPointerException and other
        // text throws NumberFormatException. Y grows downward, so start (0,0) to end (1,1) gives
        // TL_BR, and start (1,0) to end (0,1) gives TR_BL.
        float startXCoordinate = Float.parseFloat(cropColor.startXCoordinate);
        //渐变开始点y坐标
        float startYCoordinate = Float.parseFloat(cropColor.startYCoordinate);
        //渐变结束点x坐标
        float endXCoordinate = Float.parseFloat(cropColor.endXCoordinate);
        //渐变结束点y坐标
        float endYCoordinate = Float.parseFloat(cropColor.endYCoordinate);
        //vertical
        if(startXCoordinate == endXCoordinate){
            if(startYCoordinate > endYCoordinate){
                return GradientDrawable.Orientation.BOTTOM_TOP;
            }else if(startYCoordinate == endYCoordinate){
                // Equal start and end points fall back to LEFT_RIGHT.
                return GradientDrawable.Orientation.LEFT_RIGHT;
            }else{
                return GradientDrawable.Orientation.TOP_BOTTOM;
            }
        }else if(startXCoordinate > endXCoordinate){
            if(startYCoordinate > endYCoordinate){
                return GradientDrawable.Orientation.BR_TL;
            }else if(startYCoordinate == endYCoordinate){
                return GradientDrawable.Orientation.RIGHT_LEFT;
            }else{
                return GradientDrawable.Orientation.TR_BL;
            }
        }else {
            if(startYCoordinate > endYCoordinate){
                return GradientDrawable.Orientation.BL_TR;
            }else if(startYCoordinate == endYCoordinate){
                return GradientDrawable.Orientation.LEFT_RIGHT;
            }else{
                return GradientDrawable.Orientation.TL_BR;
            }
        }
    }

    public static Drawable createDrawable(CropColor cropColor){
        GradientDrawable drawable = new GradientDrawable();
        // Types 2 and 3 draw a flat fill of the first colour. Any other type, including 1, draws a
        // linear gradient oriented by the coordinates. colors must be non-null with at least one
        // entry.
        switch (cropColor.drawType) {
            default:
                if (cropColor.colors.length < 2) {
                    // A single colour is doubled, so the gradient renders as a flat fill.
                    drawable.setColors(new int[]{cropColor.colors[0], cropColor.colors[0]});
                } else {
                    drawable.setColors(cropColor.colors);
                }
                drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                drawable.setOrientation(CropColor.getGradientOrientation(cropColor));
                drawable.setGradientCenter(0.5f, 0.5f);
                break;
            case 2:
                drawable.setColors(new int[]{cropColor.colors[0], cropColor.colors[0]});
                break;
            case 3:
                drawable.setColors(new int[]{cropColor.colors[0], cropColor.colors[0]});
                break;
        }
        return drawable;
    }

    public List<Integer> parseColors(String color) {
        // Null or empty input is treated as white.
        if (TextUtils.isEmpty(color)) {
            color = "#FFFFFF";
        }
        // Entries are split on commas but not trimmed, and any entry Color.parseColor rejects is
        // skipped. For example, "#ff0000, #00ff00" yields only the red value.
        String[] colorStrs = color.split(",");
        List<Integer> colors = new ArrayList<>();
        for (String c : colorStrs) {
            try {
                colors.add(Color.parseColor(c));
            } catch (IllegalArgumentException e) {
            }

        }
        return colors;
    }

    public void setColour(String colour){
        this.colour = colour;
        final List<Integer> tempColors = parseColors(colour);
        // When nothing parses, colors keeps its previous value, which is null on a new object.
        if(tempColors.size() > 0){
            // Only drawType 1 keeps every parsed colour; other types keep just the first.
            if(drawType == 1){
                this.colors = new int[tempColors.size()];
                for(int i = 0; i < tempColors.size(); i++){
                    this.colors[i] = tempColors.get(i);
                }
            }else {
                this.colors = new int[1];
                this.colors[0] = tempColors.get(0);
            }
        }

    }

    @Override
    public String toString() {
        return "CropColor{" +
                "colors=" + Arrays.toString(colors) +
                ", thumbnailResId=" + thumbnailResId +
                ", colour='" + colour + '\'' +
                ", drawType=" + drawType +
                ", startXCoordinate='" + startXCoordinate + '\'' +
                ", startYCoordinate='" + startYCoordinate + '\'' +
                ", endXCoordinate='" + endXCoordinate + '\'' +
                ", endYCoordinate='" + endYCoordinate + '\'' +
                ", colorProportion='" + colorProportion + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeInt(this.thumbnailResId);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeString(this.colour);
        dest.writeIntArray(this.colors);
        dest.writeInt(this.drawType);
        dest.writeString(this.startXCoordinate);
        dest.writeString(this.startYCoordinate);
        dest.writeString(this.endXCoordinate);
        dest.writeString(this.endYCoordinate);
    }

    public CropColor(Parcel in) {
        this.thumbnailResId = in.readInt();
        this.visible = in.readByte() != 0;
        this.colour = in.readString();
        this.colors = in.createIntArray();
        this.drawType = in.readInt();
        this.startXCoordinate = in.readString();
        this.startYCoordinate = in.readString();
        this.endXCoordinate = in.readString();
        this.endYCoordinate = in.readString();
    }

    public static final Creator<CropColor> CREATOR = new Creator<CropColor>() {
        @Override
        public CropColor createFromParcel(Parcel source) {
            return new CropColor(source);
        }

        @Override
        public CropColor[] newArray(int size) {
            return new CropColor[size];
        }
    };
}
