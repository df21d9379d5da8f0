/*
 * Places a phone call directly and splits a formatted string that may hold several numbers into
 * strings of digits.
 */
package by.dalviria.finance.android.ui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.LinkedList;
import java.util.List;

public class PhoneUtils {

    @SuppressLint("MissingPermission")
    public static void makeCall(Context context, String phone) {
        // Starts ACTION_CALL, which needs the CALL_PHONE permission, with a tel: URI built from
        // the raw phone text.
        Intent callIntent = new Intent(android.content.Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone));
        context.startActivity(callIntent);
    }

    public static List<String> splitNumbers(String formattedPhone) {
        List<String> result = new LinkedList<>();
        StringBuilder number = new StringBuilder();
        for (char symbol : formattedPhone.toCharArray()) {
            // A comma, period or semicolon ends the current number; '+' ends it only after more
            // than two characters are collected. E.g. "+375 29, 123" yields "+37529" and "123".
            if (symbol == ',' || symbol == '.' || symbol == ';' || symbol == '+' && number.length() > 2) {
                result.add(number.toString());
                number = new StringBuilder();
            }
            if (symbol == '+' || symbol >= '0' && symbol <= '9') {
                number.append(symbol);
            }
        }
        // The final number is kept only when longer than two characters, while numbers ended by a
        // separator are kept at any length, even empty.
        if (number.length() > 2) {
            result.add(number.toString());
        }
        return result;
    }
}
