/*
 * Stand-in for the runtime of Android data binding (androidx.databinding:databinding-runtime),
 * which no registry here serves: only the members this app calls. The binding classes and their
 * mapper are the app's own, written by hand.
 */
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

/** The base of a layout's binding: its root view and the lifecycle its live data follows. */
public abstract class ViewDataBinding {
    private final View root;
    private LifecycleOwner lifecycleOwner;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /**
     * Only stored; the library also observes live data.
     */
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }
}
