// Stand-in for the feedback screen of Dell's help module library (com.dell.helpmodule, not on any public
// registry): shows what the app handed over in HelpModuleConstant (app details, FAQ questions, recipients).
package com.dell.helpmodule.screen.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dell.helpmodule.data.FaqsModel;
import com.dell.helpmodule.screen.HelpModuleConstant;

public class FeedbackActivity extends Activity {

    private LinearLayout mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Feedback");
        mContent = new LinearLayout(this);
        mContent.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(mContent);
        setContentView(scrollView);

        HelpModuleConstant.AppDetail appDetail = HelpModuleConstant.getmAppdetail();
        if (appDetail != null) {
            addLine("App: " + appDetail.getAppName() + " " + appDetail.getAppVersion());
            addLine("Package: " + appDetail.getPackageName());
            addLine("User: " + appDetail.getFullName() + " (" + appDetail.getUserName() + ")");
            addLine("Email: " + appDetail.getEmail());
        }
        addLine(HelpModuleConstant.isProduction() ? "Environment: production" : "Environment: test");
        if (HelpModuleConstant.recipient_list != null) {
            addLine("Recipients: " + String.join(", ", HelpModuleConstant.recipient_list));
        }
        if (HelpModuleConstant.getFaqs() != null) {
            addLine("FAQs:");
            for (FaqsModel faq : HelpModuleConstant.getFaqs()) {
                addLine(faq.getQuestion());
            }
        }
    }

    private void addLine(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        mContent.addView(textView);
    }
}
