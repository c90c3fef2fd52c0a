/*
 * Shows a full-screen, title-less dialog offering Facebook and Twitter share buttons plus a close
 * button, and reports the choice as a SocialShareType to a listener. A static flag tracks whether
 * a dialog of this class is showing: it is set after show and cleared on dismiss or cancel, so
 * callers can check isShowing before opening another.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.R;

public class CustomSocialShareAlertDialog extends DialogFragment
{

  /**
   * Static, so it is shared by every instance of this class rather than tracking one dialog.
   */
  private static boolean                               isShowing                                                       = false;

  public static final String                           CUSTOM_SOCIAL_SHARE_ALERT_DIALOG_TAG                            = "custom_social_share_alert_dialog_tag";

  private CustomSocialShareAlertDialogListener         customSocialShareAlertDialogListener                            = null;

  private static final String                          TAG                                                             = SignOutConfirmDialog.class.getSimpleName();

  /**
   * CANCEL is what the close button reports, alongside the two share targets.
   */
  public enum SocialShareType
  {
    FACEBOOK, TWITTER,CANCEL
  }

  public interface CustomSocialShareAlertDialogListener
  {
    public void onSocialShareItemClicked(SocialShareType socialShareType);
  }

  public void setCustomSocialShareAlertDialogListener(CustomSocialShareAlertDialogListener customSocialShareAlertDialogListener)
  {
    this.customSocialShareAlertDialogListener = customSocialShareAlertDialogListener;
  }

  public static boolean isShowing()
  {
    return isShowing;
  }

  @Override
  public void dismiss()
  {
    isShowing = false;
    super.dismiss();
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    isShowing = false;
    super.onCancel(dialog);
  }

  @Override
  public void show(FragmentManager manager, String tag)
  {
    super.show(manager, tag);
    // Set only after super.show returns, so the flag stays false if that call throws.
    isShowing = true;
  }

  private View.OnClickListener listener = new View.OnClickListener() {

    @Override
    public void onClick(View v)
    {
      // Buttons are told apart by view id; the listener is optional, and the dialog is dismissed
      // after any click, including one from an unknown id.
      if (v.getId() == R.id.custom_social_share_dialog_close_button)
      {
        // Close button clicked
        if (customSocialShareAlertDialogListener != null) customSocialShareAlertDialogListener.onSocialShareItemClicked(SocialShareType.CANCEL);
      }
      else if (v.getId() == R.id.custom_social_share_dialog_share_via_facebook)
      {
        // Facebook clicked
        if (customSocialShareAlertDialogListener != null) customSocialShareAlertDialogListener.onSocialShareItemClicked(SocialShareType.FACEBOOK);
      } else if (v.getId() == R.id.custom_social_share_dialog__share_via_twitter)
      {
        // Twitter clicked
        if (customSocialShareAlertDialogListener != null) customSocialShareAlertDialogListener.onSocialShareItemClicked(SocialShareType.TWITTER);
      }
      dismiss();
    }
  };

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Dialog dialog = new Dialog(getActivity());
    // Window features must be requested before setContentView adds content.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setContentView(R.layout.custom_social_share_dialog_layout);
    dialog.show();
    TextView textView = (TextView) dialog.findViewById(R.id.custom_social_share_dialog_title_text_view);
    // Styles the title with the ACTION_BAR text type using the application context.
    CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textView, TextViewUtils.TextViewTypes.ACTION_BAR);
    
    ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.custom_social_share_dialog_close_button);
    closeButton.setOnClickListener(listener);
    
    ImageButton facebookButton = (ImageButton) dialog.findViewById(R.id.custom_social_share_dialog_share_via_facebook);
    facebookButton.setOnClickListener(listener);
    
    ImageButton twitterButton = (ImageButton) dialog.findViewById(R.id.custom_social_share_dialog__share_via_twitter);
    twitterButton.setOnClickListener(listener);

    return dialog;
  }
  


  @Override
  public void onResume()
  {
      // The dialog window exists by onResume, so its attributes are widened to match_parent here
      // to fill the screen; the cast holds because a window's attributes are
      // WindowManager.LayoutParams.
      ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
      super.onResume();
  }
}
