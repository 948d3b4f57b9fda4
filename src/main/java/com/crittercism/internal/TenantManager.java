/*
 * Reports an app-load user flow as a tenant copy, to the local store, to a remote URL, or both.
 * Each copy is built from a GenericUserFlow.Builder with its tenant flag set only for that build,
 * and is then given a rate. reportAppLoad acts at once on the flags it is given, while sendAppLoad
 * posts a builder parked in pendingAppLoad using the rate from settings. A remote post serializes
 * the flow, parses it back as JSON and sends it with a synchronous request, so the calling thread
 * waits for the reply.
 */
package com.crittercism.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports app-load user flows to the tenant: a tenant copy in the local store and / or a POST to the URL of the
 * {@link Settings#TENANT_URL} setting.
 */
public final class TenantManager {

    /** An app load waiting to be sent by {@link #sendAppLoad()}. */
    public final AtomicReference<GenericUserFlow.Builder> pendingAppLoad =
            new AtomicReference<GenericUserFlow.Builder>();

    private final DataStore<GenericUserFlow> persister;
    private final Settings settings;

    public TenantManager(DataStore<GenericUserFlow> persister, Settings settings) {
        this.persister = persister;
        this.settings = settings;
    }

    /**
     * With both flags false nothing is built. With both true, one copy is built and used for both
     * the store and the post.
     */
    public void reportAppLoad(GenericUserFlow.Builder builder, boolean tenantLocal, boolean tenantRemote, float rate) {
        if (!tenantLocal && !tenantRemote) {
            return;
        }
        GenericUserFlow flow = buildTenantCopy(builder, rate);
        if (tenantLocal) {
            persister.add(flow);
            CrittercismLog.publicDebug("persisted: tenant app load: \"" + flow.name + "\", " + flow.getId());
        }
        if (tenantRemote) {
            send(flow);
        }
    }

    /** Sends the pending app load, if there is one. */
    public void sendAppLoad() {
        // getAndSet(null) takes the builder and clears the slot in one atomic step, so concurrent
        // calls cannot send the same pending load twice.
        GenericUserFlow.Builder builder = pendingAppLoad.getAndSet(null);
        if (builder != null) {
            send(buildTenantCopy(builder, settings.get(Settings.USERFLOW_RATE)));
        }
    }

    private static GenericUserFlow buildTenantCopy(GenericUserFlow.Builder builder, float rate) {
        GenericUserFlow flow;
        // The flag is turned back off in finally, even if build throws, so later builds from the
        // same builder are not tenant copies.
        builder.tenant = true;
        try {
            flow = builder.build();
        } finally {
            builder.tenant = false;
        }
        flow.rate = rate;
        return flow;
    }

    private void send(GenericUserFlow flow) {
        String url = settings.get(Settings.TENANT_URL);
        // The setting defaults to an empty URL, so remote sending is skipped with a warning until
        // a URL is set.
        if (url == null || url.length() == 0) {
            CrittercismLog.warn("tenant app load not sent: no tenant URL set");
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new GenericUserFlow.Serializer().write(flow, out);
            // The serializer writes bytes to a stream. Its output is decoded as UTF-8 and parsed
            // into a JSONObject that JsonHttpRequest can post.
            JSONObject json = new JSONObject(out.toString("UTF-8"));

            HttpResponse response = new JsonHttpRequest(new URL(url), json).execute();
            // Integer division keeps only the hundreds digit. 204 / 100 = 2 passes, while 404
            // gives 4 and a failed call's -1 gives 0, and both of those are warned about.
            if (response.statusCode / 100 != 2) {
                CrittercismLog.warn("tenant app load not accepted: "
                        + (response.error != null ? response.error : "HTTP " + response.statusCode));
            }
        } catch (IOException e) {
            CrittercismLog.warn("tenant app load not sent", e);
        } catch (JSONException e) {
            CrittercismLog.warn("tenant app load not sent", e);
        }
    }
}
