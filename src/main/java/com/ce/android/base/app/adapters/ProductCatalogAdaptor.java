/*
 * Flattens a catalog into one list of header and product rows for a RecyclerView whose sections
 * are laid out by the SuperSLiM grid. The constructor builds that list once from the filtered
 * groups and the group map, and tags each row with the adapter position where its section starts.
 * getItemViewType picks the header or item layout from the row. onBindViewHolder fills a title or
 * starts an image load, then sets GridSLM layout params from that section start. setMarginsFixed
 * stores its flag and re-notifies every header row.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.ProductImageViewHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tonicartos.superslim.GridSLM;

import java.util.ArrayList;
import java.util.Map;

public class ProductCatalogAdaptor extends RecyclerView.Adapter<ProductImageViewHolder> {

    /**
     * Returned by getItemViewType for header rows; every other row uses VIEW_TYPE_CONTENT.
     */
    private static final int VIEW_TYPE_HEADER = 1;

    private static final int VIEW_TYPE_CONTENT = 0;
    private boolean mMarginsFixed;
    private final Context mContext;
    private final ArrayList<LineItem> mItems;
    private CatalogResponse catalog;
    private Map<String,GroupResponse> groups;

    public ProductCatalogAdaptor(Context context,CatalogResponse catalog,Map<String, GroupResponse> groups) {
        mContext = context;
        this.catalog = catalog;
        this.groups = groups;
        mItems = new ArrayList<LineItem>();
        // Starts at -1 so the first group gets 0 after the increment below.
        int sectionManager = -1;
        int itemCount = 0;
        int headerCount = 0;
        GroupResponse group;
        ArrayList<GroupResponse> filteredGropus = CommonUtils.getFilteredGroupList(catalog);
        for (GroupResponse filteredGroup : filteredGropus) {
            // Alternates 0, 1, 0, ... across successive groups.
            sectionManager = (sectionManager + 1) % 2;
            // The section start counts headers plus counted items so far. With titles visible and
            // group counting on, a group of 3 items gives the first group 0 and the next group 4,
            // which is its own header's position.
            int sectionFirstPosition = itemCount + headerCount;
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isProductCatalogTitleVisible()){
                headerCount += 1;
                // Reads the first display info's title, so each filtered group needs a non-empty
                // display info list.
                mItems.add(new LineItem(filteredGroup.getDisplayInfo().get(0).getTitle(), true, sectionManager, sectionFirstPosition));
            }

            // Looks up the full group by id; a filtered id missing from the map gives null, and
            // the loop then throws.
            group = groups.get(filteredGroup.getGroupId());
            for (Item i : group.getItems()) {
                // The image stays null when the first display info has no small images; only the
                // first one is used.
                String image=null;
                if(i.getDisplayInfo().get(0).getSmallImage().size() > 0)
                    image = i.getDisplayInfo().get(0).getSmallImage().get(0);

                mItems.add(new LineItem(image,i , sectionManager, sectionFirstPosition));
                // If the grouping is not displayed don't add it when get the first position
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().productHasCatalogGroups()) {
                    // With this flag off, itemCount stays 0 and later section starts count only
                    // headers.
                    itemCount += 1;
                }
            }
        }
    }

    @Override
    public ProductImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == VIEW_TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_header, parent, false);
            TextView productCategoryLabel = (TextView) v.findViewById(R.id.product_category_lbl);
            // The header label is styled once when the view is created, not on every bind.
            CommonUtils.setTextViewStyle(mContext, productCategoryLabel, TextViewUtils.TextViewTypes.TITLE);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, parent, false);
        }
        return new ProductImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ProductImageViewHolder holder, int position) {
        LineItem item = mItems.get(position);

        final View itemView = holder.itemView;

        // Header rows get only their title; they get no image and no click listener.
        if (item.isHeader) {
            holder.setTitle( item.title);
        } else {
            if (item.imagePath != null)
            {

                // The loading layout is hidden on both success and failure, so it stays visible
                // only while the load is pending.
                ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(item.imagePath), holder.getImageView(), new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.getLoadingLayout().setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.getLoadingLayout().setVisibility(View.GONE);
                    }
                });

                // Only rows that have an image path get a click listener.
                holder.initClickListener(mContext, item.item);

            }
            else
            {
                // Reached only when imagePath is null, so the holder always receives null here.
                holder.setImage(item.imagePath);
            }
        }

        // Every row, header or item, gets grid params: the column count comes from the brand, and
        // the first position points SuperSLiM at the row's section start.
        final GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        lp.setSlm(GridSLM.ID);
        lp.setNumColumns(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getNumberOfColumns());
        lp.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setMarginsFixed(boolean marginsFixed) {
        mMarginsFixed = marginsFixed;
        notifyHeaderChanges();
    }

    /**
     * Rebinds each header row by its index; item rows are left alone.
     */
    private void notifyHeaderChanges() {
        for (int i = 0; i < mItems.size(); i++) {
            LineItem item = mItems.get(i);
            if (item.isHeader) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * One adapter row: either a header with a title, or a product with an optional image path and
     * its Item.
     */
    private static class LineItem {

        public int sectionFirstPosition;

        public int sectionManager;

        public Item item;

        public boolean isHeader;

        public String title;
        public String imagePath;

        /**
         * Header constructor; imagePath and item stay null.
         */
        public LineItem(String text, boolean isHeader, int sectionManager, int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.title = text;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
        }
        /**
         * Item constructor; isHeader is always false here.
         */
        public LineItem(String image,Item item, int sectionManager, int sectionFirstPosition) {
            this.isHeader = false;
            this.imagePath = image;
            this.item = item;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;

        }
    }

}
