// Stand-in for androidx.databinding.DataBindingComponent (generated per app by the data binding
// compiler, not served): the component handed to bindings; the app binds no adapters through it.
package androidx.databinding;

public interface DataBindingComponent {
}
