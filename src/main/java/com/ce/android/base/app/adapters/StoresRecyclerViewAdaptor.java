/*
 * Feeds a RecyclerView with one row per store, followed by a single loading footer row. The
 * constructor fixes a reference location once. Each bind fills a row's title, address or short
 * description, distance from that location and small image, with brand settings from the
 * application instance choosing among the variants. Clicks on the route, call, menu and image
 * views read the Store held in the view's tag and hand it, with a StoreButtonType, to the
 * listener. setStoreFragmentMode and setShowLoader only change fields read at bind time, so rows
 * already on screen reflect a new value only after they are bound again.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.stores.DisplayInfo;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * Positions 0 to stores.size()-1 map to stores in list order, and position stores.size() is the
 * footer. For example, with 3 stores getItemCount is 4, positions 0 to 2 bind stores and position
 * 3 is the footer. The list passed in is kept by reference.
 */
public class StoresRecyclerViewAdaptor extends RecyclerView.Adapter<StoresRecyclerViewAdaptor.ViewHolder> {

    private List<Store> stores;
    private Context context;
    private StoresRecyclerViewAdaptorListener storesRecyclerViewAdaptorListener;
    /**
     * Reference point for every distance shown. It is captured once in the constructor and never
     * reassigned by this class afterwards.
     */
    private Location location;

    /**
     * Read both when the footer is created and when it is bound, so the footer follows the value
     * current at its latest bind.
     */
    private boolean showLoader = false;
    /**
     * When true, the store block layout is made visible even if the list holds a single store.
     */
    private boolean isComingFromMenuDrawer;
    /**
     * In MENU mode this lets the menu button show, with the plain menu text, for stores where it
     * would otherwise be hidden.
     */
    private boolean isMenuBrowsing;

    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private class ViewTypes {
        private static final int TYPE_NORMAL = 1;
        private static final int TYPE_FOOTER = 2;
    }

    /**
     * Chooses between the two mode branches in initializeStoreItem. LOCATION applies until
     * setStoreFragmentMode is called.
     */
    private StoresTabFragment.StoresFragmentMode storesFragmentMode = StoresTabFragment.StoresFragmentMode.LOCATION;


    /**
     * Common base type, so the adapter can hand out either row kind through one generic type.
     * onBindViewHolder tells them apart with instanceof.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    /**
     * Holder for the footer row. Visibility is toggled on its root view, not on the inner layout
     * it looks up.
     */
    private class LoadingViewHolder extends ViewHolder {
        private final LinearLayout mainLinearLayout;

        private LoadingViewHolder(View view) {
            super(view);

            mainLinearLayout = (LinearLayout) view.findViewById(R.id.loading_frame);
        }
    }

    /**
     * Looks up and styles the row's views once per inflated view, so brand styling, all-caps
     * titles and the hidden call button are applied at creation rather than on every bind.
     */
    class StoreViewHolder extends ViewHolder {
        LinearLayout routeLayout;
        Button directionButton;
        LinearLayout callButtonLayout;
        Button menuBtn;
        TextView storeDistanceTextView;
        TextView storeTitleTextView;
        TextView storeAddressTextView;
        ImageView iconSmall;
        LinearLayout loadingLayout;

        private StoreViewHolder(View view) {
            super(view);

            routeLayout = (LinearLayout) view.findViewById(R.id.getRouteLayout);
            directionButton = (Button) view.findViewById(R.id.getDirectionButton);
            callButtonLayout = (LinearLayout) view.findViewById(R.id.call_button_layout);
            menuBtn = (Button) view.findViewById(R.id.store_menu_btn);
            storeDistanceTextView = (TextView) view.findViewById(R.id.distance);
            storeTitleTextView = (TextView) view.findViewById(R.id.store_title);
            storeAddressTextView = (TextView) view.findViewById(R.id.store_address);
            // When the brand limits text by character count, the view's own ellipsizing is
            // cleared, so the only shortening comes from limitTextViewMaxLength at bind time.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLimitShortDescriptionTextSize()) {
                storeAddressTextView.setEllipsize(null);
            }
            iconSmall = (ImageView) view.findViewById(R.id.store_image);
            loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);


            CommonUtils.setTextViewStyle(StoresRecyclerViewAdaptor.this.context, menuBtn, TextViewUtils.TextViewTypes.BUTTON);
            CommonUtils.setTextViewStyle(StoresRecyclerViewAdaptor.this.context, storeTitleTextView, TextViewUtils.TextViewTypes.TITLE);
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLocationTitleUppercase() || CommonUtils.isUpperCaseTitlesEnabled()) {
                storeTitleTextView.setAllCaps(true);
            }
            CommonUtils.setTextViewStyle(StoresRecyclerViewAdaptor.this.context, storeAddressTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            CommonUtils.setTextViewStyle(StoresRecyclerViewAdaptor.this.context, storeDistanceTextView, TextViewUtils.TextViewTypes.LABELS);

            // The call label may not exist in the inflated layout, so it is styled only when
            // found.
            final TextView callText = (TextView) view.findViewById(R.id.call_text);
            if (callText != null)
                CommonUtils.setTextViewStyle(StoresRecyclerViewAdaptor.this.context, callText, TextViewUtils.TextViewTypes.LABELS);

            // Hidden once at creation. Binding still attaches a click listener to this layout, but
            // the layout stays gone.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldHideCallButton()) {
                callButtonLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Receives every row click. The Store comes from the clicked view's tag, which is set during
     * binding.
     */
    public interface StoresRecyclerViewAdaptorListener {
        void onItemClicked(StoreButtonType storeButtonType, Store store);
    }

    /**
     * The store list must be non-null, since its size is read in onCreateViewHolder and
     * getItemCount. The listener may be null, because every click handler checks it before
     * calling.
     */
    public StoresRecyclerViewAdaptor(Context context, List<Store> stores, StoresRecyclerViewAdaptorListener listener, boolean isComingFromMenuDrawer, boolean isMenuBrowsing) {
        this.context = context;
        this.stores = stores;
        this.storesRecyclerViewAdaptorListener = listener;
        this.isComingFromMenuDrawer = isComingFromMenuDrawer;
        this.isMenuBrowsing = isMenuBrowsing;
        // When no current location is available, the application's default location is used, so
        // distanceTo during binding has a point to measure from.
        this.location = LocationUtil.getInstance().getCurrentLocation();
        if (location == null) {
            location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        switch (viewType) {
            case ViewTypes.TYPE_NORMAL:
                // The card layout is used when the brand theme's name equals CARD, ignoring case.
                // Any other theme gets the standard layout.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                    view = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.single_store_block_card, viewGroup, false);
                } else {
                    view = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.single_store_block, viewGroup, false);
                }
                // The store block is made visible only when the list has more than one store or
                // the screen was opened from the menu drawer. Otherwise it keeps the layout's own
                // visibility. The size is read at creation time, so a recycled view keeps the
                // choice made when it was inflated.
                if (stores.size() > 1 || isComingFromMenuDrawer) {
                    view.<RelativeLayout>findViewById(R.id.store_block_layout).setVisibility(View.VISIBLE);
                }
                return new StoreViewHolder(view);
            case ViewTypes.TYPE_FOOTER:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.loading, viewGroup, false);
                // Same rule as in onBindViewHolder, applied here so a newly created footer has the
                // right visibility before its first bind.
                if (showLoader) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {


        // Store rows and the footer are told apart by holder class, matching the types chosen in
        // getItemViewType.
        if (viewHolder instanceof StoreViewHolder) {

            initializeStoreItem((StoreViewHolder) viewHolder, position);
        }
        if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            if (showLoader) {
                loadingViewHolder.view.setVisibility(View.VISIBLE);
            } else {
                loadingViewHolder.view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds in this order: title, address or short description, distance, small image, click tags
     * and listeners, then menu-button state by mode. Listeners are set again on every bind because
     * holders are recycled. Each click listener reads the Store from the view's tag instead of the
     * captured position, so a click reports the store last bound to that row.
     */
    private void initializeStoreItem(final StoreViewHolder holder, final int position) {
        // The first DisplayInfo entry, when present, supplies the title. A null or empty list
        // falls back to the store's own getTitle.
        if (getItem(position).getDisplayInfo() != null && !getItem(position).getDisplayInfo().isEmpty()) {
            holder.storeTitleTextView.setText(getItem(position).getDisplayInfo().get(0).getTitle());
        } else {
            holder.storeTitleTextView.setText(getItem(position).getTitle());
        }

        // Read once up front to decide whether the second street line is appended.
        String address2 = getItem(position).getAddress().getStreetAddress2();
        // The brand chooses whether the same text view shows the short description or the street
        // address. In both cases limitTextViewMaxLength can optionally shorten the text.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().showShortDescriptionInLocation()) {


            // This boolean indicates whether the short description text should be limited to N characters.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLimitShortDescriptionTextSize()) {
                if (getItem(position).getDisplayInfo() != null && !getItem(position).getDisplayInfo().isEmpty()) {
                    holder.storeAddressTextView.setText(limitTextViewMaxLength(getItem(position).getDisplayInfo().get(0).getShortDescription()));
                } else {
                    holder.storeAddressTextView.setText(limitTextViewMaxLength(getItem(position).getShortDescription()));
                }

            } else {

                if (getItem(position).getDisplayInfo() != null && !getItem(position).getDisplayInfo().isEmpty()) {
                    holder.storeAddressTextView.setText(getItem(position).getDisplayInfo().get(0).getShortDescription());
                } else {
                    holder.storeAddressTextView.setText(getItem(position).getShortDescription());
                }
            }

        } else {

            // This boolean indicates whether the store address info should be limited to N characters.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLimitShortDescriptionTextSize()) {

                // The two street lines are joined with one space before any shortening. For
                // example, "12 Main St" and "Suite 4" become "12 Main St Suite 4". When line two
                // is null, line one is shown alone.
                if (address2 != null) {

                    holder.storeAddressTextView.setText(limitTextViewMaxLength(getItem(position).getAddress().getStreetAddress1() + " " + getItem(position).getAddress().getStreetAddress2()));
                } else {
                    holder.storeAddressTextView.setText(limitTextViewMaxLength(getItem(position).getAddress().getStreetAddress1()));
                }
            } else {
                if (address2 != null) {

                    holder.storeAddressTextView.setText(getItem(position).getAddress().getStreetAddress1() + " " + getItem(position).getAddress().getStreetAddress2());
                } else {
                    holder.storeAddressTextView.setText(getItem(position).getAddress().getStreetAddress1());
                }
            }
        }

        // The empty provider name does not matter here: this Location only carries the store's
        // coordinates for distanceTo, which returns metres.
        Location l = new Location("");
        l.setLatitude(getItem(position).getLatitude());
        l.setLongitude(getItem(position).getLongitude());
        float tmpDistance = location.distanceTo(l);

        String formattedDistance;
        // Metres are divided by 1000 for kilometres or by 1609.34 for miles and formatted with the
        // "#.##" pattern, with the unit on a second line. For example, 2500 m shows as 2.5
        // kilometres or 1.55 miles.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowKilometers()) {
            formattedDistance = CommonUtils.getLocale("#.##").format(tmpDistance / 1000.0f) + "\n" + context.getString(R.string.location_list_kilometers);
        } else {
            formattedDistance = CommonUtils.getLocale("#.##").format(tmpDistance / 1609.34) + "\n" + context.getString(R.string.location_list_miles);
        }

        holder.storeDistanceTextView.setText(formattedDistance) ;

        // Store small image

        if ((getItem(position).getDisplayInfo() != null) && (getItem(position).getDisplayInfo().size() > 0) && (getItem(position).getDisplayInfo().get(0) != null) && (getItem(position).getDisplayInfo().get(0).getSmallImage() != null) && !(getItem(position).getDisplayInfo().get(0).getSmallImage().equals(""))) {

            // The image is requested only when the first DisplayInfo entry exists and has a
            // non-null, non-empty small image. The loading overlay is hidden once loading
            // completes. In the default-drawable branch the overlay's visibility is not touched.
            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(getItem(position).getDisplayInfo().get(0).getSmallImage()), holder.iconSmall, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.loadingLayout.setVisibility(View.GONE);
                }
            });
        } else {
            holder.iconSmall.setImageResource(R.drawable.default_image);
        }


        //Get direction button action
        holder.routeLayout.setTag(getItem(position));
        // Direction and call clicks are wired the same way in both fragment modes, each reporting
        // its own button type.
        holder.routeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Store store = (Store) v.getTag();
                if (storesRecyclerViewAdaptorListener != null) {
                    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_DIRECTION, store);
                }
            }
        });


        holder.callButtonLayout.setTag(getItem(position));
        holder.callButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Store store = (Store) v.getTag();
                if (storesRecyclerViewAdaptorListener != null) {
                    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_CALL_PHONE, store);
                }
            }
        });

        // The menu button is looked up by id and may be absent from the inflated layout, so every
        // use of it here is guarded by a null check.
        if (holder.menuBtn != null) {
            holder.menuBtn.setTag(getItem(position));
        }
        holder.iconSmall.setTag(getItem(position));

        // MENU mode sets the menu button's visibility, text and click listener, while LOCATION
        // mode hides it. Both modes make a tap on the image report BUTTON_DETAIL.
        switch (storesFragmentMode) {
            case MENU:
                if (holder.menuBtn != null) {



                    // When ordering requires login and there is no authentication session, the
                    // button is hidden and the title may use up to three lines with an ellipsis at
                    // the end.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoginRequiredForOrdering()) {

                        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null) {
                            holder.menuBtn.setVisibility(View.GONE);
                            holder.storeTitleTextView.setMaxLines(3);
                            holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                        } else {

                            // Employee-only ordering relies on cached user details. If the cache
                            // has no user_details_cache entry, or holds null, this branch changes
                            // neither the button nor its listener.
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderingOnlyForEmployees()) {

                                if (IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().contains("user_details_cache")) {


                                    UserDetailsResponse userDetails = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");


                                    if (userDetails != null) {

                                        // A user counts as an employee only when the extended
                                        // attribute EMPLOYEE equals TRUE, ignoring case. Employees
                                        // always see the button, with the menu-and-orders text
                                        // when the store takes delivery or pickup orders. Other
                                        // users see it only while menu browsing.
                                        if (userDetails.getExtendedAttributes().containsKey("EMPLOYEE") && userDetails.getExtendedAttributes().get("EMPLOYEE").equalsIgnoreCase("TRUE")) {
                                            holder.menuBtn.setVisibility(View.VISIBLE);
                                            if(!getItem(position).isDeliveryOrdersAccepted() && !getItem(position).isPickupOrdersAccepted()) {
                                                holder.menuBtn.setText(R.string.store_menu_btn_text);
                                            } else {
                                                holder.menuBtn.setText(R.string.store_menu_and_orders_btn_text);
                                                holder.storeTitleTextView.setMaxLines(3);
                                                holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                                            }
                                        } else {
                                            if (isMenuBrowsing) {
                                                holder.menuBtn.setText(R.string.store_menu_btn_text);
                                                holder.menuBtn.setVisibility(View.VISIBLE);
                                            } else {
                                                holder.menuBtn.setVisibility(View.GONE);
                                            }
                                            holder.storeTitleTextView.setMaxLines(3);
                                            holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                                        }

                                        holder.menuBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Store store = (Store) v.getTag();
                                                if (storesRecyclerViewAdaptorListener != null) {
                                                    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_MENU, store);
                                                }
                                            }
                                        });

                                    }




                                }



                            } else {
                                // Logged in, with ordering not limited to employees: the button is
                                // always visible. Its text depends only on whether the store
                                // accepts delivery or pickup orders.
                                holder.menuBtn.setVisibility(View.VISIBLE);
                                if(!getItem(position).isDeliveryOrdersAccepted() && !getItem(position).isPickupOrdersAccepted()) {
                                    holder.menuBtn.setText(R.string.store_menu_btn_text);
                                } else {
                                    holder.menuBtn.setText(R.string.store_menu_and_orders_btn_text);
                                    holder.storeTitleTextView.setMaxLines(3);
                                    holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                                }

                                holder.menuBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Store store = (Store) v.getTag();
                                        if (storesRecyclerViewAdaptorListener != null) {
                                            storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_MENU, store);
                                        }
                                    }
                                });
                            }
                        }


                    } else {

                        // Without a login requirement, a store that accepts delivery or pickup
                        // orders shows the menu-and-orders text. A store that accepts neither
                        // shows the plain menu text only while menu browsing, and hides the button
                        // otherwise.
                        if (getItem(position).isDeliveryOrdersAccepted() || getItem(position).isPickupOrdersAccepted()) {
                            holder.menuBtn.setVisibility(View.VISIBLE);
                            if (getItem(position).isDeliveryOrdersAccepted() || getItem(position).isPickupOrdersAccepted()) {
                                holder.menuBtn.setText(R.string.store_menu_and_orders_btn_text);
                                holder.storeTitleTextView.setMaxLines(3);
                                holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                            } else {
                                holder.menuBtn.setText(R.string.store_menu_btn_text);
                            }
                        } else {
                            if (isMenuBrowsing) {
                                holder.menuBtn.setText(R.string.store_menu_btn_text);
                                holder.menuBtn.setVisibility(View.VISIBLE);
                            } else {
                                holder.menuBtn.setVisibility(View.GONE);
                            }
                            holder.storeTitleTextView.setMaxLines(3);
                            holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                        }

                        holder.menuBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Store store = (Store) v.getTag();
                                if (storesRecyclerViewAdaptorListener != null) {
                                    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_MENU, store);
                                }
                            }
                        });

                    }
                }
                // In MENU mode too, a tap on the image opens store details. The image's tag was
                // set above, before the mode switch, so both modes read the same Store.
                holder.iconSmall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Store store = (Store) v.getTag();
                        if (storesRecyclerViewAdaptorListener != null) {
                            storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_DETAIL, store);
                        }
                    }
                });

                break;
            case LOCATION:
                if (holder.menuBtn != null) {
                    holder.menuBtn.setVisibility(View.GONE);
                }
                holder.iconSmall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Store store = (Store) v.getTag();
                        if (storesRecyclerViewAdaptorListener != null) {
                            storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_DETAIL, store);
                        }
                    }
                });
                break;
        }

    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so an empty store list still yields one row: the footer
        // alone.
        return (stores.size() + 1);
    }


    /**
     * Meant only for store positions. Binding never passes the footer position, stores.size(),
     * here, because that row's holder is not a StoreViewHolder.
     */
    public Store getItem(int position) {
        return stores.get(position);
    }

    public enum StoreButtonType {
        BUTTON_DETAIL,
        BUTTON_DIRECTION,
        BUTTON_CALL_PHONE,
        BUTTON_MENU
    }

    /**
     * Takes effect the next time each row is bound.
     */
    public void setStoreFragmentMode(StoresTabFragment.StoresFragmentMode storesFragmentMode) {
        this.storesFragmentMode = storesFragmentMode;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position, stores.size(), is the footer. With 3 stores, position 3 returns
        // TYPE_FOOTER and positions 0 to 2 return TYPE_NORMAL.
        if (position + 1 == getItemCount()) {
            return ViewTypes.TYPE_FOOTER;
        } else {
            return ViewTypes.TYPE_NORMAL;
        }
    }

    /**
     * Does not notify the adapter. The footer picks up the new value when it is next bound or
     * created.
     */
    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    /**
     * Cuts text longer than the configured maximum and appends "...": with a maximum of 10, a
     * 14-character string becomes its first 10 characters plus "...", 13 characters in all. Text
     * at or under the limit is returned unchanged, and so is a null text (a store without a short
     * description).
     */
    public String limitTextViewMaxLength(String text) {
        String value = text;
        // The limit comes from an integer resource and is read again on every call.
        int maxlength = context.getResources().getInteger(R.integer.max_length_short_description_location_list_view);

        if (value != null && value.length() > maxlength) {
            return value.substring(0, maxlength) + "...";
        }
        return value;
    }
}
