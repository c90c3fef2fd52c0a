package com.ce.android.base.app.util;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.ProductDetailActivity;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.Item;

import java.util.ArrayList;

/**
 * A row of the sectioned product grid: a section header with its title, or a product image that
 * opens the product's detail.
 */
public class ProductImageViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleTextView;
    private final ImageView imageView;
    private final View loadingLayout;

    /**
     * Header rows and product rows share this holder. A view without one of these ids leaves that
     * field null, so only the setters matching the row's kind may be called.
     */
    public ProductImageViewHolder(View itemView) {
        super(itemView);
        titleTextView = (TextView) itemView.findViewById(R.id.product_category_lbl);
        imageView = (ImageView) itemView.findViewById(R.id.product_grid_item_image);
        loadingLayout = itemView.findViewById(R.id.product_grid_item_loading_layout);
    }

    /**
     * Sets the title of a section header.
     */
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * @return the product's image view
     */
    public ImageView getImageView() {
        return imageView;
    }

    /**
     * @return the view shown while the product's image loads
     */
    public View getLoadingLayout() {
        return loadingLayout;
    }

    /**
     * Makes a tap on the product open its detail, as a product of no particular store.
     */
    public void initClickListener(final Context context, final Item item) {
        // The listener is set again each time the holder is bound, so a recycled row opens the
        // item it was last bound to.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first display info is read, so the item must have at least one.
                DisplayInfo displayInfo = item.getDisplayInfo().get(0);
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra(ProductDetailActivity.TITLE_KEY, displayInfo.getTitle());
                intent.putExtra(ProductDetailActivity.SHORT_DESCRIPTION_KEY, displayInfo.getShortDescription());
                intent.putExtra(ProductDetailActivity.LONG_DESCRIPTION_KEY, displayInfo.getLongDescription());
                // "*" as store id marks the product as belonging to no particular store.
                intent.putExtra(ProductDetailActivity.STORE_ID_KEY, "*");
                intent.putExtra(ProductDetailActivity.ITEM_ID_KEY, item.getItemId());
                intent.putExtra(ProductDetailActivity.EXTERNAL_ID_KEY, item.getExternalId());
                // The image lists are copied into ArrayLists because putStringArrayListExtra takes
                // only that type. A null list would throw here.
                intent.putStringArrayListExtra(ProductDetailActivity.MEDIUM_IMAGE_KEY, new ArrayList<String>(displayInfo.getMediumImage()));
                intent.putStringArrayListExtra(ProductDetailActivity.SMALL_IMAGE_KEY, new ArrayList<String>(displayInfo.getSmallImage()));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Shows the product's image, or the default image when it has none.
     *
     * @param imagePath the image's path, null for none
     */
    public void setImage(String imagePath) {
        if (imagePath == null) {
            imageView.setImageResource(R.drawable.default_image);
        } else {
            // The stored path is turned into a full URI by CommonUtils.generateImageUri before it
            // is loaded.
            imageView.setImageURI(android.net.Uri.parse(CommonUtils.generateImageUri(imagePath)));
        }
        // The loading view is hidden in both cases, including when the default image is shown.
        loadingLayout.setVisibility(View.GONE);
    }
}
