/*
 * Checks the converter keypad's limits by calling the adapter's input methods directly and reading
 * its input string: a lone zero, twelve integer digits, one comma with three decimals, deletion
 * and clearing.
 */
package by.dalviria.finance.android.ui.fragments.converter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import by.dalviria.finance.android.orm.entities.Currency;

@RunWith(RobolectricTestRunner.class)
public class ConverterRatesAdapterTest {

    @Test
    public void keypadKeepsTwelveIntegerAndThreeDecimalDigits() {
        final ConverterRatesAdapter adapter = new ConverterRatesAdapter(Collections.singletonList(Currency.USD), Currency.USD,
                ConverterRatesAdapter.DEFAULT_INPUT, null, null, null);

        // a lone zero is replaced, not followed
        adapter.addDigit(0);
        assertEquals("0", adapter.getInputString());
        // Digits 1 to 13 mod 10 are 1234567890123; the thirteenth, 3, is dropped.
        for (int i = 1; i <= 13; i++) {
            adapter.addDigit(i % 10);
        }
        assertEquals("123456789012", adapter.getInputString());

        // The second decimal point is ignored, and of four decimals only 1, 2 and 3 are kept.
        adapter.addFloatingPoint();
        adapter.addFloatingPoint();
        for (int i = 1; i <= 4; i++) {
            adapter.addDigit(i);
        }
        assertEquals("123456789012,123", adapter.getInputString());

        adapter.removeLast();
        assertEquals("123456789012,12", adapter.getInputString());
        adapter.clearInput();
        assertEquals("0", adapter.getInputString());
        adapter.addDigit(7);
        // Removing the only digit leaves "0", not an empty input.
        adapter.removeLast();
        assertEquals("0", adapter.getInputString());
    }
}
