/*
 * Drives the home screen: a looping cross-fade slideshow of four photos with a sliding banner
 * image over each, an optional help button that opens HelpDialogFragment, and an optional link
 * that asks the listener to load the location screen. Two ImageViews take turns, and lastSlide
 * marks the one on top. The timer Runnable loads the next photo into the other view, animates it
 * and reschedules itself every 4000 ms, while transparencyTimer clears the older slide 1500 ms
 * after each swap. onCreate fills the id lists and onCreateView binds the views before
 * onViewCreated starts the loop; onDestroyView stops it.
 */
package com.ce.android.base.app.fragment;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.Vector;

/**
 * Home fragment UI content and navigation
 * 
 *         This fragment represents the main screen
 */
public class HomeFragment extends BaseFragment {
	/**
	 * Number of slideshow ticks so far; the next photo index is (count + 1) % imageIds.size().
	 */
	int count = 0;
	/**
	 * Advances in step with count and picks the next banner the same way.
	 */
	int bannerCount = 0;
	/**
	 * lastSlide is whichever of slideOne or slideTwo currently shows the newest photo; the timer
	 * loads into the other one.
	 */
	ImageView slideOne, slideTwo, bannerTextOne, bannertextTwo, lastSlide;
	Vector<Integer> imageIds, bannerIds;
	private static final String TAG = "HomeFragment";	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageIds = new Vector<Integer>();
		// Both lists hold four drawables in display order. Banner indices also wrap by
		// imageIds.size(), so bannerIds needs at least as many entries as imageIds.
		bannerIds = new Vector<Integer>();
		bannerIds.add(R.drawable.ic_cap_1);
		bannerIds.add(R.drawable.ic_cap_2);
		bannerIds.add(R.drawable.ic_cap_3);
		bannerIds.add(R.drawable.ic_cap_4);
		imageIds.add(R.drawable.sign_in_bg);
		imageIds.add(R.drawable.ic_photo2);
		imageIds.add(R.drawable.ic_photo3);
		imageIds.add(R.drawable.ic_photo4);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.home_fragment_layout, container, false);
		slideOne = (ImageView) rootView.findViewById(R.id.slide_one);
		slideTwo = (ImageView) rootView.findViewById(R.id.slide_two);
		bannerTextOne = (ImageView) rootView.findViewById(R.id.banner_one);
		bannertextTwo = (ImageView) rootView.findViewById(R.id.banner_two);
		// The help button is set up only when the brand enables help, and is shown only for the
		// language code EN, compared case-insensitively.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isHelpEnable()){
			final ImageView question=(ImageView) rootView.findViewById(R.id.img_help_question);
			if(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode().equalsIgnoreCase("EN")) {
				if(question!=null){
					// On the first launch the help overlay opens by itself and the launch is
					// recorded, so later launches only show the button. The button stays hidden
					// until the dialog reports it closed.
					if(CommonUtils.isFirstLaunch(getActivity())){
						question.setVisibility(View.GONE);
						CommonUtils.setFirstLaunch(getActivity());
						FragmentManager fm = getFragmentManager();
						final  HelpDialogFragment helpDialogFragment = new HelpDialogFragment();
						helpDialogFragment.show(fm, "fragment_edit_name");
						// The listener is set right after show(). This works because show()
						// commits the fragment transaction later, and the callback runs only in
						// the dialog's onDestroy.
						helpDialogFragment.setHelpViewCloseListener(new HelpDialogFragment.HelpViewCloseListener() {
							@Override
							public void onHelpViewCloseListener() {
								question.setVisibility(View.VISIBLE);
							}
						});
					}else {
						question.setVisibility(View.VISIBLE);
					}
					question.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FragmentManager fm = getFragmentManager();
							final HelpDialogFragment helpDialogFragment = new HelpDialogFragment();
							helpDialogFragment.show(fm, "fragment_edit_name");
							// INVISIBLE keeps the button's layout space while the dialog covers
							// the screen; the close callback makes it visible again.
							question.setVisibility(View.INVISIBLE);
							helpDialogFragment.setHelpViewCloseListener(new HelpDialogFragment.HelpViewCloseListener() {
								@Override
								public void onHelpViewCloseListener() {
									question.setVisibility(View.VISIBLE);
								}
							});
						}
					});
				}
			}else {
				question.setVisibility(View.GONE);
			}
		}

		// The location link is shown only when the brand enables it; otherwise its layout is left
		// as the XML defines it.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isHomeScreenViewLocationLinkEnabled()) {
			// link to the location screen, shown as a special label
			RelativeLayout locationLinkLayout=(RelativeLayout)rootView.findViewById(R.id.home_fragment_location_link_relative_layout);
			locationLinkLayout.setVisibility(View.VISIBLE);
			final TextView linkToLocationScreenTextView=(TextView)rootView.findViewById(R.id.home_fragment_link_to_location);
			linkToLocationScreenTextView.setText(getResources().getString(R.string.fragment_home_view_location_link_text));
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToLocationScreenTextView,TextViewUtils.TextViewTypes.LINKS);
			linkToLocationScreenTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Highlights the whole link text and disables further taps, so one tap sends
					// one LOAD_LOCATION request, and only if a listener is present.
					Spannable spanMe = Spannable.Factory.getInstance()
							.newSpannable(Html.fromHtml(getString(R.string.fragment_home_view_location_link_text)));
					spanMe.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0, spanMe.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					linkToLocationScreenTextView.setText(spanMe);
					linkToLocationScreenTextView.setClickable(false);
					if(baseFragmentStatusListener!=null)baseFragmentStatusListener.requestLoadFragment(LinkType.LOAD_LOCATION);
				}
			});


		}


		return rootView;
	}

	/**
	 * Both handlers are created with the fragment and bound to the looper of the thread that
	 * constructs it. The runnables below post to them, and onDestroyView removes their callbacks.
	 */
	private Handler transparencyHandler = new Handler();
	private Handler timerHandler = new Handler();
	/**
	 * Runs 1500 ms after each swap and blanks the slide that is no longer lastSlide, leaving it
	 * with no image and a transparent background so only the newest photo remains.
	 */
	private Runnable transparencyTimer = new Runnable() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void run() {
			if (lastSlide == slideOne) {
				slideTwo.setBackgroundColor(getResources().getColor(R.color.transparent));
				slideTwo.setImageResource(0);
			} else {
				slideOne.setBackgroundColor(getResources().getColor(R.color.transparent));
				slideOne.setImageResource(0);
			}
		}
	};

	private Runnable timer = new Runnable() {
		@Override
		public void run() {
			// Example: at start lastSlide is slideOne and count is 0, so slideTwo gets imageIds
			// index 1 and becomes lastSlide, and the next tick loads index 2 into slideOne. After
			// the tick with count 3, (3 + 1) % 4 gives 0 and the first photo returns.
			if (lastSlide == slideOne) {
				// With no activity the views are not touched, but the counters still advance and
				// both runnables are still posted below.
				if (getActivity() != null) {
					slideTwo.setImageResource(0);
					slideTwo.setImageResource(imageIds.get((count + 1) % imageIds.size()));
					Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.home_fade_out);
					slideTwo.startAnimation(fadeInAnimation);
					lastSlide = slideTwo;
					// The banner for this photo slides in on bannerTextOne while the other banner
					// view is hidden.
					bannerTextOne.setImageResource(bannerIds.get((bannerCount + 1) % imageIds.size()));
					bannertextTwo.setVisibility(View.INVISIBLE);
					Animation leftToRightAnimation = AnimationUtils
							.loadAnimation(getActivity(), R.anim.banner_slide_left);
					bannerTextOne.startAnimation(leftToRightAnimation);
					bannerTextOne.setVisibility(View.VISIBLE);

				}
			} else {
				if (getActivity() != null) {
					slideOne.setImageResource(0);
					slideOne.setImageResource(imageIds.get((count + 1) % imageIds.size()));
					Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.home_fade_in);
					slideOne.startAnimation(fadeInAnimation);
					lastSlide = slideOne;
					bannertextTwo.setImageResource(bannerIds.get((bannerCount + 1) % imageIds.size()));
					bannerTextOne.setVisibility(View.INVISIBLE);
					Animation rightToLeftAnimation = AnimationUtils.loadAnimation(getActivity(),
							R.anim.banner_slide_right);
					bannertextTwo.startAnimation(rightToLeftAnimation);
					bannertextTwo.setVisibility(View.VISIBLE);
				}
			}
			count++;
			bannerCount++;
			// lastSlide is already updated at this point, so transparencyTimer clears the slide
			// that was on top before this tick.
			transparencyHandler.postDelayed(transparencyTimer, 1500);
			// Reposting itself keeps the loop running until onDestroyView removes the callback.
			timerHandler.postDelayed(timer, 4000);
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With animation on, the first photo shows at once and the first tick comes after 4000 ms.
		// With it off, a fixed background shows, both banners are hidden and no timer is posted.
		if (IncentivioAplication.getIncentivioAplicationInstance().isEnableHomeScreenAnimation()) {
			slideOne.setImageResource(imageIds.get(0));
			slideOne.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bannerTextOne.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.banner_slide_left));
			lastSlide = slideOne;
			timerHandler.postDelayed(timer, 4000);
			bannertextTwo.setVisibility(View.INVISIBLE);
		} else {
			slideOne.setImageResource(R.drawable.app_bg);
			bannerTextOne.setVisibility(View.GONE);
			bannertextTwo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		// The slideshow restarts in onViewCreated when the view is created again.
		timerHandler.removeCallbacks(timer);
		// Removing the transparency callback as well keeps a pending clear from running on the
		// views of the destroyed layout.
		transparencyHandler.removeCallbacks(transparencyTimer);
		super.onDestroyView();
	}
}
