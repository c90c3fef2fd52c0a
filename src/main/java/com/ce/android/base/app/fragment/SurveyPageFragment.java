package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.SurveyListAdapter;
import com.ce.sdk.domain.survey.SurveyResponse;

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link SurveyPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SurveyPageFragment extends BaseFragment {


    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public SurveyPageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SurveyPageFragment.
     */
    public static SurveyPageFragment newInstance() {
        return new SurveyPageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_survey_page, container, false);
        ListView mListViewSurveyQuestions = (ListView) mRootView.findViewById(R.id.lv_survey_question_list);
        // Callers must set arguments, because getArguments() is dereferenced without a check.
        // Missing data or questions leave the list without an adapter, so it shows empty.
        SurveyResponse mSurveyResponse = getArguments().getParcelable("survey_response_data");
        if(mSurveyResponse != null && mSurveyResponse.getQuestions() != null) {
            mListViewSurveyQuestions.setAdapter(new SurveyListAdapter(getActivity(), mSurveyResponse.getQuestions()));
        }
        return mRootView;
    }

}
