/*
 * Sends a PUT with BodyRequest's body, which is empty and untyped unless upJson was called.
 */
package com.emc.mobileapps.elabnavigator.net.request;

import okhttp3.Request;

public class PutRequest extends BodyRequest<PutRequest> {

    public PutRequest(String url) {
        super(url);
    }

    @Override
    protected void method(Request.Builder builder) {
        builder.put(requestBody);
    }
}
