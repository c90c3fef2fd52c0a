/*
 * Shows one survey question's choices as radio buttons and reports a new selection through the
 * UpdateAnswersMap callback. The current answer is read from a map keyed by question id. getView
 * builds a new RadioButton on every call and ignores convertView. It checks the button when the
 * stored answer's first choice id matches that row. The last checked button is kept in
 * lastSelectedView, so checking another one unchecks it and only one stays checked.
 * setAnswerHashMap swaps the map that later getView calls read.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.Choice;
import com.ce.sdk.domain.survey.ChoiceDisplayInfo;

import java.util.HashMap;
import java.util.List;

public class SingleChoiceListAdapter extends BaseAdapter {

    private Activity activity;
    private List<Choice> results;
    private LayoutInflater inflater;
    private ProgressDialog progressBar;
    private int selectedPosition = -1;
    private HashMap<String,Answer> answerHashMap;
    private String questionId;
    private SurveyListAdapter.UpdateAnswersMap updateAnswersMap;
    /**
     * Shared across all rows; holds whichever button was checked last.
     */
    private RadioButton lastSelectedView = null;

    public SingleChoiceListAdapter(Activity activity, List<Choice> results, HashMap<String,Answer> answerHashMap, String questionId, SurveyListAdapter.UpdateAnswersMap updateAnswersMap) {
        this.activity = activity;
        this.results = results;
        this.answerHashMap = answerHashMap;
        this.questionId = questionId;
        this.updateAnswersMap = updateAnswersMap;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        RadioButton optionChoice = new RadioButton(activity);
        Answer answer = answerHashMap.get(questionId);
        // Matches the stored answer's first choice id against this row's id, ignoring case; a
        // missing or empty answer leaves the button unchecked.
        if (answer != null && answer.getChoiceIds().size() > 0 && answer.getChoiceIds().get(0).equalsIgnoreCase(results.get(position).getChoiceId())) {
            optionChoice.setChecked(true);
            // Recording the pre-checked button lets a later tap on another row uncheck it.
            lastSelectedView = optionChoice;
        }

        optionChoice.setTag(Integer.valueOf(position));
        optionChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecks are ignored, including the one triggered just below on the previous
                // button, so only new selections reach the callback.
                if (isChecked) {
                    if(lastSelectedView != null) {
                        lastSelectedView.setChecked(false);
                        lastSelectedView = null;
                    }
                    lastSelectedView = (RadioButton) buttonView;
                    // Passes the question id, the chosen id and true, so the owner can update its
                    // answer map.
                    updateAnswersMap.onAnswerMapUpdateListener(questionId, results.get(position).getChoiceId(), true);
                }
            }
        });

        // The label is the first display info's title, so each choice needs at least one.
        optionChoice.setText(results.get(position).getChoiceDisplayInfos().get(0).getTitle());
        return optionChoice;
    }

    /**
     * Does nothing unless the activity has a focused view with a window token; otherwise it hides
     * the keyboard with flags 0.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public List<Choice> getResults() {
        return results;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setAnswerHashMap (HashMap<String,Answer> answerHashMap){
        this.answerHashMap = answerHashMap;
    }
}
