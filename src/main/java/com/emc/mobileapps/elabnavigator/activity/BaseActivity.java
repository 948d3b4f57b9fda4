/*
 * Base activity that gives each screen an edge-to-edge window with transparent status and
 * navigation bars, and forwards pause and resume to analytics lifecycle collection and to
 * ElabApplication. It records the stop time when the app leaves the foreground and wires the
 * shared header views: title, back, finish and save. The save flow runs onSaveProcess, then
 * showSaveDlg, then either saveQuery or modifyQuery, using the PostPutCustomerQuery singleton to
 * build the request JSON. mBaseStatus is -1 when idle, 1 while a save is pending and 3 while a
 * modify is pending, so that after a 401 reply renewDiasAuthToken can call getData to repeat the
 * same request. One loading dialog at a time is tracked in mLoadingDialog.
 */
package com.emc.mobileapps.elabnavigator.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.adobe.mobile.Config;
import com.emc.mobileapps.elabnavigator.AppConstants;
import com.emc.mobileapps.elabnavigator.DiasAuthToken;
import com.emc.mobileapps.elabnavigator.DiasTokenRepository;
import com.emc.mobileapps.elabnavigator.DiasTokenViewModel;
import com.emc.mobileapps.elabnavigator.ElabApplication;
import com.emc.mobileapps.elabnavigator.ElabUtils;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.analytics.ElabAnalytics;
import com.emc.mobileapps.elabnavigator.model.PostPutCustomerQuery;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.interfaces.OnNetResponseListener;
import com.emc.mobileapps.elabnavigator.net.utils.ToastUitl;
import com.emc.mobileapps.elabnavigator.utils.CustomFontEditText;
import com.emc.mobileapps.elabnavigator.utils.CustomFontTextView;
import com.emc.mobileapps.elabnavigator.utils.DisplayUtil;
import com.emc.mobileapps.elabnavigator.utils.PreferencesHelper;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * This class can be used as a base class for hooking up the session management feature.
 * It also provides methods common to all the children activities of this class like setting screen titles, custom back buttons etc.
 */
public class BaseActivity extends AppCompatActivity {

    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Both mActivity and mContext are set to this activity in onCreate and are used as the context
     * for network calls, toasts and dialogs, so they are null before onCreate runs.
     */
    public Activity mActivity;
    public Context mContext;

    /**
     * Each show method cancels the previous dialog before creating a new one, so only the latest
     * loading dialog is held here.
     */
    private Dialog mLoadingDialog;
    /**
     * Set to true in onStop when no process of this package is in the foreground.
     */
    private boolean isFromBackground = false;

    /**
     * Seeded from the singleton's query name in onCreate, used to prefill the save dialog, and
     * replaced after each accepted name.
     */
    private String mSaveName;
    /**
     * The dialog, its window and its confirm view are kept in fields so the text watcher and click
     * listeners set up in showSaveDlg can reach them.
     */
    private Window alertDialogWindow;
    private CustomFontTextView saveTextView;
    private AlertDialog saveAlertDialog;

    /**
     * The repository supplies the stored token and the view model renews it; renewDiasAuthToken
     * uses both.
     */
    private DiasTokenViewModel diasTokenModel;
    private DiasTokenRepository diasTokenRepository;

    // base status
    private int mBaseStatus = -1;
    // query id
    public String mBaseQueryId;
    // query json
    public String mBaseQueryJson;

    /**
     * Assigned by showSaveDlg and passed back to it by onSaveProcess, so it stays null until a
     * subclass or a first showSaveDlg call sets it.
     */
    String configTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Log.d(TAG, "----called----------");
        // Android requires window features to be requested before content is added, so subclasses
        // must call setContentView only after super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Clear translucent status and navigation bars
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // need to set this flag to make it full screen content under and around status bar
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // finally change the color
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        mActivity = this;
        // A snapshot taken at creation; later changes to the singleton's name are not picked up
        // until the activity is created again.
        mSaveName = PostPutCustomerQuery.getInstance().queryName;
        diasTokenRepository = DiasTokenRepository.getDiasTokenRepository(ElabApplication.getInstance());
        // ViewModelProviders scopes the view model to this activity, so the same instance is
        // returned across configuration changes.
        diasTokenModel = ViewModelProviders.of(this).get(DiasTokenViewModel.class);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // App analytics lifecycle data
        Config.pauseCollectingLifecycleData();
        // Pairs with activityResumed in onResume.
        ElabApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // App analytics lifecycle data
        Config.collectLifecycleData(mActivity);
        ElabApplication.activityResumed();
    }

    /**
     * Returns true only if a running process has the same name as this package and foreground
     * importance; a null process list counts as not in the foreground.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Check if the application is in background i.e app is in background if no activity from the app is visible to the user
        if (!isAppOnForeground(this)) {
            isFromBackground = true;
            // Stores the wall-clock time in milliseconds in preferences.
            PreferencesHelper.setAppStopTime(this, System.currentTimeMillis());
        }
    }

    protected void setCommonTitle(int titleStringId) {
        // The layout must contain common_configure_top_title, or findViewById returns null and
        // setText throws.
        TextView conTitle = findViewById(R.id.common_configure_top_title);
        conTitle.setText(getString(titleStringId));
    }

    protected void setCommonTitle(String title) {
        TextView conTitle = findViewById(R.id.common_configure_top_title);
        conTitle.setText(title);
    }

    /**
     * Enables the back button; opens the main screen when configTypeId is positive, otherwise finishes.
     */
    public void enableBack(final Context context, final int configTypeId) {
        // The context is used only to build the intent. A positive configTypeId, for example 2,
        // starts BaseMainActivity and leaves this activity on the stack; 0 or a negative value
        // finishes this activity.
        View back = findViewById(R.id.left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (configTypeId > 0) {
                    Intent baseMainIntent = new Intent(context, BaseMainActivity.class);
                    startActivity(baseMainIntent);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * This method enables the back button.
     */
    public void enableBack() {
        // Setting a listener replaces any listener set earlier on the same left view.
        View back = findViewById(R.id.left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * This method enables a customized back button based on the image setting provided by the screen.
     * @param imageId Image
     */
    public void enableBack(int imageId) {
        // The left view is cast to ImageView here, so in layouts that use this overload it must be
        // an ImageView.
        ImageView back = findViewById(R.id.left);
        back.setImageResource(imageId);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void enableBack(View.OnClickListener listener, int imageId) {
        ImageView back = findViewById(R.id.left);
        back.setImageResource(imageId);
        back.setVisibility(View.VISIBLE);
        // The caller's listener replaces the default finish behaviour entirely.
        back.setOnClickListener(listener);
    }

    /**
     * This method enables the finish button. A top right button.
     */
    public void enableFinish() {
        View finish = findViewById(R.id.finish);
        finish.setVisibility(View.VISIBLE);
        findViewById(R.id.finish).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hook runs before finish so subclasses can act while the activity is still
                // alive.
                onFinishProcess();
                finish();
            }
        });
    }

    public void enableAnalysisFinish(final Context context) {
        final View finish = findViewById(R.id.finish);
        finish.setVisibility(View.VISIBLE);
        // Unlike enableFinish, this starts ComponentConfigurationActivity on each tap and does not
        // finish the current screen.
        findViewById(R.id.finish).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ComponentConfigurationActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Empty by default; subclasses override it to act on the finish button.
     */
    public void onFinishProcess() {
    }

    public void hideFinish() {
        findViewById(R.id.finish).setVisibility(View.GONE);
    }


    public void enableSave() {
        findViewById(R.id.save).setVisibility(View.VISIBLE);
        findViewById(R.id.save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridable onSaveProcess rather than straight to the dialog.
                onSaveProcess();
            }
        });
    }
    public void hideSave() {
        findViewById(R.id.save).setVisibility(View.GONE);
    }

    /**
     * Called after a token renewal to repeat the pending request: status 1 repeats saveQuery, 3
     * repeats modifyQuery, and any other value does nothing.
     */
    public void getData(){
        if (mBaseStatus == 1) {
            saveQuery();
        } else if (mBaseStatus == 3) {
            modifyQuery();
        }
    }
    public void modifyQuery() {
        // The status is set before the request so a 401 retry knows which call to repeat; it goes
        // back to -1 on success or on any non-401 failure.
        mBaseStatus = 3;
        showDialogForLoading(getString(R.string.saving));
        HttpUtils.modifyQuery(mActivity, mBaseQueryId, mBaseQueryJson, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject res, String msg) {
                Log.d(TAG, "res: " + res);
                cancelDialogForLoading();
                mBaseStatus = -1;
                ToastUitl.showShort(mActivity, "Modify Success");
            }
            @Override
            public void onNetFailResponse(Context ctx, String msg, int errorCode) {
                cancelDialogForLoading();
                // On 401 the status stays 3; renewDiasAuthToken shows its own loading dialog and
                // then calls getData, which calls modifyQuery again.
                if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED){
                    renewDiasAuthToken();
                } else {
                    mBaseStatus = -1;
                    // A 400 reply is dropped silently; other codes go to the listener's inherited
                    // failure handling.
                    if (errorCode != HttpURLConnection.HTTP_BAD_REQUEST) {
                        super.onNetFailResponse(ctx, msg, errorCode);
                    }
                }
            }
        });
    }


    public void saveQuery() {
        mBaseStatus = 1;
        showDialogForLoading(getString(R.string.saving));
        Log.d(TAG, mBaseQueryJson);
        HttpUtils.addNewQuery(mActivity, mBaseQueryJson, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject res, String msg) {
                Log.d(TAG, "res: " + res);
                cancelDialogForLoading();
                // optString returns an empty string when queryId is missing, so mBaseQueryId
                // becomes empty and the next onSaveProcess treats the query as new.
                String queryId = res.optString("queryId");
                mBaseQueryId = queryId;
                // Subclasses can override saveProecess to use the result; the status is reset to
                // -1 again afterwards whatever the override does.
                saveProecess(res, queryId);
                mBaseStatus = -1;
            }
            @Override
            public void onNetFailResponse(Context ctx, String msg, int errorCode) {
                cancelDialogForLoading();
                if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED){
                    renewDiasAuthToken();
                } else {
                    mBaseStatus = -1;
                    if (errorCode != HttpURLConnection.HTTP_BAD_REQUEST) {
                        super.onNetFailResponse(ctx, msg, errorCode);
                    }
                }
            }
        });
    }

    /**
     * The stored token arrives through LiveData; if the device is online it is renewed through the
     * view model, and a second LiveData delivers the new token string. Each observer removes
     * itself on its first callback, so later emissions do not start another renewal.
     */
    public void renewDiasAuthToken() {
        showDialogForLoading();
        final LiveData<DiasAuthToken> diasToken = diasTokenRepository.getDiasToken();
        diasToken.observe(this, new Observer<DiasAuthToken>() {
            @Override
            public void onChanged(DiasAuthToken diasAuthToken) {
                // The observer is removed before any work, so an exception further down cannot
                // cause it to run again.
                diasToken.removeObserver(this);
                try {
                    if (diasAuthToken != null) {
                        if (ElabUtils.isInternetConnected(BaseActivity.this)) {
                            diasTokenModel.renewDiasToken(diasAuthToken);
                            final LiveData<String> renewToken = diasTokenModel.getRenewToken();
                            renewToken.observe(BaseActivity.this, new Observer<String>() {
                                @Override
                                public void onChanged(String renewDiasToken) {
                                    renewToken.removeObserver(this);
                                    try {
                                        // A non-empty token is stored both in memory and in shared
                                        // preferences before the request is retried.
                                        if (StringUtils.isNotEmpty(renewDiasToken)) {
                                            ElabApplication.setAccessToken(renewDiasToken);
                                            ElabApplication.getElabSharedPreferences().setSavedDiasToken(renewDiasToken);
                                            // The loading dialog from this method stays up until
                                            // the retried call's showDialogForLoading replaces it.
                                            getData();
                                        } else {
                                            cancelDialogForLoading();
                                            ElabUtils.showToastMessage(BaseActivity.this, "Something went wrong!");
                                            // An empty or null renewed token ends the session by
                                            // logging the user out with the old token.
                                            ElabUtils.LogoutUser(BaseActivity.this, diasAuthToken);
                                        }
                                    }catch (Exception exception){
                                        cancelDialogForLoading();
                                        exception.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            cancelDialogForLoading();
                            ElabUtils.showToastMessage(BaseActivity.this, "Check internet connection");
                        }
                    }
                }catch (Exception exception) {
                    cancelDialogForLoading();
                    exception.printStackTrace();
                }
            }
        });
    }

    protected void saveProecess(JSONObject result, String queryId) {
        ToastUitl.showShort(mActivity, "Save Success");
        mBaseStatus = -1;
    }

    protected void showSaveDlg(boolean fromSave, String configTypeId) {
        this.configTypeId=configTypeId;
        saveAlertDialog = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_DayNight_Dialog_Alert).create();
        // The dialog cannot be dismissed by back or an outside touch; only cancel or a valid
        // confirm closes it.
        saveAlertDialog.setCancelable(false);
        saveAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        saveAlertDialog.show();
        alertDialogWindow = saveAlertDialog.getWindow();

        alertDialogWindow.setContentView(R.layout.alert_dlg);
        // Clearing this flag lets the soft keyboard open for the name field inside the custom
        // content view.
        alertDialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Confirm starts disabled and is enabled by the text watcher below once the trimmed name
        // has at least three characters.
        alertDialogWindow.findViewById(R.id.confirm).setEnabled(false);

        CustomFontEditText nameEdit = alertDialogWindow.findViewById(R.id.save_name);

        nameEdit.requestFocus();

        nameEdit.setLines(1);
        nameEdit.setMaxLines(8);
        nameEdit.setGravity(Gravity.LEFT | Gravity.TOP);
        nameEdit.setHorizontallyScrolling(false);
        saveTextView = alertDialogWindow.findViewById(R.id.confirm);
        saveTextView.setTextColor(getResources().getColor(R.color.bg_emc_blue_30opacity));
        // Both branches dismiss on cancel; only the modify case changes the title.
        if (fromSave) {
            ((CustomFontTextView)alertDialogWindow.findViewById(R.id.title)).setText(R.string.modify_query_name);
            alertDialogWindow.findViewById(R.id.cancel).setOnClickListener(v-> {
                saveAlertDialog.dismiss();
            });
        } else {
            alertDialogWindow.findViewById(R.id.cancel).setOnClickListener(v-> {
                saveAlertDialog.dismiss();
            });
        }
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, "  ab " trims to length 2 and keeps confirm disabled, while "abc"
                // enables it. The watcher checks only the minimum, so a 31-character name enables
                // confirm but is rejected on click.
                if (s.toString().trim().length() >= 3) {
                    saveTextView.setEnabled(true);
                    saveTextView.setTextColor(getResources().getColor(R.color.emc_blue));
                } else {
                    saveTextView.setEnabled(false);
                    saveTextView.setTextColor(getResources().getColor(R.color.bg_emc_blue_30opacity));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher is attached first, so this prefill also enables confirm when the saved name
        // has at least three characters.
        if (!TextUtils.isEmpty(mSaveName)) {
            nameEdit.setText(mSaveName);
            // The cursor is placed at the end of the prefilled name.
            nameEdit.setSelection(mSaveName.length());
        }
        saveTextView.setOnClickListener(v-> {
            String saveName = ((CustomFontEditText) alertDialogWindow.findViewById(R.id.save_name))
                    .getText().toString().trim();
            // Names are accepted only with 3 to 30 trimmed characters; otherwise an error toast is
            // shown and the dialog stays open.
            if(saveName.length()>=3 && saveName.length()<=30) {
                PostPutCustomerQuery.getInstance().queryName = saveName;
                PostPutCustomerQuery.getInstance().configTypeId = configTypeId;
                if (ElabApplication.getBadgeInfo() != null){
                    // The badge info is parsed as an int, so it must be a decimal number string.
                    PostPutCustomerQuery.getInstance().customerId = Integer.parseInt(ElabApplication.getBadgeInfo());
                }
                saveAlertDialog.dismiss();
                // The JSON is generated after the singleton has its new name, config type and
                // customer id, so the request carries them.
                mBaseQueryJson = PostPutCustomerQuery.generateJsonData();
                Log.e("queryLog", "mQueryJson=" + mBaseQueryJson);
                mSaveName = saveName;
                // fromSave modifies the existing mBaseQueryId; otherwise the save is tracked in
                // analytics and a new query is posted.
                if (fromSave) {
                    modifyQuery();
                } else {
                    ElabAnalytics.trackSaveQuery(mActivity);
                    saveQuery();
                }
            } else {
                ToastUitl.showShort(mActivity,R.string.erro_name);
            }
        });
    }


    public void onSaveProcess() {
        // A non-empty query id means a save already succeeded, so the dialog opens in modify mode
        // and confirm calls modifyQuery.
        boolean fromSave = !TextUtils.isEmpty(mBaseQueryId);
        showSaveDlg(fromSave,configTypeId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are reapplied each time the window regains focus, for example after
        // a dialog closes.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public void refreshBaseURL() {
        // Resets HttpUtils to the API key and base URL constants.
        HttpUtils.setkey(AppConstants.API_KEY);
        HttpUtils.setUrl(AppConstants.API_BASE_URL);
    }

    public void showDialogForLoading() {
        cancelDialogForLoading();

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
        // The loading view is a fixed 120dp square, converted to pixels for the dialog content.
        int size = DisplayUtil.dip2px(mContext, 120);
        mLoadingDialog = new Dialog(mContext, R.style.CustomProgressDialog);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(size, size));
        // The listener does nothing, and the dialog is already non-cancelable.
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        mLoadingDialog.show();
    }

    public void showDialogForLoading(String loadingText) {
        cancelDialogForLoading();

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
        mLoadingDialog = new Dialog(mContext, R.style.CustomProgressDialog);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        // This variant fills the dialog window, and the message text is set on the inflated view
        // after showing.
        mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mLoadingDialog.show();

        TextView tv = view.findViewById(R.id.loading_text);
        tv.setText(loadingText);
    }

    public void cancelDialogForLoading() {
        // The reference is cleared only when the dialog was showing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a loading dialog from outliving the destroyed activity's window.
        cancelDialogForLoading();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a loading dialog is showing, so a request in progress cannot be
        // left by going back.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            super.onBackPressed();
        }
    }

    public void showAlertDialog(String error) {
        new AlertDialog.Builder(mContext, R.style.pdfDialogTheme)
                .setMessage(error)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK goes through onBackPressed, which leaves the screen unless a
                        // loading dialog is showing.
                        onBackPressed();
                    }
                })
                .show();
    }
}
