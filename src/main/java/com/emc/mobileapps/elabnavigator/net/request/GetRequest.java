/*
 * Sends a GET with no body; BaseRequest supplies the URL, headers and tag.
 */
package com.emc.mobileapps.elabnavigator.net.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected void method(Request.Builder builder) {
        builder.get();
    }
}
