/*
 * Shows one row per survey question and collects the answers in answerHashMap, keyed by question
 * id and shared by all rows and every SingleChoiceListAdapter. Choice changes go through
 * updateAnswersMap, which keeps a single choice for single-choice questions and a set of choices
 * otherwise, while text fields write their text directly. getView rebuilds each row from that map.
 * isValidateAnswersList checks the map before the answers are read through getAnswerHashMap.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.Choice;
import com.ce.sdk.domain.survey.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Renders the questions of a survey, one row each: radio buttons for a single-choice question
 * (through {@link SingleChoiceListAdapter}), check boxes for a multiple-choice question and a text
 * field for any other. The answers are kept per question id.
 */
public class SurveyListAdapter extends BaseAdapter {

    /**
     * Compared with the question type ignoring case; any other type, including null, gets a text
     * field.
     */
    private static final String SINGLE_CHOICE = "SINGLE_CHOICE";
    private static final String MULTIPLE_CHOICE = "MULTIPLE_CHOICE";

    /**
     * Told of each choice that is checked or unchecked.
     */
    public interface UpdateAnswersMap {
        void onAnswerMapUpdateListener(String questionId, String choiceId, boolean isChecked);
    }

    private final Activity activity;
    private final List<Question> questions;
    /**
     * Entries appear only through answerFor, on the first choice change or keystroke of a
     * question.
     */
    private final HashMap<String, Answer> answerHashMap = new HashMap<>();

    private final UpdateAnswersMap updateAnswersMap = new UpdateAnswersMap() {
        @Override
        public void onAnswerMapUpdateListener(String questionId, String choiceId, boolean isChecked) {
            Answer answer = answerFor(questionId);
            // typeOf finds the question's type; an unknown id gives null, and the choice is then
            // kept like a multiple-choice one. For a single-choice question holding ["a"],
            // checking "b" clears to [] and then adds, giving ["b"].
            if (isChecked && SINGLE_CHOICE.equalsIgnoreCase(typeOf(questionId))) {
                answer.getChoiceIds().clear();
            }
            // Removing first keeps ids unique: checking "a" twice still leaves one "a", and
            // unchecking "a" in ["a","b"] leaves ["b"].
            answer.getChoiceIds().remove(choiceId);
            if (isChecked) {
                answer.getChoiceIds().add(choiceId);
            }
        }
    };

    /**
     * Creates the adapter for the survey's questions.
     */
    public SurveyListAdapter(Activity activity, List<Question> questions) {
        this.activity = activity;
        // A null question list becomes empty, so the survey shows no rows and passes validation.
        this.questions = questions != null ? questions : new ArrayList<Question>();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds the question's row anew each time; the checked choices and the text come from the
     * answers kept so far.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Question question = questions.get(position);
        // convertView is ignored and a new row is inflated on each call, so no listener from an
        // old row is reused for another question.
        View row = LayoutInflater.from(activity).inflate(R.layout.survey_question_item, parent, false);
        TextView title = row.findViewById(R.id.survey_question_title);
        CommonUtils.setTextViewStyle(activity.getApplicationContext(), title, TextViewTypes.LABELS);
        // The first display info's title wins over the plain text.
        String text = question.getQuestionDisplayInfos() != null && !question.getQuestionDisplayInfos().isEmpty()
                ? question.getQuestionDisplayInfos().get(0).getTitle() : question.getText();
        title.setText(question.isMandatory() ? activity.getString(R.string.survey_mandatory_question_text, text) : text);

        LinearLayout answers = row.findViewById(R.id.survey_question_answers);
        // A null choice list gives a question with no buttons.
        List<Choice> choices = question.getChoices() != null ? question.getChoices() : new ArrayList<Choice>();
        if (SINGLE_CHOICE.equalsIgnoreCase(question.getQuestionType())) {
            SingleChoiceListAdapter choiceAdapter = new SingleChoiceListAdapter(activity, choices, answerHashMap,
                    question.getQuestionId(), updateAnswersMap);
            // The choice adapter's views are built all at once and added straight into the row's
            // layout, instead of being shown by an AdapterView.
            for (int i = 0; i < choiceAdapter.getCount(); i++) {
                answers.addView(choiceAdapter.getView(i, null, answers));
            }
        } else if (MULTIPLE_CHOICE.equalsIgnoreCase(question.getQuestionType())) {
            Answer answer = answerHashMap.get(question.getQuestionId());
            for (final Choice choice : choices) {
                CheckBox checkBox = new CheckBox(activity);
                checkBox.setText(choice.getChoiceDisplayInfos() != null && !choice.getChoiceDisplayInfos().isEmpty()
                        ? choice.getChoiceDisplayInfos().get(0).getTitle() : choice.getText());
                // The state is restored before the listener is attached, so restoring does not
                // report a change back into the map.
                checkBox.setChecked(answer != null && answer.getChoiceIds().contains(choice.getChoiceId()));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateAnswersMap.onAnswerMapUpdateListener(question.getQuestionId(), choice.getChoiceId(), isChecked);
                    }
                });
                answers.addView(checkBox);
            }
        } else {
            EditText editText = (EditText) LayoutInflater.from(activity).inflate(R.layout.survey_text_answer, answers, false);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), editText, TextViewTypes.EDIT_TEXT);
            Answer answer = answerHashMap.get(question.getQuestionId());
            // Text is restored before the watcher is added; otherwise this setText would call
            // afterTextChanged and create an empty answer for a question not yet touched.
            editText.setText(answer != null ? answer.getTextAnswer() : "");
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit writes the whole text; erasing it leaves an answer with empty
                    // text, which the mandatory check treats as unanswered.
                    answerFor(question.getQuestionId()).setTextAnswer(s.toString());
                }
            });
            answers.addView(editText);
        }
        return row;
    }

    /**
     * Tells whether every mandatory question has a choice or a text.
     */
    public boolean isValidateAnswersList() {
        for (Question question : questions) {
            if (question.isMandatory()) {
                Answer answer = answerHashMap.get(question.getQuestionId());
                // Whitespace counts as empty: a mandatory text answer of "  " with no choices
                // fails, and so does a mandatory question with no entry. A list without mandatory
                // questions passes.
                boolean answered = answer != null && (!answer.getChoiceIds().isEmpty()
                        || (answer.getTextAnswer() != null && !answer.getTextAnswer().trim().isEmpty()));
                if (!answered) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The answers so far by question id; a question left alone has none.
     */
    public HashMap<String, Answer> getAnswerHashMap() {
        // Returns the live map, not a copy, so later edits in the rows keep changing what the
        // caller holds.
        return answerHashMap;
    }

    /**
     * The question's answer, made empty (no choice, empty text) on first use.
     */
    private Answer answerFor(String questionId) {
        Answer answer = answerHashMap.get(questionId);
        if (answer == null) {
            answer = new Answer();
            answer.setQuestionId(questionId);
            answer.setChoiceIds(new ArrayList<String>());
            answer.setTextAnswer("");
            answerHashMap.put(questionId, answer);
        }
        return answer;
    }

    private String typeOf(String questionId) {
        for (Question question : questions) {
            // The first question with a matching id decides; questions with a null id are skipped.
            if (question.getQuestionId() != null && question.getQuestionId().equals(questionId)) {
                return question.getQuestionType();
            }
        }
        return null;
    }
}
