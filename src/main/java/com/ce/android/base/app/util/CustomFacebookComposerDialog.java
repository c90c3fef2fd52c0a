/*
 * Presents a title-less, transparent-backed dialog where the user edits text before sharing it to
 * Facebook, alongside an optional image, title and description. The caller puts the share data in
 * the fragment arguments under the public key constants and sets a listener; onCreateDialog reads
 * the arguments, fills the views and wires both buttons to one click listener. Post hands the
 * current edit-box text to onFacebookShareDone, cancel calls onFacebookShareCancel, and either one
 * then dismisses the dialog.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class CustomFacebookComposerDialog extends DialogFragment
{
  private static final String                          TAG                                        = CustomFacebookComposerDialog.class.getSimpleName();
  /**
   * Fragment tag a caller can pass when showing the dialog; the ARG keys below name the string
   * arguments read in onCreateDialog.
   */
  public static final String                           CUSTOM_FACEBOOK_COMPOSER_DIALOG_TAG        = "custom_facebook_composer_dialog_tag";
  public static final String                           CUSTOM_FACEBOOK_COMPOSER_ARG_STR_TO_POST   = "custom_facebook_composer_arg_str_to_post";
  public static final String                           CUSTOM_FACEBOOK_COMPOSER_ARG_IMG_URI       = "custom_facebook_composer_arg_img_uri";
  public static final String                           CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_TITLE   = "custom_facebook_composer_arg_share_title";
  public static final String                           CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_DES     = "custom_facebook_composer_arg_share_des";

  /**
   * Set through setCustomFacebookComposerDialogListener; while it is null, clicks are only logged
   * and neither button dismisses the dialog.
   */
  private CustomFacebookComposerDialogListener         listener                                   = null;

  /**
   * Callbacks for the two buttons; onFacebookShareDone receives the text as it stands in the edit
   * box, not the original argument.
   */
  public interface CustomFacebookComposerDialogListener
  {
    void onFacebookShareCancel();

    void onFacebookShareDone(String postBackMessage);
  }
  
  /**
   * Assigned in onCreateDialog; the post branch of the click listener reads it, and the buttons
   * are only wired up in that same method.
   */
  private EditText textToPostEditText;

  /**
   * Shared by the post and cancel buttons and told apart by view id; a click from any other view
   * is ignored.
   */
  private View.OnClickListener                         onClickListener                            = new View.OnClickListener() {
                                                                                                    @Override
                                                                                                    public void onClick(View v)
                                                                                                    {
                                                                                                      // When posting to facebook
                                                                                                      if (v.getId() == R.id.custom_facebook_composer_dialog_button_post)
                                                                                                      {
                                                                                                        Log.v(TAG, "Post to facebook button clicked.");
                                                                                                        if (listener != null)
                                                                                                        {
                                                                                                          // Sends the edit-box contents at click time, so any
                                                                                                          // edits the user made replace the prefilled text.
                                                                                                          listener.onFacebookShareDone(textToPostEditText.getText().toString());
                                                                                                          dismiss();
                                                                                                        }
                                                                                                      }
                                                                                                      // When cancel button is click
                                                                                                      else if (v.getId() == R.id.custom_facebook_composer_dialog_button_cancel)
                                                                                                      {
                                                                                                        Log.v(TAG, "Cancel button clicked.");
                                                                                                        if (listener != null)
                                                                                                        {
                                                                                                          listener.onFacebookShareCancel();
                                                                                                          dismiss();
                                                                                                        }
                                                                                                      }
                                                                                                    }
                                                                                                  };

  /**
   * Filled from the fragment arguments in onCreateDialog; each stays null when its argument or the
   * whole bundle is absent.
   */
  private String                                       textToPost                             = null;
  private String                                       imageUri                               = null;
  private String                                       shareTitleText                         = null;
  private String                                       shareDesText                             = null;
  
  public void setCustomFacebookComposerDialogListener(CustomFacebookComposerDialogListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Log.v(TAG, "[CustomFacebookComposerDialog]onCreateDialog.");
    Dialog dialog = new Dialog(getActivity());
    // Window features must be requested before content is added, so this comes ahead of
    // setContentView.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    // A transparent window background leaves only the layout's own drawing visible.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setContentView(R.layout.custom_facebook_composer_dialog_layout);
    dialog.show();
    // Get the string to post from arguements, if available
    Bundle args = getArguments();
    // Without arguments all four share fields keep their null defaults, so no text is prefilled
    // and no image is loaded.
    if (args != null)
    {
      textToPost = args.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_STR_TO_POST, null);
      imageUri = args.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_IMG_URI, null);
      shareTitleText = args.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_TITLE, null);
      shareDesText = args.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_DES, null);
    }

    Button postButton = (Button) dialog.findViewById(R.id.custom_facebook_composer_dialog_button_post);
    postButton.setOnClickListener(onClickListener);
    
    Button cancelButton = (Button) dialog.findViewById(R.id.custom_facebook_composer_dialog_button_cancel);
    cancelButton.setOnClickListener(onClickListener);
    
    // Text edit
    textToPostEditText = (EditText) dialog.findViewById(R.id.custom_facebook_composer_dialog_edit_text);
    // If the there is string to post, update the text edit
    if (textToPost != null)
    {
      // Prefills the editable text; the user may change it before posting.
      textToPostEditText.setText(textToPost);
    }
    // If there is image uri, load image to the image view
    ImageView imageView = (ImageView) dialog.findViewById(R.id.custom_facebook_composer_dialog_image);
    if (imageUri != null)
    {
      // Universal Image Loader fetches and shows the image asynchronously; the plain
      // SimpleImageLoadingListener reacts to none of the load events.
      ImageLoader.getInstance().displayImage(imageUri, imageView, new SimpleImageLoadingListener());
    }
    
    TextView shareTitle = (TextView) dialog.findViewById(R.id.facebook_composer_dialog_share_title);
    TextView shareDes = (TextView) dialog.findViewById(R.id.facebook_composer_dialog_share_des);
    // Set even when the arguments lacked these values, in which case null is passed and the
    // TextView shows empty text.
    shareTitle.setText(shareTitleText);
    shareDes.setText(shareDesText);
    
    return dialog;
  }
}
