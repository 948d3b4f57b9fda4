// Stands in for androidx.databinding.DataBinderMapperImpl, which the data-binding annotation processor would
// generate; DataBindingUtil loads it and it merges the app's mapper.
package androidx.databinding;

/**
 * DataBindingUtil looks bindings up through this merged mapper, so a layout is found only if a
 * mapper added here knows it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // The app's mapper is the only one merged.
        addMapper(new com.emc.mobileapps.elabnavigator.DataBinderMapperImpl());
    }
}
