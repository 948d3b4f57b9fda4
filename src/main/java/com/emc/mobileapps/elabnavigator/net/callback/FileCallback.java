package com.emc.mobileapps.elabnavigator.net.callback;

import android.content.Context;
import android.util.Log;

import com.emc.mobileapps.elabnavigator.net.OkHttpNet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the body of a successful response into {@code <filesDir>/pdf/<file name>}, the directory the
 * FileProvider shares. The file name is the URL's {@code fileName} parameter, else the name in the
 * Content-Disposition header, else {@code configuration_<configId>_<queryId>.pdf}.
 * A 404 goes to {@link #onError(Call, Response, Exception)}, where the callers show their download error; any
 * other response that is not 2xx goes to {@link #onGetFail(int)}, where they renew on 401 and otherwise close the
 * loading dialog (an onError without a branch for other codes would leave the dialog up on a 500).
 */
public abstract class FileCallback extends AbsCallback<File> {
    public static final String TAG = FileCallback.class.getSimpleName();
    public static final String DIR_NAME = "pdf";

    /**
     * Matches filename="a b.pdf" (group 2, without the quotes) or filename=a.pdf (group 1, up to
     * the next semicolon); case is ignored.
     */
    private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*(\"([^\"]*)\"|[^;]+)", Pattern.CASE_INSENSITIVE);

    public FileCallback() {
    }

    public abstract void onSuccess(File file, Call call, Response response);

    public abstract void onGetFail(int responseCode);

    @Override
    protected File convertResponse(Response response) throws Exception {
        if (!response.isSuccessful()) {
            // Bodies of non-2xx responses are not saved; the null result reaches onResponse, which
            // routes by the code.
            return null;
        }
        Context context = OkHttpNet.getContext();
        if (context == null) {
            throw new IllegalStateException("OkHttpNet.init(..) has not been called");
        }
        File dir = new File(context.getFilesDir(), DIR_NAME);
        // mkdirs also creates missing parents; if the directory cannot be made, the exception ends
        // in onError.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // An existing file with the same name is overwritten.
        File file = new File(dir, getFileName(response));
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("Empty response body");
        }
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            // Closed in finally, so a failed read still releases both streams; a partly written
            // file stays on disk.
            out.close();
            in.close();
        }
        Log.d(TAG, "saved " + file + " (" + file.length() + " bytes)");
        return file;
    }

    @Override
    protected void onResponse(File file, Call call, Response response) {
        // On success the file is never null here, because convertResponse either saves it or
        // throws.
        if (response.isSuccessful()) {
            onSuccess(file, call, response);
        } else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
            // the callers show their download error for a 404 in onError
            onError(call, response, new IOException("HTTP 404 " + response.request().url()));
        } else {
            Log.d(TAG, "download failed: " + response.code() + " " + response.request().url());
            onGetFail(response.code());
        }
    }

    private static String getFileName(Response response) {
        HttpUrl url = response.request().url();
        // An explicit fileName query parameter takes precedence over the server's
        // Content-Disposition name.
        String name = url.queryParameter("fileName");
        if (name == null) {
            name = getDispositionName(response.header("Content-Disposition"));
        }
        if (name == null) {
            // Missing parameters show up as "null": with neither configId nor queryId the name is
            // configuration_null_null.pdf.
            name = "configuration_" + url.queryParameter("configId") + "_" + url.queryParameter("queryId") + ".pdf";
        }
        return name;
    }

    private static String getDispositionName(String disposition) {
        if (disposition == null) {
            return null;
        }
        Matcher matcher = FILENAME.matcher(disposition);
        if (matcher.find()) {
            // Example: 'attachment; filename="m x.pdf"' gives "m x.pdf", and 'attachment;
            // filename=m.pdf ; size=1' gives "m.pdf" after trim.
            return matcher.group(2) != null ? matcher.group(2) : matcher.group(1).trim();
        }
        return null;
    }
}
