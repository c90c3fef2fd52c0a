/*
 * Turns a flat list of GroupItem rows into a RecyclerView list of three row kinds. getItemViewType
 * maps each row's ItemType to a view type, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder stores the row on the holder before calling its bind. The click
 * listener is attached once, when a holder is created, and reads the holder's current groupItem,
 * so a recycled row reports whatever it was last bound to; header taps are not reported. Item rows
 * and sub-group tiles load their first small image through ImageLoader and show a loading layout
 * until the load completes or fails.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.SquareImageView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * The brand menu's list of a group: section headers, sub-group tiles and item rows (title,
 * description, price), each tap reported to the listener.
 */
public class BrandMenuGroupItemsAdapter extends RecyclerView.Adapter<BrandMenuGroupItemsAdapter.GroupViewHolder> {

    /**
     * View type of the section headers; the item decoration of the brand menu relies on it being 1.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    /**
     * The three view type values only need to be distinct; getItemViewType and onCreateViewHolder
     * translate between them and ItemType.
     */
    private static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_SUB_GROUP = 3;

    private final Context context;
    /**
     * The caller's list is kept as given, so positions here are positions in that list.
     */
    private final List<GroupItem> groupItems;
    private final GroupItemAdaptorListener groupItemAdaptorListener;

    public BrandMenuGroupItemsAdapter(Context context, List<GroupItem> groupItems, GroupItemAdaptorListener groupItemAdaptorListener) {
        this.context = context;
        this.groupItems = groupItems;
        this.groupItemAdaptorListener = groupItemAdaptorListener;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.single_header_block, parent, false));
            case VIEW_TYPE_SUB_GROUP:
                return new SubGroupViewHolder(inflater.inflate(R.layout.single_group_block, parent, false));
            // VIEW_TYPE_ITEM and any other view type get an item row.
            default:
                return new ItemViewHolder(inflater.inflate(R.layout.single_item_block, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        // Storing the row before binding lets the holder's click listener report the row now
        // shown, not one from before recycling.
        holder.groupItem = groupItems.get(position);
        holder.bind(holder.groupItem);
    }

    @Override
    public int getItemViewType(int position) {
        switch (groupItems.get(position).itemType) {
            case TYPE_HEADER:
                return VIEW_TYPE_HEADER;
            case TYPE_SUB_GROUP:
                return VIEW_TYPE_SUB_GROUP;
            default:
                return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return groupItems.size();
    }

    /**
     * @return true when the row at this position is a sub-group tile
     */
    public boolean isSubGroup(int position) {
        // Out-of-range positions, such as RecyclerView.NO_POSITION (-1), give false instead of an
        // index exception.
        return position >= 0 && position < groupItems.size() && groupItems.get(position).itemType == ItemType.TYPE_SUB_GROUP;
    }

    /**
     * The kinds of rows.
     */
    public enum ItemType {
        TYPE_HEADER, TYPE_ITEM, TYPE_SUB_GROUP
    }

    /**
     * Told of taps on a row.
     */
    public interface GroupItemAdaptorListener {
        void onGroupItemClicked(GroupItem groupItem);
    }

    /**
     * One row: headerTitle for headers, subGroup for sub-groups, item for items.
     */
    public static class GroupItem {
        /**
         * Decides both the view type and which of the other three fields bind reads; the unused
         * fields may stay null.
         */
        public ItemType itemType;

        public String headerTitle;

        public GroupResponse subGroup;

        public Item item;

        public GroupItem(ItemType itemType) {
            this.itemType = itemType;
        }
    }

    /**
     * A row that reports taps with its bound {@link GroupItem}.
     */
    abstract class GroupViewHolder extends RecyclerView.ViewHolder {

        /**
         * Null until the first bind; the click listener checks it, so a tap before binding does
         * nothing.
         */
        GroupItem groupItem;

        GroupViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Header rows never reach the listener, even though this shared constructor
                    // makes their view clickable too. A null listener makes every tap do nothing.
                    if (groupItemAdaptorListener != null && groupItem != null && groupItem.itemType != ItemType.TYPE_HEADER) {
                        groupItemAdaptorListener.onGroupItemClicked(groupItem);
                    }
                }
            });
        }

        abstract void bind(GroupItem groupItem);
    }

    class HeaderViewHolder extends GroupViewHolder {

        private final TextView titleTextView;

        HeaderViewHolder(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.group_header_block_title_text_view);
            CommonUtils.setTextViewStyle(context, titleTextView, TextViewUtils.TextViewTypes.TITLE);
            // Set once at creation, as the caps setting does not depend on the bound row.
            titleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        }

        @Override
        void bind(GroupItem groupItem) {
            titleTextView.setText(groupItem.headerTitle);
        }
    }

    class ItemViewHolder extends GroupViewHolder {

        private final TextView titleTextView;
        private final TextView descriptionTextView;
        private final TextView priceTextView;
        private final ImageView imageView;
        private final View imageFrameLayout;
        private final LinearLayout loadingLayout;

        ItemViewHolder(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.group_item_title_text_view);
            CommonUtils.setTextViewStyle(context, titleTextView, TextViewUtils.TextViewTypes.TITLE);
            descriptionTextView = (TextView) view.findViewById(R.id.group_item_description_text_view);
            CommonUtils.setTextViewStyle(context, descriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            priceTextView = (TextView) view.findViewById(R.id.group_item_price_text_view);
            CommonUtils.setTextViewStyle(context, priceTextView, TextViewUtils.TextViewTypes.PRICE);
            imageView = (ImageView) view.findViewById(R.id.group_item_image_view);
            imageFrameLayout = view.findViewById(R.id.single_item_block_frame_layout);
            loadingLayout = (LinearLayout) view.findViewById(R.id.single_item_block_loading_layout);
        }

        @Override
        void bind(GroupItem groupItem) {
            Item item = groupItem.item;
            // Only the first DisplayInfo is shown; a null or empty list gives an empty title, no
            // description and no image.
            DisplayInfo displayInfo = item.getDisplayInfo() != null && !item.getDisplayInfo().isEmpty() ? item.getDisplayInfo().get(0) : null;
            titleTextView.setText(displayInfo != null ? displayInfo.getTitle() : "");
            // The short description wins when it is not empty, otherwise the long one is used. For
            // example, short "" and long "Served hot" shows "Served hot". With no DisplayInfo the
            // description is null.
            String description = displayInfo == null ? null
                    : !CommonUtils.isStringEmpty(displayInfo.getShortDescription()) ? displayInfo.getShortDescription() : displayInfo.getLongDescription();
            descriptionTextView.setText(description);
            // An empty or null description is hidden so it takes no space in the row.
            descriptionTextView.setVisibility(CommonUtils.isStringEmpty(description) ? View.GONE : View.VISIBLE);
            // Prices are thousandths of a dollar: 4500 shows as "$4.50"; none shows no text.
            priceTextView.setText(item.getPrice() > 0 ? "$" + CommonUtils.getLocale("#0.00").format(item.getPrice() / 1000.0) : "");
            // An image is shown only when the first small image name is not empty; its URI comes
            // from CommonUtils.generateImageUri.
            if (displayInfo != null && displayInfo.getSmallImage() != null && !displayInfo.getSmallImage().isEmpty()
                    && !CommonUtils.isStringEmpty(displayInfo.getSmallImage().get(0))) {
                imageFrameLayout.setVisibility(View.VISIBLE);
                // The loading layout is shown again on every bind because the holder may come from
                // a row whose load already hid it; either listener callback hides it.
                loadingLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)), imageView,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                loadingLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });
            } else {
                // Item rows without an image hide the whole image frame, whereas sub-group tiles
                // fall back to a default image.
                imageFrameLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A sub-group tile: square image, title and short description.
     */
    public class SubGroupViewHolder extends GroupViewHolder {

        private final SquareImageView imageView;
        private final TextView titleTextView;
        private final TextView descriptionTextView;
        private final LinearLayout loadingLayout;

        SubGroupViewHolder(View view) {
            super(view);
            imageView = (SquareImageView) view.findViewById(R.id.group_square_image);
            titleTextView = (TextView) view.findViewById(R.id.group_title);
            CommonUtils.setTextViewStyle(context, titleTextView, TextViewUtils.TextViewTypes.TITLE);
            titleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
            descriptionTextView = (TextView) view.findViewById(R.id.group_short_description);
            CommonUtils.setTextViewStyle(context, descriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            loadingLayout = (LinearLayout) view.findViewById(R.id.single_group_block_loading_layout);
        }

        @Override
        void bind(GroupItem groupItem) {
            // Sub-group tiles bind like item rows, but with only the short description, no price,
            // and a default image instead of a hidden frame.
            GroupResponse subGroup = groupItem.subGroup;
            DisplayInfo displayInfo = subGroup.getDisplayInfo() != null && !subGroup.getDisplayInfo().isEmpty() ? subGroup.getDisplayInfo().get(0) : null;
            titleTextView.setText(displayInfo != null ? displayInfo.getTitle() : "");
            String description = displayInfo != null ? displayInfo.getShortDescription() : null;
            descriptionTextView.setText(description);
            descriptionTextView.setVisibility(CommonUtils.isStringEmpty(description) ? View.GONE : View.VISIBLE);
            if (displayInfo != null && displayInfo.getSmallImage() != null && !displayInfo.getSmallImage().isEmpty()
                    && !CommonUtils.isStringEmpty(displayInfo.getSmallImage().get(0))) {
                // Shown again on every bind for the same reason as in item rows.
                loadingLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)), imageView,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                loadingLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });
            } else {
                // The default image replaces whatever a recycled tile showed before, and the
                // loading layout is hidden since nothing is loading.
                imageView.setImageResource(R.drawable.default_image);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }
}
