/*
 * Fetches the brand's external delivery links from a bound ExternalLinksService and lists them as
 * buttons in a RecyclerView. onCreateView calls getExternalLinks, which binds the service when it
 * is not yet held. Once bound, onServiceConnected installs the listener and calls getExternalLinks
 * again, which now sends the request. The listener sends success to loadLinks, which fills the
 * list or shows an error, while failure stops the progress dialog and shows the error text.
 * Progress dialogs are driven by casting the host activity to OrdersTabActivity, and onDestroy
 * unbinds the service.
 */
package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.ExternalLinkAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.externallinks.ExternalLinksResponse;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.externallinks.ExternalLinksListener;
import com.ce.sdk.services.externallinks.ExternalLinksService;
import com.ce.sdk.util.LocalBinder;

public class ExternalDeliveryFragment extends OrdersBaseFragment {

    private static final String TAG = ExternalDeliveryFragment.class.getSimpleName();
    private RecyclerView buttonsRecyclerView;

    /**
     * Null until the service connects and again after it disconnects; getExternalLinks uses this
     * to choose between sending the request and binding.
     */
    private ExternalLinksService externalLinksService;
    /**
     * Kept across onCreateView calls so the layout is inflated once per fragment instance, while
     * the child views are still looked up and set up on each call.
     */
    private View rootView;

    /**
     * Receives the asynchronous results of the request sent in getExternalLinks.
     */
    private ExternalLinksListener externalLinksListener = new ExternalLinksListener() {
        @Override
        public void onExternalLinksSuccess(ExternalLinksResponse externalLinksResponse) {
            loadLinks(externalLinksResponse);
        }

        @Override
        public void onExternalLinksError(IncentivioException error) {
            ((OrdersTabActivity)getActivity()).stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getActivity()));
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast relies on the service's binder being a LocalBinder for
            // ExternalLinksService.
            LocalBinder<ExternalLinksService> localBinder = (LocalBinder<ExternalLinksService>) binder;
            externalLinksService = localBinder.getService();
            if(externalLinksService != null)
            {
                // The listener is installed before the request goes out below, so the response has
                // somewhere to be delivered.
                externalLinksService.setExternalLinkListener(externalLinksListener);
            }
            // With the service now held, this call sends the request; if getService returned null,
            // it binds again instead.
            getExternalLinks();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            externalLinksService = null;
        }
    };


    @Override
    protected void onCheckAvailabilityReceived(OrderAvailabilityResponse orderAvailabilityResponse) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView== null) {
            rootView = inflater.inflate(R.layout.delivery_external_link_fragment, container, false);
        }
        TextView textView = (TextView) rootView.findViewById(R.id.delivery_external_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textView, TextViewUtils.TextViewTypes.LABELS);
        buttonsRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_external_link_buttons);
        buttonsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Every onCreateView triggers a fetch, so a recreated view reloads the links.
        getExternalLinks();
        return rootView;
    }

    private void getExternalLinks(){
        // Without a connection nothing happens: no request, no binding and no progress dialog.
        if(CommonUtils.isConnectionAvailable(getActivity()))
        {
            if( externalLinksService != null) {
                try {
                    ((OrdersTabActivity)getActivity()).showProgressDialog();
                    // Keyed by the brand's client ID; the result arrives later through
                    // externalLinksListener, not as a return value.
                    externalLinksService.getExternalLinks(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getClientID());
                } catch (IncentivioException e) {
                    // A failure raised while sending is logged and shown as a generic error
                    // dialog.
                    Log.d(TAG, "Exception Occurred:" + e.getMessage());
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }
            else {
                // Bind to the service; once connected it requests the links
                Intent intent = new Intent(getActivity(), ExternalLinksService.class);
                getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }
    private void loadLinks(ExternalLinksResponse response) {
        // Success needs a response holding a non-null, non-empty link list; anything else takes
        // the error branch.
        if(response != null && response.getExternalLinks() != null && !response.getExternalLinks().isEmpty()){
            ExternalLinkAdapter adapter = new ExternalLinkAdapter(getActivity(), response.getExternalLinks());
            // setHasFixedSize tells the RecyclerView that adapter changes will not resize it.
            buttonsRecyclerView.setHasFixedSize(true);
            buttonsRecyclerView.setAdapter(adapter);
            ((OrdersTabActivity)getActivity()).stopProgressDialog();
        }
        else{
            // Even when no link is configured the progress dialog is stopped
            ((OrdersTabActivity)getActivity()).stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, "No delivery links available.");
        }

        // Runs on both branches, after either the list or the error has been shown.
        sendBroadcast();
    }

    @Override
    public void onDestroy() {
        try
        {
            // unbindService throws when this connection was never bound, for example when the
            // fetch ran offline or the service was already held; the catch logs that and teardown
            // continues.
            getActivity().unbindService(serviceConnection);
        }
        catch(Exception error)
        {
            Log.d(TAG, "Exception Occurred:" + error.getMessage());
        }
        super.onDestroy();
    }
}
