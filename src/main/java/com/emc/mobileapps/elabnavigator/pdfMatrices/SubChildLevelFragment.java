/*
 * Lists PDF file names for one selected category in a two-level expandable list, and downloads a
 * chosen file either to open it in an external viewer app or to share it. Groups and their file
 * names come from the activity-scoped PdfMatricesViewModel's third- and fourth-layer maps. A
 * tapped row fills the url and fileName fields, then getData picks Google Drive or OneDrive by
 * Constant.isB2c and checks that app's state before LoadPDFcall downloads. The share button
 * instead goes through generatePdf, which calls LoadPDFcall with ENABLED. An HTTP 401 on download
 * calls renewDiasAuthToken, which stores the new token and reruns getData.
 */
package com.emc.mobileapps.elabnavigator.pdfMatrices;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.emc.mobileapps.elabnavigator.DiasAuthToken;
import com.emc.mobileapps.elabnavigator.DiasTokenRepository;
import com.emc.mobileapps.elabnavigator.DiasTokenViewModel;
import com.emc.mobileapps.elabnavigator.ElabApplication;
import com.emc.mobileapps.elabnavigator.ElabUtils;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.activity.BaseMainActivity;
import com.emc.mobileapps.elabnavigator.activity.SearchForPDFMatrices;
import com.emc.mobileapps.elabnavigator.fragment.BaseFragment;
import com.emc.mobileapps.elabnavigator.interfaces.ShareListener;
import com.emc.mobileapps.elabnavigator.model.ListOfPdf;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.callback.FileCallback;
import com.emc.mobileapps.elabnavigator.utils.Constant;
import com.emc.mobileapps.elabnavigator.utils.DellLyticsUtil;
import com.emc.mobileapps.elabnavigator.utils.Util;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment for the level below the second PDF-matrix level, reached with "third_info" and
 * "PARENT_SELECTED_ITEM" arguments.
 */
public class SubChildLevelFragment extends BaseFragment {

    private static final String TAG = "ThirdFragment";
    private ExpandableListView mExpandbleListView;
    private SubChildLevelAdapter mSubChildLevelAdapter;
    private ImageView mSearch;
    private String PACKAGE_NAME;
    private final ArrayList<String> list = new ArrayList<>();
    /**
     * getAppState returns ENABLED, DISABLED or NOT_INSTALLED; LoadPDFcall downloads only on
     * ENABLED and shows the install dialog for any other value.
     */
    public static final int ENABLED = 0;
    public static final int DISABLED = 1;
    public static final int NOT_INSTALLED = 3;
    /**
     * Holds -1 until getData stores the viewer app's state.
     */
    int value = -1;
    /**
     * Package of the viewer app that gets the ACTION_VIEW intent; stays null until getData runs.
     */
    String PDFViewerLink = null;
    /**
     * Name of the row whose share button was tapped, passed to Util.customChooser after the
     * download.
     */
    String itemTitle = "";
    /**
     * Last downloaded file, set in the download success callback.
     */
    private File mFile;
    /**
     * One builder serves every showDialog call; each call replaces its view and positive button
     * before create().
     */
    private AlertDialog.Builder builder;
    private DiasTokenViewModel diasTokenModel;
    private DiasTokenRepository diasTokenRepository;
    /**
     * Captured when the fragment object is built, so the load event in onViewCreated times from
     * construction to view creation.
     */
    private final long startTime = System.currentTimeMillis();

    /**
     * url and fileName are written by the click handlers just before LoadPDFcall and read by it
     * and its download callbacks.
     */
    private String url;
    private String fileName;
    private PdfMatricesViewModel mViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_sub_child_level, container, false);
        PACKAGE_NAME = mContext.getApplicationContext().getPackageName();
        // Scoped to the activity, so this fragment shares the token ViewModel with the activity's
        // other fragments.
        diasTokenModel = ViewModelProviders.of(getActivity()).get(DiasTokenViewModel.class);
        diasTokenRepository = DiasTokenRepository.getDiasTokenRepository(ElabApplication.getInstance());
        // Builder is created once per view and reused by showDialog.
        builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // "third_info" is both the key into the third-layer map and the prefix of every
        // fourth-layer key used below; getArguments must not be null.
        String thirdInfo = getArguments().getString("third_info");
        final String parentSelectedItem  = getArguments().getString("PARENT_SELECTED_ITEM");

        // The hosting activity must be a BaseMainActivity, which owns the toolbar and the search
        // icon this fragment reconfigures.
        Toolbar mToolbar = ((BaseMainActivity) getActivity()).mToolbar;
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle(thirdInfo);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mSearch = ((BaseMainActivity) getActivity()).search;

        mSearch.setVisibility(View.VISIBLE);

        ((BaseMainActivity) getActivity()).setSupportActionBar(mToolbar);
        ((BaseMainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((BaseMainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        // Activity scope gives the same PdfMatricesViewModel the earlier levels filled, so its
        // layer maps are already loaded.
        mViewModel = new ViewModelProvider(getActivity()).get(PdfMatricesViewModel.class);
        // thirdInfo must be a key of the third layer; the loop below iterates the returned set
        // directly.
        Set<String> thirdLayerValues = mViewModel.getThirdLayer().get(thirdInfo);

        // Copies the set into a list so the adapter gets indexed groups in the set's iteration
        // order.
        ArrayList<String> childList = new ArrayList<>();
        for (String str : thirdLayerValues) {
            childList.add(str);
        }

        // Maps each group name to its file names, keeping childList's group positions aligned with
        // the adapter's children.
        HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
        for (String str : childList) {
            // Fourth-layer keys join the two names with "|", e.g. thirdInfo "Storage" and group
            // "Arrays" give "Storage|Arrays"; every group needs an entry.
            ArrayList<ListOfPdf> listSubChild = mViewModel.getFouthLayer().get(thirdInfo +  "|" + str);
            ArrayList<String> fileNames = new ArrayList<>();
            for (int i = 0; i < listSubChild.size(); i++){
                 fileNames.add(listSubChild.get(i).getmFilename());
            }
            hashMap.put(str,fileNames);
        }

        mExpandbleListView = view.findViewById(R.id.expandableListView);

        // The share callback stores the row name before generatePdf, because the download success
        // callback reads itemTitle later.
        mSubChildLevelAdapter = new SubChildLevelAdapter(getActivity(), childList, hashMap, new ShareListener() {
            @Override
            public void onClickShare(int groupPosition, int childPosition,String itemName) {
                itemTitle = itemName;
                generatePdf(groupPosition,childPosition);
            }
        });


        mExpandbleListView.setAdapter(mSubChildLevelAdapter);


        for (int i = 0; i < mExpandbleListView.getExpandableListAdapter().getGroupCount(); i++) {
        }

        // Returning false keeps the default expand and collapse behaviour on group taps.
        mExpandbleListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });


        mExpandbleListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        mExpandbleListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        mExpandbleListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                 // The child value is the file name, e.g. "abc.pdf" yields a URL ending in
                 // "fileName=abc.pdf" and fileName "abc.pdf".
                 url = "https://gateway.example/PROD/elab-navigator/v1/dessm/fileByName?fileName=" +mSubChildLevelAdapter.getChild(groupPosition, childPosition);
                 fileName = String.valueOf(mSubChildLevelAdapter.getChild(groupPosition, childPosition));
                 getData();
                // Returning false leaves the click unconsumed; the download has already started
                // through getData.
                return false;
            }
        });

        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes both selections so the search screen can scope its results to this
                // category.
                Intent intent = new Intent(getActivity(), SearchForPDFMatrices.class);
                intent.putExtra("PARENT_SELECTED_ITEM", parentSelectedItem);
                intent.putExtra("CHILD_SELECTED_ITEM", thirdInfo);
                startActivity(intent);
            }
        });

        // Logs a successful view load with its duration in seconds since startTime.
        DellLyticsUtil.logEvent(100181834, "load", "load_view",
                ElabUtils.getDate(new Date(startTime)), 200,
                "Load Success", ElabUtils.toSeconds(System.currentTimeMillis() - startTime),
                "Load Success");
    }

    /**
     * Share path: passes ENABLED, so the viewer-app state check in getData is skipped, and
     * PDFViewerLink is not read on the share branch.
     */
    private void generatePdf(int sectionPos, int rowPos) {

        Log.d("generatePdf", "sectionPostion::" + sectionPos + "====rowPostion===" + rowPos);
         url = "https://gateway.example/PROD/elab-navigator/v1/dessm/fileByName?fileName=" +mSubChildLevelAdapter.getChild(sectionPos, rowPos);
         fileName = String.valueOf(mSubChildLevelAdapter.getChild(sectionPos, rowPos));
         LoadPDFcall(ENABLED,PDFViewerLink,true);
    }

    /**
     * Chooses the viewer app, records its state in value, then hands both to LoadPDFcall with
     * sharing off.
     */
    @Override
    public void getData() {

        String packageName = "";

        List<ResolveInfo> pkgAppsList = null;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager packageManager = mContext.getPackageManager();
        pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
        packageName = mContext.getApplicationContext().getPackageName();

        // B2C builds open PDFs in Google Drive, others in OneDrive; the same flag picks the
        // install prompt in LoadPDFcall.
        if (Constant.isB2c()) {
            PDFViewerLink = "com.google.android.apps.docs";
            value = getAppState(getActivity(), "com.google.android.apps.docs");
        } else {
            PDFViewerLink = "com.microsoft.skydrive";
            value = getAppState(getActivity(), "com.microsoft.skydrive");
        }

        LoadPDFcall(value, PDFViewerLink,false);
    }

    /**
     * Downloads url into a file named from fileName when value is ENABLED, then shares it or opens
     * it in PDFViewerLink's app.
     */
    public void LoadPDFcall(int value, String PDFViewerLink,boolean isCustomShareClicked) {
        if (value == ENABLED) {
            Log.d("fileNameValidated: ", fileName);
            // Validation runs before the loading dialog is shown, so a rejected name leaves no
            // spinner open.
            if (!ElabUtils.fileNameValidated(fileName)) {
                showAlertDialog("File not found");
                return;
            }
            showDialogForLoading();
            // replace removes every ".pdf" in the name, e.g. "abc.pdf" becomes "abc", which is
            // passed as the download's file name.
            HttpUtils.downloadConfigurationPdf(mContext, null,
                    null, url, fileName.replace(".pdf", ""), new FileCallback() {
                        @Override
                        public void onSuccess(File file, Call call, Response response) {

                            DellLyticsUtil.logEvent(100181816, "load", "network_call",
                                    ElabUtils.getDate(new Date(response.sentRequestAtMillis())), response.code(),
                                    response.message(), ElabUtils.toSeconds(response.receivedResponseAtMillis() - response.sentRequestAtMillis()),
                                    ElabUtils.getAPIStatus(response.code()));

                            // The loading dialog is dismissed before the chooser or viewer starts.
                            cancelDialogForLoading();
                            mFile = file;
                            Log.d("filepath", "::" + mFile);
                            if(isCustomShareClicked){
                                // No recipients are preset; the chooser gets only the subject
                                // text, body and file.
                                String[] toEmailIds = {};
                                Util.customChooser(getActivity(),toEmailIds,itemTitle,"Please check the attached for Simple Support Matrices",mFile);
                            }else{
                                Intent shareFileIntent = new Intent(Intent.ACTION_VIEW);
                                shareFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // The FileProvider authority is the package name plus ".provider",
                                // and must match a provider declared with that authority.
                                shareFileIntent.setDataAndType(FileProvider.getUriForFile(getActivity(), mContext.getPackageName() + ".provider", mFile), "application/pdf");
                                // Restricts the intent to the chosen viewer; if that app has no
                                // matching activity, startActivity throws
                                // ActivityNotFoundException.
                                shareFileIntent.setPackage(PDFViewerLink);
                                startActivity(shareFileIntent);
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // A null response means no HTTP response arrived, so there is no
                            // status code to log.
                            if(response == null){
                                cancelDialogForLoading();
                                showAlertDialog("Error in downloading PDF, please try after sometime.");
                            } else {

                                DellLyticsUtil.logEvent(100181816, "load", "network_call",
                                        ElabUtils.getDate(new Date(response.sentRequestAtMillis())), response.code(),
                                        response.message(), ElabUtils.toSeconds(response.receivedResponseAtMillis() - response.sentRequestAtMillis()),
                                        ElabUtils.getAPIStatus(response.code()));

                                int statusCode = response.code();
                                // A 401 starts token renewal, which is asynchronous; the spinner
                                // is cancelled at once, and a successful renewal reruns getData.
                                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                   renewDiasAuthToken();
                                    cancelDialogForLoading();
                                } else {
                                    cancelDialogForLoading();
                                    showAlertDialog("Error in downloading PDF, please try after sometime.");
                                }
                            }
                        }

                        @Override
                        public void onGetFail(int statusCode) {
                            // For a 401 here the spinner is left to the renewal path, whose
                            // failure branches cancel it.
                            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                renewDiasAuthToken();
                            } else {
                                cancelDialogForLoading();
                                showAlertDialog("Error in downloading PDF, please try after sometime.");
                            }
                        }
                    });
        } else {

            // The prompt follows Constant.isB2c rather than the PDFViewerLink argument, so both
            // always name the same app.
            if (Constant.isB2c()) {
                showDialog("com.google.android.apps.docs", getResources().getString(R.string.install_google_drive));
            } else {
                showDialog("com.microsoft.skydrive", getResources().getString(R.string.install_one_drive));
            }
        }
    }

    /**
     * Shows a non-cancelable dialog whose custom view explains the missing viewer and links to its
     * store page.
     */
    private void showDialog(final String appPackageName,String bodyText) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.alert_open_playstore, null);
            TextView bodyContent = view.findViewById(R.id.body_content);
            bodyContent.setText(bodyText);
            view.findViewById(R.id.direct_to_playstore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Tries the Play Store app first and falls back to the web store page when
                        // no activity handles the market URI.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }

                }
            });
            builder.setView(view).setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Dismissing refreshes the list so rows redraw after the prompt.
                            mSubChildLevelAdapter.notifyDataSetChanged();

                        }
                    });
            AlertDialog dialog = builder.create();
            // The window is sized to half the screen's width and height before show().
            int mWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.50);
            int mHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.50);
            dialog.getWindow().setLayout(mWidth, mHeight);
            dialog.setTitle("Not able to Load");
            dialog.show();
            //This is for the message text
            TextView textView = dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(getResources().getColor(R.color.black));
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Reports NOT_INSTALLED when there is no launch intent or it resolves to no activity, DISABLED
     * when the enabled setting is disabled or disabled-by-user, and ENABLED otherwise.
     */
    public static int getAppState(Context context, String packageName) {
        // Get the PackageManager
        PackageManager packageManager = context.getPackageManager();

        // Get a launch intent for the provided package. This detects if the
        // package is installed and was not disabled/hidden
        Intent appIntent = packageManager.getLaunchIntentForPackage(packageName);

        // If we were not able to get an intent for the package, the package is not installed
        if (appIntent == null) {
            return NOT_INSTALLED;
        }

        // But is disabled/hidden, we can tell by query the package manager for an activity
        // for the package. When an app is disabled/hidden, no activities resolve
        List<ResolveInfo> activities = packageManager.queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // If no activity resolves, the list will be empty
        if (activities.isEmpty()) {
            return NOT_INSTALLED;
        }

        // As a last check, we can see if the app is enabled or disabled via Settings
        int enabledSetting = packageManager.getApplicationEnabledSetting(packageName);

        // If it is explicitly disabled, report it as disabled
        if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            return DISABLED;
        }

        // Otherwise the app is installed
        return ENABLED;
    }

    /**
     * Reads the stored token once, renews it online, and on success saves it to ElabApplication
     * and shared preferences before rerunning getData. Both observers remove themselves on their
     * first value, so each emission is handled once. A null stored token does nothing, and an
     * empty renewed token logs the user out.
     */
    public void renewDiasAuthToken() {

        final LiveData<DiasAuthToken> diasToken = diasTokenRepository.getDiasToken();
        diasToken.observe(getActivity(), new Observer<DiasAuthToken>() {
            @Override
            public void onChanged(DiasAuthToken diasAuthToken) {
                diasToken.removeObserver(this);
                if (diasAuthToken != null) {
                    try {
                        if (ElabUtils.isInternetConnected(getActivity())) {
                            diasTokenModel.renewDiasToken(diasAuthToken);
                            final LiveData<String> renewToken = diasTokenModel.getRenewToken();
                            renewToken.observe(getActivity(), new Observer<String>() {
                                @Override
                                public void onChanged(String token) {
                                    renewToken.removeObserver(this);
                                    try {
                                        // An empty or null renewed token counts as failure.
                                        if (StringUtils.isNotEmpty(token)) {
                                            ElabApplication.setAccessToken(token);
                                            ElabApplication.getElabSharedPreferences().setSavedDiasToken(token);
                                            // The retry goes through getData, so it opens the
                                            // viewer even if the 401 came from a share.
                                            getData();
                                        } else {
                                            cancelDialogForLoading();
                                            ElabUtils.showToastMessage(getActivity(), "Something went wrong!");
                                            ElabUtils.LogoutUser(getActivity(), diasAuthToken);
                                        }
                                    } catch (Exception e) {
                                        cancelDialogForLoading();
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Without a connection, renewal is skipped and the user only gets a
                            // toast.
                            cancelDialogForLoading();
                            ElabUtils.showToastMessage(getActivity(), "Check internet connection");
                        }
                    } catch (Exception e) {
                        cancelDialogForLoading();
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
