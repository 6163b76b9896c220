/*
 * Fills the seven view fields of an InAppItemCardView from its inflated layout and clears them
 * again, giving the card access to its pack row, description, ice cream count, image, discount
 * label and both buy buttons.
 */
package net.jalvivia.android.fresh.widget;

import android.view.View;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

public class InAppItemCardView$$ViewBinder<T extends net.jalvivia.android.fresh.widget.InAppItemCardView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is looked up by its resource id within source and cast to the field's declared
   * type; if a view is absent, binding fails and the quoted field name appears in the error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // This is reused for every lookup; only the field assignment keeps each result.
    View view;
    view = finder.findRequiredView(source, R.id.itemPackLinearLayout, "field 'itemPackLinearLayout'");
    target.itemPackLinearLayout = finder.castView(view, R.id.itemPackLinearLayout, "field 'itemPackLinearLayout'");
    view = finder.findRequiredView(source, R.id.packDescriptionTextView, "field 'packDescriptionTextView'");
    target.packDescriptionTextView = finder.castView(view, R.id.packDescriptionTextView, "field 'packDescriptionTextView'");
    view = finder.findRequiredView(source, R.id.packNumberOfIceCreamTextView, "field 'packNumberOfIceCreamTextView'");
    target.packNumberOfIceCreamTextView = finder.castView(view, R.id.packNumberOfIceCreamTextView, "field 'packNumberOfIceCreamTextView'");
    view = finder.findRequiredView(source, R.id.packBuyButton, "field 'packBuyButton'");
    target.packBuyButton = finder.castView(view, R.id.packBuyButton, "field 'packBuyButton'");
    view = finder.findRequiredView(source, R.id.packDiscountBuyButton, "field 'packDiscountBuyButton'");
    target.packDiscountBuyButton = finder.castView(view, R.id.packDiscountBuyButton, "field 'packDiscountBuyButton'");
    view = finder.findRequiredView(source, R.id.iceCreamImageView, "field 'iceCreamImageView'");
    target.iceCreamImageView = finder.castView(view, R.id.iceCreamImageView, "field 'iceCreamImageView'");
    view = finder.findRequiredView(source, R.id.discountTextView, "field 'discountTextView'");
    target.discountTextView = finder.castView(view, R.id.discountTextView, "field 'discountTextView'");
  }

  /**
   * Sets every field bound above to null, so the card keeps no references to its views; the card's
   * setters read these fields and must not run after this.
   */
  @Override public void unbind(T target) {
    target.itemPackLinearLayout = null;
    target.packDescriptionTextView = null;
    target.packNumberOfIceCreamTextView = null;
    target.packBuyButton = null;
    target.packDiscountBuyButton = null;
    target.iceCreamImageView = null;
    target.discountTextView = null;
  }
}
