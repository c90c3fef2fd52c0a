/*
 * Base for the app's fragments that colors the host activity's action bar and resets the shared
 * ImageRefreshTimeManager whenever a view is created, and that runs the runtime-permission flow
 * for location and camera. A subclass calls checkForLocationPermissions or
 * checkForCameraPermissions. When the permission is already held, or the device is below Android
 * 6.0 where permissions are granted at install, the work starts at once. Otherwise the system
 * dialog is shown and onRequestPermissionsResult finishes the job. Camera outcomes reach
 * subclasses only through the cameraPermissionGranted hook.
 */
package com.ce.android.base.app.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;

public class BaseFragment extends Fragment {

    /**
     * Interface listener for events from BaseFragment
     */
    public interface BaseFragmentStatusListener {
         void isProcessSuccessful(ProcessType processType, boolean status, boolean isNewUserDuringProcess);
         void requestLoadFragment(LinkType linkType);
    }

    /**
     * Request codes that let onRequestPermissionsResult tell the location dialog's answer from the
     * camera dialog's; any other code only reaches the superclass.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSIONS = 886886;
    private static final int REQUEST_CODE_CAMERA_PERMISSIONS = 886996;

    /**
     * Null until an activity supplies one through setBaseFragmentStatusListener.
     */
    protected BaseFragmentStatusListener baseFragmentStatusListener = null;

    /**
     * Stays DEFAULT unless setFragmentMode is called, for example with ORDER_AUTHENTICATION.
     */
    protected FragmentMode fragmentMode = FragmentMode.DEFAULT;

    /**
     * Types of link click which can be sent to activity to load fragments
     */
    public enum LinkType {
        SIGN_IN,
        SIGN_UP,
        SIGN_UP_SCR_LINK_FORGOT_PWD,
        SIGN_IN_SCR_LINK_FORGOT_PWD,
        LOAD_HOME,
        LOAD_LOCATION,
        GUEST
    }

    /**
     * Possible types of process can be initiated from BaseFragment
     */
    public enum ProcessType {
        SIGN_IN,
        SIGN_UP
    }

    public enum FragmentMode {
        ORDER_AUTHENTICATION,
        DEFAULT
    }

    public void setBaseFragmentStatusListener(BaseFragmentStatusListener baseFragmentStatusListener) {
        this.baseFragmentStatusListener = baseFragmentStatusListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both checks are needed because a detached fragment has no activity and some themes have
        // no action bar; this if has no braces, so it covers the whole version branch below.
        if (getActivity() != null && getActivity().getActionBar() != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color, null));
            } else {
                getActivity().getActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.color.action_bar_background_color));
            }
        ImageRefreshTimeManager.getInstance().reset();
        // The default in android.app.Fragment returns null, so a subclass that shows a layout
        // inflates its own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void checkForLocationPermissions(boolean showUnableToYetLocationMsg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both fine and coarse location must be held; if only one is granted, the dialog
            // asking for both is shown again.
            if ((ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))  {
                // The caller's showUnableToYetLocationMsg flag is passed through here, while the
                // permission-result path always passes true.
                LocationUtil.getInstance().initializeLocationServices(getActivity(), showUnableToYetLocationMsg, false);
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_LOCATION_PERMISSIONS);
            }
        } else {
            LocationUtil.getInstance().initializeLocationServices(getActivity(), showUnableToYetLocationMsg, false);
        }
    }

    protected void checkForCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED))  {
                // Permission is already granted, so the hook fires before this method returns.
                cameraPermissionGranted(true);
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_CAMERA_PERMISSIONS);
            }
        }
        else {
          cameraPermissionGranted(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSIONS) {
            // Indexes 0 and 1 follow the order of the requested array (fine, then coarse); a
            // cancelled request can deliver an empty array, which the length check sends to the
            // toast.
            if(grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                LocationUtil.getInstance().initializeLocationServices(getActivity(), true, false);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_location_permissions_not_granted_text), Toast.LENGTH_LONG).show();
            }
        } else if(requestCode == REQUEST_CODE_CAMERA_PERMISSIONS) {
            // Denial shows a toast instead of calling cameraPermissionGranted(false), so within
            // this class the hook only ever receives true.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraPermissionGranted(true);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_camera_permissions_not_granted_text), Toast.LENGTH_LONG).show();
            }
        }
        // Runs for every request code, including the two handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setFragmentMode(FragmentMode fragmentMode) {
        this.fragmentMode = fragmentMode;
    }

    /**
     * Empty default hook that this class calls only with true, once camera permission is known to
     * be held.
     */
    protected void cameraPermissionGranted(boolean isGranted) {
        // Do nothing here. Subclasses override to react to the granted status.
    }


}
