package net.jalvivia.android.fresh.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

/**
 * Card for one in-app pack; every constructor inflates R.layout.in_app_item_view, which supplies
 * the bound child views.
 */
public class InAppItemCardView extends RelativeLayout {

    @Bind(R.id.itemPackLinearLayout)
    LinearLayout itemPackLinearLayout;

    @Bind(R.id.packDescriptionTextView)
    TextView packDescriptionTextView;

    @Bind(R.id.packNumberOfIceCreamTextView)
    TextView packNumberOfIceCreamTextView;

    @Bind(R.id.packBuyButton)
    Button packBuyButton;

    @Bind(R.id.packDiscountBuyButton)
    Button packDiscountBuyButton;

    @Bind(R.id.iceCreamImageView)
    ImageView iceCreamImageView;

    @Bind(R.id.discountTextView)
    TextView discountTextView;

    private boolean isDiscounted;

    public InAppItemCardView(Context context) {
        this(context, null);
    }

    public InAppItemCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InAppItemCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InAppItemCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Set the description of the in app item pack.
     * 
     * @param description The description.
     */
    public void setDescription(final String description) {

        // Strips one trailing parenthesised token with no spaces, so "Pack 10 (promo_x)" shows
        // "Pack 10 " with the space kept, while "(two words)" at the end stays. A null description
        // throws.
        packDescriptionTextView.setText(description.replaceAll("\\(\\S+\\)$", ""));
    }

    /**
     * Set the number of ice cream of the pack.
     * 
     * @param iceCreams the number of ice cream.
     */
    public void setNumberofIceCream(final int iceCreams) {

        // In order to put in bold the number
        SpannableString numberOfIceCream = new SpannableString(Integer.toString(iceCreams));
        StyleSpan styleBold = new StyleSpan(Typeface.BOLD);
        // The span covers the whole number, minus sign included, so 250 shows as a bold "250".
        numberOfIceCream.setSpan(styleBold, 0, numberOfIceCream.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        packNumberOfIceCreamTextView.setText(numberOfIceCream);
    }

    /**
     * Set the price for the pack.
     * 
     * @param price The price.
     * @param discount if there is a discount.
     */
    public void setPrice(final String price, final boolean discount) {

        packBuyButton.setText(price);

        if (discount) {
            // Strike the text
            packBuyButton.setBackgroundResource(R.drawable.round_button_in_app_strikethrough);
        }
    }

    /**
     * Set the ice cream source picture.
     * 
     * @param id The ice cream picture.
     */
    public void setIceCreamSource(int id) {

        iceCreamImageView.setImageResource(id);
    }

    /**
     * Set the percent discount for the pack.
     * 
     * @param discount The percent discount.
     */
    public void setDiscountTextView(final String discount) {

        // Null or empty leaves the view's visibility and earlier text as they were.
        if (!TextUtils.isEmpty(discount)) {
            discountTextView.setVisibility(VISIBLE);
            discountTextView.setText(discount);
        }
    }

    /**
     * Set the text and make the buy button visible for the discount pack.
     * 
     * @param price The discount price.
     */
    public void setPackDiscountBuyButton(final String price) {

        // Set even when price is empty. setOnClickListener reads this flag, so call this first or
        // the listener goes to the plain buy button.
        isDiscounted = true;

        if (!TextUtils.isEmpty(price)) {
            packDiscountBuyButton.setVisibility(VISIBLE);
            packDiscountBuyButton.setText(price);
        }
    }

    /**
     * Hide the buy button for the discount pack.
     */
    public void hidePackDiscountBuyButton() {

        packDiscountBuyButton.setVisibility(GONE);
    }

    /**
     * Hide the text view of the discount.
     */
    public void hideDiscountTextView() {

        discountTextView.setVisibility(GONE);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {

        itemPackLinearLayout.setOnClickListener(l);
        // Wiring is decided once per call; a later change to isDiscounted does not move a listener
        // already set.
        if (isDiscounted) {
            // Disable the base buy button but the linear layout is clickable
            packBuyButton.setEnabled(false);
            packDiscountBuyButton.setOnClickListener(l);
        }
        else {
            packBuyButton.setEnabled(true);
            packBuyButton.setOnClickListener(l);
        }
    }

    private void initialize(Context context) {
        // Passing this as root attaches the layout's views to this card, and bind must follow so
        // the fields can find them.
        View root = inflate(context, R.layout.in_app_item_view, this);
        ButterKnife.bind(this, root);
    }
}
