// Stands in for androidx.databinding.DataBindingComponent, which the data-binding annotation processor would
// generate; the app declares no binding adapters, so it is empty.
package androidx.databinding;

/**
 * With no methods, any implementation satisfies generated bindings that take a component.
 */
public interface DataBindingComponent {
}
