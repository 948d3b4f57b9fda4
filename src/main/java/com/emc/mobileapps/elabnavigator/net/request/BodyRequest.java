package com.emc.mobileapps.elabnavigator.net.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** A request that carries a body (POST, PUT). */
public abstract class BodyRequest<R extends BodyRequest<R>> extends BaseRequest<R> {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Defaults to an empty body with no content type, because OkHttp requires a body for POST and
     * PUT.
     */
    protected RequestBody requestBody = RequestBody.create("", null);

    protected BodyRequest(String url) {
        super(url);
    }

    /** Sends the given JSON text as the body (application/json). */
    @SuppressWarnings("unchecked")
    public R upJson(String json) {
        // Null JSON is sent as an empty body, still typed application/json.
        requestBody = RequestBody.create(json == null ? "" : json, MEDIA_TYPE_JSON);
        return (R) this;
    }
}
