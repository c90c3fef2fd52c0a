package com.ce.android.base.app.fragment;

/**
 * The result of a code scanned for points. The check-in call is the one that grants what a code
 * gives (points, messages, offers), so this is the check-in result screen for the scanned code.
 */
public class ScanProductResultFragment extends CheckInResultFragment {
}
