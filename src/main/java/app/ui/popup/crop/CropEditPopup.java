/*
 * Bottom panel for editing a framed crop: it builds a header with back and confirm icons plus a
 * toolbar container, and creates one color selector and five drag sliders once at construction.
 * applyCropParams loads a CropSettings into the sliders and caches its frame and card paper;
 * showWithMode then picks a PanelMode, rebuilds the toolbar from those cached values and shows the
 * popup at the bottom of the parent's window. Control changes and header button taps are forwarded
 * to the CropEditListener if one is set. applyCropParams must run before showWithMode, because
 * updateToolbar reads cropFrame and cropParams without null checks.
 */
package app.ui.popup.crop;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.model.CropCardPaper;
import com.welravel.arframe.android.model.CropColor;
import com.welravel.arframe.android.model.CropFrame;
import com.welravel.arframe.android.widget.ColorSelectorView;
import com.welravel.arframe.android.widget.DragAdjustView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.poster.model.CropSettings;
import app.ripple.media.ColorSampler;

public class CropEditPopup extends PopupWindow implements View.OnClickListener {
    /**
     * Despite its name, this inflated view is the whole content of the popup; it holds the header
     * buttons and the toolbar container.
     */
    public View headerView;                //头部
    public Context context;
    public ImageView backButton;
    public ImageView confirmButton;
    public DisplayMetrics displayMetrics;

    /**
     * Its children are rebuilt by updateToolbar on every showWithMode; the control instances
     * themselves are created once and reused.
     */
    public LinearLayout toolContainer;         //工具条容器

    public ColorSelectorView colorSelector;    //色彩选择控制
    public DragAdjustView shadowAdjust;         //阴影控制
    public DragAdjustView lightAdjust;          //光影控制
    public DragAdjustView reflectAdjust;       //反光控制
    public DragAdjustView scaleAdjust;          //缩放控制
    public DragAdjustView cardWidthAdjust;      //卡纸宽度控制


    /**
     * Set by showWithMode just before the toolbar is rebuilt; it selects which controls appear and
     * in what order.
     */
    public PanelMode panelMode;                         //模式
    /**
     * These three are filled only by applyCropParams; cropFrame and cardPaper are taken from
     * cropParams.frame and cropParams.cardPaper.
     */
    public CropSettings cropParams;                  //设置
    public CropFrame cropFrame;            //画框
    public CropCardPaper cardPaper;        //卡纸

    /**
     * Checked for null at each event, so it may be set before or after the controls are created.
     */
    public CropEditListener listener;

    public CropEditPopup(Context context) {
        super(context);
        setAnimationStyle(R.style.popwindow_anim_style);    // 设置动画效果
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();

        // The header comes first because it sets the content view and finds toolContainer; the
        // controls are then built but not yet added to the container.
        initHeaderView();
        initAdjustViews();

        setWidth(displayMetrics.widthPixels);
        // 228 dp converted to pixels, e.g. 456 px at density 2.0, while the width spans the full
        // screen.
        setHeight((int) (228 * displayMetrics.density));
        // Runs after initHeaderView, so this false replaces the true set there.
        setOutsideTouchable(false);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });
        setBackgroundDrawable(null);
    }

    //工具条
    public void updateToolbar() {
        // The frame has elements only when its paths list is non-null and non-empty; the shadow,
        // reflect and card width controls all depend on this.
        boolean hasElement = cropFrame.paths != null && cropFrame.paths.size() > 0;
        // Each mode branch clears the container first because the same view instances are
        // re-added, and a view that still has a parent cannot be added again. With a null or any
        // other mode no branch runs and the previous toolbar stays.
        if (this.panelMode == PanelMode.FRAME) {
            //画框
            toolContainer.removeAllViews();
            // frameClass 1 is the only case that shows the frame color selector, in every mode.
            if (cropFrame.frameClass == 1) {
                toolContainer.addView(colorSelector, createItemParams());
            }
            if (cardPaper != null && hasElement &&
                    cardPaper.hidden == false && cardPaper.paperType != -1) {
                //有卡纸
                toolContainer.addView(cardWidthAdjust, createItemParams());
            }
            if (hasElement) {
                toolContainer.addView(shadowAdjust, createItemParams());
            }
            // Mode 6 in the settings hides the light and scale sliders here, in CARDPAPER and in
            // COLOR/WALL. Example: FRAME with frameClass 1, an empty path list and mode 6 leaves
            // only the color selector.
            if (cropParams.mode != 6) {
                toolContainer.addView(lightAdjust, createItemParams());
            }
            if (hasElement) {
                toolContainer.addView(reflectAdjust, createItemParams());
            }
            if (cropParams.mode != 6) {
                toolContainer.addView(scaleAdjust, createItemParams());
            }
        } else if (this.panelMode == PanelMode.CARDPAPER) {
            toolContainer.removeAllViews();
            // Unlike FRAME, card paper mode ignores the hidden flag, so a hidden paper with a type
            // other than -1 still gets its width slider, placed first.
            if (cardPaper != null && hasElement &&
                    cardPaper.paperType != -1) {
                //有卡纸
                toolContainer.addView(cardWidthAdjust, createItemParams());
            }
            if (cropFrame.frameClass == 1) {
                toolContainer.addView(colorSelector, createItemParams());
            }
            if (hasElement) {
                toolContainer.addView(shadowAdjust, createItemParams());
            }
            if (cropParams.mode != 6) {
                toolContainer.addView(lightAdjust, createItemParams());
            }
            if (hasElement) {
                toolContainer.addView(reflectAdjust, createItemParams());
            }
            if (cropParams.mode != 6) {
                toolContainer.addView(scaleAdjust, createItemParams());
            }
        } else if (this.panelMode == PanelMode.COLOR || this.panelMode == PanelMode.WALL) {
            toolContainer.removeAllViews();
            // Scale leads and is always shown in these two background modes, whatever the settings
            // mode.
            toolContainer.addView(scaleAdjust, createItemParams());
            if (hasElement) {
                toolContainer.addView(shadowAdjust, createItemParams());
            }
            if (cropParams.mode != 6) {
                toolContainer.addView(lightAdjust, createItemParams());
            }
            if (hasElement) {
                toolContainer.addView(reflectAdjust, createItemParams());
            }
            // Here and in SCENE the paper type is not checked, only that paper exists, elements
            // exist and the paper is not hidden.
            if (cardPaper != null && hasElement && cardPaper.hidden == false) {
                toolContainer.addView(cardWidthAdjust, createItemParams());
            }
            if (cropFrame.frameClass == 1) {
                toolContainer.addView(colorSelector, createItemParams());
            }
        } else if (this.panelMode == PanelMode.SCENE) {
            // Scene mode never shows the light or scale sliders.
            toolContainer.removeAllViews();
            if (hasElement) {
                toolContainer.addView(shadowAdjust, createItemParams());
            }
            if (hasElement) {
                toolContainer.addView(reflectAdjust, createItemParams());
            }
            if (cardPaper != null && hasElement && cardPaper.hidden == false) {
                toolContainer.addView(cardWidthAdjust, createItemParams());
            }
            if (cropFrame.frameClass == 1) {
                toolContainer.addView(colorSelector, createItemParams());
            }
        }
    }

    public View getToolbar() {
        return toolContainer;
    }

    /**
     * A fresh params object per child, with full width, content height and 5 dp above and below,
     * e.g. 15 px each at density 3.0.
     */
    public LinearLayout.LayoutParams createItemParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (5 * displayMetrics.density);
        params.bottomMargin = (int) (5 * displayMetrics.density);
        return params;
    }

    public void initAdjustViews() {
        colorSelector = new ColorSelectorView(context);
        colorSelector.setType(AdjustType.FRAMECOLOR);
        colorSelector.setTitleAndData("框色", null);
        // Each control's listener below forwards its event unchanged to the CropEditListener
        // method named for that control.
        colorSelector.setItemSelectedListener(new ColorSelectorView.ItemSelectedListener() {
            @Override
            public void onItemSelected(int position, View itemView, CropColor color) {
                if (listener != null) {
                    listener.onFrameColorChanged(position, itemView, color);
                }
            }
        });
        shadowAdjust = new DragAdjustView(context);
        shadowAdjust.setType(AdjustType.SHADOW);
        shadowAdjust.bindData("阴影", 100, 50);
        shadowAdjust.setDragListener(new DragAdjustView.DragListener() {
            @Override
            public void onDrag(int type, View toolView, Object value) {
                if (listener != null) {
                    listener.onShadowChanged(type, toolView, value);
                }
            }
        });
        lightAdjust = new DragAdjustView(context);
        lightAdjust.setType(AdjustType.LIGHT);
        lightAdjust.bindData("光影", 100, 0);
        lightAdjust.setDragListener(new DragAdjustView.DragListener() {
            @Override
            public void onDrag(int type, View toolView, Object value) {
                if (listener != null) {
                    listener.onLightChanged(type, toolView, value);
                }
            }
        });
        reflectAdjust = new DragAdjustView(context);
        reflectAdjust.setType(AdjustType.REEFACT);
        reflectAdjust.bindData("反光", 100, 0);
        reflectAdjust.setDragListener(new DragAdjustView.DragListener() {
            @Override
            public void onDrag(int type, View toolView, Object value) {
                if (listener != null) {
                    listener.onReflectChanged(type, toolView, value);
                }
            }
        });
        cardWidthAdjust = new DragAdjustView(context);
        cardWidthAdjust.setType(AdjustType.CARDWIDTH);
        cardWidthAdjust.bindData("卡纸", 80, 10);
        cardWidthAdjust.setDragListener(new DragAdjustView.DragListener() {
            @Override
            public void onDrag(int type, View toolView, Object value) {
                if (listener != null) {
                    listener.onCardWidthChanged(type, toolView, value);
                }
            }
        });
        scaleAdjust = new DragAdjustView(context);
        scaleAdjust.setType(AdjustType.SCALE);
        scaleAdjust.bindData("缩放", 90, 75);
        scaleAdjust.setDragListener(new DragAdjustView.DragListener() {
            @Override
            public void onDrag(int type, View toolView, Object value) {
                if (listener != null) {
                    listener.onScaleChanged(type, toolView, value);
                }
            }
        });
    }

    public void initHeaderView() {
        headerView = LayoutInflater.from(context).inflate(R.layout.popup_mode_crop_header, null, false);
        backButton = headerView.findViewById(R.id.iv_back);
        confirmButton = headerView.findViewById(R.id.iv_confirm);
        toolContainer = headerView.findViewById(R.id.toolbar);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        setContentView(headerView);
        setOutsideTouchable(true);
    }

    public void setListener(CropEditListener listener) {
        this.listener = listener;
    }


    /**
     * The int casts truncate these settings before the sliders receive them.
     */
    public void applyCropParams(CropSettings cropParams) {
        this.cropParams = cropParams;
        shadowAdjust.setCurrentValue((int) cropParams.minZoom);
        reflectAdjust.setCurrentValue((int) cropParams.maxZoom);
        lightAdjust.setCurrentValue((int) cropParams.scale);
        scaleAdjust.setCurrentValue(cropParams.cropScale.scaleValue);
        cardWidthAdjust.setCurrentValue(cropParams.height);
        this.cropFrame = cropParams.frame;
        this.cardPaper = cropParams.cardPaper;
        // The color list is loaded only when the frame has colors; when ColorSampler already holds
        // colors, shadowColor is passed as well, otherwise only the selected index is applied. An
        // empty frame color list leaves the selector's previous data in place.
        if (cropFrame.colors != null && cropFrame.colors.size() > 0) {
            if (ColorSampler.getInstance().getColors().size() > 0) {
                colorSelector.setDataWithColorAndSelect(cropFrame.colors, cropParams.colorIndex, cropParams.shadowColor);
            } else {
                colorSelector.setDataAndSelect(cropFrame.colors, cropParams.colorIndex);
            }
        }
    }

    /**
     * Order matters: the mode must be stored before updateToolbar reads it, and the toolbar is
     * built before the popup appears at the bottom edge with no offset.
     */
    public void showWithMode(View parent, PanelMode panelMode) {
        this.panelMode = panelMode;
        updateToolbar();
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both buttons notify the listener, if one is set, and then dismiss the popup. Confirm
        // keeps the changes already applied; back hands over the settings held since opening.
        switch (v.getId()) {
            case R.id.iv_confirm:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.iv_back:
                if (listener != null) {
                    listener.onConfirm(cropParams);
                }
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The five slider callbacks get the slider type, the view and the new value; the color
     * callback gets the position, item view and color; onConfirm and onCancel come from the header
     * buttons.
     */
    public static interface CropEditListener {
        public void onFrameColorChanged(int position, View itemView, CropColor color);

        public void onShadowChanged(int type, View toolView, Object value);

        public void onLightChanged(int type, View toolView, Object value);

        public void onReflectChanged(int type, View toolView, Object value);

        public void onCardWidthChanged(int type, View toolView, Object value);

        public void onScaleChanged(int type, View toolView, Object value);

        public void onConfirm(CropSettings params);

        public void onCancel();
    }
}
