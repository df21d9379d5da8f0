/*
 * Walks the credit application form against the rates server: open reaches step one from the menu,
 * helpers find rows of the parameters list by the start of a shown text, fill inputs and click,
 * and next waits until the following step's title appears. Two tests go through the steps and
 * check the server's answers as the app shows them, in the result dialog and as messages in
 * rejected fields' rows; a third parses a parameter JSON with the app's default parser.
 */
package by.dalviria.finance.android.ui.fragments.credit.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.json.Parsers;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameter;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterType;
import ratesserver.RatesServer;

@RunWith(RobolectricTestRunner.class)
public class CreditApplicationTest {
    private static RatesServer mServer;
    /**
     * Set by open; the row and text helpers read it, so open must run first in each test.
     */
    private Activity mActivity;

    @BeforeClass
    public static void startServer() {
        mServer = AppDriver.server();
    }

    /**
     * From the menu through the three steps to the result dialog: the banks the server offers,
     * the last ticked bank cannot be unticked, and the dialog lists the banks that took the
     * application and those that refused, with the reason.
     */
    @Test
    public void applicationGoesThroughThreeStepsToTheBanksAnswers() {
        open();
        type("Сумма кредита", "5000");
        next("Выбор банков");
        // The server offers these three banks and not Двина Банк.
        assertTrue(texts().containsAll(Arrays.asList("Банк Полесье", "Неман-Банк", "Сож-Инвест Банк")));
        assertFalse(texts().contains("Двина Банк"));
        tick("Неман-Банк");
        tick("Банк Полесье");
        tick("Сож-Инвест Банк");
        // A tick clicks the whole row; the checkbox view shows the choice through its selected
        // state.
        assertTrue(row("Сож-Инвест Банк").findViewById(R.id.scheme_checkbox).isSelected());
        tick("Банк Полесье");
        next("Анкета");
        fillApplicant("30");
        tick("Согласие");
        // Cleared just before sending, so the first logged request is the application itself.
        mServer.clearRequests();
        click(mActivity.findViewById(R.id.credit_application_action));

        final Dialog dialog = waitForDialog();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("Заявка отправлена"));
        // The success list holds the bank that took the application; the failed list holds each
        // refusing bank followed by its reason.
        assertEquals(Arrays.asList("Сож-Инвест Банк"), AppDriver.texts(dialog.findViewById(R.id.notification_popup_success_list)));
        final List<String> failed = AppDriver.texts(dialog.findViewById(R.id.notification_popup_failed_list));
        assertEquals("Банк Полесье", failed.get(0));
        assertTrue(failed.get(1).startsWith("Недостаточный доход"));
        final JsonObject sent = new JsonParser().parse(mServer.getRequests().get(0).getParams()).getAsJsonObject();
        // The request names two banks and sends the consent box as "yes".
        assertEquals(2, sent.getAsJsonObject("banks").size());
        assertEquals("yes", sent.getAsJsonObject("schemes").get("agree").getAsString());
    }

    /**
     * Fields the server rejects are marked with its messages, on the first step (before the
     * banks) and on the submission, where an unticked required checkbox is caught too.
     */
    @Test
    public void rejectedFieldsShowTheServersMessages() {
        open();
        type("Сумма кредита", "999999");
        // The too large amount is rejected on step one; the message appears in the amount's row
        // and the form does not move on.
        click(mActivity.findViewById(R.id.credit_application_action));
        AppDriver.waitFor("the amount's message", () -> row("Сумма кредита") != null
                && AppDriver.texts(row("Сумма кредита")).contains("Допустимо от 200 до 150 000 BYN"), 20000);
        assertTrue(texts().contains("Параметры кредита"));

        type("Сумма кредита", "5000");
        next("Выбор банков");
        next("Анкета");
        // Age 15 is out of range and the consent box is left unticked, so both fail on submission.
        fillApplicant("15");
        click(mActivity.findViewById(R.id.credit_application_action));
        assertTrue(AppDriver.texts(waitForDialog().getWindow().getDecorView()).contains("Проверьте данные"));
        // After the warning dialog, each rejected field shows its message in its row and the form
        // stays on the applicant step.
        AppDriver.waitFor("the fields' messages", () -> row("Согласие") != null
                && AppDriver.texts(row("Согласие")).contains("Отметьте это поле"), 20000);
        assertTrue(AppDriver.texts(row("Возраст")).contains("Допустимо от 18 до 100"));
        assertTrue(texts().contains("Анкета"));
    }

    /** A plain input parameter may come without "values". */
    @Test
    public void anInputParameterWithoutValuesIsRead() {
        // Reads a parameter without a "values" key through the parser the app uses; key, type and
        // the required flag, given as 1, still come through.
        final SchemeParameter name = Parsers.createDefaultParser().fromJson(
                "{\"key\":\"last_name\",\"type\":\"input\",\"title\":\"Фамилия\",\"is_required\":1}", SchemeParameter.class);
        assertEquals("last_name", name.getKey());
        assertEquals(SchemeParameterType.INPUT, name.getType());
        assertTrue(name.isRequired());
    }

    /**
     * Waits for the start screen, opens the credit application item and waits for step one with
     * the amount row laid out.
     */
    private void open() {
        mActivity = AppDriver.launch();
        AppDriver.waitFor("best rates", () -> texts().contains("USD"), 20000);
        AppDriver.openMenuItem(mActivity, mActivity.getString(R.string.menu_credit_application));
        AppDriver.waitFor("step 1", () -> texts().contains("Параметры кредита") && row("Сумма кредита") != null, 20000);
    }

    /**
     * Fills the applicant step; the age is a parameter so a test can pass or break its range.
     */
    private void fillApplicant(String age) {
        type("Фамилия", "Иванов");
        type("Имя", "Иван");
        type("Возраст", age);
        final EditText phone = row("Мобильный телефон").findViewById(R.id.scheme_input);
        // The phone is typed one character at a time at the cursor through the Editable, as a
        // keyboard would, so text handling on the field sees each key.
        for (char c : "291234567".toCharArray()) {
            phone.getText().insert(phone.getSelectionStart(), String.valueOf(c));
        }
        type("Ежемесячный доход", "1500");
        // Employment is chosen by clicking the option's text inside its row.
        click(find(row("Занятость"), "По найму"));
    }

    private List<String> texts() {
        return AppDriver.texts(mActivity.getWindow().getDecorView());
    }

    /** The row of the parameters list with a text starting with the title. */
    private View row(String title) {
        // Only laid-out rows are searched, so null may mean the row is off screen or not yet
        // drawn.
        final RecyclerView list = mActivity.findViewById(R.id.credit_application_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), title) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first TextView whose text starts with the given start; null when
     * there is none.
     */
    private static View find(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final View found = find(((ViewGroup) view).getChildAt(i), start);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The row must be laid out, or row returns null and this fails.
     */
    private void type(String title, String text) {
        ((EditText) row(title).findViewById(R.id.scheme_input)).setText(text);
    }

    private void tick(String title) {
        click(row(title));
    }

    private static void click(View view) {
        view.performClick();
        AppDriver.idle();
    }

    private void next(String stepTitle) {
        // The same action button moves to the next step and, on the last one, submits.
        click(mActivity.findViewById(R.id.credit_application_action));
        AppDriver.waitFor(stepTitle, () -> texts().contains(stepTitle), 20000);
    }

    private static Dialog waitForDialog() {
        // Waits until the latest dialog Robolectric has seen is showing, then returns it.
        AppDriver.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        return ShadowDialog.getLatestDialog();
    }
}
