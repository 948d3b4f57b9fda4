/*
 * Static helpers that build REST request URLs from one host, send them through OkHttpNet with an
 * access_token header and an apikey header, and return results to the caller's callback. setUrl
 * must run before any request method, because every endpoint field stays null until it is called.
 * The token and client id are read from ElabApplication on each call, not cached here. Each
 * request first checks connectivity and, when offline, reports failure at once. It then logs the
 * URL, records timing through DellLyticsUtil on success, and passes the body to paraJson. paraJson
 * turns the body into a JSONObject or a failure for the OnNetResponseListener.
 */
package com.emc.mobileapps.elabnavigator.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.emc.mobileapps.elabnavigator.ElabApplication;
import com.emc.mobileapps.elabnavigator.ElabUtils;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.net.callback.FileCallback;
import com.emc.mobileapps.elabnavigator.net.interfaces.OnNetResponseListener;
import com.emc.mobileapps.elabnavigator.net.interfaces.StringNetCallback;
import com.emc.mobileapps.elabnavigator.net.request.DeleteRequest;
import com.emc.mobileapps.elabnavigator.net.request.GetRequest;
import com.emc.mobileapps.elabnavigator.net.request.PostRequest;
import com.emc.mobileapps.elabnavigator.net.request.PutRequest;
import com.emc.mobileapps.elabnavigator.net.utils.ToastUitl;
import com.emc.mobileapps.elabnavigator.utils.DellLyticsUtil;
import com.emc.mobileapps.elabnavigator.utils.MonitorUtil;

import java.net.HttpURLConnection;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * Log tag for every Log.d call in this class; the Log.e calls use their own literal tag
     * instead.
     */
    public static final String TAG = HttpUtils.class.getSimpleName();

    /**
     * Assigned only by setkey; the apikey headers sent below read
     * ElabApplication.getUserClientId() rather than this field.
     */
    public static String client_id;
    public static String client_secret;
    public static String token_url;
    /**
     * Host prefix that every endpoint below is built from. It should have no trailing slash, since
     * each path starts with one: setUrl("H") gives QUERYBASE "H/queries", while setUrl("H/") would
     * give "H//queries".
     */
    public static String BASE_URL;

    /**
     * Rebuilds every endpoint field from the given host in one pass. Call it again after the host
     * changes, because the fields hold concatenated copies and do not track BASE_URL afterwards.
     */
    public static void setUrl(String host) {
        BASE_URL = host;

        GET_COMPONENT_TYPES         = BASE_URL + "/component-types";
        GET_COMPONENT_TREE_INFO     = BASE_URL + "/component-tree";
        GET_CONFIGURATIONS          = BASE_URL + "/allConfigurations";
        // Unlike the other endpoints, this one keeps a trailing slash, so anything appended to it
        // lands directly after "/customers/".
        GET_QUERYS                  = BASE_URL + "/customers/";
        // Shared by delQuery, addNewQuery, getQueryDetail, modifyQuery and getQuerys, which tell
        // their operations apart by HTTP method and query string rather than by path.
        QUERYBASE                   = BASE_URL + "/queries";
        GET_RESULT                  = BASE_URL + "/configurationResults";
        GET_PDF_CONFIGURATION       = BASE_URL + "/configuration";
        GET_ANALYSIS                = BASE_URL + "/queryAnalysis";
        GET_CONFIGURATION_INFO      = BASE_URL + "/allConfigurationsInfo";
        GET_SEARCH_RESULT           = BASE_URL + "/filterSearch";
        GET_LEGEND_DESC             = BASE_URL + "/configTypeHeaders";
    }

    /**
     * These endpoint fields are null until setUrl runs. A request made before then concatenates
     * "null" into its URL.
     */
    public static String GET_COMPONENT_TYPES;
    public static String GET_COMPONENT_TREE_INFO;
    public static String GET_CONFIGURATIONS;
    public static String GET_QUERYS;
    public static String QUERYBASE;
    public static String GET_RESULT;
    public static String GET_PDF_CONFIGURATION;
    public static String GET_ANALYSIS;
    public static String GET_CONFIGURATION_INFO;
    public static String GET_SEARCH_RESULT;
    public static String GET_LEGEND_DESC;

    /**
     * Stores the given key as client_id and does nothing else; BASE_URL and the endpoints are
     * untouched.
     */
    public static void setkey(String key) {
        client_id = key;
    }

    /**
     * Download PDF Configuration
     */
    public static void downloadConfigurationPdf(Context context, String queryId, String configTypeId,
                                                String filePath, String name, FileCallback downloadFileCallback) {
        // Offline, the callback's onError gets all three arguments null. Its implementation must
        // tolerate a null call, response and exception.
        if (!ElabApplication.isConnectivityAvailable()) {
            Log.d(TAG, "No Connectivity; So quitting !!!");
            downloadFileCallback.onError(null, null, null); // no response: the caller closes its loading dialog
            return;
        }
        // With both ids null, filePath is used unchanged as the full request URL.
        String reqURL = filePath;
        // A single non-null id is enough to switch to the configuration URL. String concatenation
        // then renders the other, null id as the text "null", for example
        // configId=null&queryId=7&type=pdf.
        if(queryId != null || configTypeId != null){
            reqURL = GET_PDF_CONFIGURATION+ "?configId="+configTypeId+"&queryId="+queryId+"&type=pdf";
        }
        Log.d(TAG,"reqURL: "+reqURL);
        // The start event is logged before the request is built, and the end event is logged once
        // execute returns. The pair therefore brackets the execute call, not the FileCallback's
        // completion.
        logDownloadPDFStartEvent();
        // The same two headers go on every request in this class: the saved token from shared
        // preferences and the user's client id. The context tag lets requests be grouped by the
        // screen that started them.
        GetRequest request = OkHttpNet.get(reqURL).headers("access_token", ElabApplication.getElabSharedPreferences().getSavedDiasToken())
                .tag(context)
                .headers("apikey",ElabApplication.getUserClientId());
        request.execute(downloadFileCallback);
        logDownlaodPDFEndEvent();
    }

    /**
     * Fetches configuration results for a query and a configuration type. The offline case and
     * transport errors report code 0, and the JSON outcome is left to paraJson.
     */
    public static void getConfigureResult(final Context context, String queryID, String configTypeId, final OnNetResponseListener listener) {
        if (!ElabApplication.isConnectivityAvailable()) {
            Log.d(TAG, "No Connectivity; So quitting !!!");
            listener.onNetFailResponse(context, "No Internet", 0);
            return;
        }

        // Ids are appended without encoding. For example, queryID "12" and configTypeId "3" give
        // GET_RESULT + "?query_id=12&config_type_id=3".
        String reqURL = GET_RESULT + "?query_id=" + queryID + "&config_type_id=" +configTypeId;
        Log.d(TAG,"reqURL: "+reqURL);

        logGetResultsStartEvent();
        GetRequest request = OkHttpNet.get(reqURL).headers("access_token", ElabApplication.getElabSharedPreferences().getSavedDiasToken())
                .tag(context)
                .headers("apikey",ElabApplication.getUserClientId()).tag(context);
        request.execute(new StringNetCallback(context)  {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                Log.e("jdoe", result + "");
                // Records an event id, an action and a category. It also records the request send
                // time formatted as a date, the HTTP status code and message, and the round-trip
                // time. That time is receivedResponseAtMillis minus sentRequestAtMillis converted
                // to seconds, so a send at 1000 ms and a receipt at 3500 ms passes
                // toSeconds(2500).
                DellLyticsUtil.logEvent(100181810,"load","network_call", ElabUtils.getDate(new Date(response.sentRequestAtMillis())),response.code(),response.message(),ElabUtils.toSeconds(response.receivedResponseAtMillis()-response.sentRequestAtMillis()),ElabUtils.getAPIStatus(response.code()));
                // The status code is forwarded as well, so paraJson can still report a 401 as a
                // failure even though it arrived in onSuccess.
                paraJson(context,response.code(),result,listener);
                // The end event is only reached from onSuccess; the onError path leaves the
                // monitor event open.
                logGetResultsEndEvent();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // The base class handles the error first, then the listener is told with the
                // response message when a response exists, otherwise "", always with code 0.
                super.onError(call, response, e);
                listener.onNetFailResponse(context,response != null ? response.message() : "",0);
            }
        });
    }

    /**
     * Deletes a query by id. The response body is not parsed here; only the status decides
     * success.
     */
    public static void delQuery(final Context context, String queryId, final OnNetResponseListener listener) {
        if (!ElabApplication.isConnectivityAvailable()) {
            Log.d(TAG, "No Connectivity; So quitting !!!");
            listener.onNetFailResponse(context, "No Internet", 0);
            return;
        }
        String reqURL = QUERYBASE + "?queryId=" + queryId;

        Log.d(TAG,"reqURL: "+reqURL);

        logDeleteQueryStartEvent();
        // The DELETE request carries the id in the query string, not in a body.
        DeleteRequest request = OkHttpNet.delete(reqURL).headers("access_token", ElabApplication.getElabSharedPreferences().getSavedDiasToken()).tag(context).headers("apikey", ElabApplication.getUserClientId());
        request.execute(new StringNetCallback(context)  {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                Log.e("jdoe", result + "");
                DellLyticsUtil.logEvent(100181812,"click","network_call",ElabUtils.getDate(new Date(response.sentRequestAtMillis())),response.code(),response.message(),ElabUtils.toSeconds(response.receivedResponseAtMillis()-response.sentRequestAtMillis()),ElabUtils.getAPIStatus(response.code()));

                // OkHttp counts 200 to 299 as successful. A success passes null for both the JSON
                // and the raw text, so listeners must not expect data from a delete.
                if (response.isSuccessful()) {
                    listener.onNetDataResponse(null,null);
                } else {
                    // Any other status reaches the listener with its real HTTP code and an empty
                    // message.
                    listener.onNetFailResponse(context,"",response.code());
                }

                logDeleteQueryEndEvent();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // The response object's string form is logged, which prints "null" when no
                // response came back.
                Log.e("jdoe", response+"");
                listener.onNetFailResponse(context,response != null ? response.message() : "",0);
            }
        });
    }

    /**
     * Creates a query by posting the given JSON text to QUERYBASE. Validation errors are reported
     * with a toast as well as through the listener.
     */
    public static void addNewQuery(final Context context,String json, final OnNetResponseListener listener){
        if (!ElabApplication.isConnectivityAvailable()) {
            Log.d(TAG, "No Connectivity; So quitting !!!");
            listener.onNetFailResponse(context, "No Internet", 0);
            return;
        }
        // The logged string is the URL with the JSON body appended directly after it, not a real
        // request URL.
        Log.d(TAG,"reqURL: "+QUERYBASE+json);

        logAddNewQueryStartEvent();
        // upJson sends the caller's string as the request body as-is; this method does not build
        // or check the JSON.
        PostRequest request = OkHttpNet.post(QUERYBASE)
                .upJson(json)
                .headers("access_token", ElabApplication.getElabSharedPreferences().getSavedDiasToken())
                .tag(context)
                .headers("apikey", ElabApplication.getUserClientId()).tag(context);

        request.execute(new StringNetCallback(context)  {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                Log.e("jdoe", result + "");
                DellLyticsUtil.logEvent(100181814,"click","network_call",ElabUtils.getDate(new Date(response.sentRequestAtMillis())),response.code(),response.message(),ElabUtils.toSeconds(response.receivedResponseAtMillis()-response.sentRequestAtMillis()),ElabUtils.getAPIStatus(response.code()));

                paraJson(context,response.code(),result,listener);
                logAddNewQueryEndEvent();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                        // With no response at all, a toast is shown and the listener gets code 0.
                        // The return keeps super.onError from running in this case.
                        if (response == null) {
                            ToastUitl.showShort(context, R.string.null_response);
                            listener.onNetFailResponse(context,"",0);
                            return;
                        }
                        // A 400 is reported both as a toast and to the listener with code 400, so
                        // callers can tell a rejected request from a transport failure.
                        if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                            ToastUitl.showShort(context, R.string.name_uncorrect);
                            listener.onNetFailResponse(context,"",HttpURLConnection.HTTP_BAD_REQUEST);
                            return;
                        }
                        // Every other error status goes only to the base class handling; this path
                        // does not call the listener.
                        super.onError(call, response, e);
            }
        });
    }

    /**
     * Loads one saved query by id from the getById sub-path of QUERYBASE, handing the body to
     * paraJson on success.
     */
    public static void getQueryDetail(final Context context, String queryId, final OnNetResponseListener listener){
        if (!ElabApplication.isConnectivityAvailable()) {
            Log.d(TAG, "No Connectivity; So quitting !!!");
            listener.onNetFailResponse(context, "No Internet", 0);
                return;
            }
        // For example, queryId "42" gives QUERYBASE + "/getById?queryId=42".
        String reqURL = QUERYBASE + "/getById?queryId=" + queryId;
        Log.d(TAG,"reqURL: "+reqURL);

        logGetQueryDetailsStartEvent();
        GetRequest request = OkHttpNet.get(reqURL).headers("access_token",ElabApplication.getElabSharedPreferences().getSavedDiasToken()).tag(context)
                .headers("apikey",ElabApplication.getUserClientId());
        request.execute(new StringNetCallback(context)  {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                Log.e("jdoe", result + "");
                DellLyticsUtil.logEvent(10018185,"load","network_call",ElabUtils.getDate(new Date(response.sentRequestAtMillis())),response.code(),response.message(),ElabUtils.toSeconds(response.receivedResponseAtMillis()-response.sentRequestAtMillis()),ElabUtils.getAPIStatus(response.code()));
                paraJson(context,response.code(),result,listener);
                logGetQueryDetailsEndEvent();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                listener.onNetFailResponse(context,response != null ? response.message() : "",0);
            }
        });
    }

    /**
     * Loads configuration details for an int configuration type id. It uses the same null-response
     * and 400 handling as addNewQuery, and it is not bracketed by MonitorUtil events.
     */
    public static void getConfigurationInfo(final Context context, int configId, final OnNetResponseListener listener){
        if (!ElabApplication.isConnectivityAvailable()) {
            Log.d(TAG, "No Connectivity; So quitting !!!");
            listener.onNetFailResponse(context, "No Internet", 0);
            return;
        }

        // The int is appended in decimal, so configId 5 gives "?config_type_id=5".
        String reqURL = GET_CONFIGURATION_INFO + "?config_type_id=" + configId;
        Log.d(TAG,"reqURL: "+reqURL);

        GetRequest request = OkHttpNet.get(reqURL).headers("access_token", ElabApplication.getElabSharedPreferences().getSavedDiasToken())
                .tag(context)
                .headers("apikey",ElabApplication.getUserClientId()).tag(context);
        request.execute(new StringNetCallback(context)  {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                Log.e("jdoe", result + "");
                DellLyticsUtil.logEvent(10018186,"load","network_call",ElabUtils.getDate(new Date(response.sentRequestAtMillis())),response.code(),response.message(),ElabUtils.toSeconds(response.receivedResponseAtMillis()-response.sentRequestAtMillis()),ElabUtils.getAPIStatus(response.code()));
                paraJson(context,response.code(),result,listener);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Null response: toast plus listener code 0. A 400 gets its own toast and code,
                // and any other status falls through to the base class only.
                if (response == null) {
                    ToastUitl.showShort(context, R.string.null_response);
                    listener.onNetFailResponse(context,"",0);
                    return;
                }
                if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    ToastUitl.showShort(context, R.string.name_uncorrect);
                    listener.onNetFailResponse(context,"",HttpURLConnection.HTTP_BAD_REQUEST);
                    return;
                }
                super.onError(call, response, e);
            }
        });
    }

    /**
     * Fetches legend header descriptions for a configuration type. The compact=COMPACT parameter
     * is always sent, and there are no MonitorUtil events.
     */
    public static void getLegendDesc(final Context context, int configId, final OnNetResponseListener listener){
        if (!ElabApplication.isConnectivityAvailable()) {
            Log.d(TAG, "No Connectivity; So quitting !!!");
            listener.onNetFailResponse(context, "No Internet", 0);
            return;
        }

        // For configId 5 the query string is "?config_type_id=5&compact=COMPACT".
        String reqURL = GET_LEGEND_DESC + "?config_type_id=" + configId + "&compact=COMPACT";
        Log.d(TAG,"reqURL: "+reqURL);

        GetRequest request = OkHttpNet.get(reqURL).headers("access_token", ElabApplication.getElabSharedPreferences().getSavedDiasToken())
                .tag(context)
                .headers("apikey",ElabApplication.getUserClientId()).tag(context);
        request.execute(new StringNetCallback(context)  {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                Log.e("jdoe", result + "");
                DellLyticsUtil.logEvent(100181813,"load","network_call",ElabUtils.getDate(new Date(response.sentRequestAtMillis())),response.code(),response.message(),ElabUtils.toSeconds(response.receivedResponseAtMillis()-response.sentRequestAtMillis()),ElabUtils.getAPIStatus(response.code()));
                paraJson(context,response.code(),result,listener);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // The error branches match getConfigurationInfo: no response gives code 0, a 400
                // gives code 400, and other statuses go only to super.onError.
                if (response == null) {
                    ToastUitl.showShort(context, R.string.null_response);
                    listener.onNetFailResponse(context,"",0);
                    return;
                }
                if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    ToastUitl.showShort(context, R.string.name_uncorrect);
                    listener.onNetFailResponse(context,"",HttpURLConnection.HTTP_BAD_REQUEST);
                    return;
                }
                super.onError(call, response, e);
            }
        });
    }

    /**
     * Requests the analysis for a query and a configuration type. Its parameter names are
     * camelCase, unlike the snake_case names getConfigureResult uses for the same two ids.
     */
    public static void getRecoveryPath(final Context context, String queryId, String configTypeId, final OnNetResponseListener listener){
            if (!ElabApplication.isConnectivityAvailable()) {
                Log.d(TAG, "No Connectivity; So quitting !!!");
                listener.onNetFailResponse(context, "No Internet", 0);
                return;
            }
        // For queryId "7" and configTypeId "3" this gives GET_ANALYSIS +
        // "?queryId=7&configTypeId=3".
        String reqURL = GET_ANALYSIS + "?queryId=" + queryId + "&configTypeId=" + configTypeId;
        Log.d(TAG,"reqURL: "+reqURL);

        logRecoveryPathStartEvent();
        GetRequest request = OkHttpNet.get(reqURL).headers("access_token", ElabApplication.getElabSharedPreferences().getSavedDiasToken())
                .tag(context)
                .headers("apikey",ElabApplication.getUserClientId()).tag(context);
        request.execute(new StringNetCallback(context)  {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                Log.e("jdoe", result + "");
                DellLyticsUtil.logEvent(100181811,"load","network_call",ElabUtils.getDate(new Date(response.sentRequestAtMillis())),response.code(),response.message(),ElabUtils.toSeconds(response.receivedResponseAtMillis()-response.sentRequestAtMillis()),ElabUtils.getAPIStatus(response.code()));
                paraJson(context,response.code(),result,listener);
                logRecoveryPathEndEvent();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Same three-way error split as addNewQuery: null response, 400, then the base
                // class for the rest.
                if (response == null) {
                    ToastUitl.showShort(context, R.string.null_response);
                    listener.onNetFailResponse(context,"",0);
                    return;
                }
                if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    ToastUitl.showShort(context, R.string.name_uncorrect);
                    listener.onNetFailResponse(context,"",HttpURLConnection.HTTP_BAD_REQUEST);
                    return;
                }
                super.onError(call, response, e);
            }
        });
    }

    /**
     * Updates an existing query with a PUT. The id goes in the query string and the caller's JSON
     * text goes in the body, the same URL shape delQuery uses with DELETE.
     */
    public static void modifyQuery(final Context context, String queryId, String json, final OnNetResponseListener listener){
        if (!ElabApplication.isConnectivityAvailable()) {
            Log.d(TAG, "No Connectivity; So quitting !!!");
            listener.onNetFailResponse(context, "No Internet", 0);
            return;
        }
        String reqURL = QUERYBASE + "?queryId=" + queryId;
        Log.d(TAG,"reqURL: "+reqURL);

        logModifyQueryStartEvent();
        PutRequest request = OkHttpNet.put(reqURL)
                .upJson(json).headers("access_token", ElabApplication.getElabSharedPreferences().getSavedDiasToken())
                .tag(context)
                .headers("apikey",ElabApplication.getUserClientId()).tag(context);
        // The result is parsed by paraJson, so a server that answers the update with an empty body
        // still reaches onNetDataResponse, with a null object.
        request.execute(new StringNetCallback(context)  {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                Log.e("jdoe", result + "");
                DellLyticsUtil.logEvent(10018189,"click","network_call",ElabUtils.getDate(new Date(response.sentRequestAtMillis())),response.code(),response.message(),ElabUtils.toSeconds(response.receivedResponseAtMillis()-response.sentRequestAtMillis()),ElabUtils.getAPIStatus(response.code()));
                paraJson(context,response.code(),result,listener);
                logModifyQueryEndEvent();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A 400 here gets the same name_uncorrect toast as in addNewQuery before the
                // listener hears code 400.
                if (response == null) {
                    ToastUitl.showShort(context, R.string.null_response);
                    listener.onNetFailResponse(context,"",0);
                    return;
                }
                if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    ToastUitl.showShort(context, R.string.name_uncorrect);
                    listener.onNetFailResponse(context,"",HttpURLConnection.HTTP_BAD_REQUEST);
                    return;
                }
                super.onError(call, response, e);
            }
        });
    }

    /**
     * Lists saved queries with a fixed page size of 20; no paging or offset parameter is sent.
     */
    public static void getQuerys(final Context context, final OnNetResponseListener listener){
        if (!ElabApplication.isConnectivityAvailable()) {
            Log.d(TAG, "No Connectivity; So quitting !!!");
            listener.onNetFailResponse(context, "No Internet", 0);
            return;
        }
        String reqURL = QUERYBASE+"?size=20";
        // Only the base endpoint is logged, without the "?size=20" part actually requested.
        Log.d(TAG,"reqURL: "+QUERYBASE);

        logSavedQueriesStartEvent();
        GetRequest request = OkHttpNet.get(reqURL).headers("access_token", ElabApplication.getElabSharedPreferences().getSavedDiasToken())
                .tag(context)
                .headers("apikey",ElabApplication.getUserClientId()).tag(context);
        request.execute(new StringNetCallback(context)  {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                Log.e("jdoe", result + "");
                DellLyticsUtil.logEvent(10018184,"load","network_call",ElabUtils.getDate(new Date(response.sentRequestAtMillis())),response.code(),response.message(),ElabUtils.toSeconds(response.receivedResponseAtMillis()-response.sentRequestAtMillis()),ElabUtils.getAPIStatus(response.code()));
                paraJson(context,response.code(),result,listener);
                logSavedQueriesEndEvent();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // As in getConfigureResult, base handling runs first and the listener then gets
                // code 0 whatever the HTTP status was.
                super.onError(call, response, e);
                listener.onNetFailResponse(context,response != null ? response.message() : "",0);
            }
        });
    }

    /**
     * Fetches the full configuration list from a fixed URL with no query parameters.
     */
    public static void getConfigurations(final Context context, final OnNetResponseListener listener){
        if (!ElabApplication.isConnectivityAvailable()) {
            Log.d(TAG, "No Connectivity; So quitting !!!");
            listener.onNetFailResponse(context, "No Internet", 0);
                return;
            }
        Log.d(TAG,"reqURL: "+GET_CONFIGURATIONS);

        logGetConfigurationsStartEvent();
        // GET_CONFIGURATIONS is used as-is, so it must have been set by setUrl beforehand.
        GetRequest request = OkHttpNet.get(GET_CONFIGURATIONS).headers("access_token", ElabApplication.getElabSharedPreferences().getSavedDiasToken())
                .tag(context)
                .headers("apikey",ElabApplication.getUserClientId()).tag(context);
        request.execute(new StringNetCallback(context)  {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                Log.e("jdoe", result + "");
                DellLyticsUtil.logEvent(10018187,"load","network_call", ElabUtils.getDate(new Date(response.sentRequestAtMillis())),response.code(),response.message(),ElabUtils.toSeconds(response.receivedResponseAtMillis()-response.sentRequestAtMillis()),ElabUtils.getAPIStatus(response.code()));

                paraJson(context,response.code(),result,listener);
                logGetConfigurationEndEvent();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                listener.onNetFailResponse(context,response != null ? response.message() : "",0);
            }
        });
    }

    /**
     * Loads the component tree for one component type, optionally narrowed by vendor, family and
     * model, and always asks for up to 999 entries.
     */
    public static void getComponentTreeInfo(final Context context, String compTypeId, boolean cascade, String vendorId, String familyId, String modelId, final OnNetResponseListener listener){
        if (!ElabApplication.isConnectivityAvailable()) {
            Log.d(TAG, "No Connectivity; So quitting !!!");
            listener.onNetFailResponse(context, "No Internet", 0);
            return;
        }
        // Parameters are appended in a fixed order, and none are URL-encoded. For example,
        // compTypeId "2", cascade true, vendorId "9", empty familyId and null modelId give
        // "?componentTypeId=2&cascade=true&vendorId=9&size=999".
        String reqURL = GET_COMPONENT_TREE_INFO + "?componentTypeId=" + compTypeId;
        // A false cascade is omitted entirely instead of being sent as cascade=false.
        if (cascade) {
            reqURL = reqURL + "&cascade=" + cascade;
        }
        // TextUtils.isEmpty treats null and "" alike, so either value leaves the filter out.
        if (!TextUtils.isEmpty(vendorId)) {
            reqURL = reqURL + "&vendorId=" + vendorId;
        }
        if (!TextUtils.isEmpty(familyId)) {
            reqURL = reqURL + "&familyId=" + familyId;
        }
        if (!TextUtils.isEmpty(modelId)) {
            reqURL = reqURL + "&modelId=" + modelId;
        }
        // The page size is sent as the fixed text 999 on every call.
        reqURL = reqURL + "&size="+"999";
        Log.d(TAG, "reqURL: " + reqURL);

        logComponentTreeStartEvent();
        GetRequest request = OkHttpNet.get(reqURL).headers("access_token", ElabApplication.getElabSharedPreferences().getSavedDiasToken())
                .tag(context)
                .headers("apikey",ElabApplication.getUserClientId()).tag(context);
        request.execute(new StringNetCallback(context)  {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                // Unlike the other success handlers, this one does not write the raw body to the
                // log.
                DellLyticsUtil.logEvent(10018188,"load","network_call",ElabUtils.getDate(new Date(response.sentRequestAtMillis())),response.code(),response.message(),ElabUtils.toSeconds(response.receivedResponseAtMillis()-response.sentRequestAtMillis()),ElabUtils.getAPIStatus(response.code()));
                paraJson(context,response.code(),result,listener);
                logComponentTreeEndEvent();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                listener.onNetFailResponse(context,response != null ? response.message() : "",0);
            }
        });
    }

    /**
     * Runs a filtered text search. It is bracketed by the same component-tree MonitorUtil events
     * as getComponentTreeInfo, so both requests report under one event name.
     */
    public static void getSearchResult(final Context context, String searchFilter, String searchText, final OnNetResponseListener listener){
        if (!ElabApplication.isConnectivityAvailable()) {
            Log.d(TAG, "No Connectivity; So quitting !!!");
            listener.onNetFailResponse(context, "No Internet", 0);
            return;
        }
        // Only the search text is encoded. Uri.encode turns "a b&c" into "a%20b%26c", so spaces
        // and ampersands cannot break the query string, while searchFilter is appended raw.
        String reqURL = GET_SEARCH_RESULT + "?term="+Uri.encode(searchText)+"&filter="+searchFilter;
        Log.d(TAG,"reqURL: "+reqURL);

        logComponentTreeStartEvent();
        GetRequest request = OkHttpNet.get(reqURL).headers("access_token", ElabApplication.getElabSharedPreferences().getSavedDiasToken())
                .tag(context)
                .headers("apikey",ElabApplication.getUserClientId()).tag(context);
        request.execute(new StringNetCallback(context)  {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                DellLyticsUtil.logEvent(100181817,"load","network_call",ElabUtils.getDate(new Date(response.sentRequestAtMillis())),response.code(),response.message(),ElabUtils.toSeconds(response.receivedResponseAtMillis()-response.sentRequestAtMillis()),ElabUtils.getAPIStatus(response.code()));
                paraJson(context,response.code(),result,listener);
                logComponentTreeEndEvent();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On error, base handling runs first, then the listener gets the response message
                // or "" with code 0.
                super.onError(call, response, e);
                listener.onNetFailResponse(context,response != null ? response.message() : "",0);
            }
        });
    }


    // 401 and a body that is no JSON object are passed on as failures; any other body is handed over as parsed JSON
    public static void paraJson(Context context, int code, String resultData, OnNetResponseListener listener){
       if(code == HttpURLConnection.HTTP_UNAUTHORIZED){
           listener.onNetFailResponse(context,"",code);
           return;
       }
        // A null or empty body counts as success: the listener gets a null JSONObject together
        // with the original text. Callers must handle that null.
        if(TextUtils.isEmpty(resultData)){
            listener.onNetDataResponse(null,resultData);
            return;
        }
        try {
            // Only a top-level JSON object parses. A body such as "[1]" with status 200 throws
            // here and reaches onNetFailResponse with code 200.
            JSONObject jsonObject = new JSONObject(resultData);
            listener.onNetDataResponse(jsonObject,resultData);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("jdoe", "JSONException="+e.getMessage());
            // The failure carries the HTTP status rather than 0, so a caller cannot tell a parse
            // error from a status-driven failure by the code alone.
            listener.onNetFailResponse(context,"",code);
        }
    }


    /**
     * Each start and end helper below passes one event name to MonitorUtil. A start and its end
     * must use the same string for the two calls to pair up.
     */
    private static void logSavedQueriesStartEvent() {
        MonitorUtil.logApteligentStartEvent("elab_saved_queries_api");
    }

    private static void logSavedQueriesEndEvent() {
        MonitorUtil.logApteligentEndEvent("elab_saved_queries_api");
    }

    /**
     * Started before the PDF request is built; see downloadConfigurationPdf for where the matching
     * end is logged.
     */
    private static void logDownloadPDFStartEvent() {
        MonitorUtil.logApteligentStartEvent("elab_download_pdf_api");
    }

    private static void logDownlaodPDFEndEvent() {
        MonitorUtil.logApteligentEndEvent("elab_download_pdf_api");
    }

    /**
     * This pair brackets getConfigureResult, whose end is logged only after a successful response.
     */
    private static void logGetResultsStartEvent() {
        MonitorUtil.logApteligentStartEvent("elab_get_results_api");
    }

    private static void logGetResultsEndEvent() {
        MonitorUtil.logApteligentEndEvent("elab_get_results_api");
    }

    /**
     * This pair brackets delQuery; the end runs in onSuccess whether or not the status was
     * successful.
     */
    private static void logDeleteQueryStartEvent() {
        MonitorUtil.logApteligentStartEvent("elab_delete_query_api");
    }

    private static void logDeleteQueryEndEvent() {
        MonitorUtil.logApteligentEndEvent("elab_delete_query_api");
    }

    /**
     * This pair brackets addNewQuery; none of its error branches logs the end event.
     */
    private static void logAddNewQueryStartEvent() {
        MonitorUtil.logApteligentStartEvent("elab_add_new_query_api");
    }

    private static void logAddNewQueryEndEvent() {
        MonitorUtil.logApteligentEndEvent("elab_add_new_query_api");
    }

    /**
     * This pair brackets getQueryDetail.
     */
    private static void logGetQueryDetailsStartEvent() {
        MonitorUtil.logApteligentStartEvent("elab_query_details_api");
    }
    private static void logGetQueryDetailsEndEvent() {
        MonitorUtil.logApteligentEndEvent("elab_query_details_api");
    }

    /**
     * This pair brackets getRecoveryPath.
     */
    private static void logRecoveryPathStartEvent() {
        MonitorUtil.logApteligentStartEvent("elab_recovery_path_api");
    }
    private static void logRecoveryPathEndEvent() {
        MonitorUtil.logApteligentEndEvent("elab_recovery_path_api");
    }

    /**
     * This pair brackets modifyQuery, with the end logged after paraJson has notified the
     * listener.
     */
    private static void logModifyQueryStartEvent() {
        MonitorUtil.logApteligentStartEvent("elab_modify_query_api");
    }
    private static void logModifyQueryEndEvent() {
        MonitorUtil.logApteligentEndEvent("elab_modify_query_api");
    }

    /**
     * This pair brackets getConfigurations; the end helper's name drops the plural, but it uses
     * the same event string.
     */
    private static void logGetConfigurationsStartEvent() {
        MonitorUtil.logApteligentStartEvent("elab_get_configurations_api");
    }
    private static void logGetConfigurationEndEvent() {
        MonitorUtil.logApteligentEndEvent("elab_get_configurations_api");
    }
    /**
     * Used by both getComponentTreeInfo and getSearchResult, so their timings are reported under
     * the same event name.
     */
    private static void logComponentTreeStartEvent() {
        MonitorUtil.logApteligentStartEvent("elab_component_tree_api");
    }
    private static void logComponentTreeEndEvent() {
        MonitorUtil.logApteligentEndEvent("elab_component_tree_api");
    }

}
