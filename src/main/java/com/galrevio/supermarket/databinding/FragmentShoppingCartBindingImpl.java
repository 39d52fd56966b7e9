/*
 * Concrete binding for the shopping-cart layout: it finds the views of the inflated tree, hands
 * them to the parent's constructor and tags the root with itself. The layout declares no variables
 * or observed fields. The dirty-flag cycle of invalidateAll, requestRebind and executeBindings
 * therefore only raises and clears a flag and never writes to a view.
 */
package com.galrevio.supermarket.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;

public class FragmentShoppingCartBindingImpl extends FragmentShoppingCartBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the array that mapBindings fills. Slot 0 is kept for
        // the root, so the array needs 10 slots: nine ids plus the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.btn_back, 2);
        sViewsWithIds.put(R.id.layout_no_items, 3);
        sViewsWithIds.put(R.id.recycler_cart, 4);
        sViewsWithIds.put(R.id.layout_continue, 5);
        sViewsWithIds.put(R.id.btn_continue, 6);
        sViewsWithIds.put(R.id.appCompatTextView13, 7);
        sViewsWithIds.put(R.id.tv_total, 8);
        sViewsWithIds.put(R.id.progress_bar, 9);
    }

    /**
     * All bits start set, and the constructor's invalidateAll narrows this to the single bit 0x1,
     * so a new binding reports pending bindings until executeBindings runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentShoppingCartBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentShoppingCartBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts each slot to its view type, and the indexes must match the table above. For
        // example, R.id.tv_total was put at 8, so bindings[8] becomes tvTotal, and the root in
        // slot 0 becomes parentLayout.
        super(bindingComponent, root, 0
            , (AppCompatTextView) bindings[7]
            , (AppCompatImageView) bindings[2]
            , (AppCompatButton) bindings[6]
            , (CardView) bindings[5]
            , (AppCompatTextView) bindings[3]
            , (ConstraintLayout) bindings[0]
            , (ContentLoadingProgressBar) bindings[9]
            , (RecyclerView) bindings[4]
            , (Toolbar) bindings[1]
            , (AppCompatTextView) bindings[8]
            );
        this.parentLayout.setTag(null);
        // Stores this binding as the root view's tag, which is how the binding can later be found
        // from the view alone.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Locks on the binding because invalidateAll may run on any thread while executeBindings
        // clears the same flag.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so any id is accepted and nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the flag, since there is no variable whose value would need to be
            // written to a view.
            mDirtyFlags = 0;
        }
    }
}
