// A plain stand-in for the AndroidTreeView fork's TreeNode (with child selection), which is not served.
package com.android.treeview.model;

import android.content.Context;
import android.view.View;

import com.android.treeview.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * TreeNode
 * <p/>
 * One node of the tree: a value, its children, whether it is expanded or selected, and the view
 * holder that draws it. A node whose children may be selected (setEnableChildSelection) tells
 * its holder when a child is opened or closed (BaseNodeViewHolder#toggleChildElement).
 */
public class TreeNode {

    private final Object value;
    private final List<TreeNode> children = new ArrayList<>();
    private TreeNode parent;
    private boolean expanded;
    private boolean selected;
    private boolean enableChildSelection;
    private BaseNodeViewHolder viewHolder;

    /**
     * A node holding the value its holder draws.
     */
    public TreeNode(Object value) {
        this.value = value;
    }

    /**
     * The invisible top node that a tree starts from.
     */
    public static TreeNode root() {
        TreeNode root = new TreeNode(null);
        root.expanded = true;
        return root;
    }

    /**
     * Adds the nodes as children of this one.
     */
    public TreeNode addChildren(TreeNode... nodes) {
        return addChildren(java.util.Arrays.asList(nodes));
    }

    /**
     * Adds the nodes as children of this one.
     */
    public TreeNode addChildren(Collection<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            node.parent = this;
            children.add(node);
        }
        return this;
    }

    /**
     * Removes the given children of this node.
     */
    public void deleteChildren(List<TreeNode> nodes) {
        for (TreeNode node : new ArrayList<>(nodes)) {
            if (children.remove(node)) {
                node.parent = null;
            }
        }
    }

    /**
     * The children, in order (not to be changed through this list).
     */
    public List<TreeNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * The number of children.
     */
    public int size() {
        return children.size();
    }

    /**
     * The parent node; null for the root.
     */
    public TreeNode getParent() {
        return parent;
    }

    /**
     * The value the node holds.
     */
    public Object getValue() {
        return value;
    }

    /**
     * Whether the node has no parent.
     */
    public boolean isRoot() {
        return parent == null;
    }

    /**
     * The depth of this node: 0 for the root, 1 for its children and so on.
     */
    public int getLevel() {
        int level = 0;
        for (TreeNode node = this; node.parent != null; node = node.parent) {
            level++;
        }
        return level;
    }

    /**
     * Whether the node's children are shown.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Marks the node's children as shown or not (the tree view shows them when it draws the node).
     */
    public TreeNode setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    /**
     * Marks the node as chosen or not.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Whether opening or closing a child of this node counts as choosing it.
     */
    public boolean isEnableChildSelection() {
        return enableChildSelection;
    }

    public void setEnableChildSelection(boolean enableChildSelection) {
        this.enableChildSelection = enableChildSelection;
    }

    /**
     * Sets the holder that draws this node.
     */
    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        if (viewHolder != null) {
            viewHolder.mNode = this;
        }
        return this;
    }

    /**
     * The holder that draws this node.
     */
    public BaseNodeViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Draws one node and reacts to it being opened, closed or chosen.
     */
    public abstract static class BaseNodeViewHolder<E> {

        protected TreeNode mNode;
        protected Context context;
        private AndroidTreeView treeView;
        private View view;

        /**
         * A holder drawing with this context.
         */
        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        /**
         * Creates the view of the node itself (without its children).
         */
        public abstract View createNodeView(TreeNode node, E value);

        /**
         * Called when the node is opened (true) or closed (false).
         */
        public void toggle(boolean active) {
        }

        /**
         * Called when the tree turns selection mode on or off.
         */
        public void toggleSelectionMode(boolean editModeEnabled) {
        }

        /**
         * Called on a node with child selection when one of its children is opened (active) or
         * closed: the child is marked chosen or not.
         */
        public void toggleChildElement(TreeNode treeNode, boolean active) {
            if (treeNode != null) {
                treeNode.setSelected(active);
            }
        }

        /**
         * The tree view showing the node.
         */
        public AndroidTreeView getTreeView() {
            return treeView;
        }

        /**
         * Set by the tree view that shows the node.
         */
        public void setTreeView(AndroidTreeView treeView) {
            this.treeView = treeView;
        }

        /**
         * The node's own view, made once; null while it is being made.
         */
        @SuppressWarnings("unchecked")
        public View getView() {
            // Only the node's own view; the library's holder wraps it with its children's
            // container.
            if (view == null && mNode != null) {
                view = createNodeView(mNode, (E) mNode.getValue());
            }
            return view;
        }
    }
}
