// Stand-in for androidx.databinding:databinding-runtime (not served to this build), written for
// this project: it does only what the app's code and its generated bindings call.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base class of the generated bindings (the given FragmentShoppingCartBinding/Impl and the ones
 * the build generates). It holds the root view, collects the views with ids into the bindings
 * array, and runs executeBindings whenever a rebind is requested. Bindings in this app bind no
 * variables, so a rebind runs at once instead of on the next frame.
 */
public abstract class ViewDataBinding {

    /**
     * Root view -> its binding (the real runtime keeps it in a keyed tag). The binding is held
     * weakly too, since it references its root.
     */
    private static final Map<View, WeakReference<ViewDataBinding>> sBindings =
            new WeakHashMap<>();

    private final View mRoot;
    protected final DataBindingComponent mBindingComponent;
    private boolean mIsExecutingPendingBindings;

    /**
     * localFieldCount is ignored and no field listeners are made, so onFieldChange is never called
     * here, unlike the real runtime.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mBindingComponent = (DataBindingComponent) bindingComponent;
        mRoot = root;
    }

    /** Layouts pulled in with include; the generated bindings of this app have none. */
    protected static class IncludedLayouts {
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater,
            int layoutId, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind(bindingComponent, view, layoutId);
    }

    /**
     * Walks the layout from root and returns an array of numBindings slots: slot 0 the root when
     * its tag is "layout/<name>_0" (the index after the last '_'), and each view whose id is in
     * viewsWithIds at that id's slot. A slot already filled keeps its first view.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        Object tag = root.getTag();
        if (tag instanceof String && ((String) tag).startsWith("layout/")) {
            String text = (String) tag;
            int index = 0;
            int underscore = text.lastIndexOf('_');
            if (underscore > 0) {
                try {
                    index = Integer.parseInt(text.substring(underscore + 1));
                } catch (NumberFormatException e) {
                    index = 0;
                }
            }
            if (index < numBindings) {
                bindings[index] = root;
            }
        } else {
            mapView(root, bindings, viewsWithIds);
        }
        // includes is ignored, and children tagged binding_N are not placed at slot N by their
        // tag, as the real runtime does.
        mapChildren(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapChildren(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                mapView(child, bindings, viewsWithIds);
                mapChildren(child, bindings, viewsWithIds);
            }
        }
    }

    private static void mapView(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int id = view.getId();
        if (id > 0 && viewsWithIds != null) {
            int index = viewsWithIds.get(id, -1);
            if (index >= 0 && index < bindings.length && bindings[index] == null) {
                bindings[index] = view;
            }
        }
    }

    /** Marks root as bound by this binding. */
    protected void setRootTag(View view) {
        synchronized (sBindings) {
            sBindings.put(view, new WeakReference<>(this));
        }
    }

    /** The binding whose root is view, or null. */
    static ViewDataBinding getBinding(View view) {
        if (view == null) {
            return null;
        }
        synchronized (sBindings) {
            WeakReference<ViewDataBinding> ref = sBindings.get(view);
            return ref == null ? null : ref.get();
        }
    }

    /** Runs the pending bindings now (the real runtime waits for the next frame). */
    protected void requestRebind() {
        executePendingBindings();
    }

    /** Runs executeBindings if anything is pending; a call made while it runs does nothing. */
    public void executePendingBindings() {
        if (mIsExecutingPendingBindings) {
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();
}
