/*
 * Converts a tracked Userflow plus client state into a record that a FileStore keeps through the
 * Serializer's JSON form. The builder maps the flow's tracking mode and state onto UserFlowType
 * and UserFlowState codes, turns a value of -1 into null and assigns a random event UUID. Each
 * instance draws a sequence number from IdGenerator, which getId returns as its store key. Type
 * and state codes are written shifted down by one and read back by indexing the values() tables.
 * Reading accepts dataVersion 2.0.0 and 2.0.1; the second adds the tenant flag.
 */
package com.crittercism.internal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-serializable user flow object.
 *
 */
public final class GenericUserFlow
        implements TenantScoped {

    /**
     * Every instance, parsed ones included, carries 2.0.1, so a record read from 2.0.0 is written
     * back as 2.0.1 with tenant false.
     */
    String dataVersion = "2.0.1";

    /**
     * Serves as the record's id through getId; parsing replaces this generated value with the
     * stored one, though each construction still draws a number from the generator.
     */
    String sequenceNumber = IdGenerator.INSTANCE.nextId();

    public UUID eventId;

    public float rate = 1.0f;

    public ClientState clientState;

    public int /* UserFlowType */type;

    public String name;

    public int /* UserFlowState */state;

    public long startTime;

    public long endTime;

    public long timeout;

    public Long activeTime;

    public /* nullable */ Integer value;

    public /* nullable */ UUID crashId;

    public boolean tenant = false;

    /**
     * Only the builder uses this constructor, and each call assigns a new random eventId.
     */
    private GenericUserFlow(ClientState clientState,
            int /* UserFlowType */ type,
            String name,
            int /* UserFlowState */ state,
            long startTime,
            long endTime,
            long timeout,
            Long activeTime,
            Integer value,
            UUID crashId,
            boolean tenant) {
        this.eventId = UUID.randomUUID();
        this.clientState = clientState;
        this.type = type;
        this.name = name;
        this.state = state;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeout = timeout;
        this.activeTime = activeTime;
        this.value = value;
        this.crashId = crashId;
        this.tenant = tenant;
    }

    private GenericUserFlow() {
    }

    public static final class UserFlowType {
        private UserFlowType() {
        }

        public static final int TIMED = 1;
        public static final int TYPE_2 = 2;
        public static final int SIMPLE = 3;
        public static final int TYPE_4 = 4;
        public static final int TYPE_5 = 5;

        /**
         * The codes are listed in ascending order, so values()[code - 1] == code; the reader
         * relies on this to turn a stored index back into a code, and values() returns a clone so
         * callers cannot change the table.
         */
        private static final int[] values = { TIMED, TYPE_2, SIMPLE, TYPE_4, TYPE_5 };

        public static int[] values() {
            return values.clone();
        }
    }

    public static final class UserFlowState {
        private UserFlowState() {
        }

        public static final int STATE_1 = 1;
        public static final int STATE_2 = 2;
        public static final int ENDED = 3;
        public static final int STATE_4 = 4;
        public static final int FAILED = 5;
        public static final int TIMED_OUT = 6;
        public static final int CANCELLED = 7;
        public static final int SUSPENDED = 8;
        public static final int STATE_9 = 9;

        /**
         * As with the types, index i holds code i + 1, which the reader uses to decode stored
         * states.
         */
        private static final int[] values = { STATE_1, STATE_2, ENDED, STATE_4, FAILED, TIMED_OUT, CANCELLED, SUSPENDED, STATE_9 };

        public static int[] values() {
            return values.clone();
        }
    }

    @Override
    public String getId() {
        return sequenceNumber;
    }

    @Override
    public boolean isTenant() {
        return tenant;
    }

    public static ContextStep builder() {
        return new Builder();
    }

    public static interface ContextStep {
        SettingsStep withContext(AppContext context);
    }

    public static interface SettingsStep {
        Builder withSettings(Settings settings);
    }

    public static final class Builder implements SettingsStep, ContextStep {
        /**
         * flow must be assigned before build; crashId and tenant are optional and default to null
         * and false.
         */
        public Userflow flow;
        private AppContext context;
        private Settings settings;
        public UUID crashId = null;
        public boolean tenant = false;

        private Builder() {}

        @Override
        public SettingsStep withContext(AppContext context) {
            this.context = context;
            return this;
        }

        @Override
        public Builder withSettings(Settings settings) {
            this.settings = settings;
            return this;
        }

        public GenericUserFlow build() {
            final ClientState clientState = new ClientState.Builder()
                    .withContext(context)
                    .withSettings(settings)
                    .build();

            final int type = mapType(flow.mode);
            final String name = flow.name;
            final int state = mapState(flow.state);
            final long startTime = flow.startTime;
            final long endTime = flow.endTime;
            final long timeout = flow.timeout;
            // The active duration is boxed into activeTime, so a built record always carries one.
            final long activeTime = flow.getActiveDuration();
            final int value = flow.value;
            // -1 marks a flow with no value and becomes null; org.json drops keys put with a null
            // value, so the written record has no value key and the reader restores null.
            final Integer valueBoxed = value == -1 ? null : Integer.valueOf(value);

            return new GenericUserFlow(
                    clientState,
                    type,
                    name,
                    state,
                    startTime,
                    endTime,
                    timeout,
                    activeTime,
                    valueBoxed,
                    crashId,
                    tenant);
        }

        /**
         * Maps 0 to 0 and the SIMPLE and TIMED tracking modes to their UserFlowType codes; any
         * other mode is logged through CrittercismLog.publicDebug and rejected with
         * IllegalArgumentException, so build fails.
         */
        private static int mapType(int type) {
            // 0 stands for no tracking mode
            if (type == 0) {
                return 0;
            }
            switch (type) {
            case Userflow.TrackingMode.SIMPLE:
                return UserFlowType.SIMPLE;

            case Userflow.TrackingMode.TIMED:
                return UserFlowType.TIMED;

            default:
                final String message = "unused userflow type: " + (type - 1);
                CrittercismLog.publicDebug(message);
                throw new IllegalArgumentException(message);
            }
        }

        /**
         * Maps 0 to 0 and the cancelled, ended, failed, suspended and timed-out states to the
         * matching UserFlowState codes; any other state is logged and rejected with
         * IllegalArgumentException.
         */
        private static int mapState(int state) {
            // 0 stands for no state
            if (state == 0) {
                return 0;
            }
            switch (state) {
            case Userflow.UserflowState.CANCELLED:
                return UserFlowState.CANCELLED;

            case Userflow.UserflowState.ENDED:
                return UserFlowState.ENDED;

            case Userflow.UserflowState.FAILED:
                return UserFlowState.FAILED;

            case Userflow.UserflowState.SUSPENDED:
                return UserFlowState.SUSPENDED;

            case Userflow.UserflowState.TIMED_OUT:
                return UserFlowState.TIMED_OUT;

            default:
                final String message = "unused userflow state: " + (state - 1);
                CrittercismLog.publicDebug(message);
                throw new IllegalArgumentException(message);
            }
        }
    }

    public static final class Serializer implements FileStore.FileSerializer {

        public Serializer() {
        }

        @Override
        public Identifiable read(File file) {
            return parseFile(file);
        }

        @Override
        public void write(Identifiable obj, OutputStream out) throws IOException {
            // The cast requires a GenericUserFlow; any other Identifiable fails with
            // ClassCastException.
            GenericUserFlow uf = (GenericUserFlow)obj;
            try {
                JSONObject flow = new JSONObject();

                flow.put("dataVersion", uf.dataVersion);
                flow.put("sequenceNumber", uf.sequenceNumber);
                flow.put("eventId", uf.eventId.toString());
                flow.put("rate", uf.rate);

                flow.put("clientState", ClientState.toJson(uf.clientState));
                flow.put("name", uf.name);

                // Codes are stored shifted down by one: TIMED, 1, is written as 0, and state 0 is
                // written as -1, which the reader maps back to 0.
                flow.put("type", uf.type - 1);
                flow.put("state", uf.state - 1);

                flow.put("startTime", uf.startTime);
                flow.put("endTime", uf.endTime);

                flow.put("timeout", uf.timeout);
                flow.put("activeTime", uf.activeTime);

                flow.put("value", uf.value);

                if (null != uf.crashId) {
                    flow.put("crashId", uf.crashId.toString());
                }

                flow.put("tenant", uf.tenant);

                // The whole document is written as one UTF-8 byte array; the stream is left open
                // for the caller.
                out.write(flow.toString().getBytes("UTF8"));
            } catch (JSONException e) {
                throw new IOException(e.getMessage());
            }
        }

        private static GenericUserFlow parseFile(File file) {
            try {
                try {
                    final JSONObject flow = new JSONObject(FileUtils.readText(file));

                    GenericUserFlow obj = null;

                    String dataVersion = flow.getString("dataVersion");
                    if ("2.0.0".equals(dataVersion)) {
                        // 2.0.0 records have no tenant key, so tenant stays at its default of
                        // false.
                        return fromJson(flow);
                    }

                    if ("2.0.1".equals(dataVersion)) {
                        obj = fromJson(flow);
                        // getBoolean throws JSONException when tenant is missing, so a 2.0.1
                        // record without it fails to parse.
                        obj.tenant = flow.getBoolean("tenant");
                        return obj;
                    }

                    throw new IOException("unsupported data version: generic user flow " + dataVersion);
                } catch (JSONException e) {
                    throw new IOException(e.getMessage());
                }
            } catch (Throwable t) {
                // passes the IOException on without declaring it
                throw Serializer.<RuntimeException>sneakyThrow(t);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        private static GenericUserFlow fromJson(JSONObject flow) throws IOException, JSONException {
            GenericUserFlow obj = new GenericUserFlow();

            obj.sequenceNumber = flow.getString("sequenceNumber");
            obj.eventId = UUID.fromString(flow.getString("eventId"));
            obj.rate = (float)flow.getDouble("rate");

            obj.clientState = ClientState.fromJson(flow.getString("clientState"));

            // the writer stores -1 for 0, no tracking mode or no state
            obj.type = flow.getInt("type") == -1 ? 0 : UserFlowType.values()[flow.getInt("type")];
            obj.name = flow.getString("name");
            // Decoded like type: a stored -1 gives 0, and a stored 2 gives values()[2], ENDED; an
            // index outside the table throws ArrayIndexOutOfBoundsException.
            obj.state = flow.getInt("state") == -1 ? 0 : UserFlowState.values()[flow.getInt("state")];

            obj.startTime = flow.getLong("startTime");
            obj.endTime = flow.getLong("endTime");

            obj.timeout = flow.getLong("timeout");
            // A missing activeTime or value key reads back as null.
            obj.activeTime = flow.has("activeTime") ? flow.getLong("activeTime") : null;

            obj.value = flow.has("value") ? flow.getInt("value") : null;

            final String crashId = flow.optString("crashId", null);
            obj.crashId = crashId != null ? UUID.fromString(crashId) : null;
            return obj;
        }
    }
}
