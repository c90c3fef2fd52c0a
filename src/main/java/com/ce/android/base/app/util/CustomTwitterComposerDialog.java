/*
 * Presents a Twitter composer dialog where the user edits a message checked against a
 * 115-character budget, with an optional URL appended only when posting. onCreateDialog reads the
 * fragment arguments, prefills the edit box with the text that excludes the URL, and shows how
 * many characters remain. A TextWatcher keeps the counter, its color and the post button's enabled
 * state in step with each edit. On post, the counter is checked when a URL is present, and
 * otherwise the message plus a space and the URL goes to the listener before the dialog is
 * dismissed.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.R;

public class CustomTwitterComposerDialog extends DialogFragment
{
  private static final String                         TAG                                             = CustomTwitterComposerDialog.class.getSimpleName();
  public static final String                          CUSTOM_TWITTER_COMPOSER_DIALOG_TAG              = "custom_twitter_composer_dialog_tag";
  /**
   * Argument keys read in onCreateDialog; the caller supplies the text both with and without the
   * URL, the URL alone and an optional image URI.
   */
  public static final String                          CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST         = "custom_twitter_composer_arg_str_to_post";
  public static final String                          CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST_WITHOUT_URL        = "custom_twitter_composer_arg_str_to_post_without_url";
  public static final String                          CUSTOM_TWITTER_COMPOSER_ARG_IMG_URI             = "custom_twitter_composer_arg_img_uri";
  public static final String                          CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST_URL     = "custom_twitter_composer_arg_str_to_post_url";

  /**
   * Set via setCustomTwitterComposerDialogListener; while it is null, clicks are only logged and
   * neither button dismisses the dialog.
   */
  private CustomTwitterComposerDialogListener         listener                                        = null;
  /**
   * Kept as a field because both onCreateDialog and the text watcher toggle its enabled state and
   * text color.
   */
  private Button dialogButtonPost;


  /**
   * onPostButtonClicked receives the final message: the edited text, plus a space and the URL when
   * one was given.
   */
  public interface CustomTwitterComposerDialogListener
  {
    void onCancelButtonClicked();

    void onPostButtonClicked(String message);
  }


  private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener    = new CustomAlertDialog.CustomAlertDialogListener() {

    @Override
    public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType type)
    {
    }
  };
  
  /**
   * Shows TEXT_LENGTH minus the current text length as a plain integer string, which the post
   * handler parses back with Integer.parseInt.
   */
  private TextView counter;
  /**
   * Budget for the edited text only; the URL and its leading space are added after counting and
   * never reduce it.
   */
  private final static int TEXT_LENGTH = 115;

  private EditText textToPostEditText;

  /**
   * Handles both buttons, told apart by view id.
   */
  private View.OnClickListener                        onClickListener                                 = new View.OnClickListener() {
                                                                                                        @Override
                                                                                                        public void onClick(View v)
                                                                                                        {
                                                                                                          // When posting to Twitter
                                                                                                          if (v.getId() == R.id.custom_twitter_composer_dialog_button_post)
                                                                                                          {
                                                                                                            Log.v(TAG, "[CustomTwitterComposerDialog]Post to twitter button clicked.");
                                                                                                            if (listener != null)
                                                                                                            {
                                                                                                              // Validation for the length of the message
                                                                                                              if ((textToPostURL != null) && (Integer.parseInt(counter.getText().toString())) < 0)
                                                                                                              {
                                                                                                                // A negative counter with a URL present means the
                                                                                                                // text overruns the budget, e.g. 120 characters give
                                                                                                                // -5; the alert message is built with TEXT_LENGTH as
                                                                                                                // its argument and the composer stays open for
                                                                                                                // editing.
                                                                                                                String alertMessage = getResources().getString(R.string.custom_dialog_alert_twitter_length_validation_text,
                                                                                                                                                                            String.valueOf(TEXT_LENGTH));
                                                                                                                final String closeButtonText = getResources().getString(R.string.custom_dialog_alert_twitter_length_validation_text);
                                                                                                                // Shown through the fragment manager with the
                                                                                                                // CUSTOM_ERROR dialog type.
                                                                                                                CommonUtils.displayAlertDialog(getFragmentManager(),
                                                                                                                                               customAlertDialogListener,
                                                                                                                                               CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                                                                                                                               alertMessage);
                                                                                                              }
                                                                                                              else
                                                                                                              {
                                                                                                                String message = textToPostEditText.getText().toString();
                                                                                                                // With the text "Great food" and a URL, the result
                                                                                                                // is "Great food", one space, then the URL; without
                                                                                                                // a URL the edited text is sent unchanged.
                                                                                                                if (textToPostURL != null)
                                                                                                                {
                                                                                                                  message = message + " " + textToPostURL;
                                                                                                                }
                                                                                                                // The listener is told before dismiss, while the
                                                                                                                // fragment is still attached.
                                                                                                                listener.onPostButtonClicked(message);
                                                                                                                dismiss();
                                                                                                              }
                                                                                                            }
                                                                                                          }
                                                                                                          // When cancel button is clicked
                                                                                                          else if (v.getId() == R.id.custom_twitter_composer_dialog_button_cancel)
                                                                                                          {
                                                                                                            Log.v(TAG, "[CustomTwitterComposerDialog]Cancel button clicked.");
                                                                                                            if (listener != null)
                                                                                                            {
                                                                                                              listener.onCancelButtonClicked();
                                                                                                              dismiss();
                                                                                                            }
                                                                                                          }
                                                                                                        }
                                                                                                      };

  /**
   * Filled from the arguments; each stays null when its argument or the whole bundle is missing. A
   * non-null textToPostURL also turns on the length check and the appending in the post handler.
   */
  private String                                      textToPost                          = null;
  private String                                      textToPostWithoutURL                          = null;
  private String                                      textToPostURL                     = null;
  private String                                      imageUri                                        = null;

  public void setCustomTwitterComposerDialogListener(CustomTwitterComposerDialogListener listener)
  {
    this.listener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Log.v(TAG, "[CustomTwitterComposerDialog]onCreateDialog.");
    Dialog dialog = new Dialog(getActivity());
    // Must come before setContentView, since window features cannot be requested once content is
    // added.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setContentView(R.layout.custom_twitter_composer_dialog_layout);
    dialog.show();
    // Get the string to post from arguments, if available
    Bundle args = getArguments();
    if (args != null)
    {
      textToPost = args.getString(CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST, null);
      textToPostWithoutURL = args.getString(CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST_WITHOUT_URL, null);
      textToPostURL = args.getString(CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST_URL, null);
      imageUri = args.getString(CUSTOM_TWITTER_COMPOSER_ARG_IMG_URI, null);
    }
    
    // Looked up before the counter logic below, which enables or disables it from the initial text
    // length.
    dialogButtonPost = (Button)dialog.findViewById(R.id.custom_twitter_composer_dialog_button_post);
    dialogButtonPost.setOnClickListener(onClickListener);
    
    Button cancelButton = (Button) dialog.findViewById(R.id.custom_twitter_composer_dialog_button_cancel);
    cancelButton.setOnClickListener(onClickListener);

    // Text edit
    textToPostEditText = (EditText) dialog.findViewById(R.id.custom_twitter_composer_dialog_edit_text);
    // If there is string to post, update the text edit
    if (textToPostWithoutURL != null)
    {
      // Filled before the watcher is attached, so this setText does not fire onTextChanged, which
      // would otherwise run before counter is assigned.
      textToPostEditText.setText(textToPostWithoutURL);
    }
    
    //Set up watch text in changes, do validation of text
    textToPostEditText.addTextChangedListener(textEditorWatcher);

    counter = (TextView)dialog.findViewById(R.id.twitter_edit_text_count);
    // Initial state mirrors onTextChanged: a 100-character prefill gives 15 remaining, a gray
    // counter and an enabled post button; a 120-character prefill gives -5, a red counter and a
    // disabled, grayed post button.
    int counterString = TEXT_LENGTH - textToPostEditText.getText().length();
    if(counterString < 0){
      counter.setTextColor(Color.RED);
      dialogButtonPost.setEnabled(false);
      dialogButtonPost.setTextColor(Color.GRAY);
    }else{
      counter.setTextColor(Color.GRAY);
      dialogButtonPost.setEnabled(true);
      dialogButtonPost.setTextColor(Color.parseColor("#000acc"));
    }


    // Concatenating with an empty string yields the plain decimal form, such as "-5", that the
    // post handler parses.
    counter.setText(counterString + "");

    // If there is image uri, load the image to the image view
    ImageView imageView = (ImageView) dialog.findViewById(R.id.custom_twitter_composer_dialog_image);
    if (imageUri != null)
    {
      // ImageView decodes the parsed URI itself on the calling thread, rather than through an
      // asynchronous image loader.
      imageView.setImageURI(Uri.parse(imageUri));
    }
    return dialog;
  }
  
  //Now creating listener, so we can listen to text entered
  private final TextWatcher textEditorWatcher = new TextWatcher()
  {
    public void afterTextChanged(Editable s){}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    // Only this callback does work; it recomputes from the whole new text, so pasting and deleting
    // are handled the same as typing. Length counts UTF-16 chars, so a character outside the basic
    // plane takes two from the budget.
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
      int counterString = TEXT_LENGTH - s.length();

      // Zero remaining still allows posting; only a negative count disables the button.
      if(counterString < 0)
      {
        counter.setTextColor(Color.RED);
        dialogButtonPost.setEnabled(false);
        dialogButtonPost.setTextColor(Color.GRAY);
      }
      else
      {
        counter.setTextColor(Color.GRAY);
        dialogButtonPost.setEnabled(true);
        dialogButtonPost.setTextColor(Color.parseColor("#000acc"));
      }
      counter.setText(counterString + "");
    }
  };
}
