/*
 * Retrofit declarations for the support matrix PDFs: one call fetches the whole level tree of file
 * names, and the other searches it with query options.
 */
package com.emc.mobileapps.elabnavigator.interfaces;

import com.emc.mobileapps.elabnavigator.model.ElabPdfMatricesResponse;
import com.emc.mobileapps.elabnavigator.model.SearchPDFResults;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

/** Simple support matrices (dessm) service, relative to RetrofitInstance's base URL. */
public interface GetPdfDataService {

    /**
     * Both calls send the API key and the access token as headers on each request, and the
     * relative path resolves against the Retrofit base URL.
     */
    @GET("dessm/simpleMatrices")
    Call<ElabPdfMatricesResponse> getPdfData(@Header("apikey") String apiKey,
                                             @Header("access_token") String accessToken);

    /** Options: level1SearchParam, level2SearchParam, level3SearchParam ("ALL" for any) and searchText. */
    @GET("dessm/search")
    Call<ArrayList<SearchPDFResults>> getSearchSupportMatrices(@Header("apikey") String apiKey,
                                                               @Header("access_token") String accessToken,
                                                               @QueryMap Map<String, String> options);
}
