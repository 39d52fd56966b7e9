// Stand-in for androidx.databinding:databinding-runtime (not served to this build), written for
// this project: it does only what the app's code and its generated bindings call.
package androidx.databinding;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Inflates a bound layout and creates its binding. A layout's binding class is found from the
 * layout's resource name: fragment_shopping_cart becomes
 * {@code <package>.databinding.FragmentShoppingCartBindingImpl}, built through its
 * {@code (DataBindingComponent, View)} constructor.
 */
public class DataBindingUtil {

    private static DataBindingComponent sDefaultComponent = null;

    private static final Map<Integer, Constructor<?>> sConstructors = new HashMap<>();

    private DataBindingUtil() {
    }

    /** The component used when a caller passes none; null unless set. */
    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static void setDefaultComponent(DataBindingComponent bindingComponent) {
        sDefaultComponent = bindingComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, sDefaultComponent);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, DataBindingComponent bindingComponent) {
        final boolean useChildren = parent != null && attachToParent;
        final View view = inflater.inflate(layoutId, parent, attachToParent);
        if (useChildren) {
            // inflate returned the parent: the layout's root is the child just added.
            return bindToLastChild(bindingComponent, parent, layoutId);
        }
        return bind(bindingComponent, view, layoutId);
    }

    /** Sets the activity's content to the layout and binds the layout's root. */
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        return setContentView(activity, layoutId, sDefaultComponent);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId,
            DataBindingComponent bindingComponent) {
        activity.setContentView(layoutId);
        View decorView = activity.getWindow().getDecorView();
        ViewGroup contentView = decorView.findViewById(android.R.id.content);
        return bindToLastChild(bindingComponent, contentView, layoutId);
    }

    /**
     * Creates the binding of a view inflated from layoutId. A view already bound returns its
     * binding.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(Object bindingComponent, View root,
            int layoutId) {
        ViewDataBinding existing = ViewDataBinding.getBinding(root);
        if (existing != null) {
            return (T) existing;
        }
        // The binding class is found by reflection on its name here, not through a generated
        // mapper as in the real runtime.
        Constructor<?> constructor = bindingConstructor(root, layoutId);
        // As the real generated mapper does: the root must still carry the layout's mark.
        Object tag = root.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        String layoutName = root.getContext().getResources().getResourceEntryName(layoutId);
        if (!("layout/" + layoutName + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + layoutName
                    + " is invalid. Received: " + tag);
        }
        try {
            return (T) constructor.newInstance((DataBindingComponent) bindingComponent, root);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Cannot create the binding of layout "
                    + constructor.getDeclaringClass().getName(), e);
        }
    }

    private static <T extends ViewDataBinding> T bindToLastChild(
            DataBindingComponent bindingComponent, ViewGroup parent, int layoutId) {
        // When the layout adds several views, as a merge root does, only the last one is bound
        // here; the real runtime binds every added child.
        int count = parent.getChildCount();
        if (count == 0) {
            throw new IllegalStateException("No view was added for the layout");
        }
        return bind(bindingComponent, parent.getChildAt(count - 1), layoutId);
    }

    private static synchronized Constructor<?> bindingConstructor(View root, int layoutId) {
        Constructor<?> cached = sConstructors.get(layoutId);
        if (cached != null) {
            return cached;
        }
        Resources res = root.getContext().getResources();
        String layoutName = res.getResourceEntryName(layoutId);
        String simpleName = classNameOf(layoutName) + "BindingImpl";
        // The R package (the one the generator writes into) first, then the context's.
        String[] packages = {res.getResourcePackageName(layoutId),
                root.getContext().getPackageName()};
        ClassNotFoundException notFound = null;
        for (String pkg : packages) {
            String className = pkg + ".databinding." + simpleName;
            try {
                Class<?> cls = Class.forName(className, true,
                        DataBindingUtil.class.getClassLoader());
                Constructor<?> constructor =
                        cls.getConstructor(DataBindingComponent.class, View.class);
                sConstructors.put(layoutId, constructor);
                return constructor;
            } catch (ClassNotFoundException e) {
                notFound = e;
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(className
                        + " has no (DataBindingComponent, View) constructor", e);
            }
        }
        throw new IllegalArgumentException("No binding class for layout " + layoutName
                + " (is its root tagged android:tag=\"layout/" + layoutName + "_0\"?)", notFound);
    }

    /** fragment_shopping_cart -> FragmentShoppingCart. */
    static String classNameOf(String layoutName) {
        StringBuilder sb = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return sb.toString();
    }
}
