/*
 * Shows a row of punch images, one per entry of the int array; the current brand's
 * getLoyaltyPunchImage turns each value into a drawable resource.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

/**
 * Loyalty Punch Adapter - ImageView
 */
public class LoyaltyPunchAdaptor extends RecyclerView.Adapter<LoyaltyPunchAdaptor.ViewHolder> {
    /**
     * Starts as an empty array and is replaced by the constructor's array, which is kept by
     * reference.
     */
    private int[] mData = new int[0];
    private LayoutInflater mInflater;

    // data is passed into the constructor
    public LoyaltyPunchAdaptor(Context context, int[] data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public LoyaltyPunchAdaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_loyalty_punch, parent, false);
        return new LoyaltyPunchAdaptor.ViewHolder(view);
    }

    // binds the punch image to the viewholder
    @Override
    public void onBindViewHolder(LoyaltyPunchAdaptor.ViewHolder holder, int position) {
        // The value at the position picks the image, not the position itself: with data {2, 0},
        // position 0 asks the brand for image 2.
        int punchIndex = mData[position];
        holder.mPunchImageView.setImageResource(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyPunchImage(punchIndex));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.length;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPunchImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            mPunchImageView = (ImageView) itemView.findViewById(R.id.punch_image);
        }
    }
}
