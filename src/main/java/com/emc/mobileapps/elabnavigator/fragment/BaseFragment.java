package com.emc.mobileapps.elabnavigator.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.utils.DisplayUtil;

/**
 * Base class of the app's fragments: the hosting context, the loading dialog (the same as BaseActivity's),
 * an alert dialog and the getData() hook that a fragment's token renewal calls to retry its request.
 */
public class BaseFragment extends Fragment {

    protected Context mContext;

    private Dialog mLoadingDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Loads (or re-loads after a token renewal) the fragment's data. Fragments that load data override it;
     * the others have nothing to load.
     */
    public void getData() {
    }

    public void showDialogForLoading() {
        cancelDialogForLoading();

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
        int size = DisplayUtil.dip2px(mContext, 120);
        mLoadingDialog = new Dialog(mContext, R.style.CustomProgressDialog);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(size, size));
        mLoadingDialog.show();
    }

    public void cancelDialogForLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    public void showAlertDialog(String message) {
        new AlertDialog.Builder(mContext, R.style.pdfDialogTheme)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelDialogForLoading();
    }
}
