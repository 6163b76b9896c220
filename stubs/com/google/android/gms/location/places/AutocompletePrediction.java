/*
 * Stand-in for Google Places' AutocompletePrediction: one suggested place for a typed query.
 * Given a style, the text comes back with the style over the part that matches the query.
 */
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {

    private final Place place;
    private final String query;

    AutocompletePrediction(Place place, String query) {
        this.place = place;
        this.query = query;
    }

    public String getPlaceId() {
        return place.getId();
    }

    /** The city name. */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styled(place.getName().toString(), matchStyle);
    }

    /** "City, Country". */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(place.getAddress().toString(), matchStyle);
    }

    private CharSequence styled(String text, CharacterStyle matchStyle) {
        int start = text.toLowerCase(Locale.ROOT).indexOf(query);
        if (matchStyle == null || start < 0) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
