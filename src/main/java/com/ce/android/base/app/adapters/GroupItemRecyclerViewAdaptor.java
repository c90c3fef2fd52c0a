/*
 * Turns a flat list of GroupItem rows into a RecyclerView of section headers, menu items and
 * sub-group tiles, plus one trailing footer row that is not in the list. getItemViewType maps each
 * row's ItemType to a view-type code. onCreateViewHolder inflates a layout for that code, chosen
 * by the brand's item view type and app theme. onBindViewHolder fills the holder from the row and
 * loads images through the shared ImageLoader. Every holder except the footer passes taps, with
 * its bound GroupItem, to the listener given to the constructor. The list is held by reference, so
 * the caller owns it.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.SquareImageView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class GroupItemRecyclerViewAdaptor extends RecyclerView.Adapter<GroupItemRecyclerViewAdaptor.GroupViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; only the
     * header and item codes are visible outside the class.
     */
    public static final int ITEM_VIEW_TYPE_HEADER = 1;
    public static final int ITEM_VIEW_TYPE_ITEM = 2;
    private static final int ITEM_VIEW_TYPE_SUB_GROUP = 3;
    private static final int ITEM_VIEW_FOOTER = 4;
    /**
     * Rows to show; the footer is extra, so for positions below size() the adapter position equals
     * the list index.
     */
    private List<GroupItem> groupItems;
    private Context context;
    private GroupItemAdaptorListener groupItemAdaptorListener;

    public GroupItemRecyclerViewAdaptor(Context context, List<GroupItem> groupItems, GroupItemAdaptorListener groupItemAdaptorListener) {
        this.context = context;
        this.groupItems = groupItems;
        this.groupItemAdaptorListener = groupItemAdaptorListener;
        // Resets the shared ImageRefreshTimeManager whenever a new adapter is built.
        ImageRefreshTimeManager.getInstance().reset();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

            case ITEM_VIEW_TYPE_HEADER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_header_block, parent, false);

                return new GroupHeaderViewHolder(view);
            }
            case ITEM_VIEW_TYPE_ITEM: {
                View view;

                // Items use the list or the grid arrangement per brand; under the CARD theme (name
                // compared case-insensitively) each gets its own card layout, and otherwise both
                // use single_item_block.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == IBrandProperties.ViewType.LIST) {
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_block_card, parent, false);

                    } else
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_block, parent, false);
                } else {
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD"))
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_block_grid_card, parent, false);

                    else
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_block, parent, false);
                }


                return new GroupItemViewHolder(view);
            }
            case ITEM_VIEW_TYPE_SUB_GROUP: {
                View view;
                // Sub-groups ignore the list/grid setting and switch only on the CARD theme.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD"))
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_group_block_card, parent, false);
                else
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_group_block, parent, false);

                return new SubGroupViewHolder(view);
            }
            case ITEM_VIEW_FOOTER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_items_list_footer_view, parent, false);
                return new FooterViewHolder(view);
            }
        }

        // Reached only for a code none of the four cases handle; getItemViewType returns only
        // those four.
        return null;
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        // The footer has no GroupItem, so nothing is bound and its holder's groupItem stays null.
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        } else {
            // The row stored on the holder is what the click listener reports when this row is
            // tapped.
            holder.groupItem = this.groupItems.get(position);
            switch (holder.groupItem.itemType) {
                case TYPE_HEADER: {
                    // The cast holds because getItemViewType gave this position the matching view
                    // type, so onCreateViewHolder built this holder class.
                    GroupHeaderViewHolder groupHeaderViewHolder = (GroupHeaderViewHolder) holder;
                    groupHeaderViewHolder.headerTitleTextView.setText(holder.groupItem.headerTitle);
                }
                break;
                case TYPE_ITEM: {
                    GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) holder;
                    // Clears the recycled image first, so an earlier row's picture is not shown
                    // while this one loads.
                    groupItemViewHolder.itemImageView.setImageResource(android.R.color.transparent);

                    Item item = holder.groupItem.item;

                    // Uses the first DisplayInfo when one exists; otherwise an empty one, so the
                    // row has no title, description or image.
                    DisplayInfo displayInfo = item.getDisplayInfo().size() > 0 ? item.getDisplayInfo().get(0) : new DisplayInfo();

                    groupItemViewHolder.itemTitleTextView.setText(displayInfo.getTitle());
                    // The description falls back from short to long text, and the view is hidden
                    // when both are empty.
                    if (CommonUtils.isStringEmpty(displayInfo.getShortDescription())) {
                        if (CommonUtils.isStringEmpty(displayInfo.getLongDescription())) {
                            groupItemViewHolder.itemDescriptionTextView.setVisibility(View.GONE);
                        } else {
                            groupItemViewHolder.itemDescriptionTextView.setText(displayInfo.getLongDescription());
                            groupItemViewHolder.itemDescriptionTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        groupItemViewHolder.itemDescriptionTextView.setText(displayInfo.getShortDescription());
                        groupItemViewHolder.itemDescriptionTextView.setVisibility(View.VISIBLE);
                    }

                    String price = "";

                    // The price is divided by 1000 and formatted with the #0.00 pattern, so 12500
                    // shows as $12.50; a zero or negative price leaves the text empty.
                    if (item.getPrice() > 0) {
                        price = CommonUtils.getLocale("#0.00").format(item.getPrice() / 1000.0);
                        price = "$" + price;
                    }

                    groupItemViewHolder.itemPriceTextView.setText(price);
                    groupItemViewHolder.imageFrameLayout.setVisibility(View.VISIBLE);

                    // Only the first small image is used, and only when it is a non-null,
                    // non-empty string.
                    if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0 && displayInfo.getSmallImage().get(0) != null && !displayInfo.getSmallImage().get(0).equals("")) {
                        // The holder is stored in the view's tag because the loader callbacks
                        // receive only the view, and they need the holder to reach the loading
                        // overlay.
                        groupItemViewHolder.itemImageView.setTag(groupItemViewHolder);
                        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)), groupItemViewHolder.itemImageView, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) view.getTag();
                                groupItemViewHolder.itemImageView.setVisibility(View.VISIBLE);
                                groupItemViewHolder.loadingLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) view.getTag();
                                groupItemViewHolder.itemImageView.setImageResource(R.drawable.default_image);
                                groupItemViewHolder.loadingLayout.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Without an image, list rows drop the image frame entirely, while grid
                        // tiles keep it and show the default image.
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == IBrandProperties.ViewType.LIST) {
                            groupItemViewHolder.imageFrameLayout.setVisibility(View.GONE);
                        } else {
                            groupItemViewHolder.itemImageView.setVisibility(View.VISIBLE);
                            groupItemViewHolder.imageFrameLayout.setVisibility(View.VISIBLE);
                            groupItemViewHolder.itemImageView.setImageResource(R.drawable.default_image);
                            groupItemViewHolder.loadingLayout.setVisibility(View.GONE);
                        }
                    }
                }
                break;
                case TYPE_SUB_GROUP: {
                    SubGroupViewHolder subGroupViewHolder = (SubGroupViewHolder) holder;
                    // The image is cleared and the loading overlay shown before binding, because
                    // the holder may have been recycled from another sub-group.
                    subGroupViewHolder.groupImageView.setImageResource(android.R.color.transparent);
                    subGroupViewHolder.loadingLayout.setVisibility(View.VISIBLE);

                    GroupResponse subGroup = holder.groupItem.subGroup;

                    // Nothing further is bound unless the sub-group has a non-null first
                    // DisplayInfo.
                    if (subGroup != null && subGroup.getDisplayInfo() != null &&
                            subGroup.getDisplayInfo().size() > 0 && subGroup.getDisplayInfo().get(0) != null) {
                        DisplayInfo displayInfo = subGroup.getDisplayInfo().get(0);

                        subGroupViewHolder.groupTitleTextView.setText(displayInfo.getTitle());
                        if (CommonUtils.isStringEmpty(displayInfo.getShortDescription())) {
                            if (CommonUtils.isStringEmpty(displayInfo.getLongDescription())) {
                                subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.GONE);
                            } else {
                                subGroupViewHolder.groupShortDescriptionTextView.setText(displayInfo.getLongDescription());
                                subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            subGroupViewHolder.groupShortDescriptionTextView.setText(displayInfo.getShortDescription());
                            subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.VISIBLE);
                        }

                        if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0 && displayInfo.getSmallImage().get(0) != null && !displayInfo.getSmallImage().get(0).equals("")) {
                            subGroupViewHolder.groupImageView.setTag(subGroupViewHolder);
                            // The image is hidden but not gone while loading, so the tile keeps
                            // its size; both callbacks make it visible again.
                            subGroupViewHolder.groupImageView.setVisibility(View.INVISIBLE);
                            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)), subGroupViewHolder.groupImageView, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    SubGroupViewHolder subGroupViewHolder = (SubGroupViewHolder) view.getTag();
                                    subGroupViewHolder.groupImageView.setVisibility(View.VISIBLE);
                                    subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                    SubGroupViewHolder subGroupViewHolder = (SubGroupViewHolder) view.getTag();
                                    subGroupViewHolder.groupImageView.setImageResource(R.drawable.default_image);
                                    subGroupViewHolder.groupImageView.setVisibility(View.VISIBLE);
                                    subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // With no image URL, the default image is shown at once and the
                            // overlay set at the top of this case is hidden.
                            subGroupViewHolder.groupImageView.setImageResource(R.drawable.default_image);
                            subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position one past the list is the footer: with 3 rows, positions 0 to 2 come from
        // the list and position 3 is the footer.
        if (position == groupItems.size()) {
            return ITEM_VIEW_FOOTER;
        }

        GroupItem item = groupItems.get(position);

        switch (item.itemType) {
            case TYPE_HEADER: {
                return ITEM_VIEW_TYPE_HEADER;
            }
            case TYPE_ITEM: {
                return ITEM_VIEW_TYPE_ITEM;
            }
            case TYPE_SUB_GROUP: {
                return ITEM_VIEW_TYPE_SUB_GROUP;
            }
        }

        return ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Adds 1 for the footer row, so the count is 1 even for an empty list.
        return groupItems.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs follow positions rather than the items at them.
        return position;
    }

    /**
     * Counts rows whose type is TYPE_SUB_GROUP; headers, items and the footer are not counted, and
     * a null or empty list gives 0.
     */
    public int getSubGroupCount() {
        int count = 0;

        if (groupItems != null && !groupItems.isEmpty()) {
            for (int index = 0; index < groupItems.size(); index++) {
                if (isSubGroup(index)) {
                    count++;
                }
            }
        }

        return count;
    }

    public boolean isSubGroup(int position) {
        // Positions at or past the list size, including the footer, give false; for other
        // positions the answer comes from the row's itemType.
        if (position < getItemCount() - 1) {
            return groupItems == null || groupItems.size() <= 0 || groupItems.size() < position ?
                    false : groupItems.get(position).itemType == ItemType.TYPE_SUB_GROUP;
        }

        return false;
    }

    public boolean isHeader(int position) {
        // Same bounds rule as isSubGroup, testing for TYPE_HEADER instead.
        if (position < getItemCount() - 1) {
            return groupItems == null || groupItems.size() <= 0 || groupItems.size() < position ?
                    false : groupItems.get(position).itemType == ItemType.TYPE_HEADER;
        }

        return false;
    }

    /**
     * Kind of a GroupItem row; each value maps one-to-one onto a view-type code in
     * getItemViewType.
     */
    public enum ItemType {
        TYPE_HEADER, TYPE_ITEM, TYPE_SUB_GROUP
    }

    /**
     * Implemented by the owner to react when a header, item or sub-group row is tapped.
     */
    public interface GroupItemAdaptorListener {
        void onGroupItemClicked(GroupItem groupItem);
    }

    /**
     * Base holder: every subclass inherits a click listener that reads groupItem at click time, so
     * it reports whichever row was bound last, and it does nothing if no listener was given.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {

        GroupItem groupItem;

        GroupViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupItemAdaptorListener != null)
                        groupItemAdaptorListener.onGroupItemClicked(groupItem);
                }
            });
        }
    }

    /**
     * The title style and the uppercase setting are applied once when the holder is created, not
     * on each bind.
     */
    public class GroupHeaderViewHolder extends GroupViewHolder {

        TextView headerTitleTextView;


        GroupHeaderViewHolder(View headerLayoutView) {
            super(headerLayoutView);
            headerTitleTextView = (TextView) headerLayoutView.findViewById(R.id.group_header_block_title_text_view);
            CommonUtils.setTextViewStyle(context, headerTitleTextView, TextViewUtils.TextViewTypes.TITLE);
            headerTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        }
    }

    public class FooterViewHolder extends GroupViewHolder {


        public FooterViewHolder(View footerViewLayout) {
            super(footerViewLayout);
            // Replaces the inherited listener with one that does nothing, so taps on the footer
            // are never passed on.
            footerViewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Title, description and price are styled once here, so binding only sets their content and
     * visibility.
     */
    public class GroupItemViewHolder extends GroupViewHolder {

        FrameLayout imageFrameLayout;
        LinearLayout loadingLayout;
        TextView itemTitleTextView;
        TextView itemDescriptionTextView;
        TextView itemPriceTextView;
        ImageView itemImageView;

        GroupItemViewHolder(View groupItemLayoutView) {
            super(groupItemLayoutView);
            loadingLayout = (LinearLayout) groupItemLayoutView.findViewById(R.id.single_item_block_loading_layout);
            itemTitleTextView = (TextView) groupItemLayoutView.findViewById(R.id.group_item_title_text_view);
            CommonUtils.setTextViewStyle(context, itemTitleTextView, TextViewUtils.TextViewTypes.TITLE);
            itemTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
            itemDescriptionTextView = (TextView) groupItemLayoutView.findViewById(R.id.group_item_description_text_view);
            CommonUtils.setTextViewStyle(context, itemDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            itemPriceTextView = (TextView) groupItemLayoutView.findViewById(R.id.group_item_price_text_view);
            CommonUtils.setTextViewStyle(context, itemPriceTextView, TextViewUtils.TextViewTypes.PRICE);
            imageFrameLayout = (FrameLayout) groupItemLayoutView.findViewById(R.id.single_item_block_frame_layout);
            itemImageView = (ImageView) groupItemLayoutView.findViewById(R.id.group_item_image_view);
        }
    }

    /**
     * The loading overlay and the visibility of the square image are switched by the image
     * callbacks in onBindViewHolder.
     */
    public class SubGroupViewHolder extends GroupViewHolder {

        SquareImageView groupImageView;
        TextView groupTitleTextView;
        TextView groupShortDescriptionTextView;
        LinearLayout loadingLayout;

        SubGroupViewHolder(View groupLayoutView) {
            super(groupLayoutView);
            loadingLayout = (LinearLayout) groupLayoutView.findViewById(R.id.single_group_block_loading_layout);
            groupImageView = (SquareImageView) groupLayoutView.findViewById(R.id.group_square_image);
            groupTitleTextView = (TextView) groupLayoutView.findViewById(R.id.group_title);
            CommonUtils.setTextViewStyle(context, groupTitleTextView, TextViewUtils.TextViewTypes.TITLE);
            groupTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
            groupShortDescriptionTextView = (TextView) groupLayoutView.findViewById(R.id.group_short_description);
            CommonUtils.setTextViewStyle(context, groupShortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        }
    }

    /**
     * One row of the adapter's list; which field is read depends on itemType: headerTitle for
     * headers, item for items, subGroup for sub-groups.
     */
    public static class GroupItem {
        public ItemType itemType;

        public String headerTitle;

        public GroupResponse subGroup;

        public Item item;

        public GroupItem(ItemType itemType) {
            this.itemType = itemType;
        }
    }
}
