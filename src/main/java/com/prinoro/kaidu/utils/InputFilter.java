/*
 * Character-by-character input filters for Android text fields: CharacterInputFilter walks the
 * inserted range and keeps only the characters that its subclass's isValidCharacter accepts. The
 * three subclasses differ only in that test, from ASCII letters and digits to any Unicode letter,
 * digit or whitespace.
 */
package com.prinoro.kaidu.utils;

import android.text.Spanned;

public interface InputFilter extends android.text.InputFilter {
    abstract class CharacterInputFilter implements InputFilter {

        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end,
                                   final Spanned dest, final int dstart, final int dend) {
            final StringBuilder builder = new StringBuilder();

            for (int i = start; i < end; ++i) {
                char c = source.charAt(i);
                if (isValidCharacter(c)) {
                    builder.append(c);
                }
            }
            // If all characters are valid, return null, otherwise only return the filtered characters
            boolean allCharactersValid = (builder.length() == end - start);
            // Returning null tells Android to accept the insertion unchanged, and an empty
            // insertion also returns null. When any character is dropped, a plain String is
            // returned, so spans on the source are lost.
            return allCharactersValid ? null : builder.toString();
        }

        /**
         * Determines whether or not the character is allowed.
         */
        protected abstract boolean isValidCharacter(char character);
    }

    class AlphaNumericASCIInputFilter extends CharacterInputFilter {

        @Override
        protected boolean isValidCharacter(final char charecter) {
            return ((charecter >= 97 && charecter <= 122) || // a-z
                    (charecter >= 65 && charecter <= 90) || // A-Z
                    (charecter >= 48 && charecter <= 57)); // 0-9
        }
    }

    class AlphaNumericInputFilter extends CharacterInputFilter {

        @Override
        protected boolean isValidCharacter(final char character) {
            // Accepts letters and digits from every script, not only ASCII.
            return Character.isLetterOrDigit(character);
        }
    }

    class AlphaNumericAndSpaceInputFilter extends CharacterInputFilter {

        @Override
        protected boolean isValidCharacter(final char character) {
            // Whitespace includes tabs and line breaks, not just spaces.
            return (Character.isLetterOrDigit(character)
                    || Character.isWhitespace(character));
        }
    }
}
