package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.brand.IBrandProperties;

/**
 * Grid adapter of the custom punch card: one image per slot, the brand's filled punch image where
 * the slot's value is 1 and its empty punch image otherwise.
 */
public class CustomLoyaltyPunchAdaptor extends RecyclerView.Adapter<CustomLoyaltyPunchAdaptor.ViewHolder> {

    /**
     * Held as given; its length is the number of slots.
     */
    private final int[] slots;
    private final LayoutInflater inflater;

    /**
     * @param activity the screen the grid is shown on
     * @param slots    one entry per slot: 1 for a punched slot, 0 for an empty one
     */
    public CustomLoyaltyPunchAdaptor(Activity activity, int[] slots) {
        // The activity's inflater keeps the activity's theme on each slot.
        this.inflater = LayoutInflater.from(activity);
        this.slots = slots;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_loyalty_punch, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The brand is looked up on every bind.
        IBrandProperties brand = IncentivioAplication.getIncentivioAplicationInstance().getBrand();
        // Only exactly 1 counts as punched; any other value, e.g. 2 or -1, shows the empty image.
        holder.punchImageView.setImageResource(slots[position] == 1
                ? brand.getCustomeLoyaltyPunchFilledImage() : brand.getCustomLoyaltyPunchImage());
    }

    @Override
    public int getItemCount() {
        return slots.length;
    }

    /**
     * Holds the image view of one slot.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView punchImageView;

        ViewHolder(View itemView) {
            super(itemView);
            punchImageView = (ImageView) itemView.findViewById(R.id.punch_image);
        }
    }
}
