/*
 * Input modes for scheme parameter text fields. Each constant carries a wire code and Android
 * InputType flags, and builds a TextWatcher that pushes the field's current value to a Receiver
 * while the user types; some also rewrite the EditText as it changes. NUMBER_DECIMAL reformats the
 * number on each edit, and PHONE_NUMBER fills a fixed template and overwrites its placeholders in
 * place instead of growing or shrinking the text. byCode and byType look constants up by code or
 * flags and fall back to NONE.
 */
package by.dalviria.finance.android.ui.fragments.credit.application.data;

import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.utils.StringUtils;
import by.dalviria.finance.android.ui.utils.Formatters;
import by.dalviria.finance.android.ui.utils.SimpleTextWatcher;
import by.dalviria.shared.observable.Receiver;

import java.text.DecimalFormat;
import java.text.ParseException;

public enum SchemeParameterInputType {

    TEXT("text", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
        @Override
        public TextWatcher getTextWatcher(EditText editText, final Receiver<String> resultReceiver) {
            return new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    resultReceiver.receive(s.toString());
                }
            };
        }
    },

    NUMBER_DECIMAL("number_decimal", InputType.TYPE_CLASS_NUMBER) {
        @Override
        public InputFilter[] getInputFilters() {
            // Caps the field at 11 characters, which includes any separators the formatter adds.
            return new InputFilter[]{new InputFilter.LengthFilter(11)};
        }

        @Override
        public TextWatcher getTextWatcher(EditText editText, final Receiver<String> resultReceiver) {
            return new SimpleTextWatcher() {

                // skips the change caused by setting the formatted text
                private boolean mIsAfterFormatted = false;

                private final DecimalFormat mFormatter = Formatters.createNumberClassFormatter();

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mIsAfterFormatted) {
                        mIsAfterFormatted = false;
                        return;
                    }

                    try {
                        // The flag is set before setText below, because setText fires
                        // onTextChanged again and that nested call must return at once.
                        mIsAfterFormatted = true;
                        // Spaces are removed before parsing, so a value with spaces in it, for
                        // example 1 000, still parses as one number.
                        String stringToFormat = s.toString().replaceAll(" ", "");
                        // longValue drops any fraction the parser accepted; the receiver gets the
                        // number as plain digits through String.valueOf.
                        final long number = mFormatter.parse(stringToFormat).longValue();
                        String formattedString = mFormatter.format(number);
                        editText.setText(formattedString);
                        editText.setSelection(editText.length());

                        resultReceiver.receive(String.valueOf(number));

                    } catch (ParseException e) {
                        // Unparseable text, such as an empty field after deleting every digit,
                        // ends up here. The flag is reset so the next edit is processed, and
                        // an empty value is sent to the receiver.
                        mIsAfterFormatted = false;
                        resultReceiver.receive("");
                        e.printStackTrace();
                    }
                }
            };
        }
    },

    PHONE_NUMBER("phone_number", InputType.TYPE_CLASS_PHONE) {
        @Override
        public TextWatcher getTextWatcher(EditText editText, final Receiver<String> resultReceiver) {
            // An empty field is filled with the phone hint string in gray; otherwise the digits
            // already present are poured into the template.
            if (TextUtils.isEmpty(editText.getText())) {
                editText.setText(R.string.phone_hint);
                editText.setTextColor(Color.GRAY);
            } else {
                // Up to nine digits are taken from the current text with all non-digits removed,
                // and missing places become underscores, so digits 12345 give 1, 2, 3, 4, 5 and
                // four underscores.
                final Character[] chars = new Character[9];
                final String inputText = editText.getText().toString().replaceAll("[^0-9]+", "");

                for (int i = 0; i < chars.length; i++) {
                    if (i < inputText.length()) {
                        chars[i] = inputText.charAt(i);
                    } else {
                        chars[i] = '_';
                    }
                }

                String phoneNumber = editText.getContext().getString(R.string.phone_hint_pattern,
                        chars[0], chars[1], chars[2], chars[3], chars[4],
                        chars[5], chars[6], chars[7], chars[8]);

                editText.setText(StringUtils.wrapPhoneNumberSpan(phoneNumber));
            }

            return new SimpleTextWatcher() {
                private Character mDeleteChar = null;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Changes of more than one character, including those raised by this watcher's
                    // own setText calls, are ignored, which stops the watcher from reacting to its
                    // own rewrites.
                    if (count > 1) {
                        return;
                    }

                    // One character was typed and already sits at start in s; the branches below
                    // move it over an existing template character, then delete one character so
                    // the length stays the same.
                    if (count > 0) {
                        int newPosition = start;
                        int deletePosition = start;
                        StringBuilder stringBuilder = new StringBuilder(s);

                        // At positions 0, 4, 8 and 11 the typed char c moves one place right: with
                        // old text T the result is T up to start inclusive, then c, then T from
                        // start+2, and the caret lands after c.
                        if (isStartOnInvalidPositionWithOneNumberOffset(start)) {
                            final char c = s.charAt(start);
                            stringBuilder.deleteCharAt(start);
                            stringBuilder.insert(start + 1, c);
                            newPosition = start + 2;
                            deletePosition = newPosition;

                        } else if (isStartOnInvalidPositionWithTwoNumberOffset(start)) {
                            final char c = s.charAt(start);
                            stringBuilder.deleteCharAt(start);
                            stringBuilder.insert(start + 2, c);
                            newPosition = start + 3;
                            deletePosition = newPosition;

                        } else if (start != s.length() - 1) {
                            deletePosition = start + 1;
                            newPosition = deletePosition;

                            if (isStartOnInvalidPositionWithOneNumberOffset(newPosition)) {
                                newPosition++;

                            } else if (isStartOnInvalidPositionWithTwoNumberOffset(newPosition)) {
                                newPosition += 2;
                            }
                        }
                        // When the char was typed after the last character, no branch applies and
                        // deletePosition still equals start, so the typed char itself is removed
                        // and the text is restored.
                        stringBuilder.deleteCharAt(deletePosition);

                        editText.setText(StringUtils.wrapPhoneNumberSpan(stringBuilder));
                        editText.setSelection(newPosition);

                        // The regex removes every opening and closing parenthesis; other
                        // characters, including underscores, stay in the value sent to the
                        // receiver.
                        final String truePhoneNumber = stringBuilder.toString().replaceAll("(\\(|\\))?", "");
                        resultReceiver.receive(truePhoneNumber);

                    } else {
                        // Only a single-character deletion recorded by beforeTextChanged is
                        // handled; other removals pass through.
                        if (mDeleteChar == null) {
                            return;
                        }

                        StringBuilder stringBuilder = new StringBuilder(s);

                        // A deleted digit is replaced by an underscore placeholder and any other
                        // deleted character is put back, so the template keeps its length.
                        if (Character.isDigit(mDeleteChar)) {
                            stringBuilder = new StringBuilder(s);
                            stringBuilder.insert(start, '_');
                        } else {
                            stringBuilder.insert(start, mDeleteChar);
                        }

                        editText.setText(StringUtils.wrapPhoneNumberSpan(stringBuilder));

                        // After an opening parenthesis is restored, the caret goes after it.
                        if (mDeleteChar.equals('(')) {
                            editText.setSelection(start + 1);

                        } else {
                            editText.setSelection(start);
                        }

                        final String truePhoneNumber = stringBuilder.toString().replaceAll("(\\(|\\))?", "");
                        resultReceiver.receive(truePhoneNumber);

                        // Cleared so the next change is not treated as another deletion of the
                        // same char.
                        mDeleteChar = null;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Records the character about to be removed when exactly one character is
                    // deleted and nothing is inserted.
                    if (count == 1 && after == 0) {
                        mDeleteChar = s.charAt(start);
                    }
                }

                private boolean isStartOnInvalidPositionWithOneNumberOffset(int start) {
                    return start == 0 || start == 4 || start == 8 || start == 11;
                }

                private boolean isStartOnInvalidPositionWithTwoNumberOffset(int start) {
                    return start == 3;
                }
            };
        }
    },

    NAME("name", InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            | InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
        @Override
        public TextWatcher getTextWatcher(EditText editText, Receiver<String> resultReceiver) {
            return new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    resultReceiver.receive(s.toString());
                }
            };
        }

    },
    NONE("", -1) {
        @Override
        public TextWatcher getTextWatcher(EditText editText, Receiver<String> resultReceiver) {
            return new SimpleTextWatcher();
        }
    };

    private final String mCode;

    private final int mType;

    SchemeParameterInputType(String code, int type) {
        mCode = code;
        mType = type;
    }

    public String getCode() {
        return mCode;
    }

    public int getType() {
        return mType;
    }

    public InputFilter[] getInputFilters() {
        // Default pass-through filter: returning source keeps the typed text as it is.
        InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> source;

        return new InputFilter[]{inputFilter};
    }

    public abstract TextWatcher getTextWatcher(EditText editText, Receiver<String> resultReceiver);

    /**
     * Unknown or null codes map to NONE, since String.equals returns false for null.
     */
    public static SchemeParameterInputType byCode(String code) {
        for (SchemeParameterInputType inputType : values()) {
            if (inputType.getCode().equals(code)) {
                return inputType;
            }
        }

        return NONE;
    }

    /**
     * Matches on the full InputType flag value; -1 or any unlisted value returns NONE.
     */
    public static SchemeParameterInputType byType(int type) {
        for (SchemeParameterInputType inputType : values()) {
            if (type == inputType.getType()) {
                return inputType;
            }
        }

        return NONE;
    }

}
