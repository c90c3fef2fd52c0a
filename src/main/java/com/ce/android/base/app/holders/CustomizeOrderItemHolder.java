/*
 * Renders and drives a tree of customizable order options. Each TreeNode holds a
 * CustomizeOrderItem model and gets its own holder instance. createNodeView inflates a header for
 * the root, or a checkbox row for groups and items, choosing dialog or detail-page layouts by
 * isDialogMode. Single-choice groups (minimum 0 or 1, maximum 1) show a spinner, and picking an
 * option swaps in that option's sub-items as child nodes built by getItemChildNodes. Checkbox,
 * toggle and spinner callbacks write itemSelected flags straight into the shared models, check the
 * group maximum with a toast, and notify OptionItemSelectedListener; createNodeView must run first
 * because it sets the model and view fields those callbacks read.
 */
package com.ce.android.base.app.holders;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.treeview.model.TreeNode;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holder for exposing OrderItems for Customizing options
 */

public class CustomizeOrderItemHolder extends TreeNode.BaseNodeViewHolder<CustomizeOrderItemHolder.CustomizeOrderItem>
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned only for the root header view; non-root rows leave it null, which is why toggle
     * checks it before use.
     */
    private ImageView indicatorImageView;
    /**
     * Assigned only for non-root rows; the root header leaves it null.
     */
    private CheckBox itemSelectCheckBox;
    private LayoutInflater inflater;
    /**
     * Child nodes inserted for the option currently chosen in the spinner, kept so they can be
     * deleted when a different option is picked.
     */
    private List<TreeNode> alreadyAddedChildNodes = null;
    private ImageView groupExpansionIndicator;
    /**
     * In the shown code this is only handed on to the holders created in getItemChildNodes.
     */
    private int maxItemSelections;
    private LinearLayout itemSpinnerLayout;
    private Spinner itemOptionSpinner;
    /**
     * Guards initializeSpinner so the adapter and starting selection are set up once per holder.
     */
    private boolean isSpinnerInitialized = false;
    /**
     * Model of the node this holder renders; set in createNodeView and read by every callback
     * below.
     */
    private CustomizeOrderItem customizeOrderItem;
    private LinearLayout loadingLayout;
    private OptionItemSelectedListener optionItemSelectedListener;
    /**
     * Chooses between dialog and detail-page layouts and text styles, and is passed on to child
     * holders.
     */
    private boolean isDialogMode;

    public CustomizeOrderItemHolder(Context context, int maxItemSelections,
                                    OptionItemSelectedListener optionItemSelectedListener, boolean isDialogMode) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.maxItemSelections = maxItemSelections;
        this.optionItemSelectedListener = optionItemSelectedListener;
        this.isDialogMode = isDialogMode;
    }

    @Override
    public View createNodeView(TreeNode node, CustomizeOrderItem customizeOrderItem) {

        this.customizeOrderItem = customizeOrderItem;

        View view;

        // The root gets a header-only layout; every other node gets the row with checkbox, image,
        // spinner and expansion indicator.
        if (customizeOrderItem.treeViewType == CustomizeTreeViewType.VIEW_TYPE_ROOT) {

            if (isDialogMode) {
                view = inflater.inflate(R.layout.customize_order_group_holder_layout, null, false);
            } else {
                view = inflater.inflate(R.layout.customize_order_group_item_detail_layout, null, false);
            }
            indicatorImageView = (ImageView) view.findViewById(R.id.customize_order_header_indicator);

            TextView nameTextView = (TextView) view.findViewById(R.id.customize_order_header_text);

            if (isDialogMode) {
                CommonUtils.setTextViewStyle(context, nameTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
            } else {
                CommonUtils.setTextViewStyle(context, nameTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE);
            }

            if (customizeOrderItem.displayInfo != null && customizeOrderItem.displayInfo.size() > 0
                    && customizeOrderItem.displayInfo.get(0).getTitle() != null) {
                String header = customizeOrderItem.displayInfo.get(0).getTitle();
                String title = "";
                // A positive minimum marks the header as required with a trailing asterisk, e.g.
                // "Sauces" with minimum 1 becomes "Sauces *".
                if (customizeOrderItem.minItemSelections > 0) {
                    title = header + " *";
                } else {
                    title = header;
                }

                // A brand setting decides whether the header is upper-cased; this is applied after
                // the asterisk is appended.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemCustomizeOptionsUpperCase()) {
                    nameTextView.setText(title.toUpperCase());
                } else {
                    nameTextView.setText(title);
                }


            }

        } else {

            if (isDialogMode) {
                view = inflater.inflate(R.layout.customize_order_item_holder_layout, null, false);
            } else {
                view = inflater.inflate(R.layout.customize_order_item_detail_layout, null, false);
            }

            TextView nameTextView = (TextView) view.findViewById(R.id.regular_sub_item_name_and_price);

            itemSelectCheckBox = (CheckBox) view.findViewById(R.id.select_regular_item_check_box);
            itemSelectCheckBox.setOnCheckedChangeListener(this);

            loadingLayout = (LinearLayout) view.findViewById(R.id.customize_order_loading_layout);

            ImageView itemImage = (ImageView) view.findViewById(R.id.regular_sub_item_image);
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.sub_item_image_frame);

            itemSpinnerLayout = (LinearLayout) view.findViewById(R.id.customize_order_item_spinner_layout);
            itemOptionSpinner = (Spinner) view.findViewById(R.id.customize_order_item_spinner);

            groupExpansionIndicator = (ImageView) view.findViewById(R.id.group_expand_indicator);

            String title = "";

            if (customizeOrderItem.displayInfo != null && customizeOrderItem.displayInfo.size() > 0
                    && customizeOrderItem.displayInfo.get(0) != null) {

                DisplayInfo displayInfo = customizeOrderItem.displayInfo.get(0);

                if (displayInfo.getTitle() != null) {
                    title = displayInfo.getTitle();
                }

                // The thumbnail frame is shown only when the first DisplayInfo has a non-null
                // first small image; otherwise the frame is hidden and the row has no image area.
                if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0 && displayInfo.getSmallImage().get(0) != null) {
                    frameLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)), itemImage, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // The loading overlay is hidden on both success and failure, so a
                            // failed image does not leave it showing.
                            loadingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });

                } else {
                    frameLayout.setVisibility(View.GONE);
                }


            }

            if (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM) {

                CommonUtils.setTextViewStyle(context, nameTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

                // Prices are stored in thousandths, so a price of 1500 becomes 1.5 and renders
                // with the #0.00 pattern as " (+1.50)"; a zero price adds no suffix.
                if (customizeOrderItem.price != 0) {
                    title += " (+" + CommonUtils.getLocale("#0.00")
                            .format(((double) customizeOrderItem.price) / 1000) + ")";
                }
            } else {

                if (!isDialogMode) {
                    CommonUtils.setTextViewStyle(context, nameTextView, TextViewUtils.TextViewTypes.TITLE);
                } else {
                    CommonUtils.setTextViewStyle(context, nameTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                }

                // A group shows its own surcharge only with the group view type, and only when its
                // node's child list is non-null.
                if (customizeOrderItem.treeViewType == CustomizeTreeViewType.VIEW_TYPE_GROUP) {
                    if (customizeOrderItem.price != 0) {
                        if (mNode.getChildren() != null) {
                            title += " (+" + CommonUtils.getLocale("#0.00")
                                    .format(((double) customizeOrderItem.price) / 1000) + ")";
                        }
                    }
                }

                // Non-item rows hide the checkbox here; a group can still be checked
                // programmatically below, which fires onCheckedChanged.
                itemSelectCheckBox.setVisibility(View.GONE);
            }

            title += customizeOrderItem.minItemSelections > 0 ? " *" : "";

            nameTextView.setText(title);

            if (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {

                // Single-choice group with options: at most one required and at most one allowed,
                // so the options go into a spinner instead of child rows.
                if ((customizeOrderItem.minItemSelections == 0 || customizeOrderItem.minItemSelections == 1) && (customizeOrderItem.maxItemSelections == 1)
                        && customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {

                    if (itemSelectCheckBox != null && (mNode.getParent().getChildren().size() >= 1)) {

                        itemSpinnerLayout.setVisibility(View.VISIBLE);
                        // Child selection is switched off on this node because its options live in
                        // the spinner, not in child nodes.
                        mNode.setEnableChildSelection(false);
                        groupExpansionIndicator.setVisibility(View.GONE);
                        initializeSpinner();
                        itemSelectCheckBox.setVisibility(View.GONE);

                        // Nested single-choice groups deeper than level 2 keep their title
                        // visible; shallower ones hide it and let the spinner stand for the group.
                        if (node.getParent().getChildren() != null && node.getParent().getChildren().size() >= 1
                                && (node.getLevel() > 2)
                                && (customizeOrderItem.treeViewType == CustomizeTreeViewType.VIEW_TYPE_GROUP)
                                && (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP)) {

                            nameTextView.setVisibility(View.VISIBLE);

                            // An only child is auto-checked and expanded, and setChecked fires
                            // onCheckedChanged through the listener registered above. With
                            // siblings it starts unchecked and collapsed, with the spinner hidden
                            // and the expansion indicator shown.
                            if ((node.getParent().getChildren().size() == 1)) {

                                itemSelectCheckBox.setChecked(true);
                                node.setExpanded(true);
                                groupExpansionIndicator.setVisibility(View.GONE);

                            } else {

                                itemSelectCheckBox.setChecked(false);
                                node.setExpanded(false);
                                itemSpinnerLayout.setVisibility(View.GONE);
                                groupExpansionIndicator.setVisibility(View.VISIBLE);
                            }

                        } else {

                            nameTextView.setVisibility(View.GONE);
                        }

                    } else {
                        if (itemSelectCheckBox != null) {
                            itemSelectCheckBox.setChecked(false);
                        }
                        itemSpinnerLayout.setVisibility(View.GONE);
                    }

                } else {

                    // Group Details
                    itemSpinnerLayout.setVisibility(View.GONE);

                    // Multi-choice group: with siblings the user expands it through the indicator;
                    // as the only child it is checked and expanded at once, and any title click
                    // handler is cleared.
                    if (mNode.getParent().getChildren().size() > 1) {
                        groupExpansionIndicator.setVisibility(View.VISIBLE);
                    } else {
                        itemSelectCheckBox.setChecked(true);
                        node.setExpanded(true);
                        nameTextView.setOnClickListener(null);
                    }

                }

            } else {

                // Item Details

                itemSpinnerLayout.setVisibility(View.GONE);

                // Mandatory items cannot be unticked by the user: the checkbox is disabled and the
                // text greyed.
                if (customizeOrderItem.isMandatory) {
                    itemSelectCheckBox.setEnabled(false);
                    nameTextView.setTextColor(context.getResources().getColor(R.color.order_sub_text_color_disabled));
                }
            }
        }

        return view;
    }

    /**
     * Fills the spinner with one title per sub-item, each with the same price suffix used on rows,
     * then picks the starting position. Later matches overwrite earlier ones, so the last sub-item
     * that is selected, default or mandatory wins; e.g. [A default, B, C selected] starts on index
     * 2, and with no match it starts on 0. Any mandatory sub-item switches to the disabled layout
     * and locks the spinner.
     */
    private void initializeSpinner() {

        if (!isSpinnerInitialized) {

            isSpinnerInitialized = true;

            List<String> items = new ArrayList<String>();
            final List<CustomizeOrderItem> subItems = customizeOrderItem.customizeOrderSubItems;
            boolean isSubItemMandatory = false;
            int itemSelection = 0;

            for (int counter = 0; counter < subItems.size(); counter++) {
                CustomizeOrderItem subItem = subItems.get(counter);
                // Each sub-item is expected to have at least one DisplayInfo.
                String itemTitle = subItem.displayInfo.get(0).getTitle();

                if (subItem.price != 0) {
                    itemTitle += " (+" + CommonUtils.getLocale("#0.00")
                            .format(((double) subItem.price) / 1000) + ")";
                }

                if (subItem.itemSelected || subItem.isDefault || subItem.isMandatory) {
                    itemSelection = counter;
                }

                if (subItem.isMandatory) {
                    isSubItemMandatory = true;
                }
                items.add(counter, itemTitle);
            }

            int spinnerItem;

            if (isDialogMode) {
                spinnerItem = isSubItemMandatory ? R.layout.customize_order_spinner_item_disable : R.layout.customize_order_spinner_item;
            } else {
                spinnerItem = isSubItemMandatory ? R.layout.customize_order_spinner_item_detail_disable : R.layout.customize_order_spinner_item_detail;
            }


            SpinnerItemArrayAdaptor adapter = new SpinnerItemArrayAdaptor(context, spinnerItem, items);

            CommonUtils.limitSpinnerItems(itemOptionSpinner, subItems.size());

            if (isSubItemMandatory) {
                itemOptionSpinner.setEnabled(false);
            }
            itemOptionSpinner.setAdapter(adapter);
            itemOptionSpinner.setSelection(itemSelection);
            // The tag carries the group model to onItemSelectedListener, which reads it back with
            // getTag.
            itemOptionSpinner.setTag(customizeOrderItem);
            itemOptionSpinner.setOnItemSelectedListener(onItemSelectedListener);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On a pick, clears every option flag and marks the option at the chosen position. It then
     * looks the option up again by comparing each rebuilt display string (title plus price suffix)
     * with the chosen text. Because matching is by text, two options with the same title and price
     * resolve to the first of them.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            String selectedItemName = (String) parent.getItemAtPosition(position);
            Log.d(CustomizeOrderItemHolder.class.getSimpleName(), "Selected Position:" + position + "::Selected Name:" + selectedItemName);

            CustomizeOrderItem selectedItem = (CustomizeOrderItem) parent.getTag();
            selectedItem.itemSelected = false;

            for (CustomizeOrderItem item : customizeOrderItem.customizeOrderSubItems) {
                item.itemSelected = false;
            }

            CustomizeOrderItem orderItem = customizeOrderItem.customizeOrderSubItems.get(position);
            orderItem.itemSelected = true;

            for (CustomizeOrderItem item : selectedItem.customizeOrderSubItems) {
                String itemName = item.displayInfo.get(0).getTitle();
                if (item.price != 0) {
                    itemName += " (+" + CommonUtils.getLocale("#0.00")
                            .format(((double) item.price) / 1000) + ")";
                }
                if (itemName.equals(selectedItemName)) {
                    if (alreadyAddedChildNodes != null && alreadyAddedChildNodes.size() > 0) {
                        // The previous option's nodes are removed and the node collapsed before
                        // the new ones are added, so children of two options never sit side by
                        // side.
                        mNode.deleteChildren(alreadyAddedChildNodes);
                        getTreeView().collapseNode(mNode);
                    }
                    if (item.customizeOrderSubItems != null && item.customizeOrderSubItems.size() > 0) {
                        List<TreeNode> childNodes = getItemChildNodes(item.customizeOrderSubItems);
                        mNode.addChildren(childNodes);
                        alreadyAddedChildNodes = childNodes;
                    }
                    // The node is expanded and the option and group both flagged selected, even
                    // when the option has no sub-items.
                    getTreeView().expandNode(mNode);
                    item.itemSelected = true;
                    selectedItem.itemSelected = true;
                    break;
                } else {
                    item.itemSelected = false;
                }
            }

            // The listener is notified on every pick, including when no title matched.
            if (optionItemSelectedListener != null) {
                optionItemSelectedListener.onOptionItemSelected();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Log.d(CustomizeOrderItemHolder.class.getSimpleName(), "Nothing selected.");
        }
    };

    /**
     * Called on expand or collapse. Swaps the root's plus/minus icon, and for nodes with sub-items
     * expanding marks the model selected. A non-root group gets its checkbox ticked in both
     * directions and its indicator swapped. A single-choice group also has its spinner shown or
     * hidden, and the first option is flagged when none is selected yet.
     */
    @Override
    public void toggle(boolean active) {

        if (indicatorImageView != null) {
            indicatorImageView.setImageResource(active ? R.drawable.ic_indicator_minus : R.drawable.ic_indicator_plus);
        }

        if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {

            if (active) {
                customizeOrderItem.itemSelected = true;
            }

            if (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                if (!mNode.isRoot() && groupExpansionIndicator != null) {
                    if (itemSelectCheckBox != null) {
                        itemSelectCheckBox.setChecked(true);
                    }
                    if (active) {
                        groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_minus));
                        if (customizeOrderItem.maxItemSelections == 1) {

                            itemSpinnerLayout.setVisibility(View.VISIBLE);

                            if (customizeOrderItem.customizeOrderSubItems != null
                                    && customizeOrderItem.customizeOrderSubItems.size() > 0
                                    && getSelectedChildCount(customizeOrderItem) == 0) {
                                itemOptionSpinner.setSelection(0);
                                customizeOrderItem.customizeOrderSubItems.get(0).itemSelected = true;
                            }
                        }
                    } else {
                        groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_plus));
                        if (customizeOrderItem.maxItemSelections == 1) {
                            itemSpinnerLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Items with sub-items mirror active into the checkbox, calling setChecked only
                // when the state differs so onCheckedChanged fires only on a real change.
                if (itemSelectCheckBox != null) {
                    if (active && !itemSelectCheckBox.isChecked()) {
                        itemSelectCheckBox.setChecked(true);
                    } else if (!active && itemSelectCheckBox.isChecked()) {
                        itemSelectCheckBox.setChecked(false);
                    }
                }
            }
        }
    }

    // OverRide for custom behaviour
    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        // After the base handling, re-syncs the checkbox from the model's itemSelected flag;
        // setChecked can trigger onCheckedChanged.
        super.toggleSelectionMode(editModeEnabled);

        if (itemSelectCheckBox != null) {

            itemSelectCheckBox.setChecked(customizeOrderItem.itemSelected);

        }
    }

    /**
     * After the base handling, reacts to an activation that exceeds the group's maximum. It
     * applies only to groups requiring at least one choice, and counts direct children flagged
     * selected. E.g. with maximum 2 and a third child toggled on (count 3), it shows the formatted
     * error toast and collapses that child if it is expanded. Model flags are not reset here.
     */
    @Override
    public void toggleChildElement(TreeNode treeNode, boolean active) {
        super.toggleChildElement(treeNode, active);

        // Value of max item selections should not exceed the limit.

        if (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP
                && (customizeOrderItem.minItemSelections >= 1)
                && (customizeOrderItem.maxItemSelections >= 1)
                && (active)
                && (getSelectedChildCount(mNode) > customizeOrderItem.maxItemSelections)) {
            String message = String.format(context.getResources()
                    .getString(R.string.error_message_max_item_selection_exceeded), "" + customizeOrderItem.maxItemSelections, customizeOrderItem.displayInfo.get(0).getTitle());
            Log.d(CustomizeOrderItemHolder.class.getSimpleName(), message);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            if (treeNode != null && treeNode.isExpanded()) {
                getTreeView().collapseNode(treeNode);
            }
        }
    }

    /**
     * Counts direct children whose models are flagged selected; grandchildren are not counted, and
     * each child value must be a CustomizeOrderItem.
     */
    private int getSelectedChildCount(TreeNode element) {
        int count = 0;
        for (TreeNode child : element.getChildren()) {
            CustomizeOrderItem customizeOrderItem = (CustomizeOrderItem) child.getValue();
            if (customizeOrderItem.itemSelected) {
                count++;
            }
        }

        return count;
    }

    /**
     * Same count over the model list instead of tree nodes; the list must be non-null.
     */
    private int getSelectedChildCount(CustomizeOrderItem orderItem) {
        int count = 0;

        for (CustomizeOrderItem item : orderItem.customizeOrderSubItems) {

            if (item.itemSelected) {
                count++;
            }
        }

        return count;
    }

    /**
     * Recursively builds tree nodes for sub-items, each with a new holder sharing this holder's
     * settings, and records the view type on each model. Options with sub-items become group
     * nodes; options without sub-items become item leaves.
     */
    private List<TreeNode> getItemChildNodes(List<CustomizeOrderItem> subItems) {
        List<TreeNode> childNodes = new ArrayList<>();
        TreeNode treeNode;
        for (CustomizeOrderItem myNodeItem : subItems) {

            if (myNodeItem.customizeOrderSubItems != null && myNodeItem.customizeOrderSubItems.size() > 0) {
                myNodeItem.treeViewType = CustomizeTreeViewType.VIEW_TYPE_GROUP;
                treeNode = new TreeNode(myNodeItem).setViewHolder(new CustomizeOrderItemHolder(context, maxItemSelections, optionItemSelectedListener, isDialogMode));
                // Single selection shows a spinner instead of child nodes
                if (!((myNodeItem.minItemSelections == 0 || myNodeItem.minItemSelections == 1) && (myNodeItem.maxItemSelections == 1))) {
                    List<TreeNode> grandChildNodes = getItemChildNodes(myNodeItem.customizeOrderSubItems);
                    treeNode.setEnableChildSelection(true);
                    treeNode.addChildren(grandChildNodes);
                }
            } else {
                myNodeItem.treeViewType = CustomizeTreeViewType.VIEW_TYPE_ITEM;
                treeNode = new TreeNode(myNodeItem).setViewHolder(new CustomizeOrderItemHolder(context, maxItemSelections, optionItemSelectedListener, isDialogMode));
            }

            childNodes.add(treeNode);
        }

        return childNodes;
    }

    /**
     * Keeps model, view and tree in step with the checkbox. Checking marks the node selected, and
     * a single-choice group then shows its spinner with the first option defaulted when none is
     * chosen. Unchecking clears the flag unless the item is mandatory, then hides the spinner and
     * collapses the node.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The node value is expected to have at least one DisplayInfo.
        Log.d("onCheckedChanged", ((CustomizeOrderItem) mNode.getValue()).displayInfo.get(0).getTitle() + " : " + isChecked);

        if (isChecked) {
            // Mark current node as selected
            customizeOrderItem.itemSelected = true;

            if (mNode.getValue() != null
                    && mNode.getValue() instanceof CustomizeOrderItem
                    && ((CustomizeOrderItem) mNode.getValue()).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP
                    && ((CustomizeOrderItem) mNode.getValue()).maxItemSelections == 1) {

                itemSpinnerLayout.setVisibility(View.VISIBLE);

                if (customizeOrderItem.customizeOrderSubItems != null
                        && customizeOrderItem.customizeOrderSubItems.size() > 0
                        && getSelectedChildCount(customizeOrderItem) == 0) {
                    itemOptionSpinner.setSelection(0);
                    customizeOrderItem.customizeOrderSubItems.get(0).itemSelected = true;
                }
            }

            // isItemSelected is true when a sub-item is flagged or any sub-item is a group, so a
            // list of plain items expands only once something inside is chosen.
            if (!mNode.isExpanded() && isItemSelected()) {
                getTreeView().expandNode(mNode);
                groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_minus));
            }

            // A lone group sub-item is always expanded so its contents can be reached.
            if (customizeOrderItem.customizeOrderSubItems != null
                    && customizeOrderItem.customizeOrderSubItems.size() == 1
                    && customizeOrderItem.customizeOrderSubItems.get(0).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                getTreeView().expandNode(mNode);
            }

            if (mNode.getParent().getValue() != null) {

                Log.d("Selected child count : ", getSelectedChildCount(mNode.getParent()) + " max limit : " + ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections);

                // The limit check applies only to an item under a group with a positive maximum.
                // E.g. maximum 2 with a third sibling ticked gives a count of 3 > 2 and shows a
                // toast. The tick is undone only when there are siblings, and the early return
                // skips the listener notification at the end.
                if (((CustomizeOrderItem) mNode.getValue()).itemType != CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP
                        && ((CustomizeOrderItem) mNode.getParent().getValue()).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP
                        && getSelectedChildCount(mNode.getParent()) > ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections
                        && ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections > 0) {
                    Toast.makeText(context, "You can only select " + ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections + " item(s) in " + ((CustomizeOrderItem) mNode.getParent().getValue()).displayInfo.get(0).getTitle() + ". Please update your selection.", Toast.LENGTH_SHORT).show();

                    if (mNode.getParent().getChildren().size() > 1) {
                        customizeOrderItem.itemSelected = false;
                        buttonView.setChecked(false);
                    }
                    return;
                }
            }

        } else {

            if (!customizeOrderItem.isMandatory) {

                // Mark current node as unselected
                customizeOrderItem.itemSelected = false;

                // Descendant flags are cleared through unselectChilds only for items that have
                // siblings.
                if (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM
                        && mNode.getParent().getChildren().size() > 1) {
                    unselectChilds(customizeOrderItem);
                }

            } else {
                // Mandatory options stay selected; re-checking fires onCheckedChanged again with
                // true.
                customizeOrderItem.itemSelected = true;
                itemSelectCheckBox.setChecked(true);
            }

            itemSpinnerLayout.setVisibility(View.GONE);

            if (mNode.isExpanded()) {
                getTreeView().collapseNode(mNode);
                groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_plus));
            }
        }

        // Only leaves with no sub-items notify the listener here, after both check and uncheck;
        // single-choice groups notify through the spinner listener instead.
        if ((customizeOrderItem.customizeOrderSubItems == null) || (customizeOrderItem.customizeOrderSubItems.size() == 0)) {
            optionItemSelectedListener.onOptionItemSelected();
        }
    }

    /**
     * True when any sub-item is flagged selected or is itself a group; false for a missing model
     * or an empty or null sub-item list.
     */
    private boolean isItemSelected() {

        if (customizeOrderItem != null && customizeOrderItem.customizeOrderSubItems != null
                && !customizeOrderItem.customizeOrderSubItems.isEmpty()) {
            for (CustomizeOrderItem item : customizeOrderItem.customizeOrderSubItems) {

                if (item.itemSelected || item.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * String adapter for the option spinner. BaseAdapter's default drop-down view calls getView,
     * so the closed spinner and its list share the given layout, which must contain spinner_item.
     */
    private class SpinnerItemArrayAdaptor extends BaseAdapter {

        private List<String> spinnerList;
        private Context context;
        private int resource;

        SpinnerItemArrayAdaptor(Context context, int resource,
                                List<String> list) {
            this.context = context;
            this.resource = resource;
            this.spinnerList = list;
        }

        @Override
        public int getCount() {
            return spinnerList.size();
        }

        @Nullable
        @Override
        public Object getItem(int position) {
            return spinnerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every position reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            // Reuses convertView when one is offered, and inflates the layout only for new rows.
            if (vi == null) {
                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(resource, null);
            }

            TextView name = (TextView) vi.findViewById(R.id.spinner_item);
            name.setText(spinnerList.get(position));
            CommonUtils.setTextViewStyle(context, name, TextViewUtils.TextViewTypes.LABELS);
            return vi;
        }
    }

    /**
     * Interface callback for getting notified that one of the option item selected in Option list
     */

    public interface OptionItemSelectedListener {

        void onOptionItemSelected();
    }

    /**
     * Recursively clears selection flags below an option. A single sub-item is cleared only when
     * it is an item, but is descended into either way. With several sub-items, default and
     * mandatory ones keep their flags and their subtrees are skipped. A node with no sub-items
     * clears its own flag.
     */
    private void unselectChilds(CustomizeOrderItem orderItem) {

        if (orderItem != null) {
            if (orderItem.customizeOrderSubItems != null && orderItem.customizeOrderSubItems.size() > 0) {
                if (orderItem.customizeOrderSubItems.size() == 1) {
                    if (orderItem.customizeOrderSubItems.get(0).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM) {
                        orderItem.customizeOrderSubItems.get(0).itemSelected = false;
                    }
                    unselectChilds(orderItem.customizeOrderSubItems.get(0));
                } else {
                    for (CustomizeOrderItem item : orderItem.customizeOrderSubItems) {
                        if (!item.isDefault && !item.isMandatory) {
                            item.itemSelected = false;
                            unselectChilds(item);
                        }
                    }
                }
            } else {
                orderItem.itemSelected = false;
            }
        }
    }

    /**
     * Recursively clears the selected flag on every descendant and then on the node itself.
     */
    private void deselectNodes(TreeNode node) {

        if (node != null) {
            if (node.getChildren() != null && node.getChildren().size() > 0) {
                if (node.size() == 1) {
                    node.getChildren().get(0).setSelected(false);
                    deselectNodes(node.getChildren().get(0));
                } else {
                    for (TreeNode t : node.getChildren()) {
                        t.setSelected(false);
                        deselectNodes(t);
                    }
                }
                node.setSelected(false);
            } else {
                node.setSelected(false);
            }
        }
    }

    /**
     * Mutable model shared by the tree and all holders; selection lives in itemSelected, which the
     * holders write directly.
     */
    public static class CustomizeOrderItem {

        /**
         * main fields
         */
        public String itemId;
        public String groupId;
        public List<DisplayInfo> displayInfo;
        public CustomizeOrderItemType itemType = CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM; // 0:Group Item
        public List<CustomizeOrderItem> customizeOrderSubItems;
        public Map<String, String> extendedAttributes;
        /**
         * Stored in thousandths of the displayed amount, as the division by 1000 in every price
         * label shows.
         */
        public int price;
        public boolean isDefault;
        public boolean isMandatory;
        /**
         * Set to GROUP or ITEM by getItemChildNodes for sub-items; ROOT selects the header layout.
         */
        public CustomizeTreeViewType treeViewType = CustomizeTreeViewType.VIEW_TYPE_ITEM;
        /**
         * A maximum of 1 makes a group single-choice; 0 turns off the maximum check in
         * onCheckedChanged.
         */
        public int maxItemSelections = 0;
        /**
         * A positive minimum adds the required asterisk and enables the maximum check in
         * toggleChildElement.
         */
        public int minItemSelections = 0;
        /**
         * Current selection, written by the checkbox, toggle and spinner handlers and read when
         * counting against maxima.
         */
        public boolean itemSelected = false;
        public boolean selectionMandatory = false;

    }

    public enum CustomizeOrderItemType {

        ORDER_ITEM_TYPE_GROUP, ORDER_ITEM_TYPE_ITEM
    }

    /**
     * ROOT renders the header layout; GROUP and ITEM both use the row layout and differ only in
     * how the group price is shown.
     */
    public enum CustomizeTreeViewType {

        VIEW_TYPE_ROOT, VIEW_TYPE_GROUP, VIEW_TYPE_ITEM
    }
}
