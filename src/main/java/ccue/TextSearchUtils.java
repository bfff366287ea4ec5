/*
 * Null-tolerant CharSequence helpers. containsAny turns the search characters into an array and
 * scans the text, and countMatches counts matches by calling indexOf repeatedly. isEmpty and
 * isEmptyArray make null and empty inputs return false or 0.
 */
package ccue;

public abstract class TextSearchUtils {
    public static boolean containsAny(CharSequence text, CharSequence searchChars) {
        // A null searchChars gives false; a null or empty text gives false through isEmpty.
        return searchChars == null ? false : containsAnyChar(text, toCharArray(searchChars));
    }

    public static boolean containsAnyChar(CharSequence text, char[] searchChars) {
        if (!isEmpty(text) && !isEmptyArray(searchChars)) {
            int length = text.length();
            int searchLength = searchChars.length;
            int srcEnd = length - 1;
            int targetEnd = searchLength - 1;

            for (int i = 0; i < length; ++i) {
                char ch = text.charAt(i);

                for (int j = 0; j < searchLength; ++j) {
                    if (searchChars[j] == ch) {
                        // A matching high surrogate counts only if it is the last search char or
                        // the next chars in both sequences also match. For example, search [H, L1]
                        // against text [H, L2] finds no match at that position.
                        if (!Character.isHighSurrogate(ch)) {
                            return true;
                        }

                        if (j == targetEnd) {
                            return true;
                        }

                        if (i < srcEnd && searchChars[j + 1] == text.charAt(i + 1)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public static int countMatches(CharSequence text, CharSequence sub) {
        if (isEmpty(text) || isEmpty(sub)) {
            return 0;
        } else {
            int index = 0;

            int matches;
            int pos;
            // Each search resumes after the end of the previous match, so overlapping matches are
            // not counted: "aa" occurs once in "aaa".
            for(matches = 0; (pos = indexOf(text, sub, index)) != -1; index = pos + sub.length()) {
                ++matches;
            }

            return matches;
        }
    }

    public static boolean equalsAny(CharSequence a, CharSequence[] array) {
        // Both null gives true, and a null array otherwise gives false. A null element in array
        // throws NullPointerException, and because aa.equals(a) is used, a StringBuilder never
        // equals a String with the same text.
        boolean result = a == null && array == null;
        if (array != null) {
            for (CharSequence aa : array) {
                result = result || aa.equals(a);
            }
        }
        return result;
    }
    public static int indexOf(CharSequence cs, CharSequence searchChar, int start) {
        // Both arguments are converted to String, so String.indexOf treats a negative start as 0.
        return cs.toString().indexOf(searchChar.toString(), start);
    }


    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static char[] toCharArray(CharSequence cs) {
        // A String is copied in one call; any other CharSequence is copied one char at a time.
        if (cs instanceof String) {
            return ((String)cs).toCharArray();
        } else {
            int sz = cs.length();
            char[] array = new char[cs.length()];

            for(int i = 0; i < sz; ++i) {
                array[i] = cs.charAt(i);
            }

            return array;
        }
    }


    public static boolean isEmptyArray(char[] array) {
        return array == null || array.length == 0;
    }
}
