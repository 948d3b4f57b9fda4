package com.crittercism.internal;

/**
 * A snapshot of the app and device state that carries the data version of its format.
 */
public final class VersionedContextItem implements Identifiable {
    /**
     * Each item gets a new id when it is built.
     */
    private final String id = IdGenerator.INSTANCE.nextId();
    public final String dataVersion = "2.0.0";
    public final long time;
    public final ClientState state;

    public VersionedContextItem(AppContext context) {
        // The time the item was built.
        this.time = Clock.INSTANCE.currentTime();
        this.state = new ClientState.Builder().withContext(context).withSettings(null).build();
    }

    @Override
    public String getId() {
        return id;
    }
}
