/*
 * Background-color picker over CropColor items that needs no download: every click immediately
 * selects the item and tells the listener. Local icon-only items show their resource icon, while
 * all others show a drawable built from the color data. Non-local items with a non-zero size carry
 * a badge, and the action icon is always hidden.
 */
package app.carousel.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.welravel.arframe.android.model.CropColor;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.poster.model.SourceType;

import java.util.List;

/** User selects a background color */
public class CropColorAdapter extends BaseCropAdapter<CropColor> {

    public CropColorAdapter(Context ctx, List<CropColor> items) {
        super(ctx, items);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

        super.onBindViewHolder(holder, position);
        CropColor target = items.get(position);
        // Both conditions are needed: an icon-only item that is not LOCAL still draws its color
        // rather than thumbnailResId.
        if (target.iconOnly && target.sourceType == SourceType.LOCAL) {
            holder.thumbnail.setImageDrawable(context.getDrawable(target.thumbnailResId));
        } else {
            holder.thumbnail.setImageDrawable(CropColor.createDrawable(target));
        }

        holder.itemLayout.setTag(position);

        // Badge only for non-local items
        if (target.size == 0 || target.sourceType == SourceType.LOCAL) {
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the icon's space in the cell layout.
        holder.actionIcon.setVisibility(View.INVISIBLE);

        holder.itemLayout.setOnClickListener(v-> {
                    onItemClick(holder, position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
                );
    }


    /**
     * Calls the empty base hook, updates the selection flags and then informs the listener.
     */
    public void handleItemClick(BaseViewHolder holder, int position, CropColor item) {
        super.onBindItem(holder, position, item);
        selectItem(position);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, holder, position, item);
        }
    }

    @Override
    public void onItemClick(BaseViewHolder holder, int position) {
        super.onItemClick(holder, position);

        CropColor target = items.get(position);
        handleItemClick(holder, position, target);
    }
}
