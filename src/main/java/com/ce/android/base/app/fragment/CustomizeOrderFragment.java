/*
 * Shows a tree of order customization options, either as a modal dialog with Done and Close
 * buttons or as a view embedded in its host, and turns the user's choices into order items. The
 * owner must call setCustomizeOrderGroups, setDialogMode, setIsEditMode, setMenuItemName and
 * setCustomizeOrderFragmentListener before the fragment is created, because onCreate and
 * onCreateView read those fields. getTreeRoot and getItemNodes build TreeNodes from the passed-in
 * CustomizeOrderItem objects and change them in place: they set treeViewType and put synthetic
 * "no" entries in front of optional single-choice sub lists. Each node gets a
 * CustomizeOrderItemHolder, which reports selections back through onOptionItemSelected. On Done,
 * isValidSelections checks minimum selection counts recursively and writes messages to a static
 * errorMessage. The selected items then become either AddOrderItem or UpdateOrderItem lists for
 * the listener.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.treeview.model.TreeNode;
import com.android.treeview.view.AndroidTreeView;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrderItemDetailActivity;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder.CustomizeOrderItem;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder.CustomizeOrderItemType;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder.CustomizeTreeViewType;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.order.AddOrderItem;
import com.ce.sdk.domain.order.UpdateOrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the dialog buttons and as the option-selected listener passed
 * to every tree node holder.
 */
public class CustomizeOrderFragment extends DialogFragment implements View.OnClickListener,
        CustomizeOrderItemHolder.OptionItemSelectedListener {

    /**
     * TAG for fragment
     */
    public static final String CUSTOMIZE_ORDER_FRAGMENT_TAG = "customize_order_fragment_tag";

    /**
     * List of customized food item.
     */
    private List<CustomizeOrderItem> customizeOrderGroups = null;

    /**
     * Callback listeners.
     */
    private CustomizeOrderFragmentListener customizeOrderFragmentListener = null;

    /**
     * error message if any on valid user selection.
     */
    private static String errorMessage;

    /**
     * Decides which converter gives output: getAddOrderSubItems returns an empty list when this is
     * true, and getUpdateOrderSubItems returns an empty list when it is false.
     */
    private boolean isEditMode;

    /**
     * Added after the customize title in dialog mode when the brand enables it; null gives an
     * empty suffix.
     */
    private String menuItemName = null;

    /**
     * Read by onCreate, onCreateView, onActivityCreated and onOptionItemSelected, and passed to
     * every holder, so it must be set before the fragment is created.
     */
    private boolean isDialogMode;
    /**
     * Created lazily by showProgressDialog and set back to null by stopProgressDialog after
     * dismissal, so the next show builds a new one.
     */
    private ProgressDialog progressDialog;

    /**
     * The field is static, so this returns the message from the most recent validation on any
     * instance, not only this one.
     */
    public static String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In embedded mode, turning off showsDialog makes the view from onCreateView go into the
        // host layout instead of a Dialog window. This has to happen in onCreate, before the
        // dialog would be created.
        if (!isDialogMode) {
            setShowsDialog(false);
        }
    }

    /**
     * Checks that the mandatory customizations have enough selected options.
     *
     * @param context                activity used for resources and toasts.
     * @param customizeOrderSubItems items to validate.
     * @param displayToast           shows a toast for the failing item instead of collecting all messages.
     * @return true if no mandatory selection is missing else false.
     */
    @Deprecated
    public static boolean isValidSelections(Activity context, List<CustomizeOrderItem> customizeOrderSubItems, boolean displayToast) {
        // Once valid becomes false, later branches skip their recursive checks and keep it false.
        // The minimum-count check below still runs, though, so it can add more messages.
        boolean valid = true;
        // Every call clears the shared message, including the recursive calls made below.
        errorMessage = "";
        // A null or empty list adds no errors and returns true.
        if (customizeOrderSubItems != null && customizeOrderSubItems.size() > 0) {

            for (CustomizeOrderItem customizeOrderItem : customizeOrderSubItems) {
                // root items
                if (customizeOrderItem.treeViewType == CustomizeTreeViewType.VIEW_TYPE_ROOT && customizeOrderItem.minItemSelections > 0) {
                    if (valid) {
                        if (validateGroupItem(context, customizeOrderItem, displayToast)) {
                            valid = true;
                        } else {
                            valid = false;
                        }
                    } else {
                        valid = false;
                    }
                } else if ((customizeOrderItem.treeViewType == CustomizeTreeViewType.VIEW_TYPE_ROOT ||
                        customizeOrderItem.treeViewType == CustomizeTreeViewType.VIEW_TYPE_ITEM ||
                        customizeOrderItem.treeViewType == CustomizeTreeViewType.VIEW_TYPE_GROUP) &&
                        (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP ||
                                (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM && customizeOrderItem.itemSelected)) &&
                        (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0)) {

                    // A non-root node with exactly one sub item is checked by validateGroupItem,
                    // which also requires the node's own itemSelected when its minimum is above
                    // zero.
                    if (customizeOrderItem.customizeOrderSubItems.size() == 1 &&
                            customizeOrderItem.treeViewType != CustomizeTreeViewType.VIEW_TYPE_ROOT) {
                        if (valid) {
                            if (validateGroupItem(context, customizeOrderItem, displayToast)) {
                                valid = true;
                            } else {
                                valid = false;
                            }
                        } else {
                            valid = false;
                        }
                    } else {
                        // Counts only the direct children that are selected. For example, minimum
                        // 2 with one child selected fails here; with two selected, the check
                        // recurses into the children.
                        if (customizeOrderItem.minItemSelections > 0) {
                            int selectedItemCount = 0;
                            for (CustomizeOrderItem subItem : customizeOrderItem.customizeOrderSubItems) {
                                if (subItem.itemSelected) {
                                    selectedItemCount++;
                                }
                            }
                            /*to check number of selected item is not 0 or less thn min count*/
                            if (selectedItemCount >= customizeOrderItem.minItemSelections) {
                                if (valid) {
                                    if (isValidSelections(context, customizeOrderItem.customizeOrderSubItems, displayToast)) {
                                        valid = true;
                                    } else {
                                        valid = false;
                                    }
                                } else {
                                    valid = false;
                                }
                            } else {

                                // In toast mode the message is replaced and shown at once.
                                // Otherwise it is appended after a comma, using a different string
                                // resource. Both paths read displayInfo.get(0), so that list must
                                // not be empty.
                                if (displayToast) {
                                    errorMessage = String.format(context.getResources().getString(R.string.error_message_min_item_selection_not_reached),
                                            customizeOrderItem.minItemSelections + "",
                                            customizeOrderItem.displayInfo.get(0).getTitle());

                                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                                } else {
                                    errorMessage += (((errorMessage.length() == 0) ? "" : ",") + String.format(context.getResources().
                                            getString(R.string.error_message_mandatory_item_selection_not_reached_statement),
                                            customizeOrderItem.minItemSelections + "",
                                            customizeOrderItem.displayInfo.get(0).getTitle())
                                    );
                                }
                                Log.v(CustomizeOrderFragment.class.getSimpleName(), errorMessage);

                                valid = false;
                            }
                        } else {
                            if (valid) {
                                if (isValidSelections(context, customizeOrderItem.customizeOrderSubItems, displayToast)) {
                                    valid = true;
                                } else {
                                    valid = false;
                                }
                            } else {
                                valid = false;
                            }
                        }
                    }
                }
            }
        }
        return valid;
    }


    /**
     * Counts the group's selected children. When the minimum is above zero, it passes only if that
     * count reaches the minimum and the group itself is selected; then it validates the children
     * recursively. For example, minimum 1 with no child selected records a message and returns
     * false. A minimum of zero returns true without looking deeper.
     */
    @Deprecated
    private static boolean validateGroupItem(Activity context, CustomizeOrderItem groupItem, boolean displayToast) {

        int selectedItemCount = 0;
        for (CustomizeOrderItem subItem : groupItem.customizeOrderSubItems) {
            if (subItem.itemSelected) {
                selectedItemCount++;
            }
        }
        if (groupItem.minItemSelections > 0) {
            /*to check number of selected item is not 0 or less thn min count*/
            if (selectedItemCount >= groupItem.minItemSelections && groupItem.itemSelected) {
                return isValidSelections(context, groupItem.customizeOrderSubItems, displayToast);
            } else {
                if (displayToast) {
                    errorMessage = String.format(context.getResources().getString(R.string.error_message_min_item_selection_not_reached),
                            groupItem.minItemSelections + "",
                            groupItem.displayInfo.get(0).getTitle());

                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    errorMessage += (((errorMessage.length() == 0) ? "" : ",") + String.format(context.getResources().
                            getString(R.string.error_message_mandatory_item_selection_not_reached_statement),
                            groupItem.minItemSelections + "",
                            groupItem.displayInfo.get(0).getTitle()));
                }
                Log.v(CustomizeOrderFragment.class.getSimpleName(), errorMessage);
                return false;
            }
        }
        return true;
    }

    /**
     * Set value of customized order group.
     *
     * @param customizeOrderGroups customized order.
     */
    public void setCustomizeOrderGroups(List<CustomizeOrderItem> customizeOrderGroups) {
        this.customizeOrderGroups = customizeOrderGroups;
    }

    /**
     * Set to callback lister.
     *
     * @param customizeOrderFragmentListener listener.
     */
    public void setCustomizeOrderFragmentListener(CustomizeOrderFragmentListener customizeOrderFragmentListener) {
        this.customizeOrderFragmentListener = customizeOrderFragmentListener;
    }


    /**
     * Close tells the listener and dismisses. Done is checked with toasts enabled; if the check
     * fails, nothing else happens and the dialog stays open for correction.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.customize_order_dialog_close_button) {
            if (customizeOrderFragmentListener != null) {
                customizeOrderFragmentListener.onCloseButtonClicked();
            }
            dismiss();
        } else if (id == R.id.customize_order_dialog_done_button && isValidSelections(getActivity(), customizeOrderGroups, true)) {
            // Null or empty groups pass validation, so the fragment is dismissed without calling
            // the listener.
            if (customizeOrderGroups != null && customizeOrderGroups.size() > 0) {
                if (customizeOrderFragmentListener != null) {
                    // Both lists are built, but isEditMode leaves one of them empty.
                    customizeOrderFragmentListener.onDoneButtonClicked(isEditMode, getAddOrderSubItems(customizeOrderGroups), getUpdateOrderSubItems(customizeOrderGroups));
                }
            }
            dismiss();
        }

    }

    /**
     * Returns an empty list unless in edit mode. Unselected items and their whole subtrees are
     * skipped. A selected item with no itemId or groupId adds nothing itself; its selected
     * descendants are moved up to this level. Each other selected item becomes an entry with
     * quantity 1, whose options come from the same walk over its children. For example, a selected
     * wrapper without ids holding selected A, which holds selected B, gives [A with options [B]].
     */
    public List<UpdateOrderItem> getUpdateOrderSubItems(List<CustomizeOrderItem> subItem) {

        List<UpdateOrderItem> updateOrderItemList = new ArrayList<>();

        if (isEditMode) {
            if (subItem != null && subItem.size() > 0) {
                for (CustomizeOrderItem item : subItem) {
                    // update order item parsing
                    if (item.itemSelected) {
                        // The synthetic "no" entry has no groupId, so selecting it goes this way.
                        // Its null sub list gives an empty result, so "no" adds nothing to the
                        // order.
                        if (item.itemId == null || item.groupId == null) {

                            List<UpdateOrderItem> orderItems = getUpdateOrderSubItems(item.customizeOrderSubItems);
                            updateOrderItemList.addAll(orderItems);
                        } else {
                            UpdateOrderItem updateOrderItem = new UpdateOrderItem();
                            updateOrderItem.setItemId(item.itemId);
                            updateOrderItem.setGroupId(item.groupId);
                            updateOrderItem.setQuantity(1);


                            List<UpdateOrderItem> updateOrderItemSubItems = getUpdateOrderSubItems(item.customizeOrderSubItems);

                            updateOrderItem.setOptions(updateOrderItemSubItems);
                            updateOrderItemList.add(updateOrderItem);
                        }

                    }
                }
            }
        }

        return updateOrderItemList;
    }

    /**
     * Builds the add order items from the selected options; empty in edit mode.
     *
     * @return selected options as add order items.
     */
    public List<AddOrderItem> getAddOrderSubItems(List<CustomizeOrderItem> subItem) {

        List<AddOrderItem> addOrderItems = new ArrayList<>();

        //add order item parsing
        if (!isEditMode) {
            if (subItem != null && subItem.size() > 0) {
                for (CustomizeOrderItem item : subItem) {
                    if (item.itemSelected) {
                        // Wrapper groups and the synthetic "no" entry lack a groupId, so only
                        // their selected descendants, if any, are added.
                        if (item.itemId == null || item.groupId == null) {
                            List<AddOrderItem> addOrderItems1 = getAddOrderSubItems(item.customizeOrderSubItems);
                            addOrderItems.addAll(addOrderItems1);
                        } else {
                            AddOrderItem addOrderItem = new AddOrderItem();
                            addOrderItem.setItemId(item.itemId);
                            addOrderItem.setGroupId(item.groupId);
                            addOrderItem.setQuantity(1);

                            List<AddOrderItem> addOrderItemSubItems = getAddOrderSubItems(item.customizeOrderSubItems);
                            addOrderItem.setOptions(addOrderItemSubItems);

                            addOrderItems.add(addOrderItem);
                        }

                    }
                }
            }
        }

        return addOrderItems;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*if modal/dialog mode*/
        if (isDialogMode) {
            // Dialog mode inflates a layout that wraps the tree with a title, a Done button and a
            // Close button.
            View view = inflater.inflate(R.layout.customize_order_dialog, container);
            TextView tvTitlePopup = (TextView) view.findViewById(R.id.customize_order_dialog_text_view);
            CommonUtils.setTextViewStyle(getActivity(), tvTitlePopup, TextViewUtils.TextViewTypes.TITLE);

            // The title is upper-cased and includes the menu item name only when the brand flag is
            // on; otherwise the layout's own text stays.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isMenuItemNameShowInCustomizeDialog())
                tvTitlePopup.setText((getActivity().getString(R.string.order_customize_text) + " " + (menuItemName == null ? "" : menuItemName)).toUpperCase());

            Rect displayRectangle = new Rect();
            Window window = this.getDialog().getWindow();

            // No title bar is requested here, before the dialog gets its content view.
            window.requestFeature(Window.FEATURE_NO_TITLE);

            // The minimum size is 80% of the visible display frame; for example, a 1080 by 1920
            // frame gives at least 864 by 1536.
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            view.setMinimumWidth((int) (displayRectangle.width() * 0.8f));
            view.setMinimumHeight((int) (displayRectangle.height() * 0.8f));


            // The tree goes inside a ScrollView so long option lists can scroll within the dialog.
            ScrollView container1 = (ScrollView) view.findViewById(R.id.customize_order_container);

            /*add android tree view.*/
            container1.addView(getAndroidTreeView());

            Button btnDone = (Button) view.findViewById(R.id.customize_order_dialog_done_button);
            CommonUtils.setTextViewStyle(getActivity(), btnDone, TextViewUtils.TextViewTypes.BUTTON);

            ImageButton btnClose = (ImageButton) view.findViewById(R.id.customize_order_dialog_close_button);

            btnDone.setOnClickListener(this);
            btnClose.setOnClickListener(this);

            return view;
        } else {
            /*if normal mode*/
            View view = getAndroidTreeView();
            // In embedded mode the tree itself is returned, with wrap-content size and a left
            // margin taken from a dimension resource.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins((int) getResources().getDimension(R.dimen.order_item_select_size_margin), 0, 0, 0);
            view.setLayoutParams(lp);
            return view;
        }

    }

    /**
     * Builds a new tree from customizeOrderGroups on each call; selection mode lets holders track
     * checked nodes.
     */
    private View getAndroidTreeView() {
        TreeNode root = getTreeRoot();
        AndroidTreeView androidTreeView = new AndroidTreeView(getActivity(), root);
        androidTreeView.setDefaultContainerStyle(R.style.CustomTreeNodeStyle);
        androidTreeView.setSelectionModeEnabled(true);

        return androidTreeView.getView();
    }

    /**
     * Each top-level group becomes a ROOT node whose holder gets the group's maximum. A
     * single-choice group (minimum 0 or 1, maximum 1) gets one GROUP child that copies it. Any
     * other group has child selection enabled and its children built by getItemNodes. A null or
     * empty group list gives a root with no children.
     */
    private TreeNode getTreeRoot() {
        TreeNode root = TreeNode.root();

        List<TreeNode> rootNodes = new ArrayList<>();

        if (customizeOrderGroups != null && !customizeOrderGroups.isEmpty()) {
            for (CustomizeOrderItem group : customizeOrderGroups) {
                group.treeViewType = CustomizeTreeViewType.VIEW_TYPE_ROOT;
                TreeNode groupNode = new TreeNode(group).setViewHolder(new CustomizeOrderItemHolder(getActivity(), group.maxItemSelections, this, isDialogMode));


                // in case of exlusive group with selection as per min and max both then use this condition and change status of group itself.
                if ((group.minItemSelections == 0 || group.minItemSelections == 1) && group.maxItemSelections == 1) {
                    // same display setting as selection
                    CustomizeOrderItem customizeOrderItem = new CustomizeOrderItem();
                    // The copy shares the group's displayInfo, extendedAttributes and, when the
                    // minimum is 1, its sub item list; only its treeViewType differs.
                    customizeOrderItem.itemType = group.itemType;
                    customizeOrderItem.treeViewType = CustomizeTreeViewType.VIEW_TYPE_GROUP;

                    customizeOrderItem.displayInfo = group.displayInfo;
                    customizeOrderItem.groupId = group.groupId;
                    customizeOrderItem.itemId = group.itemId;
                    customizeOrderItem.price = group.price;
                    customizeOrderItem.maxItemSelections = group.maxItemSelections;
                    customizeOrderItem.minItemSelections = group.minItemSelections;
                    customizeOrderItem.itemSelected = group.itemSelected;

                    // A minimum of zero means the choice is optional, so a "no" option is put at
                    // the top. The copy gets its own list, so group.customizeOrderSubItems itself
                    // is not reordered.
                    if (group.minItemSelections == 0) {
                        CustomizeOrderItem noCustomizationOrderItem = new CustomizeOrderItem();
                        //add no in case of group/sub group/customization group.
                        List<DisplayInfo> displayInfos = new ArrayList<>();
                        DisplayInfo noCustomizationDisplayInfo = new DisplayInfo();
                        noCustomizationDisplayInfo.setTitle(getActivity().getString(R.string.order_customize_text_no));
                        displayInfos.add(noCustomizationDisplayInfo);

                        // The itemId is the localized "no" text and the groupId stays null. Other
                        // methods compare against that text to find an existing "no", and the
                        // converters flatten it, so it adds nothing to the order.
                        noCustomizationOrderItem.itemId = getActivity().getString(R.string.order_customize_text_no);
                        noCustomizationOrderItem.displayInfo = displayInfos;

                        List<CustomizeOrderItem> customizeOrderSubItems = new ArrayList<>();

                        // Each sub group that is itself optional and single choice also gets the
                        // same "no" instance put at its front. This changes the shared sub items,
                        // but a sub group that already starts with a "no" entry is left as is.
                        for (int k = 0; k < group.customizeOrderSubItems.size(); k++) {
                            updateNoCustomizationOnSubItems(group.customizeOrderSubItems.get(k), noCustomizationOrderItem);
                            customizeOrderSubItems.add(group.customizeOrderSubItems.get(k));
                        }
                        // Inserted after the loop so the "no" entry sits at index 0, ahead of all
                        // copied sub items.
                        customizeOrderSubItems.add(0, noCustomizationOrderItem);
                        customizeOrderItem.customizeOrderSubItems = customizeOrderSubItems;
                    } else {
                        customizeOrderItem.customizeOrderSubItems = group.customizeOrderSubItems;
                    }
                    customizeOrderItem.extendedAttributes = group.extendedAttributes;

                    // The holder gets the group's maximum, which is 1 on this path, so the copy
                    // works as a single choice.
                    TreeNode customizeOrderItemNode = new TreeNode(customizeOrderItem).setViewHolder(new CustomizeOrderItemHolder(getActivity(), group.maxItemSelections, this, isDialogMode));
                    groupNode.addChildren(customizeOrderItemNode);

                } else {
                    groupNode.setEnableChildSelection(true);
                    List<TreeNode> nodes = getItemNodes(group);
                    groupNode.addChildren(nodes);
                }
                rootNodes.add(groupNode);
            }
        }
        root.addChildren(rootNodes);
        return root;
    }

    /**
     * For each child of the sub group, if the child is optional single choice (minimum 0, maximum
     * 1), its list is replaced by a copy with the shared "no" item at index 0. Both the sub
     * group's list and each child's list must be non-null, because size and isEmpty are called on
     * them without checks.
     */
    private void updateNoCustomizationOnSubItems(CustomizeOrderItem customizeSubGroup, CustomizeOrderItem noCustomizationOrderItem) {
        for (int k = 0; k < customizeSubGroup.customizeOrderSubItems.size(); k++) {
            CustomizeOrderItem newCustomizationItem = customizeSubGroup.customizeOrderSubItems.get(k);

            if (newCustomizationItem.minItemSelections == 0 && newCustomizationItem.maxItemSelections == 1
                    && (newCustomizationItem.customizeOrderSubItems.isEmpty()
                    || !noCustomizationOrderItem.itemId.equals(newCustomizationItem.customizeOrderSubItems.get(0).itemId))) {
                List<CustomizeOrderItem> customizeOrderSubItems = new ArrayList<>();

                for (int z = 0; z < newCustomizationItem.customizeOrderSubItems.size(); z++) {
                    customizeOrderSubItems.add(newCustomizationItem.customizeOrderSubItems.get(z));
                }
                customizeOrderSubItems.add(0, noCustomizationOrderItem);
                newCustomizationItem.customizeOrderSubItems = customizeOrderSubItems;
            }
        }
    }

    /**
     * Turns a group's sub items into nodes. Items with their own sub items become GROUP nodes;
     * leaves become ITEM nodes whose holder gets the parent group's maximum.
     */
    private List<TreeNode> getItemNodes(CustomizeOrderItem group) {
        List<TreeNode> nodes = new ArrayList<>();

        for (CustomizeOrderItem item : group.customizeOrderSubItems) {
            TreeNode node;

            if (item.customizeOrderSubItems != null && item.customizeOrderSubItems.size() > 0) {
                item.treeViewType = CustomizeTreeViewType.VIEW_TYPE_GROUP;

                // sub groups take the parent's max selection, other items get 0.
                int maxSelection = 0;
                if (item.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                    maxSelection = group.maxItemSelections;
                }

                node = new TreeNode(item).
                        setViewHolder(new CustomizeOrderItemHolder(getActivity(), maxSelection, this, isDialogMode));

                // Sub groups with single choice (minimum 0 or 1, maximum 1) are handled apart from
                // the multi-choice case below.
                if (item.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP &&
                        (item.minItemSelections == 0 || item.minItemSelections == 1) && item.maxItemSelections == 1) {

                    // A single child that is itself a group is expanded at once: its nodes are
                    // built recursively and this node is marked selected with child selection on.
                    if (item.customizeOrderSubItems.size() == 1 && item.customizeOrderSubItems.get(0).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                        List<TreeNode> subItemsNode = getItemNodes(item);
                        node.setEnableChildSelection(true);
                        node.setSelected(true);
                        node.addChildren(subItemsNode);
                    } else if (item.minItemSelections == 0 &&
                            item.customizeOrderSubItems != null &&
                            item.customizeOrderSubItems.size() > 0 &&
                            item.customizeOrderSubItems.get(0).itemId != null &&
                            !item.customizeOrderSubItems.get(0).itemId.equals(getActivity().getString(R.string.order_customize_text_no))) {

                        CustomizeOrderItem noCustomizationOrderItem = new CustomizeOrderItem();
                        //add no in case of group/sub group/customization group.
                        List<DisplayInfo> displayInfos = new ArrayList<>();
                        DisplayInfo noCustomizationDisplayInfo = new DisplayInfo();
                        noCustomizationDisplayInfo.setTitle(getActivity().getString(R.string.order_customize_text_no));
                        displayInfos.add(noCustomizationDisplayInfo);

                        noCustomizationOrderItem.itemId = getActivity().getString(R.string.order_customize_text_no);
                        noCustomizationOrderItem.displayInfo = displayInfos;


                        // The new list replaces the item's list on the shared item, so the "no"
                        // entry stays for later validation and conversion.
                        List<CustomizeOrderItem> subItems = new ArrayList<>();
                        subItems.addAll(item.customizeOrderSubItems);
                        subItems.add(0, noCustomizationOrderItem);
                        item.customizeOrderSubItems = subItems;
                    }

                } else {
                    // Multi-choice sub groups and plain items that have options build their
                    // children recursively and allow child selection.
                    List<TreeNode> subItemsNode = getItemNodes(item);
                    node.setEnableChildSelection(true);
                    node.addChildren(subItemsNode);
                }

            } else {
                // Leaf items are marked ITEM, and the validation walk skips them because they have
                // no sub items.
                item.treeViewType = CustomizeTreeViewType.VIEW_TYPE_ITEM;
                node = new TreeNode(item).
                        setViewHolder(new CustomizeOrderItemHolder(getActivity(), group.maxItemSelections, this, isDialogMode));
            }

            nodes.add(node);
        }
        return nodes;
    }


    /**
     * @param isEditMode whether existing order items are being edited instead of added.
     */
    public void setIsEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    /**
     * Must be called before the fragment is created, since onCreate reads this to choose dialog or
     * embedded display.
     */
    public void setDialogMode(boolean isDialogMode) {
        this.isDialogMode = isDialogMode;
    }


    /**
     * Called by the holders when an option is picked. It posts a 500 ms delayed stopProgressDialog
     * on the calling thread's looper. In embedded mode it also tells the host activity; if the
     * host is not an OrderItemDetailActivity, or is null, the exception is caught and printed.
     */
    @Override
    public void onOptionItemSelected() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopProgressDialog();
            }
        }, 500);

        if (!isDialogMode)
            try {
                ((OrderItemDetailActivity) getActivity()).optionItemSelected();
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Reuses the existing dialog if there is one. The user can cancel it, and show is skipped when
     * it is already visible.
     */
    private void showProgressDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(true);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {
        // Skipped when the fragment is detached or the activity is finishing, so a delayed call
        // after leaving does not touch a dying window.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only dialog mode has a Dialog window; it gets the animation style set on its layout
        // attributes.
        if (isDialogMode) {
            final Dialog dialog = getDialog();
            final Window window = dialog.getWindow();
            final WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.windowAnimations = R.style.dialogAnimation;
        }
    }

    /**
     * Read only while onCreateView builds the dialog title, so it must be set before the view is
     * created.
     */
    public void setMenuItemName(String menuItemName) {
        this.menuItemName = menuItemName;
    }

    /**
     * Implemented by the owner to get the dialog outcome; neither method is called when no
     * listener is set.
     */
    public interface CustomizeOrderFragmentListener {
        void onCloseButtonClicked();

        /**
         * Receives the edit flag and both lists; the one not matching isEditMode is empty.
         */
        void onDoneButtonClicked(boolean isEditMode, List<AddOrderItem> addOrderItems, List<UpdateOrderItem> updateOrderItems);
    }
}
