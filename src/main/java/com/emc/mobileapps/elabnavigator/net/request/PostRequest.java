/*
 * Sends a POST with BodyRequest's body, which is empty and untyped unless upJson was called.
 */
package com.emc.mobileapps.elabnavigator.net.request;

import okhttp3.Request;

public class PostRequest extends BodyRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected void method(Request.Builder builder) {
        builder.post(requestBody);
    }
}
