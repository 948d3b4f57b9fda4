package com.crittercism.internal;

/**
 * A snapshot of the app and device state, taken when a store task runs.
 */
public final class ContextItem implements Identifiable {
    private final String id = IdGenerator.INSTANCE.nextId();
    public final long time;
    public final ClientState state;

    public ContextItem(AppContext context) {
        // The time and the state are taken together, when the item is made.
        this.time = Clock.INSTANCE.currentTime();
        // No settings in this snapshot, so its settings field stays null.
        this.state = new ClientState.Builder().withContext(context).withSettings(null).build();
    }

    @Override
    public String getId() {
        return id;
    }
}
