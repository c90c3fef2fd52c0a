/*
 * Shows a full-screen transparent dialog in which a sheet slides in from the left and three
 * order-type buttons then spring in from the right, passing the chosen option to a listener set by
 * the caller. onCreateDialog builds the untitled, transparent, display-sized window, and
 * onCreateView inflates the sheet, hides the buttons and starts the sheet's spring. The spring's
 * end listener shows each button and starts its own spring. Button clicks go to onClick, which
 * calls the matching listener method and dismisses. Tapping the sheet itself only dismisses, and
 * onDetach clears the listener.
 */
package com.ce.android.base.app.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.animation.DynamicAnimation;
import android.support.animation.SpringAnimation;
import android.support.animation.SpringForce;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class EasyOrderingOptionFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Set only through setEasyOrderingOptionListener and cleared in onDetach; while it is null,
     * onClick does nothing, so button taps neither call back nor close the dialog.
     */
    private EasyOrderingOptionListener easyOrderingOptionListener;

    /**
     * One callback per button; onClick calls at most one of them for each tap, then dismisses.
     */
    public interface EasyOrderingOptionListener{
        void onRegularOrderClick();
        void onCateringOrderClick();
        void onOfficeProgramClick();
    }
    public EasyOrderingOptionFragment(){
        super();
    }

    /**
     * The fragment gets an empty arguments Bundle; neither parameter is written into it.
     */
    public static EasyOrderingOptionFragment newInstance(String title, String value) {
        EasyOrderingOptionFragment frag = new EasyOrderingOptionFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The display size in pixels is read so the dialog window can be stretched to cover the
        // whole screen in setLayout below.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // A match-parent transparent layout serves as the dialog's first content; the
        // DialogFragment puts the view from onCreateView into the dialog afterwards.
        RelativeLayout transparent = new RelativeLayout(getActivity());
        transparent.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(transparent);
        // The transparent background keeps the window's default frame from showing, so only the
        // inflated sheet layout is visible across the full-size window.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(width, height);
        // A touch outside the dialog window also closes it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_bottom_sheet, container, false);

        final Button regularOrderButton = (Button)view.findViewById(R.id.order_individual);
        final Button caterOrderButton = (Button)view.findViewById(R.id.order_catering);
        final Button officeOrderButton = (Button)view.findViewById(R.id.order_office);
        final ConstraintLayout bottomSheet = (ConstraintLayout)view.findViewById(R.id.bottom_sheet);
        // Taps on the sheet's own background close the dialog; the buttons inside handle their own
        // clicks, so their taps do not reach this listener.
        bottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        CommonUtils.setTextViewStyle(getActivity(), regularOrderButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), officeOrderButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), caterOrderButton, TextViewUtils.TextViewTypes.BUTTON);


        // All three buttons share this fragment as click handler, and onClick tells them apart by
        // view id.
        regularOrderButton.setOnClickListener(this);
        officeOrderButton.setOnClickListener(this);
        caterOrderButton.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the buttons' space in the layout, so the sheet already
        // has its final size while it slides in.
        regularOrderButton.setVisibility(View.INVISIBLE);
        officeOrderButton.setVisibility(View.INVISIBLE);
        caterOrderButton.setVisibility(View.INVISIBLE);

        // Slide the sheet in first, then the buttons one after another
        final SpringAnimation springZ = new SpringAnimation(bottomSheet, DynamicAnimation.TRANSLATION_X, 0);
        SpringForce springForceZ=  springZ.getSpring();
        springForceZ.setStiffness(800.0F);
        // A damping ratio of 0.9 is just under 1, so the sheet overshoots its resting place
        // slightly before settling; stiffness 800 makes this move faster than the buttons'
        // springs.
        springForceZ.setDampingRatio(0.9F);
        // Runs once the sheet's spring ends, so the buttons only appear and move after the sheet
        // has arrived.
        springZ.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean b, float v, float v1) {
                regularOrderButton.setVisibility(View.VISIBLE);
                officeOrderButton.setVisibility(View.VISIBLE);
                caterOrderButton.setVisibility(View.VISIBLE);

                // Each button starts to the right of its place and springs back to 0: regular from
                // 800 px at stiffness 200, catering from 600 at 250, office from 400 at 300. The
                // nearer, stiffer ones settle first, which staggers their arrival.
                SpringAnimation springRegular = new SpringAnimation(regularOrderButton, DynamicAnimation.TRANSLATION_X, 0);
                SpringForce springForceReqular=  springRegular.getSpring();
                springForceReqular.setStiffness(200);
                springForceReqular.setDampingRatio(0.9F);
                springRegular.setStartValue(800).start();

                SpringAnimation springCater = new SpringAnimation(caterOrderButton, DynamicAnimation.TRANSLATION_X, 0);
                SpringForce springForceCater=  springCater.getSpring();
                springForceCater.setStiffness(250);
                springForceCater.setDampingRatio(0.9F);
                springCater.setStartValue(600).start();


                SpringAnimation springOffice = new SpringAnimation(officeOrderButton, DynamicAnimation.TRANSLATION_X, 0);
                SpringForce springForceOffice=  springOffice.getSpring();
                springForceOffice.setStiffness(300);
                springForceOffice.setDampingRatio(0.9F);
                springOffice.setStartValue(400).start();
            }
        });
        // The sheet starts 1000 px left of its layout position and springs to 0; starting it here
        // begins the chain that later reveals the buttons.
        springZ.setStartValue(-1000).start();
        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != easyOrderingOptionListener){

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener means taps that arrive after detach are ignored instead of calling
        // into a stale caller.
        easyOrderingOptionListener = null;
    }

    /**
     * The listener lives only in this field and is not saved in the arguments, so a recreated
     * fragment has none until this is called again.
     */
    public void setEasyOrderingOptionListener(EasyOrderingOptionListener easyOrderingOptionListener) {
        this.easyOrderingOptionListener = easyOrderingOptionListener;
    }

    @Override
    public void onClick(View view) {
        if (easyOrderingOptionListener != null){
            if (view.getId() == R.id.order_individual){
                easyOrderingOptionListener.onRegularOrderClick();
            }else if (view.getId() == R.id.order_catering){
                easyOrderingOptionListener.onCateringOrderClick();
            }else if (view.getId() == R.id.order_office){
                easyOrderingOptionListener.onOfficeProgramClick();
            }
            // Dismisses after any click reaching this handler while a listener is set, including
            // an id matching none of the three buttons.
            dismiss();
        }
    }
}
