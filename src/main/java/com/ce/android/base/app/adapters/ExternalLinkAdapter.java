/*
 * Binds each ExternalLink to a button labelled with its name. A tap sends an ACTION_VIEW intent
 * for the link's URL through the adapter's Context, and when no app can handle it the failure is
 * only logged.
 */
package com.ce.android.base.app.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.externallinks.ExternalLink;

import java.util.List;

/**
 * ExternalLinkAdapter
 * <p/>
 * One button per external delivery partner; a tap opens the partner's URL in the browser.
 */
public class ExternalLinkAdapter extends RecyclerView.Adapter<ExternalLinkAdapter.LinkViewHolder> {

    private static final String TAG = ExternalLinkAdapter.class.getSimpleName();

    private final Context context;
    private final List<ExternalLink> externalLinks;

    /**
     * Creates the buttons of the given links.
     */
    public ExternalLinkAdapter(Context context, List<ExternalLink> externalLinks) {
        this.context = context;
        this.externalLinks = externalLinks;
    }

    static class LinkViewHolder extends RecyclerView.ViewHolder {
        final Button linkButton;

        LinkViewHolder(View itemView) {
            super(itemView);
            linkButton = (Button) itemView.findViewById(R.id.external_link_button);
        }
    }

    @Override
    public LinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.external_link_item, parent, false);
        return new LinkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LinkViewHolder holder, int position) {
        final ExternalLink link = externalLinks.get(position);
        holder.linkButton.setText(link.getName());
        // The style is applied on every bind, not once at creation, so a reused button gets it
        // again.
        CommonUtils.setTextViewStyle(context, holder.linkButton, TextViewUtils.TextViewTypes.BUTTON);
        // A new listener replaces the old one on every bind, so a recycled button opens the URL of
        // the link it now shows.
        holder.linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Uri.parse does not check the string, so an unusable URL reaches the system
                    // as is.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
                } catch (ActivityNotFoundException e) {
                    // Only a missing handler is caught; the tap then does nothing visible.
                    Log.v(TAG, "No browser for " + link.getUrl());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return externalLinks.size();
    }
}
