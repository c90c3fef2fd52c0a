/*
 * Shows one image, loaded by URL through the shared Universal Image Loader instance, and closes
 * from its button; the URL has to be set before the view is created.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Dialog showing an item's special information image (from the item's extended attributes), with
 * a close button.
 */
public class SpecialInfoFragment extends DialogFragment {

    /**
     * Null until set; read only once, in onCreateView.
     */
    private String selectedInfoImageUrl;

    /**
     * Sets the image to show; call it before the dialog is shown.
     */
    public void setSelectedInfoImageUrl(String selectedInfoImageUrl) {
        this.selectedInfoImageUrl = selectedInfoImageUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title must be removed before any content is added, so this runs before inflating;
        // when the fragment is not shown as a dialog, getDialog is null and the step is skipped.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View rootView = inflater.inflate(R.layout.special_info_dialog, container, false);
        ImageView image = (ImageView) rootView.findViewById(R.id.special_info_image);
        // A null or empty URL leaves the image view as the layout defines it.
        if (selectedInfoImageUrl != null && !selectedInfoImageUrl.isEmpty()) {
            // CommonUtils turns the stored value into the URI handed to the loader.
            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(selectedInfoImageUrl), image);
        }
        rootView.findViewById(R.id.special_info_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return rootView;
    }
}
