/*
 * A crash record. The constructor captures the time, the root-cause name, the message, a
 * serializable form of the throwable, a ClientState and the breadcrumbs. The nested Serializer
 * writes the record to one JSON file for FileStore and reads it back. The throwable and the client
 * state are stored as JSON strings inside the crash object, and each carries its own version
 * check. The sequence number is both the id and the file name FileStore uses, so it also sets the
 * order in which stored crashes are listed.
 */
package com.crittercism.internal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An uncaught throwable with the state of the app when it happened and the breadcrumbs left before it.
 */
public final class Crash implements Identifiable {

    String dataVersion = "2.0.0";

    /**
     * A fresh id from IdGenerator. read() overwrites it with the stored value, so a reloaded crash
     * keeps its id and file name.
     */
    String sequenceNumber = IdGenerator.INSTANCE.nextId();

    public long time;

    /** The name of the root cause. */
    public String name;

    public String reason;

    public GenericThrowableInfo throwable;

    public ClientState clientState;

    public List<Breadcrumb> breadcrumbs;

    /**
     * Used only by Serializer.read, which sets every field itself.
     */
    private Crash() {
    }

    public Crash(Throwable t, AppContext context, Settings settings, List<Breadcrumb> breadcrumbs) {
        this.time = Clock.INSTANCE.currentTime();
        this.name = Throwables.getRootCauseName(t);
        this.reason = Throwables.getMessageOrEmpty(t);
        this.throwable = Throwables.buildReport(t);
        // Unlike ContextItem, this snapshot includes the settings.
        this.clientState = new ClientState.Builder().withContext(context).withSettings(settings).build();
        this.breadcrumbs = breadcrumbs;
    }

    @Override
    public String getId() {
        return sequenceNumber;
    }

    public static final class Serializer implements FileStore.FileSerializer {

        @Override
        public Identifiable read(File file) {
            // Both checked exceptions become IllegalStateException, because read declares none.
            // FileStore.values catches it, logs it and deletes the file.
            try {
                JSONObject json = new JSONObject(FileUtils.readText(file));
                String dataVersion = json.getString("dataVersion");
                // The IOException thrown here is caught at the end of this method and rethrown as
                // IllegalStateException.
                if (!"2.0.0".equals(dataVersion)) {
                    throw new IOException("unsupported data version: crash " + dataVersion);
                }

                Crash crash = new Crash();
                crash.sequenceNumber = json.getString("sequenceNumber");
                crash.time = json.getLong("time");
                crash.name = json.getString("name");
                crash.reason = json.getString("reason");
                crash.throwable = GenericThrowableInfo.fromJson(json.getString("throwable"));
                crash.clientState = ClientState.fromJson(json.getString("clientState"));
                crash.breadcrumbs = new ArrayList<Breadcrumb>();
                // getJSONArray throws when the array is missing. write always writes it, even when
                // it is empty.
                JSONArray breadcrumbs = json.getJSONArray("breadcrumbs");
                for (int i = 0; i < breadcrumbs.length(); i++) {
                    JSONObject breadcrumb = breadcrumbs.getJSONObject(i);
                    // Only time and text are stored, so each reloaded breadcrumb gets a new id
                    // from IdGenerator.
                    crash.breadcrumbs.add(new Breadcrumb(breadcrumb.getLong("time"), breadcrumb.getString("text")));
                }
                return crash;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void write(Identifiable obj, OutputStream out) throws IOException {
            Crash crash = (Crash) obj;
            try {
                JSONObject json = new JSONObject();
                json.put("dataVersion", crash.dataVersion);
                json.put("sequenceNumber", crash.sequenceNumber);
                json.put("time", crash.time);
                json.put("name", crash.name);
                json.put("reason", crash.reason);
                json.put("throwable", GenericThrowableInfo.toJson(crash.throwable));
                json.put("clientState", ClientState.toJson(crash.clientState));

                JSONArray breadcrumbs = new JSONArray();
                // crash.breadcrumbs must be non-null here. The constructor and read both set it.
                for (Breadcrumb b : crash.breadcrumbs) {
                    breadcrumbs.put(new JSONObject().put("time", b.time).put("text", b.text));
                }
                json.put("breadcrumbs", breadcrumbs);

                // Encoded as UTF-8, which FileUtils.readText decodes. Any IOException from here
                // reaches FileStore.add, which deletes the partial file and returns false.
                out.write(json.toString().getBytes("UTF8"));
            } catch (JSONException e) {
                throw new IOException(e.getMessage());
            }
        }
    }
}
