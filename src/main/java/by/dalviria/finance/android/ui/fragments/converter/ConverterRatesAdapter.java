/*
 * Shows a list of currencies as RecyclerView rows followed by one footer row. One row is the input
 * and shows the typed amount; every other row shows that amount converted through the Converter.
 * The keypad-style methods addDigit, addFloatingPoint, removeLast and clearInput edit one shared
 * input string, and each edit redraws all rows. Tapping an enabled row makes it the input currency
 * and reuses that row's displayed text as the new input, so the amount carries over. The input
 * currency and string go into a Bundle via storeState and come back through the constructor.
 */
package by.dalviria.finance.android.ui.fragments.converter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.utils.Formatters;
import by.dalviria.finance.android.ui.utils.SupportUtils;
import by.dalviria.shared.analytics.Tracker;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.util.ObjectUtils;
import by.dalviria.shared.widget.TutTextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.List;

public class ConverterRatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Input after clearing, and also the text shown on a row whose conversion is unavailable.
     */
    public static final String DEFAULT_INPUT = "0";

    private static final String BUNDLE_INPUT_CURRENCY = "input_currency";
    private static final String BUNDLE_INPUT_STRING = "input_string";

    /**
     * Decimal separator used in the input string; bind splits both the typed and the formatted
     * text on this same character.
     */
    private static final String FLOATING_POINT = ",";

    private static final int ITEM_TYPE_CURRENCY = 0;
    private static final int ITEM_TYPE_FOOTER = 1;

    /**
     * The typed input keeps at most three digits after the separator. Without a separator, it
     * stops growing at twelve characters.
     */
    private static final int MAX_FLOAT_POSITIONS = 3;
    private static final int MAX_INTEGER_SIZE = 12;

    private final Runnable mOnFooterClicked;
    private final Converter mConverter;
    /**
     * List order gives row positions; the footer sits at index size().
     */
    private List<Currency> mCurrencies;
    private DecimalFormat mFormatter = Formatters.createConverterFormatter();
    private Currency mInputCurrency;
    /**
     * Raw typed amount without spaces, shared by every view holder. It is rewritten in place, so
     * the field can stay final.
     */
    private final StringBuffer mInputString = new StringBuffer(16);
    /**
     * Currency of the row last pressed down on its rate view. Focus on a rate view only switches
     * the input when it follows a touch on that same row.
     */
    private Currency mTouchedCurrency;

    public Currency getInputCurrency() {
        return mInputCurrency;
    }

    public String getInputString() {
        return mInputString.toString();
    }

    /**
     * A saved Bundle overrides inputCurrency and inputString only when it holds both keys;
     * otherwise the arguments are used.
     */
    public ConverterRatesAdapter(final List<Currency> currencies,
                                 final Currency inputCurrency,
                                 final String inputString,
                                 final Converter converter,
                                 final Runnable onFooterClicked,
                                 final Bundle savedState) {

        mCurrencies = currencies;
        mConverter = converter;
        if (savedState != null &&
            savedState.containsKey(BUNDLE_INPUT_CURRENCY) &&
            savedState.containsKey(BUNDLE_INPUT_STRING)) {

            mInputCurrency = savedState.getParcelable(BUNDLE_INPUT_CURRENCY);
            mInputString.replace(0, mInputString.length(), savedState.getString(BUNDLE_INPUT_STRING));
        } else {
            mInputCurrency = inputCurrency;
            mInputString.replace(0, mInputString.length(), inputString);
        }
        mOnFooterClicked = onFooterClicked;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Any view type other than the currency type builds the footer.
        if (viewType == ITEM_TYPE_CURRENCY) {
            final View card = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_converter_currency, parent, false);
            return new CurrencyViewHolder(card);
        } else {
            final View card = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_edit_currencies_footer, parent, false);
            return new FooterViewHolder(card);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Footer holders need no binding, because their click listener is set once at creation.
        if (holder instanceof CurrencyViewHolder) {
            ((CurrencyViewHolder) holder).bind(mCurrencies.get(position), mInputCurrency);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // With 3 currencies, positions 0 to 2 are currency rows and position 3 is the footer.
        return position < mCurrencies.size() ? ITEM_TYPE_CURRENCY : ITEM_TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer.
        return mCurrencies.size() + 1;
    }

    private void updateInput(final String input) {
        // Spaces are stripped, so a displayed "1 234,5" is stored as "1234,5".
        mInputString.replace(0, mInputString.length(), input.replace(" ", ""));
        notifyDataSetChanged();
    }

    public void addDigit(final int digit) {
        // With a separator present, a digit is appended only while fewer than three fraction
        // digits follow it: "12,34" becomes "12,345", but "12,345" stays unchanged.
        int floatingIndex = mInputString.indexOf(FLOATING_POINT);

        if (floatingIndex != -1) {
            if (mInputString.length() - floatingIndex - 1 < MAX_FLOAT_POSITIONS) {
                mInputString.append(digit);
            }
        } else {
            if (mInputString.length() < MAX_INTEGER_SIZE) {
                // True when the string's only zero is its first character, as in "0". Then a
                // non-zero digit replaces it ("0" plus 7 gives "7") and 0 is ignored. "10" gives 1
                // here, so digits are appended to it.
                if (mInputString.lastIndexOf("0") == 0) {
                    if (digit != 0) {
                        mInputString.replace(0, mInputString.length(), String.valueOf(digit));
                    }
                } else {
                    mInputString.append(digit);
                }
            }
        }
        // Every edit redraws all rows, so the converted values follow the input.
        notifyDataSetChanged();
    }

    public void addFloatingPoint() {
        // A second separator is ignored; "0" becomes "0,".
        if (mInputString.indexOf(FLOATING_POINT) == -1) {
            mInputString.append(FLOATING_POINT);
        }
        notifyDataSetChanged();
    }

    public void removeLast() {
        // Deleting the only character leaves "0" rather than an empty string, so bind still has a
        // number to parse.
        if (mInputString.length() == 1) {
            mInputString.replace(0, mInputString.length(), "0");
        } else {
            mInputString.delete(mInputString.length() - 1, mInputString.length());
        }
        notifyDataSetChanged();
    }

    public void clearInput() {
        updateInput(DEFAULT_INPUT);
    }

    /**
     * Returns -1 when the input currency is not in the list.
     */
    public int getInputPosition() {
        return mCurrencies.indexOf(mInputCurrency);
    }

    /**
     * Uses the same keys the constructor reads back.
     */
    public void storeState(final Bundle outState) {
        outState.putParcelable(BUNDLE_INPUT_CURRENCY, mInputCurrency);
        outState.putString(BUNDLE_INPUT_STRING, mInputString.toString());
    }

    /**
     * Binds one currency row. It also routes taps and focus on that row into switching the input
     * currency.
     */
    class CurrencyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mCurrencyImage;
        private final TextView mCurrencyCode;
        private final TextView mUpdated;
        private final TutTextView mRate;
        private final View mParent;

        CurrencyViewHolder(final View itemView) {
            super(itemView);
            mParent = itemView;
            mCurrencyImage = (ImageView) itemView.findViewById(R.id.currencyImageView);
            mCurrencyCode = (TextView) itemView.findViewById(R.id.currencyCodeTextView);
            mUpdated = (TextView) itemView.findViewById(R.id.updated);
            mRate = (TutTextView) itemView.findViewById(R.id.rateTextView);

            // Copying the rate text reports a converter copy event to the tracker.
            mRate.setOnCopyListener((copiedText) -> HelperLocator.getHelper(Tracker.class).trackEvent(Maybe.empty(), new TrackingEvent("сonverter", "copy")));
        }

        private void bind(final Currency currency, final Currency inputCurrency) {
            // Listeners are set again on every bind because holders are recycled. Each listener
            // captures the currency of the row as it is currently bound.
            mParent.setOnClickListener((v) -> makeInput(currency));
            mRate.setOnClickListener((v) -> makeInput(currency));
            // Focus changes the input only if the last press-down landed on this same currency.
            // Focus moved by other means leaves the input as it is.
            mRate.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus && currency == mTouchedCurrency) {
                    makeInput(currency);
                }
            });
            mRate.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTouchedCurrency = currency;
                }
                // Returning false lets the view handle the touch as usual.
                return false;
            });

            Picasso.with(mParent.getContext())
                .load(currency.getFlagPath())
                .placeholder(R.drawable.ic_currency_default)
                .into(mCurrencyImage);

            mCurrencyCode.setText(currency.getCode());

            final boolean isInput = ObjectUtils.areEqual(currency, inputCurrency);

            mParent.setSelected(isInput);

            mUpdated.setText(mConverter.getUpdatedTimeInfo(currency));

            try {
                final String strRate = mInputString.toString().replaceAll(" ", "");
                // Parsing uses the same formatter as display. On a ParseException the rate text is
                // left unchanged and the exception is logged.
                final double inputValue = mFormatter.parse(strRate).doubleValue();

                final String text;
                final int textStyleRes;

                if (isInput) {
                    // keep a trailing separator and the fraction digits exactly as typed
                    String formatted = mFormatter.format(inputValue);
                    // For "12," the formatter output gets "," appended. For "3,50" the result is
                    // the formatter's part before its comma, followed by the typed "50".
                    int pointIndex = strRate.indexOf(",");
                    if (pointIndex == (strRate.length() - 1)) {
                        formatted = formatted + ",";
                    } else if (pointIndex != -1) {
                        String[] formattedParts = formatted.split(",");
                        String[] inputParts = strRate.split(",");
                        formatted = formattedParts[0] + "," + inputParts[1];
                    }
                    text = formatted;
                    textStyleRes = R.style.TextAppearance_Finance_Converter_Input;
                    mRate.setText(text);
                } else {
                    // Converts from the input currency into this row's currency. A result of -1
                    // means no value, shown as "0" in the disabled style.
                    final double out = mConverter.convert(inputCurrency, currency, inputValue);
                    if (out != -1) {
                        text = mFormatter.format(out);
                        textStyleRes = R.style.TextAppearance_Finance_Converter_Output;
                    } else {
                        text = DEFAULT_INPUT;
                        textStyleRes = R.style.TextAppearance_Finance_Converter_Output_Disabled;
                    }
                }

                SupportUtils.setTextAppearance(mRate, textStyleRes);
                mRate.setText(text);
            } catch (final ParseException e) {
                HelperLocator.getHelper(ErrorLogger.class).logException(e);
            }
        }

        private void makeInput(final Currency currency) {
            // Taps on a disabled currency, or on the row that is already the input, do nothing.
            // The check compares references.
            if (mConverter.isEnabled(currency) && mInputCurrency != currency) {
                mInputCurrency = currency;
                // The tapped row's text, already converted, becomes the new input, so the same
                // amount is kept in the new currency.
                updateInput(mRate.getText().toString());
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(final View itemView) {
            super(itemView);
            // The footer only runs the callback given to the constructor.
            itemView.setOnClickListener(v -> mOnFooterClicked.run());
        }
    }
}
