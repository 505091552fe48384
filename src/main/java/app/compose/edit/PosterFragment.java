/*
 * Shows the cropped image in a PosterView with a poster picker below it. initViews reads the image
 * path from the arguments and calls showPosterMenu. That method creates the menu once, fills it
 * from the poster groups cached as JSON, keeps the current pick in selectedPoster and draws it on
 * the view. The host reads results back through getCombineData, getPosterParams, getDefaultPoster
 * and getPosterItemInfo, and the last three ask the menu for its default poster rather than
 * reading selectedPoster.
 */
package app.compose.edit;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welravel.arframe.android.R;
import com.welravel.arframe.android.model.CropAreaData;
import com.welravel.arframe.android.net.model.PosterGroupBean;
import com.welravel.arframe.android.widget.PosterMenu;
import com.welravel.arframe.android.widget.PosterView;

import app.guide.GuideImages;
import app.imaging.CacheManager;
import app.poster.model.CategoryItem;
import app.poster.model.PosterData;
import app.ui.base.BaseFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosterFragment extends BaseFragment {


    /**
     * Found in the layout by initViews, while posterMenu is created in code and kept across view
     * rebuilds.
     */
    public PosterView posterView;
    public PosterMenu posterMenu;
    /**
     * Starts as the menu's default poster and follows each change callback. It stays null when the
     * menu has no default.
     */
    public PosterData selectedPoster;
    public String posterPath;
    public FrameLayout posterMenuContainer;

    /**
     * The argument keys match the ones used by EditFragment.newInstance and are read back in
     * initViews.
     */
    public static PosterFragment newInstance(CropAreaData cropAreaData, String imgPath) {
        PosterFragment fragment = new PosterFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_croped_data", cropAreaData);
        bundle.putString("key_croped_img_path", imgPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.poster_fragment;
    }

    @Override
    public void initViews() {
        Bundle bundle = getArguments();
        CropAreaData cropData = bundle.getParcelable("key_croped_data");
        posterPath = bundle.getString("key_croped_img_path");
        FrameLayout copyRight = (FrameLayout) rootView.findViewById(R.id.posterCopyrightLayout);
        posterMenuContainer = (FrameLayout) rootView.findViewById(R.id.posterMenuContainer);
        posterView = (PosterView) rootView.findViewById(R.id.posterView);
        setupPosterMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached posterMenu outlives the view. Removing it here lets the next initViews add it
        // to the new container.
        posterMenuContainer.removeAllViews();
    }

    public void setupPosterMenu() {
        showPosterMenu();
    }

    public final void showPosterMenu() {
        if (posterMenu == null) {
            posterMenu = new PosterMenu(getContext());
        }
        // The image path is set on every call, before any poster is applied to the view.
        posterView.setWorkPath(posterPath);
        String posterStr = CacheManager.getInstance().getString("poster_group", "");
        // Parsed through a TypeToken so Gson keeps the generic list type.
        List<PosterGroupBean> list = new Gson().fromJson(posterStr, new TypeToken<List<PosterGroupBean>>() {
        }.getType());
        posterMenu.setSourceGroupData(list);
        // Each change of pick updates selectedPoster and the view; the selected callback takes no
        // action.
        posterMenu.setSourceSelectedListener(new PosterMenu.SourceSelectedListener() {
            @Override
            public void onSourceChanged(PosterData source) {
                selectedPoster = source;
                posterView.setPosterPath(source);
            }

            @Override
            public void onSourceSelected(PosterData source) {
            }
        });
        posterMenuContainer.removeAllViews();
        posterMenuContainer.addView(posterMenu, -1, -2);
        // The default is applied after the menu is attached; when there is none, no poster is set
        // on the view.
        PosterData defaultPoster = posterMenu.getDefaultPoster();
        selectedPoster = defaultPoster;
        if (selectedPoster != null) {
            posterView.setPosterPath(selectedPoster);
        }
    }

    /**
     * Delegates to the poster view, which builds the combined output.
     */
    public GuideImages getCombineData() {
        return posterView.getCombineData();
    }

    /**
     * The code comes from posterMenu.getDefaultPoster(), which follows the menu's choice; no entry
     * is added when there is none.
     */
    public Map<String, CategoryItem> getPosterParams() {
        Map<String, CategoryItem> paramMap = new HashMap<>();
        PosterData poster = posterMenu.getDefaultPoster();
        if (poster != null) {
            paramMap.put("poster", new CategoryItem(CategoryItem.CategoryType.POSTER, poster.uniqueCode));
        }
        return paramMap;
    }

    public PosterData getDefaultPoster() {
        return posterMenu.getDefaultPoster();
    }

    /**
     * Returns the adjustment settings of the menu's default poster, or null when there is none.
     */
    public PosterData.PosterAdjust getPosterItemInfo() {
        PosterData posterData = posterMenu.getDefaultPoster();
        return posterData != null ? posterData.adjustment : null;
    }

    public static PosterData setSelectedPoster(PosterFragment posterFragment, PosterData posterData) {
        posterFragment.selectedPoster = posterData;
        return posterData;
    }

    public static PosterView getPosterView(PosterFragment fragment) {
        return fragment.posterView;
    }
}
