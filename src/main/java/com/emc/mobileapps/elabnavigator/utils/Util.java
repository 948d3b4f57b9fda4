/*
 * Static helpers that build ACTION_SEND or ACTION_SENDTO intents for mail and sharing, wrap them
 * in a chooser and start it. An attached file is turned into a content URI through the
 * FileProvider authority made from the package name plus .provider.
 */
package com.emc.mobileapps.elabnavigator.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.emc.mobileapps.elabnavigator.ElabUtils;

import java.io.File;

/**
 * Connectivity, mail and share helpers.
 */
public class Util {

    /**
     * Delegates to ElabUtils, so both methods give the same answer.
     */
    public static boolean isInternetConnected(Context context) {
        return ElabUtils.isInternetConnected(context);
    }

    /**
     * Lets the user pick an app to send the file with (e.g. a mail client), subject and body filled in.
     */
    public static void customChooser(Context context, String[] to, String subject, String body, File attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The PDF type limits the chooser to apps that accept that type.
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, attachment));
            // Lets the chosen app read the content URI; without this flag it could not open the
            // file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent chooser = Intent.createChooser(intent, subject);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task, or
            // startActivity throws.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Opens a mail client with the message filled in; the file is attached only when withAttachment is set.
     */
    public static void openDefaultMailClient(Context context, String[] to, String subject, CharSequence htmlBody,
                                             String chooserTitle, boolean withAttachment, int requestCode, File attachment) {
        Intent intent;
        // The flag and a non-null file are both needed; otherwise the mailto branch runs and
        // nothing is attached.
        if (withAttachment && attachment != null) {
            intent = new Intent(Intent.ACTION_SEND);
            // message/rfc822 limits the chooser to apps that handle mail messages.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, attachment));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // mailto: only mail clients answer
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        }
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, htmlBody);
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        // Only an Activity can get a result back under requestCode; any other context starts the
        // chooser without a result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(chooser, requestCode);
        } else {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    public static String getMaximumLimitMsg(int limit) {
        return "You can select a maximum of " + limit + " versions";
    }

    private static Uri getFileUri(Context context, File file) {
        // The authority must match a provider declared for this package, e.g.
        // com.emc.mobileapps.elabnavigator.provider for the B2C build. getUriForFile throws if the
        // file lies outside that provider's configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
