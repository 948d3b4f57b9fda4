/*
 * Keeps one ElabRepository bound to an Application and reaches the DIAS token repository through
 * it.
 */
package com.emc.mobileapps.elabnavigator;

import android.app.Application;

/**
 * Entry point to the app's repositories.
 */
public class ElabRepository {

    private static ElabRepository elabRepository;

    private final Application mApplication;

    private ElabRepository(Application application) {
        mApplication = application;
    }

    // one repository per application instance
    public static synchronized ElabRepository getElabNavigatorRepository(Application application) {
        // A call with a different Application replaces the cached instance, so the instance always
        // wraps the Application passed in last.
        if (elabRepository == null || elabRepository.mApplication != application) {
            elabRepository = new ElabRepository(application);
        }
        return elabRepository;
    }

    public DiasTokenRepository getDiasTokenRepository() {
        // Nothing is cached here; each call asks DiasTokenRepository for its own instance.
        return DiasTokenRepository.getDiasTokenRepository(mApplication);
    }
}
