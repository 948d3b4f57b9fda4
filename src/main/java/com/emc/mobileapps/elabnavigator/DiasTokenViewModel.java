/*
 * Passes sign-in, user-detail and renewal requests from the screens to the shared
 * DiasTokenRepository, and exposes the LiveData that each request returns. Each fetch or renew
 * call replaces the matching field, so a screen must make the call first and then read the getter
 * to observe that request's result.
 */
package com.emc.mobileapps.elabnavigator;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.emc.mobileapps.elabnavigator.user_details.LoggedInUserModel;

/**
 * DIAS sign-in and renewal for the screens. Each request gets fresh LiveData, so an observer added after a call
 * sees that call's result, not an earlier one.
 */
public class DiasTokenViewModel extends ViewModel {

    private final DiasTokenRepository mDiasTokenRepository;

    /**
     * These placeholders have no value, so a getter called before its request still returns a
     * non-null LiveData, which simply emits nothing.
     */
    private LiveData<DiasAuthToken> mDiasAuthToken = new MutableLiveData<>();
    private LiveData<LoggedInUserModel> mLoggedInUserDetail = new MutableLiveData<>();
    private LiveData<String> mRenewToken = new MutableLiveData<>();

    public DiasTokenViewModel() {
        mDiasTokenRepository = DiasTokenRepository.getDiasTokenRepository(ElabApplication.getInstance());
    }

    public void fetchDiasToken(String sessionHash) {
        mDiasAuthToken = mDiasTokenRepository.fetchDiasToken(sessionHash);
    }

    public LiveData<DiasAuthToken> getDiasAuthToken() {
        return mDiasAuthToken;
    }

    public void fetchLoggedInUserDetail(String baseUrl) {
        mLoggedInUserDetail = mDiasTokenRepository.fetchLoggedInUserDetail(baseUrl);
    }

    public LiveData<LoggedInUserModel> getLoggedInUserDetail() {
        return mLoggedInUserDetail;
    }

    public void renewDiasToken(DiasAuthToken diasAuthToken) {
        mRenewToken = mDiasTokenRepository.renewDiasToken(diasAuthToken);
    }

    public LiveData<String> getRenewToken() {
        return mRenewToken;
    }
}
