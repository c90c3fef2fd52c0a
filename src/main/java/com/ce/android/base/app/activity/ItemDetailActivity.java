package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ImageSliderAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only detail of a menu item of a store that takes no mobile orders (extra
 * "intent_extra_store_selected_group_item"): title, descriptions, price, images and the choices
 * of its options, including those its group hands down
 * ("intent_extra_store_selected_group_item_options").
 */
public class ItemDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("CARD".equalsIgnoreCase(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name())) {
            setContentView(R.layout.view_item_layout_card);
        } else {
            setContentView(R.layout.view_item_layout);
        }
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        Intent intent = getIntent();
        Item item = intent.getParcelableExtra("intent_extra_store_selected_group_item");
        ArrayList<SubGroup> groupOptions = intent.getParcelableArrayListExtra("intent_extra_store_selected_group_item_options");

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        ((ImageButton) findViewById(R.id.view_item_dialog_back_button)).setOnClickListener(closeListener);
        ((ImageButton) findViewById(R.id.view_item_dialog_close_button)).setOnClickListener(closeListener);

        TextView titleTextView = (TextView) findViewById(R.id.item_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
        TextView shortDescriptionTextView = (TextView) findViewById(R.id.item_short_description);
        CommonUtils.setTextViewStyle(getApplicationContext(), shortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        TextView longDescriptionTextView = (TextView) findViewById(R.id.item_long_description);
        CommonUtils.setTextViewStyle(getApplicationContext(), longDescriptionTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        TextView priceTextView = (TextView) findViewById(R.id.item_price);
        CommonUtils.setTextViewStyle(getApplicationContext(), priceTextView, TextViewUtils.TextViewTypes.PRICE);
        TextView optionsTextView = (TextView) findViewById(R.id.item_options_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), optionsTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        RelativeLayout defaultImage = (RelativeLayout) findViewById(R.id.item_detail_default_image);
        RelativeLayout imageSliderLayout = (RelativeLayout) findViewById(R.id.item_detail_image_slider_layout);
        final LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.view_item_loading_layout);

        if (item == null) {
            finish();
            return;
        }
        DisplayInfo displayInfo = item.getDisplayInfo() != null && !item.getDisplayInfo().isEmpty() ? item.getDisplayInfo().get(0) : null;
        if (displayInfo != null) {
            titleTextView.setText(displayInfo.getTitle());
            shortDescriptionTextView.setText(displayInfo.getShortDescription());
            longDescriptionTextView.setText(displayInfo.getLongDescription());
        }
        // Prices are thousandths of a dollar: 8990 shows as "$8.99".
        priceTextView.setText("$" + CommonUtils.getLocale("#0.00").format(Math.max(item.getPrice(), 0) / 1000.0));

        List<SubGroup> options = new ArrayList<>();
        if (item.getOptionGroups() != null) {
            options.addAll(item.getOptionGroups());
        }
        if (groupOptions != null) {
            options.addAll(groupOptions);
        }
        String optionsText = getOptionsText(options);
        optionsTextView.setText(optionsText);
        optionsTextView.setVisibility(optionsText.isEmpty() ? View.GONE : View.VISIBLE);

        if (displayInfo != null && displayInfo.getMediumImage() != null && !displayInfo.getMediumImage().isEmpty()) {
            defaultImage.setVisibility(View.GONE);
            imageSliderLayout.setVisibility(View.VISIBLE);
            ViewPager pager = (ViewPager) findViewById(R.id.view_item_layout_image_pager);
            pager.setAdapter(new ImageSliderAdapter(this, displayInfo.getMediumImage()));
            CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.view_item_layout_image_swipe_indicator);
            indicator.setRadius(5 * getResources().getDisplayMetrics().density);
            if (displayInfo.getMediumImage().size() > 1) {
                indicator.setViewPager(pager);
            } else {
                indicator.setVisibility(View.GONE);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 2000);
        } else {
            defaultImage.setVisibility(View.VISIBLE);
            imageSliderLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
        CommonUtils.setupSurface(findViewById(R.id.view_item_layout_main), this);
    }

    /**
     * One line per option group: its title and its choices, e.g. "Size: Single patty, Double patty".
     */
    private String getOptionsText(List<SubGroup> options) {
        StringBuilder text = new StringBuilder();
        for (SubGroup option : options) {
            if (option.getDisplayInfo() == null || option.getDisplayInfo().isEmpty()) {
                continue;
            }
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(option.getDisplayInfo().get(0).getTitle()).append(':');
            String separator = " ";
            if (option.getItems() != null) {
                for (Item choice : option.getItems()) {
                    if (choice.getDisplayInfo() != null && !choice.getDisplayInfo().isEmpty()) {
                        text.append(separator).append(choice.getDisplayInfo().get(0).getTitle());
                        separator = ", ";
                    }
                }
            }
        }
        return text.toString();
    }

    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
