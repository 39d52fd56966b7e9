/*
 * Holds direct references to the views of the shopping-cart fragment layout and offers static
 * factories that either inflate that layout or attach to a view that is already inflated. Each
 * factory passes the layout id R.layout.fragment_shopping_cart to the ViewDataBinding helpers. A
 * concrete subclass supplies the views through the protected constructor. Callers read the public
 * view fields once the binding exists, and no binding variables are declared here.
 */
package com.galrevio.supermarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;

public abstract class FragmentShoppingCartBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView appCompatTextView13;

  @NonNull
  public final AppCompatImageView btnBack;

  @NonNull
  public final AppCompatButton btnContinue;

  @NonNull
  public final CardView layoutContinue;

  @NonNull
  public final AppCompatTextView layoutNoItems;

  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerCart;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView tvTotal;

  /**
   * The subclass finds each view in the inflated tree and passes it here, and _localFieldCount
   * tells the base class how many observable fields it tracks. The fields below are assigned only
   * here, so the references stay fixed for the life of the binding.
   */
  protected FragmentShoppingCartBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView appCompatTextView13, AppCompatImageView btnBack,
      AppCompatButton btnContinue, CardView layoutContinue, AppCompatTextView layoutNoItems,
      ConstraintLayout parentLayout, ContentLoadingProgressBar progressBar,
      RecyclerView recyclerCart, Toolbar toolbar, AppCompatTextView tvTotal) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appCompatTextView13 = appCompatTextView13;
    this.btnBack = btnBack;
    this.btnContinue = btnContinue;
    this.layoutContinue = layoutContinue;
    this.layoutNoItems = layoutNoItems;
    this.parentLayout = parentLayout;
    this.progressBar = progressBar;
    this.recyclerCart = recyclerCart;
    this.toolbar = toolbar;
    this.tvTotal = tvTotal;
  }

  @NonNull
  public static FragmentShoppingCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the deprecated overload with the default binding component that DataBindingUtil
    // returns, so both overloads go through the same inflation path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentShoppingCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the cart layout with root as its parent. When attachToRoot is false, root only
    // supplies layout parameters, and the caller must add the returned view itself.
    return ViewDataBinding.<FragmentShoppingCartBinding>inflateInternal(inflater, R.layout.fragment_shopping_cart, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentShoppingCartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentShoppingCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the inflated tree comes back detached and its root's
    // layout attributes are not resolved against any parent.
    return ViewDataBinding.<FragmentShoppingCartBinding>inflateInternal(inflater, R.layout.fragment_shopping_cart, null, false, component);
  }

  public static FragmentShoppingCartBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentShoppingCartBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of the cart layout, because the lookup is keyed on
    // R.layout.fragment_shopping_cart.
    return (FragmentShoppingCartBinding)bind(component, view, R.layout.fragment_shopping_cart);
  }
}
