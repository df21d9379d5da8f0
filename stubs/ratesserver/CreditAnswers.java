// Stand-in for the rates server's credit application: the scheme parameters of each step, the
// check of the fields sent (not_valid) and each bank's answer computed from its rule in the data.
package ratesserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CreditAnswers {

    private final RatesData mData;

    CreditAnswers(RatesData data) {
        mData = data;
    }

    // ---- the steps

    /** Step 1: the main parameters (amount with currency, term, purpose). */
    JsonObject mainSchemes(JsonObject p) {
        return result(params(mData.credit.main));
    }

    /** Step 2: the main fields checked, then one checkbox per bank whose rule takes them. */
    JsonObject banksSchemes(JsonObject p, LocalDate today) {
        Map<String, String> schemes = map(p, "schemes");
        Map<String, String> errors = check(mData.credit.main, schemes);
        if (!errors.isEmpty()) {
            return notValid(errors);
        }
        JsonArray out = new JsonArray();
        for (RatesData.Bank b : offered(schemes)) {
            double payment = payment(b.credit, amount(schemes), term(schemes));
            JsonObject o = new JsonObject();
            o.addProperty("key", bankKey(b));
            o.addProperty("is_required", 0);
            o.addProperty("title", b.name);
            o.addProperty("detail", "Ставка " + number(b.credit.rate) + "% годовых, платёж "
                    + money(payment) + " " + schemes.get("currency") + " в месяц");
            o.addProperty("type", "checkbox");
            o.addProperty("input_type", "");
            o.add("hint", new JsonObject());
            o.addProperty("values", String.valueOf(b.id));
            out.add(o);
        }
        return result(out);
    }

    /** Step 3: the main fields and the banks chosen checked, then the applicant's parameters. */
    JsonObject detailSchemes(JsonObject p, LocalDate today) {
        Map<String, String> schemes = map(p, "schemes");
        Map<String, String> errors = check(mData.credit.main, schemes);
        if (errors.isEmpty()) {
            errors.putAll(checkBanks(p, schemes));
        }
        if (!errors.isEmpty()) {
            return notValid(errors);
        }
        return result(params(mData.credit.detail));
    }

    /** Submission: every field checked, then each chosen bank's answer from its rule. */
    JsonObject submit(JsonObject p, LocalDate today) {
        Map<String, String> schemes = map(p, "schemes");
        Map<String, String> errors = check(mData.credit.main, schemes);
        if (errors.isEmpty()) {
            errors.putAll(checkBanks(p, schemes));
        }
        errors.putAll(check(mData.credit.detail, schemes));
        if (!errors.isEmpty()) {
            return notValid(errors);
        }
        JsonArray results = new JsonArray();
        boolean any = false;
        for (RatesData.Bank b : chosen(p)) {
            String refusal = refusal(b, schemes, today);
            JsonObject o = new JsonObject();
            o.addProperty("bank_title", b.name);
            if (refusal == null) {
                any = true;
                o.addProperty("description", "Предварительно одобрено: ставка " + number(b.credit.rate)
                        + "% годовых, платёж " + money(payment(b.credit, amount(schemes), term(schemes)))
                        + " " + schemes.get("currency") + " в месяц. Банк свяжется с вами по телефону "
                        + schemes.get("phone"));
                o.addProperty("is_success", 1);
            } else {
                o.addProperty("description", refusal);
                o.addProperty("is_success", 0);
            }
            results.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("result", results);
        o.addProperty("total_status", any ? "success" : "failed");
        return o;
    }

    // ---- banks

    private static String bankKey(RatesData.Bank b) {
        return "bank_" + b.id;
    }

    /** The banks whose rule takes the currency, amount, term and purpose. */
    private List<RatesData.Bank> offered(Map<String, String> schemes) {
        List<RatesData.Bank> out = new ArrayList<>();
        for (RatesData.Bank b : mData.banks) {
            if (b.credit != null && termsRefusal(b.credit, schemes) == null) {
                out.add(b);
            }
        }
        return out;
    }

    /** The banks sent ({key: bank id}), known ones only, in the data's order. */
    private List<RatesData.Bank> chosen(JsonObject p) {
        Set<Long> ids = new LinkedHashSet<>();
        for (Map.Entry<String, String> e : map(p, "banks").entrySet()) {
            Long id = parseLong(e.getValue());
            if (id == null && e.getKey().startsWith("bank_")) {
                id = parseLong(e.getKey().substring(5));
            }
            if (id != null) {
                ids.add(id);
            }
        }
        List<RatesData.Bank> out = new ArrayList<>();
        for (RatesData.Bank b : mData.banks) {
            if (ids.contains((long) b.id) && b.credit != null) {
                out.add(b);
            }
        }
        return out;
    }

    private Map<String, String> checkBanks(JsonObject p, Map<String, String> schemes) {
        Map<String, String> errors = new LinkedHashMap<>();
        if (chosen(p).isEmpty()) {
            for (RatesData.Bank b : offered(schemes)) {
                errors.put(bankKey(b), "Выберите хотя бы один банк");
            }
            if (errors.isEmpty()) {
                errors.put("banks", "Выберите хотя бы один банк");
            }
        }
        return errors;
    }

    /** Why a bank's rule does not take the currency, amount, term or purpose; null if it does. */
    private String termsRefusal(RatesData.CreditRule rule, Map<String, String> schemes) {
        String currency = schemes.get("currency");
        double[] limits = rule.limits.get(currency);
        if (limits == null) {
            return "Банк не выдаёт кредиты в " + currency;
        }
        double amount = amount(schemes);
        if (amount < limits[0] || amount > limits[1]) {
            return "Банк выдаёт кредиты в " + currency + " от " + number(limits[0]) + " до " + number(limits[1]);
        }
        int term = term(schemes);
        if (term < rule.term[0] || term > rule.term[1]) {
            return "Срок кредита в банке — от " + rule.term[0] + " до " + rule.term[1] + " месяцев";
        }
        if (!rule.purposes.contains(schemes.get("purpose"))) {
            return "Банк не выдаёт кредиты на цель «" + title(mData.credit.main, "purpose", schemes.get("purpose")) + "»";
        }
        return null;
    }

    /** Why a bank refuses the application; null if it takes it. */
    private String refusal(RatesData.Bank b, Map<String, String> schemes, LocalDate today) {
        RatesData.CreditRule rule = b.credit;
        String terms = termsRefusal(rule, schemes);
        if (terms != null) {
            return terms;
        }
        double age = parseNumber(schemes.get("age"));
        if (age < rule.age[0] || age > rule.age[1]) {
            return "Банк кредитует заёмщиков от " + rule.age[0] + " до " + rule.age[1] + " лет";
        }
        String employment = schemes.get("employment");
        if (!rule.employment.contains(employment)) {
            return "Банк не рассматривает заявки в категории «" + title(mData.credit.detail, "employment", employment) + "»";
        }
        String currency = schemes.get("currency");
        double payment = payment(rule, amount(schemes), term(schemes));
        RatesData.Currency c = mData.currency(currency);
        double inNational = currency.equals(mData.national) || c == null ? payment
                : payment * mData.nb(c, today) / c.amount;
        double needed = inNational * rule.income_factor;
        if (parseNumber(schemes.get("income")) < needed) {
            return "Недостаточный доход: нужно не менее " + money(needed) + " " + mData.national + " в месяц";
        }
        return null;
    }

    /** The monthly annuity payment. */
    private static double payment(RatesData.CreditRule rule, double amount, int months) {
        double r = rule.rate / 12 / 100;
        if (months <= 0) {
            return amount;
        }
        return r == 0 ? amount / months : amount * r / (1 - Math.pow(1 + r, -months));
    }

    private static double amount(Map<String, String> schemes) {
        return parseNumber(schemes.get("amount"));
    }

    private static int term(Map<String, String> schemes) {
        return (int) parseNumber(schemes.get("term"));
    }

    // ---- scheme parameters as the app's SchemeParameterDeserializer reads them

    private JsonArray params(List<Map<String, Object>> defs) {
        JsonArray out = new JsonArray();
        for (Map<String, Object> def : defs) {
            JsonObject o = new JsonObject();
            o.addProperty("key", (String) def.get("key"));
            if (def.containsKey("key_add")) {
                o.addProperty("key_add", (String) def.get("key_add"));
            }
            o.addProperty("is_required", required(def) ? 1 : 0);
            o.addProperty("title", (String) def.get("title"));
            if (def.containsKey("detail")) {
                o.addProperty("detail", (String) def.get("detail"));
            }
            if (def.containsKey("parent_key")) {
                o.addProperty("parent_key", (String) def.get("parent_key"));
            }
            o.addProperty("type", (String) def.get("type"));
            o.addProperty("input_type", def.containsKey("input_type") ? (String) def.get("input_type") : "");
            o.add("hint", hint(def));
            o.add("values", values(def));
            out.add(o);
        }
        return out;
    }

    private static boolean required(Map<String, Object> def) {
        Object r = def.get("required");
        return r instanceof Number && ((Number) r).intValue() > 0;
    }

    /** Hints keyed by the selected code: per currency for the amount, under "" for a number's range. */
    private JsonObject hint(Map<String, Object> def) {
        JsonObject hint = new JsonObject();
        if ("credit_currencies".equals(def.get("source"))) {
            for (Map.Entry<String, double[]> e : creditLimits().entrySet()) {
                hint.addProperty(e.getKey(), "От " + number(e.getValue()[0]) + " до " + number(e.getValue()[1]) + " " + e.getKey());
            }
        } else if (def.get("min") instanceof Number && def.get("max") instanceof Number) {
            hint.addProperty("", "От " + number(((Number) def.get("min")).doubleValue()) + " до "
                    + number(((Number) def.get("max")).doubleValue()));
        }
        return hint;
    }

    /** Per currency the banks offer: the lowest and highest amount any bank takes. */
    private Map<String, double[]> creditLimits() {
        Map<String, double[]> limits = new LinkedHashMap<>();
        for (RatesData.Bank b : mData.banks) {
            if (b.credit == null) {
                continue;
            }
            for (Map.Entry<String, double[]> e : b.credit.limits.entrySet()) {
                double[] l = limits.get(e.getKey());
                if (l == null) {
                    limits.put(e.getKey(), e.getValue().clone());
                } else {
                    l[0] = Math.min(l[0], e.getValue()[0]);
                    l[1] = Math.max(l[1], e.getValue()[1]);
                }
            }
        }
        return limits;
    }

    private JsonElement values(Map<String, Object> def) {
        Object source = def.get("source");
        if ("credit_currencies".equals(source)) {
            JsonObject o = new JsonObject();
            for (String code : creditLimits().keySet()) {
                o.addProperty(code, code);
            }
            return o;
        }
        if ("regions".equals(source)) {
            JsonObject o = new JsonObject();
            for (RatesData.Region r : mData.regions) {
                o.addProperty(String.valueOf(r.id), r.name + " область");
            }
            return o;
        }
        if ("cities".equals(source)) {
            // {region id: {city id: {full_title, short_title}}}, one group per region
            JsonObject o = new JsonObject();
            for (RatesData.Region r : mData.regions) {
                JsonObject group = new JsonObject();
                for (RatesData.City c : mData.cities) {
                    if (c.region_id == r.id) {
                        JsonObject city = new JsonObject();
                        city.addProperty("full_title", c.name);
                        city.addProperty("short_title", c.name);
                        group.add(String.valueOf(c.id), city);
                    }
                }
                o.add(String.valueOf(r.id), group);
            }
            return o;
        }
        Object values = def.get("values");
        if (values instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) values).entrySet()) {
                o.addProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
            return o;
        }
        return new JsonPrimitive(values == null ? "" : String.valueOf(values));
    }

    /** The codes a select, radio button or currency may take. */
    private Set<String> allowed(Map<String, Object> def, Map<String, String> schemes) {
        Set<String> codes = new LinkedHashSet<>();
        if ("cities".equals(def.get("source"))) {
            String region = schemes.get((String) def.get("parent_key"));
            for (RatesData.City c : mData.cities) {
                if (String.valueOf(c.region_id).equals(region)) {
                    codes.add(String.valueOf(c.id));
                }
            }
            return codes;
        }
        JsonElement values = values(def);
        if (values.isJsonObject()) {
            codes.addAll(values.getAsJsonObject().keySet());
        }
        return codes;
    }

    private String title(List<Map<String, Object>> defs, String key, String code) {
        for (Map<String, Object> def : defs) {
            if (key.equals(def.get("key"))) {
                JsonElement values = values(def);
                if (values.isJsonObject() && values.getAsJsonObject().has(code)) {
                    return values.getAsJsonObject().get(code).getAsString();
                }
            }
        }
        return code;
    }

    // ---- checks: a message per field that is not valid

    private Map<String, String> check(List<Map<String, Object>> defs, Map<String, String> schemes) {
        Map<String, String> errors = new LinkedHashMap<>();
        for (Map<String, Object> def : defs) {
            String key = (String) def.get("key");
            String type = (String) def.get("type");
            String inputType = def.containsKey("input_type") ? (String) def.get("input_type") : "";
            String value = schemes.containsKey(key) && schemes.get(key) != null ? schemes.get(key).trim() : "";
            String message;
            if ("input".equals(type) || "input_and_select".equals(type)) {
                message = checkInput(def, inputType, value, schemes);
            } else if ("checkbox".equals(type)) {
                message = value.isEmpty() && required(def) ? "Отметьте это поле" : null;
            } else if (value.isEmpty()) {
                message = required(def) ? ("radio_button".equals(type) ? "Выберите один из вариантов" : "Выберите значение") : null;
            } else {
                message = allowed(def, schemes).contains(value) ? null : "Выберите значение из списка";
            }
            if (message != null) {
                errors.put(key, message);
            }
        }
        return errors;
    }

    private String checkInput(Map<String, Object> def, String inputType, String value, Map<String, String> schemes) {
        if ("phone_number".equals(inputType)) {
            String digits = value.replaceAll("\\D", "");
            if (digits.isEmpty() || digits.equals("375")) {
                return required(def) ? "Обязательное поле" : null;
            }
            if (value.contains("_") || digits.length() != 12 || !digits.startsWith("375")) {
                return "Введите номер телефона полностью";
            }
            return null;
        }
        if (value.isEmpty()) {
            return required(def) ? "Обязательное поле" : null;
        }
        if ("number_decimal".equals(inputType)) {
            Double number = parseNumberOrNull(value);
            if (number == null) {
                return "Введите число";
            }
            double[] range = null;
            String unit = "";
            if ("credit_currencies".equals(def.get("source"))) {
                String currency = schemes.get((String) def.get("key_add"));
                range = currency == null ? null : creditLimits().get(currency);
                if (range == null) {
                    return "Выберите валюту из списка";
                }
                unit = " " + currency;
            } else if (def.get("min") instanceof Number && def.get("max") instanceof Number) {
                range = new double[] {((Number) def.get("min")).doubleValue(), ((Number) def.get("max")).doubleValue()};
            }
            if (range != null && (number < range[0] || number > range[1])) {
                return "Допустимо от " + number(range[0]) + " до " + number(range[1]) + unit;
            }
            return null;
        }
        if ("name".equals(inputType) && !value.matches("[\\p{L} '\\-]+")) {
            return "Допустимы только буквы, пробел и дефис";
        }
        return null;
    }

    // ---- helpers

    private static JsonObject result(JsonArray params) {
        JsonObject o = new JsonObject();
        o.add("result", params);
        return o;
    }

    private static JsonObject notValid(Map<String, String> errors) {
        JsonObject fields = new JsonObject();
        errors.forEach(fields::addProperty);
        JsonObject o = new JsonObject();
        o.add("not_valid", fields);
        return o;
    }

    /** A {key: value} object of the request (banks, schemes) as text values. */
    private static Map<String, String> map(JsonObject p, String key) {
        Map<String, String> out = new LinkedHashMap<>();
        JsonElement e = p.get(key);
        if (e != null && e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                out.put(entry.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? null : v.toString());
            }
        }
        return out;
    }

    private static Double parseNumberOrNull(String text) {
        if (text == null) {
            return null;
        }
        String s = text.replace(" ", "").replace("\u00a0", "").replace(',', '.');
        if (!s.matches("-?\\d+(\\.\\d+)?")) {
            return null;
        }
        return Double.parseDouble(s);
    }

    private static double parseNumber(String text) {
        Double d = parseNumberOrNull(text);
        return d == null ? 0 : d;
    }

    private static Long parseLong(String text) {
        Double d = parseNumberOrNull(text);
        return d == null ? null : d.longValue();
    }

    private static DecimalFormat format(String pattern) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        symbols.setDecimalSeparator(',');
        return new DecimalFormat(pattern, symbols);
    }

    /** 150000 -> "150 000", 14.5 -> "14,5" */
    private static String number(double value) {
        return format("#,##0.##").format(value);
    }

    /** 512.3 -> "512,30" */
    private static String money(double value) {
        return format("#,##0.00").format(value);
    }
}
