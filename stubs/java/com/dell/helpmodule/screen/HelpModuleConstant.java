// Stand-in for Dell's help module library (com.dell.helpmodule, not on any public registry): the values the app
// hands to the feedback screen before starting it.
package com.dell.helpmodule.screen;

import com.dell.helpmodule.data.FaqsModel;

import java.util.ArrayList;

public class HelpModuleConstant {

    public static ArrayList<String> recipient_list;

    private static AppDetail mAppdetail;
    private static ArrayList<FaqsModel> mFaqs;
    private static boolean mProduction;

    public static void setmAppdetail(String appName, String userName, String email, String fullName, String packageName) {
        mAppdetail = new AppDetail(appName, userName, email, fullName, packageName);
    }

    public static AppDetail getmAppdetail() {
        return mAppdetail;
    }

    public static void setFaqs(ArrayList<FaqsModel> faqs) {
        mFaqs = faqs;
    }

    public static ArrayList<FaqsModel> getFaqs() {
        return mFaqs;
    }

    public static void setProduction(boolean production) {
        mProduction = production;
    }

    public static boolean isProduction() {
        return mProduction;
    }

    /**
     * The app and user the feedback is about.
     */
    public static class AppDetail {
        private final String appName;
        private final String userName;
        private final String email;
        private final String fullName;
        private final String packageName;
        private String appVersion;

        AppDetail(String appName, String userName, String email, String fullName, String packageName) {
            this.appName = appName;
            this.userName = userName;
            this.email = email;
            this.fullName = fullName;
            this.packageName = packageName;
        }

        public String getAppName() {
            return appName;
        }

        public String getUserName() {
            return userName;
        }

        public String getEmail() {
            return email;
        }

        public String getFullName() {
            return fullName;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }
}
