/*
 * Color swatch list in which the user picks one CropColor. Selection is tracked twice, as the
 * index selectedPosition and as each color's visible flag. A click clears the previous flag, marks
 * the tapped color and redraws the list. It then tells the optional listener and reports the click
 * to the analytics helper. Binding draws either the color itself or a palette icon, and enlarges
 * the selected swatch.
 */
package app.carousel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.arframe.android.R;
import com.welravel.arframe.android.model.CropColor;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class ColorSwatchAdapter extends RecyclerView.Adapter<ColorSwatchAdapter.ColorViewHolder> {
    public Context context;
    public OnColorClickListener colorListener;
    /**
     * Starts at 0, so the first click clears item 0's flag; -1 means nothing to clear.
     * setSelectedPosition changes only this index, not any visible flag, and does not redraw.
     */
    public int selectedPosition = 0;

    public interface OnColorClickListener {
        void onColorClick(int colorIndex, View v, ImageView bg, CropColor colorData);
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.swatch);
            ImageView mask = itemView.findViewById(R.id.swatch_mask);
        }
    }

    /**
     * Owned by the adapter; setColors copies into it, and getColors returns the live list.
     */
    public ArrayList<CropColor> colors = new ArrayList<>();

    public void setColors(List<CropColor> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
        notifyDataSetChanged();
    }

    public void setColorListener(OnColorClickListener listener) {
        this.colorListener = listener;
    }

    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
    }

    public ColorSwatchAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(context).inflate(R.layout.crop_color_item, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        CropColor colorData = colors.get(position);

        // Icon-only entries show the palette resource instead of a drawable built from the color
        // data.
        if (!colorData.iconOnly) {
            holder.thumbnail.setImageDrawable(CropColor.createDrawable(colorData));
        } else {
            holder.thumbnail.setImageDrawable(context.getDrawable(R.mipmap.baseline_color_lens_24));
        }

        // Styling the selected item
        if (colorData.visible) {
            // The selected swatch is drawn 1.2 times larger (a 40dp cell appears 48dp) and raised
            // to elevation 20; unselected cells are reset to 1 and 0 because holders are reused.
            holder.itemView.setScaleY(1.2f);
            holder.itemView.setScaleX(1.2f);
            holder.itemView.setElevation(20);
        } else {
            holder.itemView.setScaleY(1f);
            holder.itemView.setScaleX(1f);
            holder.itemView.setElevation(0);
        }

        holder.itemView.setOnClickListener(v->{
            // Only the stored index is cleared while it is still in range. If the list shrank, for
            // example selectedPosition 4 after setColors with 3 colors, every flag is cleared
            // instead.
            if (selectedPosition != -1) {
                if (selectedPosition < colors.size()){
                    colors.get(selectedPosition).visible = false;
                } else {
                    for (int i = 0; i < colors.size(); i ++) {
                        colors.get(i).visible = false;
                    }
                }
            }

            // position is the value captured when this row was bound, so the listener receives the
            // bind-time index.
            selectedPosition = position;
            colorData.visible = true;
            // A full refresh is needed because both the previously selected row and the new one
            // change appearance.
            notifyDataSetChanged();

            if (colorListener != null) {
                colorListener.onColorClick(position, v, holder.thumbnail, colorData);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public List<CropColor> getColors() {
        return colors;
    }
}
