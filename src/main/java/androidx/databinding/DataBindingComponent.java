package androidx.databinding;

/**
 * The app's data binding component, generated per app by the data binding compiler. No binding
 * adapter of this app is an instance method, so it has no getters.
 */
public interface DataBindingComponent {
}
