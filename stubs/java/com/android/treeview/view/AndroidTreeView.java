// A plain stand-in for the AndroidTreeView fork's tree view, which is not served.
package com.android.treeview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.treeview.model.TreeNode;

import java.util.HashMap;
import java.util.Map;

/**
 * AndroidTreeView
 * <p/>
 * Shows a tree of nodes as nested vertical lists: each node's own view, and under it, indented by
 * the container style's left padding, its children while it is expanded. Tapping a node opens or
 * closes it; in selection mode each holder is told so when it is drawn.
 */
public class AndroidTreeView {

    private final Context context;
    private final TreeNode root;
    private final Map<TreeNode, LinearLayout> childViews = new HashMap<>();
    private int containerStyle;
    private boolean selectionModeEnabled;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    /**
     * The style whose left padding indents the children of a node.
     */
    public void setDefaultContainerStyle(int style) {
        this.containerStyle = style;
    }

    public void setSelectionModeEnabled(boolean selectionModeEnabled) {
        // Only nodes drawn later are told; the library tells the shown nodes and clears selections
        // when switched off.
        this.selectionModeEnabled = selectionModeEnabled;
    }

    /**
     * The view of the whole tree: the root's children, expanded where they are marked so.
     */
    public View getView() {
        // A plain vertical list; the library's tree view wraps it in a scroll view, so long trees
        // cannot scroll here.
        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        childViews.put(root, rootView);
        expandNode(root);
        return rootView;
    }

    /**
     * Shows the node's children (drawing them again) and tells its holder it is open.
     */
    public void expandNode(TreeNode node) {
        node.setExpanded(true);
        LinearLayout children = childViews.get(node);
        if (children == null) {
            // Not drawn yet (or being drawn): its children are shown once it is.
            return;
        }
        children.removeAllViews();
        if (node.getViewHolder() != null) {
            node.getViewHolder().toggle(true);
        }
        for (TreeNode child : node.getChildren()) {
            children.addView(nodeView(child));
            if (child.isExpanded()) {
                expandNode(child);
            }
        }
        children.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the node's children and tells its holder it is closed.
     */
    public void collapseNode(TreeNode node) {
        node.setExpanded(false);
        LinearLayout children = childViews.get(node);
        if (children == null) {
            return;
        }
        children.setVisibility(View.GONE);
        if (node.getViewHolder() != null) {
            node.getViewHolder().toggle(false);
        }
    }

    private void toggleNode(TreeNode node) {
        if (node.isExpanded()) {
            collapseNode(node);
        } else {
            expandNode(node);
        }
        TreeNode parent = node.getParent();
        if (parent != null && parent.isEnableChildSelection() && parent.getViewHolder() != null) {
            parent.getViewHolder().toggleChildElement(node, node.isExpanded());
        }
    }

    private View nodeView(final TreeNode node) {
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        FrameLayout header = new FrameLayout(context);
        wrapper.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout children = new LinearLayout(context);
        children.setOrientation(LinearLayout.VERTICAL);
        children.setPadding(indent(), 0, 0, 0);
        children.setVisibility(View.GONE);
        wrapper.addView(children, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder != null) {
            holder.setTreeView(this);
            View own = holder.getView();
            if (own.getParent() instanceof ViewGroup) {
                ((ViewGroup) own.getParent()).removeView(own);
            }
            header.addView(own);
            childViews.put(node, children);
            if (selectionModeEnabled) {
                holder.toggleSelectionMode(true);
            }
        } else {
            childViews.put(node, children);
        }
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNode(node);
            }
        });
        return wrapper;
    }

    private int indent() {
        if (containerStyle == 0) {
            return 0;
        }
        TypedArray attributes = context.obtainStyledAttributes(containerStyle, new int[]{android.R.attr.paddingLeft});
        int padding = attributes.getDimensionPixelSize(0, 0);
        attributes.recycle();
        return padding;
    }
}
