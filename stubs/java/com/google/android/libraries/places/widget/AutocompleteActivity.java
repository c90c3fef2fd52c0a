// Plain stand-in for Google Places' autocomplete screen (the Places SDK is not served): a search field and its matches.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * AutocompleteActivity
 * <p/>
 * The stand-in autocomplete screen: a search field (android.R.id.edit), starting with the initial
 * query, and under it the addresses the device's Geocoder finds for the text (android.R.id.list).
 * Picking one returns RESULT_OK with its place; Back returns RESULT_CANCELED.
 */
public class AutocompleteActivity extends Activity {

    /**
     * Result code of a failed autocomplete.
     */
    public static final int RESULT_ERROR = 2;

    private final List<Address> matches = new ArrayList<>();
    private final List<String> matchTexts = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText queryEditText = new EditText(this);
        queryEditText.setId(android.R.id.edit);
        queryEditText.setHint("Search an address");
        ListView matchesListView = new ListView(this);
        matchesListView.setId(android.R.id.list);
        layout.addView(queryEditText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(matchesListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, matchTexts);
        matchesListView.setAdapter(adapter);
        matchesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(matches.get(position));
            }
        });
        queryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        String initialQuery = getIntent().getStringExtra(Autocomplete.EXTRA_INITIAL_QUERY);
        queryEditText.setText(initialQuery != null ? initialQuery : "");
    }

    /**
     * Lists the Geocoder's addresses for the text.
     */
    private void search(String text) {
        matches.clear();
        matchTexts.clear();
        // A search with no Geocoder or a failing Geocoder just leaves the list empty, so this
        // screen never finishes with RESULT_ERROR, unlike the Places SDK screen, which returns it
        // when a request fails.
        if (!text.trim().isEmpty() && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(this, Locale.getDefault()).getFromLocationName(text, 5);
                if (found != null) {
                    for (Address address : found) {
                        matches.add(address);
                        matchTexts.add(address.getAddressLine(0));
                    }
                }
            } catch (IOException e) {
                // No matches while the Geocoder is unreachable.
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void pick(Address address) {
        String text = address.getAddressLine(0);
        // The id is the coordinates joined by a comma, unlike the Places SDK, whose ids are its
        // own place ids.
        Place place = new Place(address.getLatitude() + "," + address.getLongitude(), text, text,
                new LatLng(address.getLatitude(), address.getLongitude()));
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        finish();
    }
}
