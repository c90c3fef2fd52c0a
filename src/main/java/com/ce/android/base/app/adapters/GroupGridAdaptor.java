/*
 * Feeds an AdapterView with tiles for either catalogs or groups, and the constructor used fixes
 * which. Each constructor fills one list and leaves the other empty, and getCount, getItem and
 * getView all pick their list from menuGridMode. getView reuses convertView and applies the text
 * styles only when inflating. It then fills the title, description and image from the first
 * DisplayInfo of the entry.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.SquareImageView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tiles of the menu grid: either a store's catalogs or the groups of one catalog, each with its
 * title, short description and small image.
 */
public class GroupGridAdaptor extends BaseAdapter {

    /**
     * What the grid shows.
     */
    public enum MenuGridMode {
        MODE_CATALOGS, MODE_GROUPS
    }

    private final Context context;
    /**
     * Fixed at construction; it decides which list every position refers to.
     */
    private final MenuGridMode menuGridMode;
    private final List<GroupResponse> groups;
    private final List<CatalogResponse> catalogs;

    /**
     * Makes a grid of groups.
     */
    public GroupGridAdaptor(Context context, List<GroupResponse> groups) {
        this.context = context;
        this.menuGridMode = MenuGridMode.MODE_GROUPS;
        // A null list becomes an empty one, so the grid shows nothing rather than failing.
        this.groups = groups != null ? groups : new ArrayList<GroupResponse>();
        this.catalogs = new ArrayList<>();
    }

    /**
     * Makes a grid of catalogs.
     */
    public GroupGridAdaptor(Context context, CatalogResponse[] catalogs) {
        this.context = context;
        this.menuGridMode = MenuGridMode.MODE_CATALOGS;
        this.groups = new ArrayList<>();
        // Arrays.asList gives a fixed-size list backed by the given array, so changes to the
        // array's entries show through.
        this.catalogs = catalogs != null ? Arrays.asList(catalogs) : new ArrayList<CatalogResponse>();
    }

    /**
     * @return whether this grid shows catalogs or groups
     */
    public MenuGridMode getMenuGridMode() {
        return menuGridMode;
    }

    @Override
    public int getCount() {
        // Counts only the list of the current mode.
        return menuGridMode == MenuGridMode.MODE_CATALOGS ? catalogs.size() : groups.size();
    }

    /**
     * @return the {@link CatalogResponse} or {@link GroupResponse} at this position
     */
    @Override
    public Object getItem(int position) {
        // Callers cast by mode: CatalogResponse in MODE_CATALOGS, GroupResponse in MODE_GROUPS.
        return menuGridMode == MenuGridMode.MODE_CATALOGS ? catalogs.get(position) : groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Styling happens only for a new view; a reused convertView already has it.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.single_group_block, parent, false);
            CommonUtils.setTextViewStyle(context, (TextView) view.findViewById(R.id.group_title), TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(context, (TextView) view.findViewById(R.id.group_short_description), TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        }
        TextView titleTextView = (TextView) view.findViewById(R.id.group_title);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.group_short_description);
        final SquareImageView imageView = (SquareImageView) view.findViewById(R.id.group_square_image);
        final LinearLayout loadingLayout = (LinearLayout) view.findViewById(R.id.single_group_block_loading_layout);

        // Catalogs and groups are read the same way once their DisplayInfo list is taken.
        List<DisplayInfo> displayInfos = menuGridMode == MenuGridMode.MODE_CATALOGS
                ? catalogs.get(position).getDisplayInfo() : groups.get(position).getDisplayInfo();
        // Only the first DisplayInfo is used; a null or empty list leaves an empty title, no
        // description and the default image.
        DisplayInfo displayInfo = displayInfos != null && !displayInfos.isEmpty() ? displayInfos.get(0) : null;

        titleTextView.setText(displayInfo != null ? displayInfo.getTitle() : "");
        titleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        if (displayInfo != null && !CommonUtils.isStringEmpty(displayInfo.getShortDescription())) {
            descriptionTextView.setText(displayInfo.getShortDescription());
            descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            // Hidden rather than emptied, so a reused view's old text is never seen and takes no
            // space.
            descriptionTextView.setVisibility(View.GONE);
        }

        if (displayInfo != null && displayInfo.getSmallImage() != null && !displayInfo.getSmallImage().isEmpty()
                && !CommonUtils.isStringEmpty(displayInfo.getSmallImage().get(0))) {
            // Shown on every call, since an earlier load may have hidden it in a reused view;
            // either callback hides it again.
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
            // A reused view would otherwise keep the previous tile's image, so the default image
            // is set and the loading layout hidden.
            imageView.setImageResource(R.drawable.default_image);
            loadingLayout.setVisibility(View.GONE);
        }
        return view;
    }
}
