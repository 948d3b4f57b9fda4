package com.emc.mobileapps.elabnavigator.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.activity.BaseActivity;

/**
 * Base class of the app's fragments: the hosting context, the hosting BaseActivity's loading dialog,
 * an alert dialog and the getData() hook that a fragment's token renewal calls to retry its request.
 */
public class BaseFragment extends Fragment {

    protected Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mContext is null until onAttach, so showAlertDialog needs the fragment attached.
        mContext = context;
    }

    /**
     * Loads (or re-loads after a token renewal) the fragment's data. Fragments that load data override it;
     * the others have nothing to load.
     */
    public void getData() {
    }

    // the loading dialog is the hosting BaseActivity's
    public void showDialogForLoading() {
        // When the host is not a BaseActivity, or when detached (getActivity() is null, and
        // instanceof is false for null), these do nothing.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showDialogForLoading();
        }
    }

    public void cancelDialogForLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).cancelDialogForLoading();
        }
    }

    public void showAlertDialog(String message) {
        // The dialog is built on mContext, so it shows in the hosting activity.
        new AlertDialog.Builder(mContext, R.style.pdfDialogTheme)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
