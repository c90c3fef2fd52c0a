/*
 * Drives one list view and one detail panel from twelve SDK service classes. Each class is bound
 * on first use through call(), which queues requests until its service connects and then runs them
 * on the bound instance. loadFirstPage resets paging and loadPage sends the request for the
 * current tab. The listener callbacks turn each list reply into Entry rows and pass them to
 * onPageLoaded or onPageError, which share the loading, page, readStage, hasMore and
 * reloadRequested fields. Detail actions end in onActionDone, onStatusUpdated or showError.
 * Services stay bound until onDestroy, while the broadcast receiver lives from onCreateView to
 * onDestroyView.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.SurveyPageActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.DistributedOfferRedeemRequest;
import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferDetailBrief;
import com.ce.sdk.domain.Offers.OfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.domain.Offers.OffersRequest;
import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.message.DistributedMessageRequest;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageDetailResponse;
import com.ce.sdk.domain.message.MessageRequest;
import com.ce.sdk.domain.message.MessageResponse;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.services.appcontent.AppOffersListener;
import com.ce.sdk.services.message.DistributedMessageListener;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.ce.sdk.services.message.MessageDetailListener;
import com.ce.sdk.services.message.MessageService;
import com.ce.sdk.services.message.MessageStatusUpdateListener;
import com.ce.sdk.services.message.MessagesListener;
import com.ce.sdk.services.offers.DistributedOfferListener;
import com.ce.sdk.services.offers.DistributedOfferRedeemListener;
import com.ce.sdk.services.offers.DistributedOfferRedeemService;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.ce.sdk.services.offers.ExpiredOffersListener;
import com.ce.sdk.services.offers.GetExpiredOffersService;
import com.ce.sdk.services.offers.GetNewOffersService;
import com.ce.sdk.services.offers.GetSavedOffersService;
import com.ce.sdk.services.offers.NewOffersListener;
import com.ce.sdk.services.offers.OfferDeleteStatusUpdateListener;
import com.ce.sdk.services.offers.OfferDeleteStatusUpdateService;
import com.ce.sdk.services.offers.OfferRedeemStatusUpdateListener;
import com.ce.sdk.services.offers.OfferRedeemStatusUpdateService;
import com.ce.sdk.services.offers.OfferSaveStatusUpdateListener;
import com.ce.sdk.services.offers.OfferSaveStatusUpdateService;
import com.ce.sdk.services.offers.SavedOffersListener;
import com.ce.sdk.services.survey.GetSurveyQuestionService;
import com.ce.sdk.services.survey.SurveyQuestionListener;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The inbox: the user's messages (unread first, then read) and offers (new, saved and expired),
 * or the loyalty offers alone when the argument "messages_fragment_loyalty_offer_key" is set.
 * Tapping an entry opens its detail, where it can be saved, redeemed or deleted; a message is
 * marked read when opened, and a message that carries a survey opens SurveyPageActivity. The
 * message or offer named by a tapped notification (the host's "MessageID" / "OfferID" extras)
 * opens on arrival. The list reloads on the local broadcasts "messages_offers_update" and
 * "com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh".
 */
public class MessagesFragment extends BaseFragment implements MessagesListener, MessageDetailListener,
        MessageStatusUpdateListener, NewOffersListener, SavedOffersListener, ExpiredOffersListener,
        OfferSaveStatusUpdateListener, OfferRedeemStatusUpdateListener, OfferDeleteStatusUpdateListener,
        DistributedMessageListener, DistributedMessageUpdateStatusListener, DistributedOfferListener,
        DistributedOfferUpdateStatusListener, DistributedOfferRedeemListener, SurveyQuestionListener,
        AppOffersListener {

    private static final String TAG = MessagesFragment.class.getSimpleName();

    /**
     * Public so other components can send these local broadcasts; refreshReceiver reloads the
     * first page for either action.
     */
    public static final String ACTION_MESSAGES_OFFERS_UPDATE = "messages_offers_update";
    public static final String ACTION_DETAIL_VIEW_REFRESH = "com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh";

    /**
     * Fragment argument, read as true when absent; false skips the first load in onCreateView.
     */
    private static final String ARG_REFRESH = "refresh_messages_fragment";
    /**
     * Matched in onActivityResult to the survey screen started by onSurveyQuestionServiceSuccess.
     */
    private static final int SURVEY_REQUEST_CODE = 2;
    /**
     * Sent as the Paging count of message requests; new, saved and expired offer requests carry
     * only the page number.
     */
    private static final int MESSAGES_PAGE_SIZE = 10;
    /**
     * Sent as the page size of loyalty offer requests and also used by onAppOffersServiceSuccess
     * to decide whether another page exists.
     */
    private static final int LOYALTY_OFFERS_PAGE_SIZE = 20;
    /**
     * Status values sent for distributed entries and queued so that each reply knows which kind of
     * update it answers.
     */
    private static final String STATUS_READ = "READ";
    private static final String STATUS_DELETED = "DELETED";

    /**
     * The lists this screen shows; LOYALTY_OFFERS is the only one of the loyalty view.
     */
    private enum Tab {MESSAGES, NEW_OFFERS, SAVED_OFFERS, EXPIRED_OFFERS, LOYALTY_OFFERS}

    /**
     * Where an entry comes from, which decides the service that acts on it.
     */
    private enum Kind {MESSAGE, DISTRIBUTED_MESSAGE, OFFER, DISTRIBUTED_OFFER}

    /**
     * One row of the list, or the entry shown in the detail.
     */
    private static final class Entry {
        /**
         * Picks the service used to open, redeem or delete the entry.
         */
        private final Kind kind;
        /**
         * The message id, or for both offer kinds the distributed offer id, which is also what
         * save, redeem and delete send.
         */
        private final String id;
        private final String title;
        private final String shortDescription;
        private final String longDescription;
        /**
         * The raw server status; isUnread compares it without regard to case.
         */
        private final String status;
        /**
         * Only the factory for plain messages fills merchantId and surveyId; they stay null for
         * every other kind. deleteMessage and markMessageAsRead send merchantId.
         */
        private String merchantId;
        private String surveyId;
        /**
         * Only the factory for OfferDetailBrief fills code and endDate; a null value hides its row
         * in the detail.
         */
        private String code;
        private String endDate;

        private Entry(Kind kind, String id, String title, String shortDescription, String longDescription, String status) {
            this.kind = kind;
            this.id = id;
            this.title = title;
            this.shortDescription = shortDescription;
            this.longDescription = longDescription;
            this.status = status;
        }

        /**
         * Builds list rows for both the unread and read message stages, and the entry shown after
         * a detail fetch.
         */
        private static Entry of(MessageDetailResponse message) {
            Entry entry = new Entry(Kind.MESSAGE, message.getMessageId(), message.getTitle(), message.getShortDescription(),
                    message.getLongDescription(), message.getStatus());
            entry.merchantId = message.getMerchantId();
            entry.surveyId = message.getSurveyId();
            return entry;
        }

        /**
         * Only a notification builds this kind; no list reply produces DISTRIBUTED_MESSAGE
         * entries.
         */
        private static Entry of(DistributedMessageResponse message) {
            return new Entry(Kind.DISTRIBUTED_MESSAGE, message.getMessageId(), message.getTitle(), message.getShortDescription(),
                    message.getLongDescription(), message.getStatus());
        }

        private static Entry of(OfferDetailBrief offer) {
            Entry entry = new Entry(Kind.OFFER, offer.getDistributedOfferId(), offer.getTitle(), offer.getShortDescription(),
                    offer.getLongDescription(), offer.getStatus());
            entry.code = offer.getOfferCode();
            entry.endDate = offer.getRedemptionEndDate();
            return entry;
        }

        /**
         * Used for loyalty list rows and for offers opened from a notification.
         */
        private static Entry of(DistributedOfferResponse offer) {
            return new Entry(Kind.DISTRIBUTED_OFFER, offer.getDistributedOfferId(), offer.getTitle(), offer.getShortDescription(),
                    offer.getLongDescription(), offer.getStatus());
        }

        /**
         * A message the user has not read yet (not yet delivered, delivered or new).
         */
        private boolean isUnread() {
            // Only MESSAGE entries can be unread, so the unread dot never shows on offers or
            // distributed messages. For example, status "new" counts as unread and "READ" does
            // not.
            return kind == Kind.MESSAGE && ("UNDELIVERED".equalsIgnoreCase(status) || "DELIVERED".equalsIgnoreCase(status)
                    || "NEW".equalsIgnoreCase(status));
        }
    }

    /**
     * A request made on a bound service once it is connected.
     */
    private interface ServiceCall<T> {
        /**
         * An IncentivioException thrown here is caught in run(), which clears loading and shows
         * the error.
         */
        void run(T service) throws IncentivioException;
    }

    /**
     * Maps each service class to the instance its LocalBinder returned; an entry exists only while
     * the service is connected.
     */
    private final Map<Class<?>, Object> boundServices = new HashMap<>();
    /**
     * A key here means a bind for that class is under way; its list keeps the queued calls in the
     * order they were made.
     */
    private final Map<Class<?>, List<ServiceCall<?>>> pendingCalls = new HashMap<>();
    /**
     * Every connection created, so onDestroy can unbind each one.
     */
    private final List<ServiceConnection> connections = new ArrayList<>();
    /**
     * The application context is used to bind, unbind and register the receiver, so each pair of
     * calls uses the same context.
     */
    private Context serviceContext;

    /**
     * Status requests in flight per service, in the order sent; each reply takes the oldest.
     */
    private final Deque<String> distributedMessageStatusRequests = new ArrayDeque<>();
    /**
     * Same scheme for distributed offer status replies.
     */
    private final Deque<String> distributedOfferStatusRequests = new ArrayDeque<>();

    /**
     * The adapter's backing list; after changing it, notifyDataSetChanged must be called for the
     * rows to update.
     */
    private final List<Entry> entries = new ArrayList<>();
    private ArrayAdapter<Entry> adapter;
    /**
     * Decides which service loadPage calls and which buttons showDetail offers.
     */
    private Tab tab = Tab.MESSAGES;
    /**
     * Zero-based page to request next; onPageLoaded increments it, and it resets to 0 on a new
     * load or when the read stage begins.
     */
    private int page;
    /**
     * In the messages tab, false while unread pages are fetched with getNewMessages and true once
     * read pages are fetched with getReadMessages.
     */
    private boolean readStage;
    /**
     * Set from the last reply; the scroll listener loads another page only while it is true.
     */
    private boolean hasMore;
    /**
     * True from loadPage until the reply, an error or the offline check, so only one list request
     * is in flight at a time.
     */
    private boolean loading;
    /**
     * Set when a reload is asked for during a load; the next reply or error is then dropped and
     * loadFirstPage runs.
     */
    private boolean reloadRequested;
    /**
     * The entry the save, redeem and delete buttons act on; null while the detail is closed.
     */
    private Entry detailEntry;
    /**
     * Holds the message whose survey is being fetched until the reply arrives, or until an error
     * clears it.
     */
    private Entry surveyEntry;

    private View listLayout;
    private TextView emptyView;
    private View progressView;
    private View detailLayout;
    private TextView detailTitle;
    private TextView detailShortDescription;
    private TextView detailLongDescription;
    private TextView detailCode;
    private TextView detailEndDate;
    private Button saveButton;
    private Button redeemButton;
    private Button deleteButton;
    /**
     * LOYALTY_OFFERS has no button, so highlightTab selects none in loyalty mode.
     */
    private final Map<Tab, Button> tabButtons = new HashMap<>();

    /**
     * Either action reloads from the first page; during a load, the reload waits through
     * reloadRequested.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Refresh asked: " + intent.getAction());
            loadFirstPage();
        }
    };

    /**
     * Retry on any dialog shown with this listener reloads the list; other buttons do nothing
     * here.
     */
    private final CustomAlertDialog.CustomAlertDialogListener dialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType dialogType) {
            if (event == CustomAlertDialog.ButtonEvent.RETRY) {
                loadFirstPage();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        // Must be set before any call(), since call() checks connectivity and binds with this
        // context.
        serviceContext = getActivity().getApplicationContext();
        // Missing arguments act as an empty bundle, which means the messages view and an initial
        // load.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        boolean loyaltyOffersOnly = arguments.getBoolean(FragmentHostActivity.MESSAGES_FRAGMENT_LOYALTY_OFFER, false);

        listLayout = view.findViewById(R.id.messages_list_layout);
        emptyView = view.findViewById(R.id.messages_empty);
        progressView = view.findViewById(R.id.messages_progress);
        detailLayout = view.findViewById(R.id.messages_detail);
        detailTitle = view.findViewById(R.id.messages_detail_title);
        detailShortDescription = view.findViewById(R.id.messages_detail_short_description);
        detailLongDescription = view.findViewById(R.id.messages_detail_long_description);
        detailCode = view.findViewById(R.id.messages_detail_code);
        detailEndDate = view.findViewById(R.id.messages_detail_end_date);
        saveButton = view.findViewById(R.id.messages_detail_save);
        redeemButton = view.findViewById(R.id.messages_detail_redeem);
        deleteButton = view.findViewById(R.id.messages_detail_delete);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), detailTitle, TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), detailShortDescription, TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), detailLongDescription, TextViewTypes.LONG_DESCRIPTION);

        tabButtons.put(Tab.MESSAGES, (Button) view.findViewById(R.id.messages_tab_messages));
        tabButtons.put(Tab.NEW_OFFERS, (Button) view.findViewById(R.id.messages_tab_new_offers));
        tabButtons.put(Tab.SAVED_OFFERS, (Button) view.findViewById(R.id.messages_tab_saved_offers));
        tabButtons.put(Tab.EXPIRED_OFFERS, (Button) view.findViewById(R.id.messages_tab_expired_offers));
        // The loop variable is final so each click listener captures its own tab.
        for (final Map.Entry<Tab, Button> tabButton : tabButtons.entrySet()) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tabButton.getValue(), TextViewTypes.TAB_BUTTON);
            tabButton.getValue().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tabButton.getKey());
                }
            });
        }
        // Loyalty mode hides the tab bar and fixes the tab, so loadPage only ever calls
        // AppContentService.
        view.findViewById(R.id.messages_tabs).setVisibility(loyaltyOffersOnly ? View.GONE : View.VISIBLE);
        tab = loyaltyOffersOnly ? Tab.LOYALTY_OFFERS : Tab.MESSAGES;

        ListView listView = view.findViewById(R.id.messages_list);
        // The adapter wraps entries itself, so entries must only be changed on the main thread,
        // followed by notifyDataSetChanged.
        adapter = new ArrayAdapter<Entry>(getActivity(), R.layout.messages_list_item, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one and inflates a new row only
                // otherwise.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.messages_list_item, parent, false);
                Entry entry = getItem(position);
                ((TextView) row.findViewById(R.id.messages_item_title)).setText(entry.title);
                ((TextView) row.findViewById(R.id.messages_item_description)).setText(entry.shortDescription);
                row.findViewById(R.id.messages_item_unread).setVisibility(entry.isUnread() ? View.VISIBLE : View.GONE);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes entries directly because the list has no header rows.
                openEntry(entries.get(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            }

            // The guards stop a second request while one is loading, after the last page, and on
            // an empty list. For example, with 10 rows, first visible 6 and 4 visible, 6 + 4 >= 10
            // loads the next page.
            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is fetched once the last row comes into view.
                if (!loading && hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage();
                }
            }
        });

        view.findViewById(R.id.messages_detail_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDetail();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail buttons can only be reached while the detail is shown, so detailEntry
                // is set here.
                saveOffer(detailEntry);
            }
        });
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemOffer(detailEntry);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteEntry(detailEntry);
            }
        });

        IntentFilter filter = new IntentFilter(ACTION_MESSAGES_OFFERS_UPDATE);
        filter.addAction(ACTION_DETAIL_VIEW_REFRESH);
        // Registered here and unregistered in onDestroyView, so broadcasts reach the fragment only
        // while its view exists.
        LocalBroadcastManager.getInstance(serviceContext).registerReceiver(refreshReceiver, filter);

        highlightTab();
        // Any argument bundle that lacks this key counts as true.
        if (arguments.getBoolean(ARG_REFRESH, true)) {
            loadFirstPage();
        }
        // Only on first creation, so recreating the fragment with saved state does not open the
        // notified item again; the ids come from the host activity's intent.
        if (savedInstanceState == null) {
            openNotificationContent(getActivity().getIntent());
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(serviceContext).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Each connection is unbound with the same application context that bound it.
        for (ServiceConnection connection : connections) {
            try {
                serviceContext.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Service was not bound: " + e.getMessage());
            }
        }
        connections.clear();
        // Cleared so no instance or queued call is kept after the fragment is gone.
        boundServices.clear();
        pendingCalls.clear();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An answered survey deletes its message, so the list is fetched again.
        if (requestCode == SURVEY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            loadFirstPage();
        }
    }

    /*
     * Services: each one is bound on its first use and kept until the screen closes.
     */

    @SuppressWarnings("unchecked")
    private <T extends Service> void call(final Class<T> type, ServiceCall<T> serviceCall) {
        // Offline: no bind and no queueing. loading is cleared so a later load can start, and
        // Retry in the dialog calls loadFirstPage.
        if (!CommonUtils.isConnectionAvailable(serviceContext)) {
            loading = false;
            showProgress(false);
            CommonUtils.displayAlertDialog(getFragmentManager(), dialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            return;
        }
        // Already connected: the call runs at once.
        Object service = boundServices.get(type);
        if (service != null) {
            run(type.cast(service), serviceCall);
            return;
        }
        // A bind is under way: the call waits in the queue.
        List<ServiceCall<?>> pending = pendingCalls.get(type);
        if (pending != null) {
            pending.add(serviceCall);
            return;
        }
        // First use of this class: the queue is created and the bind starts; onServiceConnected
        // will run the queue.
        pending = new ArrayList<>();
        pending.add(serviceCall);
        pendingCalls.put(type, pending);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The queue is taken out first, so later calls go to boundServices instead of
                // waiting for another connect.
                List<ServiceCall<?>> calls = pendingCalls.remove(type);
                if (!(binder instanceof LocalBinder)) {
                    Log.d(TAG, "No binder from " + type.getSimpleName());
                    return;
                }
                T connected = type.cast(((LocalBinder<?>) binder).getService());
                // Stored before the queued calls run, so any call they make goes straight to the
                // connected service.
                boundServices.put(type, connected);
                // Queued calls run in the order they were made; the unchecked cast holds because
                // only calls for this type go into its list.
                for (ServiceCall<?> waiting : calls != null ? calls : new ArrayList<ServiceCall<?>>()) {
                    run(connected, (ServiceCall<T>) waiting);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A later call finds the class neither bound nor pending and starts a new bind.
                boundServices.remove(type);
            }
        };
        // Added before binding so onDestroy unbinds it even if it never connects.
        connections.add(connection);
        // BIND_AUTO_CREATE starts the service if it is not running.
        serviceContext.bindService(new Intent(serviceContext, type), connection, Context.BIND_AUTO_CREATE);
    }

    private <T> void run(T service, ServiceCall<T> serviceCall) {
        // Calls that come due after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        try {
            serviceCall.run(service);
        } catch (IncentivioException e) {
            // A request that fails to send clears loading so the list is not left locked.
            loading = false;
            showError(e);
        }
    }

    private static String userId() {
        // Both values come from the SDK context singleton at request time.
        return SDKContext.getContextInstance().getAccountID();
    }

    private static String languageCode() {
        return SDKContext.getContextInstance().getLanguageCode();
    }

    /**
     * Page numbers are zero-based, as loadFirstPage starts at 0.
     */
    private static Paging paging(int page, int count) {
        Paging paging = new Paging();
        paging.setCurrentPage(page);
        paging.setCount(count);
        return paging;
    }

    /*
     * The lists.
     */

    private void selectTab(Tab selected) {
        tab = selected;
        highlightTab();
        // The detail is closed because its buttons depend on the tab; if a load is in flight, the
        // reload waits through reloadRequested.
        closeDetail();
        loadFirstPage();
    }

    private void highlightTab() {
        for (Map.Entry<Tab, Button> tabButton : tabButtons.entrySet()) {
            tabButton.getValue().setSelected(tabButton.getKey() == tab);
        }
    }

    /**
     * Empties the list and fetches its first page; while a page is on its way, the reload waits
     * for it and its reply is dropped.
     */
    private void loadFirstPage() {
        // Before onCreateView the adapter is null, and a detached fragment must not touch its
        // views.
        if (adapter == null || !isAdded()) {
            return;
        }
        if (loading) {
            reloadRequested = true;
            return;
        }
        // Resets to the start: page 0, unread stage, no further pages assumed.
        page = 0;
        readStage = false;
        hasMore = false;
        entries.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        loadPage();
    }

    private void loadPage() {
        loading = true;
        showProgress(true);
        // Copied into a final local because the call may run later, after a bind, when page could
        // have changed.
        final int pageToLoad = page;
        switch (tab) {
            case MESSAGES:
                // The stage is captured with the page for the same reason.
                final boolean read = readStage;
                call(MessageService.class, new ServiceCall<MessageService>() {
                    @Override
                    public void run(MessageService service) throws IncentivioException {
                        service.setMessagesListener(MessagesFragment.this);
                        MessageRequest request = new MessageRequest(userId(), paging(pageToLoad, MESSAGES_PAGE_SIZE));
                        if (read) {
                            service.getReadMessages(request);
                        } else {
                            service.getNewMessages(request);
                        }
                    }
                });
                break;
            case NEW_OFFERS:
                call(GetNewOffersService.class, new ServiceCall<GetNewOffersService>() {
                    @Override
                    public void run(GetNewOffersService service) throws IncentivioException {
                        service.setNewOffersListener(MessagesFragment.this);
                        // Offer requests send only the page number; the page size is left to the
                        // service.
                        service.getNewOffers(new OffersRequest(userId(), pageToLoad));
                    }
                });
                break;
            case SAVED_OFFERS:
                call(GetSavedOffersService.class, new ServiceCall<GetSavedOffersService>() {
                    @Override
                    public void run(GetSavedOffersService service) throws IncentivioException {
                        service.setSavedOffersListener(MessagesFragment.this);
                        service.getSavedOffers(new OffersRequest(userId(), pageToLoad));
                    }
                });
                break;
            case EXPIRED_OFFERS:
                call(GetExpiredOffersService.class, new ServiceCall<GetExpiredOffersService>() {
                    @Override
                    public void run(GetExpiredOffersService service) throws IncentivioException {
                        service.setExpiredOffersListener(MessagesFragment.this);
                        service.getExpiredOffers(new OffersRequest(userId(), pageToLoad));
                    }
                });
                break;
            case LOYALTY_OFFERS:
                call(AppContentService.class, new ServiceCall<AppContentService>() {
                    @Override
                    public void run(AppContentService service) throws IncentivioException {
                        service.setAppOffersListener(MessagesFragment.this);
                        service.getAppOffers(new AppContentRequest(paging(pageToLoad, LOYALTY_OFFERS_PAGE_SIZE), languageCode()), true);
                    }
                });
                break;
        }
    }

    /**
     * Pages are zero-based: with currentPage 0 and totalPages 3, 1 < 3 means more; with
     * currentPage 2, 3 < 3 means none. A null paging means none.
     */
    private static boolean hasNextPage(Paging paging) {
        return paging != null && paging.getCurrentPage() + 1 < paging.getTotalPages();
    }

    /**
     * Adds a page to the list. In the messages list the read messages follow the unread ones.
     */
    private void onPageLoaded(List<Entry> items, boolean more) {
        // Cleared first so the loadFirstPage below is not itself deferred.
        loading = false;
        if (!isAdded()) {
            return;
        }
        // The reply belongs to an outdated list, so its items are dropped and the reload starts.
        if (reloadRequested) {
            reloadRequested = false;
            loadFirstPage();
            return;
        }
        showProgress(false);
        entries.addAll(items);
        adapter.notifyDataSetChanged();
        // page now names the next page to request.
        page++;
        // When the last unread page arrives, the read messages load at once from page 0, so the
        // unread rows stay on top. For example, unread paging 0 of 1 gives more false, and the
        // read stage begins.
        if (tab == Tab.MESSAGES && !readStage && !more) {
            readStage = true;
            page = 0;
            loadPage();
            return;
        }
        // The empty view is only updated once the final stage has answered, so it does not flash
        // between the two stages.
        hasMore = more;
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onPageError(IncentivioException e) {
        loading = false;
        // A pending reload takes priority over showing the error of an outdated request.
        if (reloadRequested) {
            reloadRequested = false;
            loadFirstPage();
            return;
        }
        showError(e);
    }

    private void onMessagesLoaded(MessageResponse response) {
        List<Entry> items = new ArrayList<>();
        // A null reply or null list counts as an empty page with no further pages.
        if (response != null && response.getMessages() != null) {
            for (MessageDetailResponse message : response.getMessages()) {
                items.add(Entry.of(message));
            }
        }
        // In the unread stage, a reply with no next page moves the list on to read messages.
        onPageLoaded(items, response != null && hasNextPage(response.getPaging()));
    }

    private void onOffersLoaded(OffersResponse response) {
        List<Entry> items = new ArrayList<>();
        if (response != null && response.getOffers() != null) {
            for (OfferDetailBrief offer : response.getOffers()) {
                items.add(Entry.of(offer));
            }
        }
        // Shared by the new, saved and expired offer tabs; null is handled as in onMessagesLoaded.
        onPageLoaded(items, response != null && hasNextPage(response.getPaging()));
    }

    @Override
    public void onGetNewMessagesSuccess(MessageResponse messageResponse) {
        onMessagesLoaded(messageResponse);
    }

    @Override
    public void onGetNewMessagesError(IncentivioException incentivioException) {
        onPageError(incentivioException);
    }

    @Override
    public void onGetReadMessagesSuccess(MessageResponse messageResponse) {
        onMessagesLoaded(messageResponse);
    }

    @Override
    public void onGetReadMessagesError(IncentivioException incentivioException) {
        onPageError(incentivioException);
    }

    @Override
    public void onGetNewOffersSuccess(OffersResponse offersResponse) {
        onOffersLoaded(offersResponse);
    }

    @Override
    public void onGetNewOffersError(IncentivioException incentivioException) {
        onPageError(incentivioException);
    }

    @Override
    public void onGetSavedOffersSuccess(OffersResponse offersResponse) {
        onOffersLoaded(offersResponse);
    }

    @Override
    public void onGetSavedOffersError(IncentivioException incentivioException) {
        onPageError(incentivioException);
    }

    @Override
    public void onGetExpiredOffersSuccess(OffersResponse offersResponse) {
        onOffersLoaded(offersResponse);
    }

    @Override
    public void onGetExpiredOffersError(IncentivioException incentivioException) {
        onPageError(incentivioException);
    }

    @Override
    public void onAppOffersServiceSuccess(ArrayList<DistributedOfferResponse> offers) {
        List<Entry> items = new ArrayList<>();
        if (offers != null) {
            for (DistributedOfferResponse offer : offers) {
                items.add(Entry.of(offer));
            }
        }
        // The reply has no paging data, so a full page is taken to mean another may follow. For
        // example, 20 offers in all give one extra request that returns nothing and ends paging.
        onPageLoaded(items, items.size() >= LOYALTY_OFFERS_PAGE_SIZE);
    }

    @Override
    public void onAppOffersServiceError(IncentivioException e) {
        onPageError(e);
    }

    /*
     * The detail.
     */

    /**
     * Opens the message or offer that a tapped notification names, through the distributed
     * message and offer services.
     */
    private void openNotificationContent(Intent hostIntent) {
        // The extras come from the host activity's intent, not from the fragment arguments.
        final String messageId = hostIntent != null ? hostIntent.getStringExtra("MessageID") : null;
        final String offerId = hostIntent != null ? hostIntent.getStringExtra("OfferID") : null;
        // When both extras are present, only the message opens.
        if (messageId != null) {
            call(DistributedMessageService.class, new ServiceCall<DistributedMessageService>() {
                @Override
                public void run(DistributedMessageService service) throws IncentivioException {
                    service.setDistributedMessageListener(MessagesFragment.this);
                    service.getDistributedMessage(new DistributedMessageRequest(messageId, languageCode()));
                }
            });
        } else if (offerId != null) {
            call(DistributedOfferService.class, new ServiceCall<DistributedOfferService>() {
                @Override
                public void run(DistributedOfferService service) throws IncentivioException {
                    service.setDistributedOfferListener(MessagesFragment.this);
                    service.getDistributedOffer(new DistributedOfferRequest(offerId, languageCode()));
                }
            });
        }
    }

    private void openEntry(final Entry entry) {
        // Offer and distributed rows already carry their text, so they open without a request.
        if (entry.kind != Kind.MESSAGE) {
            showDetail(entry);
            return;
        }
        // Survey messages go to the survey screen instead of the detail and are not marked read
        // here.
        if (entry.surveyId != null) {
            openSurvey(entry);
            return;
        }
        // Hidden again by onMessageDetailSuccess or by showError.
        showProgress(true);
        call(MessageService.class, new ServiceCall<MessageService>() {
            @Override
            public void run(MessageService service) throws IncentivioException {
                service.setMessageDetailListener(MessagesFragment.this);
                service.getMessageDetail(entry.id);
            }
        });
        // Both requests go to MessageService; during a bind they wait in the queue in this order.
        if (entry.isUnread()) {
            markMessageRead(entry);
        }
    }

    private void showDetail(Entry entry) {
        detailEntry = entry;
        detailTitle.setText(entry.title);
        detailShortDescription.setText(entry.shortDescription);
        detailLongDescription.setText(entry.longDescription);
        // Null code or end date leaves the text empty and hides the row.
        detailCode.setText(entry.code != null ? getString(R.string.messages_offer_code_text, entry.code) : "");
        detailCode.setVisibility(entry.code != null ? View.VISIBLE : View.GONE);
        detailEndDate.setText(entry.endDate != null ? getString(R.string.messages_offer_end_date_text, entry.endDate) : "");
        detailEndDate.setVisibility(entry.endDate != null ? View.VISIBLE : View.GONE);
        // True for offers from the list tabs, from the loyalty list and from notifications.
        boolean offer = entry.kind == Kind.OFFER || entry.kind == Kind.DISTRIBUTED_OFFER;
        // A new offer can be saved; new, saved and notified offers can be redeemed; anything
        // can be deleted.
        saveButton.setVisibility(entry.kind == Kind.OFFER && tab == Tab.NEW_OFFERS ? View.VISIBLE : View.GONE);
        // tab is the current list tab, so an offer opened from a notification follows the tab that
        // is showing at the time.
        redeemButton.setVisibility(offer && tab != Tab.EXPIRED_OFFERS ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
    }

    private void closeDetail() {
        // Cleared so no action can target an entry that is no longer shown.
        detailEntry = null;
        detailLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMessageDetailSuccess(MessageDetailResponse messageDetailResponse) {
        // Progress is hidden before the isAdded check so it never stays on.
        showProgress(false);
        if (isAdded() && messageDetailResponse != null) {
            // Builds a fresh entry from the detail reply rather than reusing the list row.
            showDetail(Entry.of(messageDetailResponse));
        }
    }

    @Override
    public void onMessageDetailError(IncentivioException incentivioException) {
        showError(incentivioException);
    }

    @Override
    public void onDistributedMessageSuccess(DistributedMessageResponse distributedMessageResponse) {
        // A null reply or a detached fragment leaves the screen unchanged.
        if (!isAdded() || distributedMessageResponse == null) {
            return;
        }
        Entry entry = Entry.of(distributedMessageResponse);
        showDetail(entry);
        // Marks the notified message read; the reply takes READ from the queue and refreshes the
        // list.
        updateDistributedMessageStatus(entry, STATUS_READ);
    }

    @Override
    public void onDistributedMessageError(IncentivioException incentivioException) {
        showError(incentivioException);
    }

    @Override
    public void onDistributedOfferSuccess(DistributedOfferResponse distributedOfferResponse) {
        if (!isAdded() || distributedOfferResponse == null) {
            return;
        }
        Entry entry = Entry.of(distributedOfferResponse);
        showDetail(entry);
        // Same for a notified offer; its READ reply also refreshes the list.
        updateDistributedOfferStatus(entry, STATUS_READ);
    }

    @Override
    public void onDistributedOfferError(IncentivioException incentivioException) {
        showError(incentivioException);
    }

    /*
     * Actions: save, redeem, delete, mark read, survey.
     */

    private void saveOffer(final Entry entry) {
        showProgress(true);
        call(OfferSaveStatusUpdateService.class, new ServiceCall<OfferSaveStatusUpdateService>() {
            @Override
            public void run(OfferSaveStatusUpdateService service) throws IncentivioException {
                service.setOfferSaveStatusUpdateListener(MessagesFragment.this);
                // Sends the distributed offer id held in entry.id.
                service.offerSaveStatusUpdate(new OfferStatusUpdateRequest(entry.id));
            }
        });
    }

    private void redeemOffer(final Entry entry) {
        showProgress(true);
        // List offers use the status update service; loyalty and notified offers use the
        // distributed redeem service.
        if (entry.kind == Kind.OFFER) {
            call(OfferRedeemStatusUpdateService.class, new ServiceCall<OfferRedeemStatusUpdateService>() {
                @Override
                public void run(OfferRedeemStatusUpdateService service) throws IncentivioException {
                    service.setOfferRedeemStatusUpdateListener(MessagesFragment.this);
                    service.offerRedeemStatusUpdate(new OfferStatusUpdateRequest(entry.id));
                }
            });
        } else {
            call(DistributedOfferRedeemService.class, new ServiceCall<DistributedOfferRedeemService>() {
                @Override
                public void run(DistributedOfferRedeemService service) throws IncentivioException {
                    service.setDistributedOfferRedeemListener(MessagesFragment.this);
                    service.redeemDistributedOfferById(new DistributedOfferRedeemRequest(entry.id, null));
                }
            });
        }
    }

    private void deleteEntry(final Entry entry) {
        showProgress(true);
        switch (entry.kind) {
            case MESSAGE:
                call(MessageService.class, new ServiceCall<MessageService>() {
                    @Override
                    public void run(MessageService service) throws IncentivioException {
                        service.setMessageStatusUpdateListener(MessagesFragment.this);
                        // Needs the merchantId that only message entries carry.
                        service.deleteMessage(entry.id, entry.merchantId, userId());
                    }
                });
                break;
            case DISTRIBUTED_MESSAGE:
                // Distributed entries are deleted by status update, and the queued DELETED status
                // tells their reply to finish as a delete.
                updateDistributedMessageStatus(entry, STATUS_DELETED);
                break;
            case OFFER:
                call(OfferDeleteStatusUpdateService.class, new ServiceCall<OfferDeleteStatusUpdateService>() {
                    @Override
                    public void run(OfferDeleteStatusUpdateService service) throws IncentivioException {
                        service.setOfferDeleteStatusUpdateListener(MessagesFragment.this);
                        service.offerDeleteStatusUpdate(new OfferStatusUpdateRequest(entry.id));
                    }
                });
                break;
            case DISTRIBUTED_OFFER:
                updateDistributedOfferStatus(entry, STATUS_DELETED);
                break;
        }
    }

    /**
     * A read mark gets no reply: the list is fetched again at once, and MessagesIntentService,
     * which handles its requests in order, answers it after the mark.
     */
    private void markMessageRead(final Entry entry) {
        call(MessageService.class, new ServiceCall<MessageService>() {
            @Override
            public void run(MessageService service) {
                service.markMessageAsRead(entry.id, entry.merchantId, userId());
                loadFirstPage();
            }
        });
    }

    private void updateDistributedMessageStatus(final Entry entry, final String status) {
        call(DistributedMessageService.class, new ServiceCall<DistributedMessageService>() {
            @Override
            public void run(DistributedMessageService service) throws IncentivioException {
                service.setDistributedMessageUpdateStatusListener(MessagesFragment.this);
                service.updateDistributedMessageStatus(new DistributedMessageStatusUpdateRequest(entry.id, status));
                // The status is queued only after the request returns without throwing, so a
                // failed send leaves the queue unchanged. For example, sending READ then DELETED
                // gives replies that take READ, then DELETED.
                distributedMessageStatusRequests.add(status);
            }
        });
    }

    private void updateDistributedOfferStatus(final Entry entry, final String status) {
        call(DistributedOfferService.class, new ServiceCall<DistributedOfferService>() {
            @Override
            public void run(DistributedOfferService service) throws IncentivioException {
                service.setDistributedOfferUpdateStatusListener(MessagesFragment.this);
                service.updateDistributedOfferStatus(new DistributedOfferStatusUpdateRequest(entry.id, status));
                distributedOfferStatusRequests.add(status);
            }
        });
    }

    /**
     * A delete closes the detail and tells the user; a mark-read only refreshes the list.
     */
    private void onStatusUpdated(String status, int deletedMessage) {
        // A null status, from an empty queue, is not DELETED and only refreshes the list.
        if (STATUS_DELETED.equals(status)) {
            onActionDone(deletedMessage);
        } else {
            loadFirstPage();
        }
    }

    private void onActionDone(int messageResource) {
        // Progress is hidden even when detached, before the isAdded check returns.
        showProgress(false);
        if (!isAdded()) {
            return;
        }
        closeDetail();
        loadFirstPage();
        // The outcome text is shown in a custom dialog that uses dialogListener, so Retry there
        // reloads again.
        CommonUtils.displayAlertDialog(getFragmentManager(), dialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                getString(messageResource));
    }

    private void openSurvey(final Entry entry) {
        surveyEntry = entry;
        showProgress(true);
        call(GetSurveyQuestionService.class, new ServiceCall<GetSurveyQuestionService>() {
            @Override
            public void run(GetSurveyQuestionService service) throws IncentivioException {
                service.setSurveyQuestionListener(MessagesFragment.this);
                service.getSurvey(entry.surveyId, languageCode());
            }
        });
    }

    @Override
    public void onSurveyQuestionServiceSuccess(SurveyResponse surveyResponse) {
        showProgress(false);
        // A null surveyEntry means this reply has already been handled or was cleared by an error,
        // so it is ignored.
        if (!isAdded() || surveyEntry == null) {
            return;
        }
        if (surveyResponse == null) {
            // showError(null) falls through to the generic dialog.
            showError(null);
            return;
        }
        Intent intent = new Intent(getActivity(), SurveyPageActivity.class);
        intent.putExtra("survey_response_data", surveyResponse);
        intent.putExtra(SurveyPageActivity.EXTRA_KEY_SURVEY_ID, surveyEntry.surveyId);
        intent.putExtra("message_id", surveyEntry.id);
        // The survey screen marks a "NEW" message read when it opens.
        intent.putExtra("message_status", surveyEntry.isUnread() ? "NEW" : surveyEntry.status);
        intent.putExtra("survey_short_description", surveyEntry.shortDescription);
        intent.putExtra("survey_long_description", surveyEntry.longDescription);
        // Cleared before starting, so a second reply does nothing.
        surveyEntry = null;
        startActivityForResult(intent, SURVEY_REQUEST_CODE);
        // The transition runs after the start request, on the host activity.
        CommonUtils.makeScreenUpTransitionAnimation(getActivity());
    }

    @Override
    public void onSurveyQuestionServiceError(IncentivioException incentivioException) {
        surveyEntry = null;
        showError(incentivioException);
    }

    @Override
    public void onMessageStatusUpdateSuccess(MessageStatusUpdateResponse messageStatusUpdateResponse) {
        // Only deleteEntry sets this listener, so a success here means a plain message was
        // deleted.
        onActionDone(R.string.messages_message_deleted_text);
    }

    @Override
    public void onMessageStatusUpdateError(IncentivioException incentivioException) {
        showError(incentivioException);
    }

    @Override
    public void onDistributedMessageUpdateStatusSuccess(MessageStatusUpdateResponse messageStatusUpdateResponse) {
        // Takes the oldest queued status, matching replies to requests in the order they were
        // sent.
        onStatusUpdated(distributedMessageStatusRequests.poll(), R.string.messages_message_deleted_text);
    }

    @Override
    public void onDistributedMessageUpdateStatusError(IncentivioException incentivioException) {
        // The status is taken even on error so later replies stay matched.
        distributedMessageStatusRequests.poll();
        showError(incentivioException);
    }

    @Override
    public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse) {
        onStatusUpdated(distributedOfferStatusRequests.poll(), R.string.messages_offer_deleted_text);
    }

    @Override
    public void onDistributedOfferUpdateStatusError(IncentivioException incentivioException) {
        distributedOfferStatusRequests.poll();
        showError(incentivioException);
    }

    @Override
    public void onOfferSaveStatusUpdateSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse) {
        onActionDone(R.string.messages_offer_saved_text);
    }

    @Override
    public void onOfferSaveStatusUpdateError(IncentivioException incentivioException) {
        showError(incentivioException);
    }

    @Override
    public void onOfferRedeemStatusUpdateSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse) {
        onActionDone(R.string.messages_offer_redeemed_text);
    }

    @Override
    public void onOfferRedeemStatusUpdateError(IncentivioException incentivioException) {
        showError(incentivioException);
    }

    @Override
    public void onDistributedOfferRedeemSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse) {
        onActionDone(R.string.messages_offer_redeemed_text);
    }

    @Override
    public void onDistributedOfferRedeemError(IncentivioException incentivioException) {
        showError(incentivioException);
    }

    @Override
    public void onOfferDeleteStatusUpdateSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse) {
        onActionDone(R.string.messages_offer_deleted_text);
    }

    @Override
    public void onOfferDeleteStatusUpdateError(IncentivioException incentivioException) {
        showError(incentivioException);
    }

    /*
     * Progress and errors.
     */

    private void showProgress(boolean show) {
        // Null until onCreateView runs, so early calls do nothing.
        if (progressView != null) {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An expired session asks the host for the sign-in screen; the server's own message is shown
     * when it sent one, else the generic error.
     */
    private void showError(IncentivioException e) {
        showProgress(false);
        if (!isAdded()) {
            return;
        }
        // With no exception, the description is null and the generic dialog follows.
        String description = e != null ? e.getErrorDescription() : null;
        // A session error goes to sign-in only when a host listener exists; without one, it falls
        // through to the branches below.
        if (("invalid_token".equalsIgnoreCase(description) || "unauthorized".equalsIgnoreCase(description))
                && baseFragmentStatusListener != null) {
            baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
        } else if (e != null && e.getStatusCode() == 1004 && description != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), dialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, description);
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), dialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }
}
