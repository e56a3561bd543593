package androidx.databinding;

/**
 * The component interface the data binding compiler generates for the app. The app's bindings
 * use no binding adapters, so it declares none.
 */
public interface DataBindingComponent {
}
