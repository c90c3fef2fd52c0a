package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;

public class AddItemSuccessPopupFragmentDialog extends DialogFragment {
    public static final String TAG = AddItemSuccessPopupFragmentDialog.class.getName();
    private static final String IMAGE_OPTION_KEY = "image_option";
    private View rootView;
    /**
     * Optional; a null listener means closing just dismisses the dialog.
     */
    private AddItemSuccessPopupFragmentDialogCloseListener listener = null;
    private String itemName = "";
    private int itemQuantity = 0;

    /**
     * Returns an instance of AddItemSuccessPopupFragmentDialog.
     *
     * @param itemName name of the added item
     * @param itemQuantity quantity of the added item
     * @param listener notified when the dialog is closed
     * @return the new dialog
     */
    public static AddItemSuccessPopupFragmentDialog getInstance(String itemName, int itemQuantity,
                                                                AddItemSuccessPopupFragmentDialogCloseListener listener) {
        AddItemSuccessPopupFragmentDialog instance = new AddItemSuccessPopupFragmentDialog();
        instance.listener = listener;
        instance.itemName = itemName;
        instance.itemQuantity = itemQuantity;
        return instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() != null) {
            // Apply animations.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so the title feature and minimum width are set
        // only on the first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_fragment_add_item_success_popup, container, false);
            // Set dialog minimum width to 80% of the visible screen.
            Rect visibleFrame = new Rect();
            Window window = getDialog().getWindow();
            if (window != null) {
                // Hide the title.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                // If the window is null the frame stays empty, so the minimum width computed below
                // becomes 0.
                window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            }
            // For example, a 1080 px wide visible frame gives a minimum width of 864 px.
            rootView.setMinimumWidth((int) (visibleFrame.width() * 0.80f));
        }
        // The whole message is uppercased below, so the item name is shown in capitals too.
        String message = itemName + " (" + itemQuantity + ") HAS BEEN ADDED TO YOUR CART";
        TextView popupMessageTextView = (TextView) rootView.findViewById(R.id.message);
        popupMessageTextView.setText(message.toUpperCase());

        ImageView backgroundImage = (ImageView) rootView.findViewById(R.id.background_image);
        setBackgroundImage(backgroundImage);

        ImageButton dialogCloseButton = (ImageButton) rootView.findViewById(R.id.dialog_close_button);
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener is notified.
                dismiss();
                if (listener != null) {
                    listener.onDialogClose();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike onActivityCreated, this does not check the window for null.
        ViewGroup.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Show the dialog full screen.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) layoutParams);
        // The transparent background lets the full-screen layout supply the dialog's own look.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Sets the background image.
     *
     * @param backgroundImage the image view where the background image is displayed.
     */
    private void setBackgroundImage(ImageView backgroundImage) {
        if (backgroundImage != null) {
            // The stored value is the option shown last time; each display moves one step forward
            // and saves the new value.
            int imageOption = CommonUtils.getIntegerPreference(getActivity(), IMAGE_OPTION_KEY);
            // Only 1 to 4 are carried forward, so a stored 5, a missing value or any other number
            // starts again at 1. The shown order is 1, 2, 3, 4, 5, 1, and so on.
            if (imageOption < 1 || imageOption > 4) {
                //we didn't have a valid image preference saved, lets start from option one
                imageOption = 0;
            }

            //get the next image in line to be displayed
            imageOption = imageOption + 1;

            int imageResource = getImageResource(imageOption);
            backgroundImage.setImageResource(imageResource);
            // Saved after the image is set, so the next popup continues from this option.
            CommonUtils.saveIntegerPreference(getActivity(), IMAGE_OPTION_KEY, imageOption);
        }
    }

    /**
     * Gets the image to be displayed based on the specified image option.
     *
     * @param imageOption the option number of the image
     * @return the drawable resource of the popup image
     */
    private int getImageResource(int imageOption) {
        int imageResource;

        switch (imageOption) {
            case 1:
                imageResource = R.drawable.img_popup_01;
                break;
            case 2:
                imageResource = R.drawable.img_popup_02;
                break;
            case 3:
                imageResource = R.drawable.img_popup_03;
                break;
            case 4:
                imageResource = R.drawable.img_popup_04;
                break;
            case 5:
                imageResource = R.drawable.img_popup_05;
                break;
            // Any option outside 1 to 5 falls back to the first image, so a drawable is always
            // returned.
            default:
                imageResource = R.drawable.img_popup_01;
        }

        return imageResource;
    }

    /**
     * Callback to indicate that the dialog has been closed.
     */
    public interface AddItemSuccessPopupFragmentDialogCloseListener {
        void onDialogClose();
    }
}
