/*
 * Sends a DELETE with no body; BaseRequest supplies the URL, headers and tag.
 */
package com.emc.mobileapps.elabnavigator.net.request;

import okhttp3.Request;

public class DeleteRequest extends BaseRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    protected void method(Request.Builder builder) {
        builder.delete();
    }
}
