// Stand-in for decoro's TextUtils, which the served decoro 1.3.4 does not contain; only the member
// the app calls.
package ru.tinkoff.decoro;

public final class TextUtils {

    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
