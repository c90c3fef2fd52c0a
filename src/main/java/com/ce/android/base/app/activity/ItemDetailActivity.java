package com.ce.android.base.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only detail of a menu item of a store that takes no mobile orders: the screen of
 * BrandMenuItemDetailActivity, with the choices of the item's options added, including those its
 * group hands down ("intent_extra_store_selected_group_item_options").
 */
public class ItemDetailActivity extends BrandMenuItemDetailActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Item item = getIntent().getParcelableExtra("intent_extra_store_selected_group_item");
        ArrayList<SubGroup> groupOptions = getIntent().getParcelableArrayListExtra("intent_extra_store_selected_group_item_options");
        List<SubGroup> options = new ArrayList<>();
        if (item.getOptionGroups() != null) {
            options.addAll(item.getOptionGroups());
        }
        if (groupOptions != null) {
            options.addAll(groupOptions);
        }
        TextView optionsTextView = (TextView) findViewById(R.id.item_options_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), optionsTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        String optionsText = getOptionsText(options);
        optionsTextView.setText(optionsText);
        optionsTextView.setVisibility(optionsText.isEmpty() ? View.GONE : View.VISIBLE);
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
}
