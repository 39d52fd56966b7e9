// Stand-in for androidx.databinding:databinding-runtime (not served to this build), written for
// this project: it does only what the app's code and its generated bindings call.
package androidx.databinding;

/**
 * Marker type for a binding component. The real data binding compiler generates this interface
 * with a getter per binding-adapter class; this app has no binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
