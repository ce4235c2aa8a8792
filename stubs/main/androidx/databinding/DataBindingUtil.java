/*
 * Stand-in for the runtime of Android data binding (androidx.databinding:databinding-runtime),
 * which no registry here serves: only the members this app calls. The binding classes and their
 * mapper are the app's own, written by hand.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapperImpl MAPPER = new DataBinderMapperImpl();

    /** Inflates a layout and binds it with the binding the app's mapper names for it. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent && parent != null) parent.addView(root);
        return (T) MAPPER.getDataBinder(root, layoutId);
    }
}
