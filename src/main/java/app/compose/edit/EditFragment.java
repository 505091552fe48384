/*
 * Runs the photo edit screen: one shared work view in editContainer shows the cropped image, and
 * one of six option menus (frame, card paper, color, wall, scene, signet) sits in menuContainer,
 * chosen through the tabs of the action layout. Each tab callback calls a show*Menu method. That
 * method creates its menu once, fills it from a JSON group list cached under a fixed key, applies
 * the menu's default item to the work view and reports it to the hosting PhotoComposeActivity.
 * Menu picks update the work view and the activity, while deselect callbacks open a CropEditPopup
 * whose controls reach the work view through adjustListener. menuType stops the current menu from
 * being shown twice, and savedMenuType lets initViews reopen the last tab after the view is
 * rebuilt.
 */
package app.compose.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.activities.PhotoComposeActivity;
import com.welravel.arframe.android.model.CropAreaData;
import com.welravel.arframe.android.model.CropCardPaper;
import com.welravel.arframe.android.model.CropColor;
import com.welravel.arframe.android.model.CropFrame;
import com.welravel.arframe.android.model.CropScene;
import com.welravel.arframe.android.model.CropSignet;
import com.welravel.arframe.android.model.CropWall;
import com.welravel.arframe.android.net.model.ColorGroupListBean;
import com.welravel.arframe.android.net.model.FrameGroupListBean;
import com.welravel.arframe.android.net.model.PaperGroupListBean;
import com.welravel.arframe.android.net.model.SceneGroupListBean;
import com.welravel.arframe.android.net.model.WallGroupListBean;
import com.welravel.arframe.android.widget.BaseMenuView;
import com.welravel.arframe.android.widget.CardPaperMenuView;
import com.welravel.arframe.android.widget.ColorMenuView;
import com.welravel.arframe.android.widget.FrameActionLayout;
import com.welravel.arframe.android.widget.FrameMenuView;
import com.welravel.arframe.android.widget.SceneMenuView;
import com.welravel.arframe.android.widget.SignMenuView;
import com.welravel.arframe.android.widget.WallMenuView;
import com.welravel.arframe.android.widget.WorkWithBgViewNew;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.imaging.CacheManager;
import app.poster.model.CategoryItem;
import app.poster.model.CropSettings;
import app.poster.model.DownloadItem;
import app.ui.base.BaseFragment;
import app.ui.popup.crop.CropEditPopup;
import app.ui.popup.crop.PanelMode;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 编辑Fragment
 *
 *
 */
public class EditFragment extends BaseFragment implements View.OnClickListener, FrameActionLayout.MenuClickListener {

    /**
     * Single editing surface shared by every menu. Whichever show*Menu runs first creates it, and
     * the field keeps it across view rebuilds.
     */
    public WorkWithBgViewNew workView;
    /**
     * Parent of workView. The show*Menu methods add workView here only when it has no parent,
     * except showFrameMenu, which always removes and re-adds it.
     */
    public FrameLayout editContainer;

    /**
     * Menu type ids. The value 1 is not among them and means that no menu has been shown yet. The
     * value -1 is set in initViews to force the next show*Menu call to run.
     */
    private static final int MENU_TYPE_FRAME = 2;
    private static final int MENU_TYPE_COLOR = 3;
    private static final int MENU_TYPE_WALL = 4;
    private static final int MENU_TYPE_SCENE = 6;
    private static final int MENU_TYPE_CARD_PAPER = 7;
    private static final int MENU_TYPE_SIGN_MENU = 8;

    /**
     * Id of the menu now shown. Each show*Menu returns at once when this already equals its own
     * id, so tapping the current tab again does nothing.
     */
    public int menuType = 1;
    public FrameLayout menuContainer;
    public FrameMenuView frameMenu;
    public CardPaperMenuView cardPaperMenu;
    public ColorMenuView colorMenu;
    public WallMenuView wallMenu;
    public SceneMenuView sceneMenu;
    public SignMenuView signMenu;
    /**
     * Tab bar of the screen. Its tab indexes follow tab order, not the menu ids; selectActionTab
     * translates between them.
     */
    public FrameActionLayout actionLayout;
    /**
     * The frame, wall, scene and signet menus make this panel visible; the card paper and color
     * menus make actionLayout visible instead.
     */
    public View bottomPanel;
    /**
     * Read by initViews to reopen the last tab. restoreMenuType updates it.
     */
    public int savedMenuType = MENU_TYPE_FRAME;

    /**
     * The two argument keys must match the ones initViews reads back.
     */
    public static EditFragment newInstance(CropAreaData data, String path) {
        EditFragment editFragment = new EditFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_croped_data", data);
        bundle.putString("key_croped_img_path", path);
        editFragment.setArguments(bundle);

        return editFragment;
    }

    /**
     * Clears the signet menu's pick. signMenu is created only by showSignMenu, so that tab must
     * have been shown before this is called.
     */
    public void refreshSignMenu() {
        signMenu.clearSelection();
    }

    public EditFragment() {
        new HashMap<>();
    }

    /**
     * Set to the frame menu's default on every showFrameMenu and to each frame picked after that.
     */
    public CropFrame selectedFrame;
    /**
     * Set to the default card paper on every showCardPaperMenu and to each paper picked after
     * that.
     */
    public CropCardPaper selectedCardPaper;
    /**
     * Taken from the arguments in initViews; showFrameMenu passes it with cropData to
     * workView.setBitmap.
     */
    public String imagePath;
    public CropAreaData cropData;

    /**
     * Bound to the looper of the thread that builds the fragment. It runs the delayed and posted
     * guide tasks, and onStop removes any that are still pending.
     */
    public Handler handler = new Handler();

    /**
     * Created on first use by showDetailPopup and reused after that.
     */
    public CropEditPopup detailPopup;

    /**
     * Turns the work view's beauty toggle into an operation-type analytics event, with one label
     * for switching it on and another for switching it off.
     */
    public WorkWithBgViewNew.OnBeautyChangeListener beautyChangeListener = new WorkWithBgViewNew.OnBeautyChangeListener() {
        @Override
        public void onBeautyChanged(boolean openBeauty) {
            if (openBeauty) {//开启美化
                trackOperationType("点击美化");
            } else {
                trackOperationType("点击原图");
            }
        }
    };

    /**
     * Records the current menu so the next initViews reopens it. The value 1 (nothing shown yet)
     * falls back to the frame menu.
     */
    public void restoreMenuType() {
        if (menuType != 1) {
            savedMenuType = menuType;
        } else {
            savedMenuType = MENU_TYPE_FRAME;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.edit_fragment;
    }

    @Override
    public void initViews() {
        Bundle bundle = getArguments();
        cropData = bundle.getParcelable("key_croped_data");
        imagePath = bundle.getString("key_croped_img_path");
        editContainer = (FrameLayout) rootView.findViewById(R.id.editContainer);
        menuContainer = (FrameLayout) rootView.findViewById(R.id.menuContainer);
        bottomPanel = rootView.findViewById(R.id.frameBottomPanel);
        actionLayout = (FrameActionLayout) rootView.findViewById(R.id.actionLayout);
        ViewGroup copyrightLayout = (ViewGroup) rootView.findViewById(R.id.copyrightLayout);
        // Registers this fragment for tab clicks before any menu is shown, so the on*Selected
        // callbacks below receive them.
        setupActionLayout();
        // 恢复上次选择的 Tab
        selectActionTab(savedMenuType);
        // 设为无效值，保证下面的菜单一定会显示
        menuType = -1;
        // A saved id outside the six constants matches no branch, so menuType stays -1 and no menu
        // is shown.
        if (savedMenuType == MENU_TYPE_FRAME) {
            showFrameMenu();
        } else if (savedMenuType == MENU_TYPE_COLOR) {
            showColorMenu();
        } else if (savedMenuType == MENU_TYPE_WALL) {
            showWallMenu();
        } else if (savedMenuType == MENU_TYPE_SCENE) {
            showSceneMenu();
        } else if (savedMenuType == MENU_TYPE_CARD_PAPER) {
            showCardPaperMenu();
        } else if (savedMenuType == MENU_TYPE_SIGN_MENU) {
            showSignMenu();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1109 with RESULT_OK is handled; any other result passes through
        // untouched.
        if (requestCode == 1109 && resultCode == Activity.RESULT_OK) {
            // The returned signet supplies only its label and text. These are copied onto the work
            // view's current signet so its other settings stay, and that signet is handed back
            // through updateSignetSign.
            CropSignet signetOut = data.getParcelableExtra("KEY_SIGNET_EDIT");
            CropSignet signet = workView.getCurrentSign();
            signet.setLabel(signetOut.getLabel());
            signet.text = signetOut.text;
            workView.updateSignetSign(signet);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        v.getId();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached menu views and workView outlive the view hierarchy. Detaching them here lets
        // the next initViews add them to new containers, since a View may have only one parent.
        menuContainer.removeAllViews();
        editContainer.removeAllViews();
    }

    /**
     * Forwards each CropEditPopup control to the shared work view. Every callback does nothing
     * while workView is null, and each progress value goes through unchanged, so its range is
     * whatever the popup produces.
     */
    public CropEditPopup.CropEditListener adjustListener = new CropEditPopup.CropEditListener() {

        @Override
        public void onConfirm(CropSettings cropSettings) {
            if (getWorkView(EditFragment.this) != null) {
                getWorkView(EditFragment.this).setCurrentCropData(cropSettings);
            }
        }

        @Override
        public void onScaleChanged(int progress, View v, Object tab) {
            if (getWorkView(EditFragment.this) != null) {
                getWorkView(EditFragment.this).setScale(progress);
            }
        }

        @Override
        public void onReflectChanged(int progress, View v, Object tab) {
            if (getWorkView(EditFragment.this) != null) {
                getWorkView(EditFragment.this).setRefactAlpha(progress);
            }
        }

        @Override
        public void onShadowChanged(int progress, View v, Object tab) {
            Log.d("lhq", "adjustShadow: " + progress);
            if (getWorkView(EditFragment.this) != null) {
                getWorkView(EditFragment.this).setShadowAlpha(progress);
            }
        }

        @Override
        public void onLightChanged(int progress, View v, Object tab) {
            if (getWorkView(EditFragment.this) != null) {
                getWorkView(EditFragment.this).setLight(progress);
            }
        }

        @Override
        public void onCardWidthChanged(int progress, View v, Object tab) {
            if (getWorkView(EditFragment.this) != null) {
                getWorkView(EditFragment.this).setCardWidth(progress);
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFrameColorChanged(int progress, View v, CropColor colour) {
            // The chosen color is passed to setCardColor together with the progress value.
            if (getWorkView(EditFragment.this) != null) {
                getWorkView(EditFragment.this).setCardColor(progress, colour);
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Removes every pending task of the handler, including the guide that showFrameMenu delays
        // by 300 ms, so no guide appears after the fragment has stopped.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Sends the edit-page button-click event with the given operation_type. A JSONException while
     * the property is being built is only printed, and the event is then not sent.
     */
    public final void trackOperationType(String operationType) {
        JSONObject eventProperty = new JSONObject();
        try {
            eventProperty.put("operation_type", operationType);
            SensorsDataAPI.sharedInstance().track("arframe_editpage_buttonclick", eventProperty);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same event name and property as trackOperationType; the only difference is that
     * the JSONObject is created inside the try block.
     */
    public final void trackButtonClick(String operationType) {
        try {
            JSONObject eventProperty = new JSONObject();
            eventProperty.put("operation_type", operationType);
            SensorsDataAPI.sharedInstance().track("arframe_editpage_buttonclick", eventProperty);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the page-name event; the tab callbacks use it to report which tab was opened.
     */
    public final void trackPageName(String pageName) {
        JSONObject eventProperty = new JSONObject();
        try {
            eventProperty.put("page_name", pageName);
            SensorsDataAPI.sharedInstance().track("arframe_editpage_pagename", eventProperty);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the fragment to be attached to a PhotoComposeActivity: the cast fails for any other
     * host, and getActivity() is null once detached. param names the slot being filled, which is
     * frame, paper or color_wall_scene here.
     */
    public final void notifyComposeActivity(String param, CategoryItem item) {
        PhotoComposeActivity composeActivity = (PhotoComposeActivity) getActivity();
        composeActivity.putCropParam(param, item);
    }

    public final void setupActionLayout() {
        actionLayout.setOnMenuClickListener(this);
        // The signet-show listener is registered only while the signet guide flag is unset. Once
        // showGuide(1) has stored the flag, views built later skip the listener.
        if (!CacheManager.getInstance().getBoolean("mmkv_signet_guide_showed", false)) {
            actionLayout.setOncSignetShowListner(new FrameActionLayout.SignetShowListener() {
                @Override
                public void onSignetShown() {
                    launchSignetEdit();
                }
            });
        }
    }

    /**
     * Maps a menu id to the action layout's tab index. For example, MENU_TYPE_CARD_PAPER (7)
     * selects index 1 and MENU_TYPE_COLOR (3) selects index 2. Any id other than the six constants
     * selects nothing.
     */
    public final void selectActionTab(int menuType) {
        switch (menuType) {
            case MENU_TYPE_FRAME:
                actionLayout.setSelected(0);
                break;
            case MENU_TYPE_COLOR:
                actionLayout.setSelected(2);
                break;
            case MENU_TYPE_WALL:
                actionLayout.setSelected(3);
                break;
            case MENU_TYPE_SCENE:
                actionLayout.setSelected(4);
                break;
            case MENU_TYPE_CARD_PAPER:
                actionLayout.setSelected(1);
                break;
            case MENU_TYPE_SIGN_MENU:
                // Last case; it falls through to the empty default.
                actionLayout.setSelected(5);
            default:
        }
    }

    /**
     * Tab callbacks: each one shows its menu, sets the work view's frame mode and reports the page
     * name. Only onFirstSelected turns frame mode on.
     */
    @Override
    public void onRightmostSelected() {
        showWallMenu();
        workView.setIsFrame(false);
        trackPageName("墙体");
    }

    @Override
    public void onFirstSelected() {
        showFrameMenu();
        workView.setIsFrame(true);
        trackPageName("边框");
    }

    @Override
    public void onThirdSelected() {
        showSceneMenu();
        workView.setIsFrame(false);
        trackPageName("场景");
    }

    @Override
    public void onSignetSelected() {
        showSignMenu();
        workView.setIsFrame(false);
        trackPageName("签名");
    }

    @Override
    public void onSecondSelected() {
        showCardPaperMenu();
        workView.setIsFrame(false);
        trackPageName("卡纸");
    }

    @Override
    public void onColorSelected() {
        showColorMenu();
        workView.setIsFrame(false);
        trackPageName("颜色");
    }

    /**
     * The card paper menu follows the steps shared by all menus. It returns if already current,
     * creates the menu once, loads groups from the cache and reports the default item. It then
     * wires picks to the work view and the activity and deselection to the matching detail panel,
     * swaps the menu into menuContainer and applies the default to the work view.
     */
    public final void showCardPaperMenu() {
        if (menuType == MENU_TYPE_CARD_PAPER) {
            return;
        }
        actionLayout.setVisibility(View.VISIBLE);
        menuType = MENU_TYPE_CARD_PAPER;
        if (cardPaperMenu == null) {
            cardPaperMenu = new CardPaperMenuView(getContext());
        }
        cardPaperMenu.setWorkShowView(workView);
        // Groups are read from the cache under paper_group. Gson parses them into a typed list
        // through a TypeToken, because the generic list type is otherwise erased.
        String cardPaperStr = CacheManager.getInstance().getString("paper_group", "");
        List<PaperGroupListBean> list = new Gson().fromJson(cardPaperStr, new TypeToken<List<PaperGroupListBean>>() {
        }.getType());
        cardPaperMenu.setSourceGroupData(list);
        DownloadItem defaultSrouce = cardPaperMenu.getDefaultCardPaper();
        // The default is reported before the listener is set, so the activity has an entry even if
        // the user never picks a paper.
        notifyComposeActivity("paper", new CategoryItem(CategoryItem.CategoryType.PAPER, defaultSrouce.name));
        cardPaperMenu.setSourceSelectedListener(new BaseMenuView.OnSourceSelectedListener<CropCardPaper>() {
            @Override
            public void onSourceSelected(CropCardPaper cardPaper) {
                setSelectedCardPaper(EditFragment.this, cardPaper);
                getWorkView(EditFragment.this).setCardPaper(cardPaper);
                notifyComposeActivity("paper", new CategoryItem(CategoryItem.CategoryType.PAPER, cardPaper.name));
            }

            @Override
            public void onSourceDeselected(CropCardPaper cardPaper) {
                showDetailPopup(PanelMode.CARDPAPER);
            }
        });
        menuContainer.removeAllViews();
        menuContainer.setVisibility(View.VISIBLE);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The earlier menu is removed
        // first, so the container holds one menu at a time.
        menuContainer.addView(cardPaperMenu, -1, -2);
        if (workView == null) {
            workView = new WorkWithBgViewNew(getContext());
        }
        workView.setCanMove(false);
        workView.setCanScale(false);
        // The default paper is stored and applied on every show of this tab, replacing a paper
        // picked on an earlier visit.
        selectedCardPaper = cardPaperMenu.getDefaultCardPaper();
        workView.setCardPaper(selectedCardPaper);
        workView.setOnBeautyChangeListener(beautyChangeListener);
        // workView keeps its parent across tab switches, so it is added only on first creation or
        // after onDestroyView has detached it.
        if (workView.getParent() == null) {
            editContainer.removeAllViews();
            editContainer.addView(workView, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    public View getSignetView() {
        return actionLayout.getSignetView();
    }

    /**
     * Same steps as showCardPaperMenu, using the color_group cache key; picks change the work
     * view's background through setColorModeBg.
     */
    public final void showColorMenu() {
        if (menuType == MENU_TYPE_COLOR) {
            return;
        }
        actionLayout.setVisibility(View.VISIBLE);
        menuType = MENU_TYPE_COLOR;
        if (colorMenu == null) {
            colorMenu = new ColorMenuView(getContext());
        }
        String colorGroupString = CacheManager.getInstance().getString("color_group", "");
        List<ColorGroupListBean> list = new Gson().fromJson(colorGroupString, new TypeToken<List<ColorGroupListBean>>() {
        }.getType());
        colorMenu.setSourceGroupData(list);
        DownloadItem defaultSource = colorMenu.getDefaultColor();
        // Color, wall, scene and signet all report under the same color_wall_scene name.
        notifyComposeActivity("color_wall_scene", new CategoryItem(CategoryItem.CategoryType.COLOR, defaultSource.name));
        colorMenu.setSourceSelectedListener(new BaseMenuView.OnSourceSelectedListener<CropColor>() {
            @Override
            public void onSourceSelected(CropColor color) {
                getWorkView(EditFragment.this).setColorModeBg(color);
                notifyComposeActivity("color_wall_scene", new CategoryItem(CategoryItem.CategoryType.COLOR, color.name));
            }

            @Override
            public void onSourceDeselected(CropColor color) {
                showDetailPopup(PanelMode.COLOR);
            }
        });
        menuContainer.removeAllViews();
        menuContainer.setVisibility(View.VISIBLE);
        menuContainer.addView(colorMenu, -1, -2);
        if (workView == null) {
            workView = new WorkWithBgViewNew(getContext());
        }
        workView.setCanMove(false);
        workView.setCanScale(false);
        CropColor color = colorMenu.getDefaultColor();
        workView.setColorModeBg(color);
        workView.setOnBeautyChangeListener(beautyChangeListener);
        if (workView.getParent() == null) {
            editContainer.removeAllViews();
            editContainer.addView(workView, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    /**
     * Unlike the other menus, this one always detaches and re-adds workView and reloads the image
     * through setBitmap with the image path, the default frame and the crop data. It also sets
     * selectedFrame to the default. While the signet guide flag is unset, it schedules that guide.
     */
    public final void showFrameMenu() {
        if (menuType == MENU_TYPE_FRAME) {
            return;
        }
        bottomPanel.setVisibility(View.VISIBLE);
        menuType = MENU_TYPE_FRAME;
        if (frameMenu == null) {
            frameMenu = new FrameMenuView(getContext());
        }
        // On the first show workView is still null at this point, because it is created further
        // down, so the link is made only on later shows.
        if (workView != null) {
            frameMenu.setWorkShowView(workView);
        }
        String frameStr = CacheManager.getInstance().getString("frame_group", "");
        List<FrameGroupListBean> list = new Gson().fromJson(frameStr, new TypeToken<List<FrameGroupListBean>>() {
        }.getType());
        frameMenu.setSourceGroupData(list);
        selectedFrame = frameMenu.getDefaultFrame();
        notifyComposeActivity("frame", new CategoryItem(CategoryItem.CategoryType.FRAME, selectedFrame.name));
        frameMenu.setSourceSelectedListener(new BaseMenuView.OnSourceSelectedListener<CropFrame>() {
            @Override
            public void onSourceSelected(CropFrame mCropFrame) {
                setSelectedFrame(EditFragment.this, mCropFrame);
                getWorkView(EditFragment.this).initFrame(mCropFrame, false);
                notifyComposeActivity("frame", new CategoryItem(CategoryItem.CategoryType.FRAME, mCropFrame.name));
            }

            @Override
            public void onSourceDeselected(CropFrame mCropFrame) {
                showDetailPopup(PanelMode.FRAME);
            }
        });
        menuContainer.removeAllViews();
        menuContainer.setVisibility(View.VISIBLE);
        menuContainer.addView(frameMenu, -1, -2);
        // editContainer is emptied on every show, so the add below never meets a workView that
        // still has this container as its parent.
        editContainer.removeAllViews();
        if (workView == null) {
            workView = new WorkWithBgViewNew(getContext());
        }
        workView.setCanMove(false);
        workView.setCanScale(false);
        workView.setOnBeautyChangeListener(beautyChangeListener);
        // Loads the cropped image with the default frame. This runs on every show of this tab, not
        // only the first.
        workView.setBitmap(imagePath, frameMenu.getDefaultFrame(), cropData);
        editContainer.addView(workView, new ViewGroup.LayoutParams(-1, -1));
        // The guide is delayed by 300 ms; onStop cancels it if the fragment stops first.
        if (!CacheManager.getInstance().getBoolean("mmkv_signet_guide_showed", false)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide(1);
                }
            }, 300);
        }
    }

    /**
     * Same steps as the color menu, using the scene_group cache key. Scene and signet are the only
     * menus that let the work view be moved and scaled; the others switch both off.
     */
    public final void showSceneMenu() {
        if (menuType == MENU_TYPE_SCENE) {
            return;
        }
        bottomPanel.setVisibility(View.VISIBLE);
        menuType = MENU_TYPE_SCENE;
        if (sceneMenu == null) {
            sceneMenu = new SceneMenuView(getContext());
        }
        sceneMenu.setWorkShowView(workView);
        String sceneStr = CacheManager.getInstance().getString("scene_group", "");
        List<SceneGroupListBean> list = new Gson().fromJson(sceneStr, new TypeToken<List<SceneGroupListBean>>() {
        }.getType());
        sceneMenu.setSourceGroupData(list);
        DownloadItem defaultSource = sceneMenu.getDefaultScene();
        notifyComposeActivity("color_wall_scene", new CategoryItem(CategoryItem.CategoryType.SCENE, defaultSource.name));
        sceneMenu.setSourceSelectedListener(new BaseMenuView.OnSourceSelectedListener<CropScene>() {
            @Override
            public void onSourceSelected(CropScene source) {
                getWorkView(EditFragment.this).setSceneModeBg(source);
                notifyComposeActivity("color_wall_scene", new CategoryItem(CategoryItem.CategoryType.SCENE, source.name));
            }

            @Override
            public void onSourceDeselected(CropScene source) {
                showDetailPopup(PanelMode.SCENE);
            }
        });
        menuContainer.removeAllViews();
        menuContainer.setVisibility(View.VISIBLE);
        menuContainer.addView(sceneMenu, -1, -2);
        if (workView == null) {
            workView = new WorkWithBgViewNew(getContext());
        }
        workView.setOnBeautyChangeListener(beautyChangeListener);
        workView.setSceneModeBg(sceneMenu.getDefaultScene());
        workView.setCanMove(true);
        workView.setCanScale(true);
        if (workView.getParent() == null) {
            editContainer.removeAllViews();
            editContainer.addView(workView, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    /**
     * The signet menu gets no group data, so its default may be null. In that case the report is
     * skipped but the menu is still shown. Signets are reported with CategoryType.SCENE under
     * color_wall_scene, and deselecting one does nothing.
     */
    public final void showSignMenu() {
        if (menuType == MENU_TYPE_SIGN_MENU) {
            return;
        }
        bottomPanel.setVisibility(View.VISIBLE);
        menuType = MENU_TYPE_SIGN_MENU;
        if (signMenu == null) {
            signMenu = new SignMenuView(getContext());
        }
        signMenu.setWorkShowView(workView);
        signMenu.setSourceGroupData(null);
        DownloadItem defaultSource = signMenu.getDefaultSign();
        if (defaultSource != null) {
            notifyComposeActivity("color_wall_scene", new CategoryItem(CategoryItem.CategoryType.SCENE, defaultSource.name));
        }
        signMenu.setSourceSelectedListener(new BaseMenuView.OnSourceSelectedListener<CropSignet>() {
            @Override
            public void onSourceSelected(CropSignet source) {
                getWorkView(EditFragment.this).setSignet(source);
                notifyComposeActivity("color_wall_scene", new CategoryItem(CategoryItem.CategoryType.SCENE, source.name));
            }

            @Override
            public void onSourceDeselected(CropSignet source) {
            }
        });
        menuContainer.removeAllViews();
        menuContainer.setVisibility(View.VISIBLE);
        menuContainer.addView(signMenu, -1, -2);
        if (workView == null) {
            workView = new WorkWithBgViewNew(getContext());
        }
        workView.setCanMove(true);
        workView.setCanScale(true);
        // Switches the work view into signet mode each time this tab is shown.
        workView.enterSignetMode();
        workView.setOnBeautyChangeListener(beautyChangeListener);
        if (workView.getParent() == null) {
            editContainer.removeAllViews();
            editContainer.addView(workView, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    /**
     * Starts the activity's signet guide. It is reached from the signet-show listener set in
     * setupActionLayout and needs a PhotoComposeActivity host.
     */
    public void launchSignetEdit() {
        PhotoComposeActivity composeActivity = (PhotoComposeActivity) getActivity();
        composeActivity.showSignetGuide();
    }

    /**
     * Same steps as the color menu, using the wall_group cache key; picks go to setWalleModeBg.
     */
    public final void showWallMenu() {
        if (menuType == MENU_TYPE_WALL) {
            return;
        }
        bottomPanel.setVisibility(View.VISIBLE);
        menuType = MENU_TYPE_WALL;
        if (wallMenu == null) {
            wallMenu = new WallMenuView(getContext());
        }
        String colorGroupString = CacheManager.getInstance().getString("wall_group", "");
        List<WallGroupListBean> list = new Gson().fromJson(colorGroupString, new TypeToken<List<WallGroupListBean>>() {
        }.getType());
        wallMenu.setSourceGroupData(list);
        DownloadItem defaultSrouce = wallMenu.getDefaultWall();
        notifyComposeActivity("color_wall_scene", new CategoryItem(CategoryItem.CategoryType.WALL, defaultSrouce.name));
        wallMenu.setSourceSelectedListener(new BaseMenuView.OnSourceSelectedListener<CropWall>() {
            @Override
            public void onSourceSelected(CropWall source) {
                getWorkView(EditFragment.this).setWalleModeBg(source);
                notifyComposeActivity("color_wall_scene", new CategoryItem(CategoryItem.CategoryType.WALL, source.name));
            }

            @Override
            public void onSourceDeselected(CropWall source) {
                showDetailPopup(PanelMode.WALL);
            }
        });
        menuContainer.removeAllViews();
        menuContainer.setVisibility(View.VISIBLE);
        menuContainer.addView(wallMenu, -1, -2);
        if (workView == null) {
            workView = new WorkWithBgViewNew(getContext());
        }
        workView.setCanMove(false);
        workView.setCanScale(false);
        CropWall cropWall = wallMenu.getDefaultWall();
        workView.setWalleModeBg(cropWall);
        workView.setOnBeautyChangeListener(beautyChangeListener);
        if (workView.getParent() == null) {
            editContainer.removeAllViews();
            editContainer.addView(workView, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    public void dismissDetailPopup() {
        if (detailPopup != null && detailPopup.isShowing()) {
            detailPopup.dismiss();
        }
    }

    /**
     * Opened by a menu's deselect callback with that menu's panel mode. The popup is created once
     * and loaded with the work view's current crop data so its controls start from the live
     * values. It is then anchored to the activity's decor view. As long as the adjust guide flag
     * is unset, it also requests that guide.
     */
    public void showDetailPopup(PanelMode mode) {
        if (detailPopup == null) {
            detailPopup = new CropEditPopup(getContext());
        }
        detailPopup.applyCropParams(workView.getCurrentCropData());
        detailPopup.setListener(adjustListener);
        detailPopup.showWithMode(getActivity().getWindow().getDecorView(), mode);
        trackButtonClick("点击详细功能");
        if (!CacheManager.getInstance().getBoolean("mmkv_adjust_guide_showed", false)) {
            showGuide(2);
        }
    }

    /**
     * Posted to the handler, so it runs after the current call returns, for instance after
     * showWithMode has opened the popup. Type 1 marks the signet guide as shown and targets the
     * frame menu's child frame view. Any other type marks the adjust guide and targets the popup's
     * toolbar. The flag is stored before the tip is requested, so later checks skip that guide.
     */
    public final void showGuide(int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                View targetView;
                // 1 为签名引导，其他为调节引导
                if (type == 1) {
                    CacheManager.getInstance().putBoolean("mmkv_signet_guide_showed", true);
                    targetView = getFrameMenu(EditFragment.this).getChildFrameView();
                } else {
                    CacheManager.getInstance().putBoolean("mmkv_adjust_guide_showed", true);
                    targetView = getDetailPopup(EditFragment.this).getToolbar();
                }
                PhotoComposeActivity composeActivity = (PhotoComposeActivity) getActivity();
                composeActivity.showGuideTip(type, targetView);
            }
        });
    }

    public int getMenuType() {
        return menuType;
    }

    /**
     * Gives the host activity the shared work view; it is null until a menu has been shown.
     */
    public WorkWithBgViewNew getComposeWorkView() {
        return workView;
    }

    /**
     * These static helpers let the anonymous listeners read or write fields through a fragment
     * reference; each one only forwards to the field or method.
     */
    public static CropFrame setSelectedFrame(EditFragment frag, CropFrame cf) {
        frag.selectedFrame = cf;
        return cf;
    }

    public static CropCardPaper setSelectedCardPaper(EditFragment frag, CropCardPaper cardPaper) {
        frag.selectedCardPaper = cardPaper;
        return cardPaper;
    }

    public static WorkWithBgViewNew getWorkView(EditFragment frag) {
        return frag.workView;
    }

    public static void notifyItemChanged(EditFragment frag, String param, CategoryItem item) {
        frag.notifyComposeActivity(param, item);
    }

    public static void showGuideOf(EditFragment frag, int type) {
        frag.showGuide(type);
    }

    public static FrameMenuView getFrameMenu(EditFragment frag) {
        return frag.frameMenu;
    }

    public static CropEditPopup getDetailPopup(EditFragment frag) {
        return frag.detailPopup;
    }

    public static void trackCropOperation(EditFragment fragment, String operationType) {
        fragment.trackOperationType(operationType);
    }
}
