/*
 * Shows a list of strings as RecyclerView rows, each string rendered as HTML in one styled
 * TextView.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.List;

public class OrderSubItemRecyclerViewAdaptor extends RecyclerView.Adapter<OrderSubItemRecyclerViewAdaptor.SubItemViewHolder> {

    private LayoutInflater layoutInflater;
    private List<String> items;
    private Context context;

    /**
     * Package-private, so only code in this package builds it; the list is kept by reference and
     * its size is the row count.
     */
    OrderSubItemRecyclerViewAdaptor(Context context, List<String> items) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public OrderSubItemRecyclerViewAdaptor.SubItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attach false lets the row get its layout params, while
        // RecyclerView adds the view itself.
        View view = layoutInflater.inflate(R.layout.order_history_sub_item, viewGroup, false);

        return new SubItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderSubItemRecyclerViewAdaptor.SubItemViewHolder holder, int position) {
        // Each string is parsed as HTML, so its tags render as formatting; the text style is
        // applied again on every bind.
        holder.subtext.setText(Html.fromHtml(items.get(position)));
        CommonUtils.setTextViewStyle(context, holder.subtext, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SubItemViewHolder extends RecyclerView.ViewHolder {

        TextView subtext;

        SubItemViewHolder(View itemView) {
            super(itemView);

            subtext = (TextView) itemView.findViewById(R.id.subitem);
        }
    }
}
