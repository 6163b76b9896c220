package net.jalvivia.android.fresh.utils;

public final class PriceUtils {

    private PriceUtils() {
        // do nothing
    }

    /**
     * Turns commas into dots, then keeps only digits, dots, parentheses and plus signs. For
     * example, "4,99 €" gives 4.99. Throws NumberFormatException when what remains does not parse.
     */
    public static float extractPrice(String string) {
        string = string.trim();
        string = string.replace(',', '.');
        string = string.replaceAll("[^(\\d+.\\d+)]", ""); // replace all but numbers and dot
        return Float.parseFloat(string);
    }

    /**
     * Each amount such as 4,99 is replaced by price, then every dot becomes a comma, including
     * those in price.
     */
    public static String replacePrice(String stringToReplace, String price) {
        stringToReplace = stringToReplace.replace(',', '.');
        stringToReplace = stringToReplace.replaceAll("(\\d+.\\d+)", price); // replace the amount with the given price
        stringToReplace = stringToReplace.replace('.', ',');
        return stringToReplace;
    }
}
