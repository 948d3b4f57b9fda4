/*
 * Extends Identifiable with isTenant, a boolean that each implementing item reports, as
 * GenericUserFlow does from its tenant field.
 */
package com.crittercism.internal;

public interface TenantScoped
        extends Identifiable {
    boolean isTenant();
}
