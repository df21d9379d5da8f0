// Stand-in for the rates server's actions: each answer is computed from RatesData and the request's
// params, in the shapes the app's parsers read (core/json, core/remote, orm/entities, data).
package ratesserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Answers {

    private final RatesData mData;
    /** Server start (epoch s): the data's update times are counted from it. */
    private final long mStart;
    private final CreditAnswers mCredit;
    /** userIdent: token -> device info as sent */
    private final Map<String, String> mDevices = new ConcurrentHashMap<>();

    Answers(RatesData data, long start) {
        mData = data;
        mStart = start;
        mCredit = new CreditAnswers(data);
    }

    /** The answer to an action, or null for an unknown action. */
    JsonObject answer(String action, JsonObject p) {
        long now = System.currentTimeMillis() / 1000;
        LocalDate today = RatesData.day(now);
        switch (action) {
            case "get_regions":
                return regions();
            case "get_cities":
                return cities();
            case "get_currencies":
                return currencies(p);
            case "get_currencies_statuses":
                return statuses();
            case "get_partners":
                return partners(p);
            case "get_services":
                return services(p);
            case "get_places":
                return places(p, now);
            case "get_currency_rates":
                return currencyRates(p, now, today);
            case "get_best_rates":
                return bestRates(p, today);
            case "get_best_cross_rates":
                return bestCrossRates(p, today);
            case "get_banks_cross_rates":
                return banksCrossRates(p, today);
            case "get_banks_rates":
                return banksRates(p, now, today);
            case "get_rates_archive":
                return ratesArchive(p, today);
            case "userIdent":
                return userIdent(p);
            case "get_credit_main_schemes":
                return mCredit.mainSchemes(p);
            case "get_banks_schemes":
                return mCredit.banksSchemes(p, today);
            case "get_credit_detail_schemes":
                return mCredit.detailSchemes(p, today);
            case "submit_credit_schemes":
                return mCredit.submit(p, today);
            default:
                return null;
        }
    }

    // ---- params as the app sends them (org.json or Gson: numbers may come as numbers or text)

    static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static Long num(JsonObject p, String key) {
        String s = str(p, key);
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean bool(JsonObject p, String key, boolean otherwise) {
        String s = str(p, key);
        if (s == null) {
            return otherwise;
        }
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    static List<String> list(JsonObject p, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = p.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonPrimitive()) {
                    out.add(item.getAsString());
                }
            }
        } else if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) {
            for (String item : e.getAsString().split(",")) {
                out.add(item.trim());
            }
        }
        return out;
    }

    static JsonObject single(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    // ---- dictionaries

    private JsonObject regions() {
        JsonArray out = new JsonArray();
        for (RatesData.Region r : mData.regions) {
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("name", r.name);
            o.addProperty("main_city_id", r.main_city_id);
            out.add(o);
        }
        return single("regions", out);
    }

    private JsonObject cities() {
        JsonArray out = new JsonArray();
        for (RatesData.City c : mData.cities) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("name", c.name);
            o.addProperty("region_id", c.region_id);
            JsonObject coords = new JsonObject();
            coords.addProperty("lat", c.lat);
            coords.addProperty("lon", c.lon);
            o.add("coords", coords);
            out.add(o);
        }
        return single("cities", out);
    }

    /** All currencies with source "all", otherwise the popular ones (status 1) and those a place trades. */
    private JsonObject currencies(JsonObject p) {
        boolean all = "all".equals(str(p, "source"));
        JsonArray out = new JsonArray();
        for (RatesData.Currency c : mData.currencies) {
            if (!all && c.status != 1 && !traded(c.id)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("code", c.id);
            o.addProperty("name", c.name);
            o.addProperty("plural", c.plural);
            o.addProperty("plural_short", c.plural_short);
            o.addProperty("flag", mData.flag_base + c.flag + ".png");
            o.addProperty("amount", c.amount);
            o.addProperty("status", c.status);
            o.addProperty("scale", c.scale);
            out.add(o);
        }
        return single("currencies", out);
    }

    private boolean traded(String code) {
        for (RatesData.Place place : mData.ratePlaces(null)) {
            if (place.rates.containsKey(code)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject statuses() {
        JsonArray out = new JsonArray();
        for (RatesData.Status s : mData.statuses) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("name", s.name);
            out.add(o);
        }
        return single("statuses", out);
    }

    private JsonObject partners(JsonObject p) {
        Long bankId = num(p, "bank_id");
        JsonArray out = new JsonArray();
        for (long[] pair : mData.partners) {
            if (bankId != null && pair[0] != bankId) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id_bank", pair[0]);
            o.addProperty("id_partnes", pair[1]);
            out.add(o);
        }
        return single("partners", out);
    }

    /** Services; a placeType keeps those of its group (ids below 1000 branches, from 1000 ATMs). */
    private JsonObject services(JsonObject p) {
        String type = str(p, "placeType");
        JsonArray out = new JsonArray();
        for (RatesData.Service s : mData.services) {
            boolean atm = s.id >= 1000;
            if (type != null && ("atm".equals(type) != atm)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("name", s.name);
            out.add(o);
        }
        return single("services", out);
    }

    // ---- places

    /** Whether a place answers a placeType: bank (head offices), branch (with head offices), exchanger, atm. */
    private static boolean ofType(String placeType, String type, String sub) {
        switch (placeType) {
            case "bank":
                return type.equals("bank");
            case "branch":
                return type.equals("bank") || type.equals("branch");
            case "exchanger":
                return !type.equals("atm") && "exchanger".equals(sub);
            case "atm":
                return type.equals("atm");
            default:
                return false;
        }
    }

    private JsonObject placeJson(RatesData.Place pl) {
        JsonObject o = new JsonObject();
        o.addProperty("branche_id", pl.id);
        o.addProperty("bank_id", pl.bank);
        o.addProperty("name", pl.name);
        o.addProperty("city_id", pl.city);
        o.addProperty("address", pl.address);
        o.addProperty("phone", pl.phone);
        o.addProperty("placeType", pl.type);
        o.addProperty("lat", pl.lat);
        o.addProperty("lon", pl.lon);
        o.addProperty("branche_type", pl.sub == null ? "" : pl.sub);
        JsonArray schedule = new JsonArray();
        for (int[] s : pl.schedule) {
            JsonObject so = new JsonObject();
            so.addProperty("days", s[0]);
            so.addProperty("open", s[1]);
            so.addProperty("close", s[2]);
            schedule.add(so);
        }
        o.add("schedule", schedule);
        JsonArray services = new JsonArray();
        for (long id : pl.services) {
            services.add(id);
        }
        o.add("services", services);
        return o;
    }

    /**
     * Places by placeType, city_id and bank_id. With a "timestamp" (the Retrofit call) the answer
     * is the change since then: {updated, deleted, timestamp}; without it, {places}. For
     * placeType "bank" with a city, the head offices of the banks present in that city.
     */
    private JsonObject places(JsonObject p, long now) {
        String placeType = str(p, "placeType");
        if (placeType == null) {
            placeType = "branch";
        }
        Long cityId = num(p, "city_id");
        Long bankId = num(p, "bank_id");
        Long since = num(p, "timestamp");
        JsonArray found = new JsonArray();
        for (RatesData.Place pl : mData.places) {
            if (!ofType(placeType, pl.type, pl.sub)) {
                continue;
            }
            if (bankId != null && pl.bank != bankId) {
                continue;
            }
            if (cityId != null && !(placeType.equals("bank") ? bankInCity(pl.bank, cityId) : pl.city == cityId)) {
                continue;
            }
            if (since != null && mStart + pl.upd <= since) {
                continue;
            }
            found.add(placeJson(pl));
        }
        if (since == null) {
            return single("places", found);
        }
        JsonArray deleted = new JsonArray();
        for (RatesData.Deleted d : mData.deleted) {
            if (ofType(placeType, d.type, null) && (cityId == null || d.city == cityId)
                    && (bankId == null || d.bank == bankId) && mStart + d.time > since) {
                deleted.add(d.id);
            }
        }
        JsonObject o = new JsonObject();
        o.add("updated", found);
        o.add("deleted", deleted);
        o.addProperty("timestamp", now);
        return o;
    }

    private boolean bankInCity(int bankId, long cityId) {
        for (RatesData.Place pl : mData.places) {
            if (pl.bank == bankId && pl.city == cityId) {
                return true;
            }
        }
        return false;
    }

    // ---- rates

    /**
     * One place's rate of from in to: [buy, sell, update time], the price of from's amount (e.g.
     * 100 RUB) in units of to. A cross rate goes through the national currency: the bank buys
     * from and sells to (buy), and back (sell).
     */
    private double[] pair(RatesData.Place pl, String from, String to, LocalDate today) {
        if (from.equals(to)) {
            return null;
        }
        double[] rf = mData.rate(pl, from, today, mStart);
        double[] rt = mData.rate(pl, to, today, mStart);
        if (rf == null || rt == null) {
            return null;
        }
        double updated = Math.max(from.equals(mData.national) ? 0 : rf[2], to.equals(mData.national) ? 0 : rt[2]);
        if (to.equals(mData.national)) {
            return new double[] {rf[0], rf[1], updated};
        }
        double at = mData.amount(to);
        double buy = rf[0] / (rt[1] / at);
        double sell = rf[1] / (rt[0] / at);
        return new double[] {RatesData.round4(buy), RatesData.round4(sell), updated};
    }

    private List<String> placeCodes(RatesData.Place pl) {
        return new ArrayList<>(pl.rates.keySet());
    }

    /**
     * Rates per place: the places given (ids), else the city's. fromCurrency alone or with the
     * national toCurrency gives that currency's rates; two foreign currencies give the cross rate;
     * no currency gives all the place's rates. showClosed false leaves closed places out.
     */
    private JsonObject currencyRates(JsonObject p, long now, LocalDate today) {
        List<String> ids = list(p, "places");
        Long cityId = num(p, "city_id");
        String from = str(p, "fromCurrency");
        String to = str(p, "toCurrency");
        if (to == null) {
            to = mData.national;
        }
        boolean showClosed = bool(p, "showClosed", true);
        List<RatesData.Place> selected = new ArrayList<>();
        if (p.has("places")) {
            for (String id : ids) {
                try {
                    RatesData.Place pl = mData.place((long) Double.parseDouble(id));
                    if (pl != null && pl.rates != null) {
                        selected.add(pl);
                    }
                } catch (NumberFormatException e) {
                    // an id that is not a number names no place
                }
            }
        } else {
            selected = mData.ratePlaces(cityId);
        }
        JsonArray out = new JsonArray();
        for (RatesData.Place pl : selected) {
            boolean open = RatesData.isOpen(pl, now);
            if (!showClosed && !open) {
                continue;
            }
            JsonArray rates = new JsonArray();
            List<String> froms = new ArrayList<>();
            if (from == null) {
                froms.addAll(placeCodes(pl));
            } else {
                froms.add(from);
            }
            String target = from == null ? mData.national : to;
            for (String code : froms) {
                double[] r = pair(pl, code, target, today);
                if (r == null) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("nationalCurrencyId", target);
                o.addProperty("foreignCurrencyId", code);
                o.addProperty("sellRate", r[1]);
                o.addProperty("buyRate", r[0]);
                o.addProperty("updateTime", (long) r[2]);
                rates.add(o);
            }
            if (rates.size() == 0) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("branche_id", pl.id);
            o.addProperty("isOpened", open ? 1 : 0);
            o.add("exchangeRates", rates);
            out.add(o);
        }
        return single("places", out);
    }

    /** For each currency with an NB rate: the best buy (highest) and sell (lowest) in the city, NB and exchange rates. */
    private JsonObject bestRates(JsonObject p, LocalDate today) {
        Long cityId = num(p, "city_id");
        LocalDate yesterday = today.minusDays(1);
        JsonArray out = new JsonArray();
        for (RatesData.Currency c : mData.currencies) {
            if (c.nb == null || c.id.equals(mData.national)) {
                continue;
            }
            double buy = 0;
            double sell = 0;
            for (RatesData.Place pl : mData.ratePlaces(cityId)) {
                double[] r = mData.rate(pl, c.id, today, mStart);
                if (r == null) {
                    continue;
                }
                buy = Math.max(buy, r[0]);
                sell = sell == 0 ? r[1] : Math.min(sell, r[1]);
            }
            double nb = mData.nb(c, today);
            double bcse = mData.bcse(c, today);
            JsonObject o = new JsonObject();
            o.addProperty("currencyCode", c.id);
            o.addProperty("nationalCurrencyId", mData.national);
            o.addProperty("buy", buy);
            o.addProperty("sell", sell);
            o.addProperty("nb", nb);
            o.addProperty("nb_diff", RatesData.round4(nb - mData.nb(c, yesterday)));
            o.addProperty("nb_date", today.toString());
            o.addProperty("bcse_rate", bcse);
            o.addProperty("bcse_diff", bcse == 0 ? 0 : RatesData.round4(bcse - mData.bcse(c, yesterday)));
            o.addProperty("bcse_date", bcse == 0 ? "" : today.toString());
            out.add(o);
        }
        return single("exchangeRates", out);
    }

    /** Best cross rate (highest buy) in the city for each pair of popular foreign currencies traded there. */
    private JsonObject bestCrossRates(JsonObject p, LocalDate today) {
        Long cityId = num(p, "city_id");
        List<RatesData.Place> places = mData.ratePlaces(cityId);
        JsonArray out = new JsonArray();
        for (RatesData.Currency from : mData.currencies) {
            for (RatesData.Currency to : mData.currencies) {
                if (from == to || from.status != 1 || to.status != 1
                        || from.id.equals(mData.national) || to.id.equals(mData.national)) {
                    continue;
                }
                double best = 0;
                for (RatesData.Place pl : places) {
                    double[] r = pair(pl, from.id, to.id, today);
                    if (r != null) {
                        best = Math.max(best, r[0]);
                    }
                }
                if (best == 0) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("fromCurrencyCode", from.id);
                o.addProperty("toCurrencyCode", to.id);
                o.addProperty("rate", best);
                out.add(o);
            }
        }
        return single("exchangeRates", out);
    }

    /** Each bank's best cross rate from -> to across its places in the city, best first. */
    private JsonObject banksCrossRates(JsonObject p, LocalDate today) {
        Long cityId = num(p, "city_id");
        String from = str(p, "fromCurrency");
        String to = str(p, "toCurrency");
        List<JsonObject> found = new ArrayList<>();
        if (from != null && to != null) {
            for (RatesData.Bank b : mData.banks) {
                double[] best = null;
                for (RatesData.Place pl : mData.ratePlaces(cityId)) {
                    if (pl.bank != b.id) {
                        continue;
                    }
                    double[] r = pair(pl, from, to, today);
                    if (r != null && (best == null || r[0] > best[0])) {
                        best = r;
                    }
                }
                if (best == null) {
                    continue;
                }
                JsonObject bank = new JsonObject();
                bank.addProperty("bank_id", b.id);
                bank.addProperty("name", b.name);
                JsonObject o = new JsonObject();
                o.add("bank", bank);
                o.addProperty("rate", best[0]);
                o.addProperty("updateTime", (long) best[2]);
                found.add(o);
            }
        }
        found.sort((a, b) -> Double.compare(b.get("rate").getAsDouble(), a.get("rate").getAsDouble()));
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return single("exchangeRates", out);
    }

    /**
     * Each bank in the city with its best buy and sell per currency (currenciesCodes, or all it
     * trades) across its places there; showClosed false counts only places open now. isOpened
     * tells whether any of its places in the city is open.
     */
    private JsonObject banksRates(JsonObject p, long now, LocalDate today) {
        Long cityId = num(p, "city_id");
        List<String> codes = list(p, "currenciesCodes");
        boolean showClosed = bool(p, "showClosed", true);
        if (codes.isEmpty()) {
            for (RatesData.Currency c : mData.currencies) {
                if (!c.id.equals(mData.national)) {
                    codes.add(c.id);
                }
            }
        }
        JsonArray out = new JsonArray();
        for (RatesData.Bank b : mData.banks) {
            boolean open = false;
            List<RatesData.Place> counted = new ArrayList<>();
            for (RatesData.Place pl : mData.ratePlaces(cityId)) {
                if (pl.bank != b.id) {
                    continue;
                }
                boolean placeOpen = RatesData.isOpen(pl, now);
                open |= placeOpen;
                if (showClosed || placeOpen) {
                    counted.add(pl);
                }
            }
            JsonArray rates = new JsonArray();
            for (String code : codes) {
                double buy = 0;
                double sell = 0;
                long updated = 0;
                for (RatesData.Place pl : counted) {
                    double[] r = code.equals(mData.national) ? null : mData.rate(pl, code, today, mStart);
                    if (r == null) {
                        continue;
                    }
                    buy = Math.max(buy, r[0]);
                    sell = sell == 0 ? r[1] : Math.min(sell, r[1]);
                    updated = Math.max(updated, (long) r[2]);
                }
                if (updated == 0) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("buy", buy);
                o.addProperty("sell", sell);
                o.addProperty("fromCurrency", code);
                o.addProperty("nationalCurrencyId", mData.national);
                o.addProperty("updateTime", updated);
                rates.add(o);
            }
            if (rates.size() == 0) {
                continue;
            }
            JsonObject bank = new JsonObject();
            bank.addProperty("bank_id", b.id);
            bank.addProperty("name", b.name);
            bank.addProperty("isOpened", open ? 1 : 0);
            JsonObject o = new JsonObject();
            o.add("bank", bank);
            o.add("rates", rates);
            out.add(o);
        }
        return single("exchangeRates", out);
    }

    /** A range end: epoch seconds (number or digits) or a yyyy-MM-dd day (its start, GMT+3). */
    private static Long moment(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        String s = e.getAsString().trim();
        try {
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException ignored) {
            // not a number: a date
        }
        try {
            return RatesData.dayStart(LocalDate.parse(s));
        } catch (DateTimeParseException ex) {
            return null;
        }
    }

    /**
     * NB rates of each currency asked, one a day from each range's "from" up to its "to" (so the
     * dates keep the time of day asked), within the archive's last days up to today.
     */
    private JsonObject ratesArchive(JsonObject p, LocalDate today) {
        Map<String, JsonArray> series = new LinkedHashMap<>();
        JsonElement ranges = p.get("ranges");
        if (ranges != null && ranges.isJsonArray()) {
            for (JsonElement item : ranges.getAsJsonArray()) {
                if (!item.isJsonObject()) {
                    continue;
                }
                JsonObject range = item.getAsJsonObject();
                RatesData.Currency c = mData.currency(str(range, "currency"));
                if (c == null || c.nb == null) {
                    continue;
                }
                JsonArray rates = series.computeIfAbsent(c.id, k -> new JsonArray());
                JsonElement dates = range.get("dates");
                if (dates == null || !dates.isJsonArray()) {
                    continue;
                }
                for (JsonElement d : dates.getAsJsonArray()) {
                    if (!d.isJsonObject()) {
                        continue;
                    }
                    Long from = moment(d.getAsJsonObject().get("from"));
                    Long to = moment(d.getAsJsonObject().get("to"));
                    if (from == null || to == null) {
                        continue;
                    }
                    for (long t = from; t <= to && t - from <= 400L * RatesData.DAY; t += RatesData.DAY) {
                        LocalDate day = RatesData.day(t);
                        if (!mData.inArchive(day, today)) {
                            continue;
                        }
                        JsonObject o = new JsonObject();
                        o.addProperty("date", t);
                        o.addProperty("rate", mData.nb(c, day));
                        rates.add(o);
                    }
                }
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : series.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("currency", e.getKey());
            o.addProperty("color", mData.currency(e.getKey()).color);
            o.add("rates", e.getValue());
            out.add(o);
        }
        return single("archiveRates", out);
    }

    // ---- push registration

    /** Records the token with its device info; a new token is registered, a known one updated. */
    private JsonObject userIdent(JsonObject p) {
        String token = str(p, "token");
        JsonObject o = new JsonObject();
        o.addProperty("command", "userIdent");
        JsonArray message = new JsonArray();
        if (token == null || token.isEmpty()) {
            o.addProperty("status", "error");
            message.add("Не передан токен устройства");
        } else {
            JsonElement device = p.get("device-info");
            String previous = mDevices.put(token, device == null ? "" : device.toString());
            o.addProperty("status", "success");
            message.add(previous == null ? "Устройство зарегистрировано" : "Данные устройства обновлены");
            if (device != null && device.isJsonObject() && device.getAsJsonObject().has("model")) {
                message.add(str(device.getAsJsonObject(), "model"));
            }
        }
        o.add("message", message);
        return o;
    }
}
