// Stand-in for the rates server's database: the data file rates-data.json read into plain classes,
// with the computations the answers share (today's NB series, branch rates, opening hours).
package ratesserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RatesData {

    /** Belarus time, in which days, schedules and archive dates are counted. */
    static final ZoneOffset ZONE = ZoneOffset.ofHours(3);
    static final int DAY = 86400;

    static class Region {
        long id;
        String name;
        long main_city_id;
    }

    static class City {
        long id;
        String name;
        long region_id;
        double lat;
        double lon;
    }

    static class Status {
        int id;
        String name;
    }

    static class Currency {
        String id;
        String name;
        String plural;
        String plural_short;
        String flag;
        int amount;
        int status;
        int scale;
        /** The base NB rate per amount; the daily series moves around it. Null for the national one. */
        Double nb;
        /** The exchange's (bcse) offset from the NB rate; null where the exchange does not trade it. */
        Double bcse;
        String color;
    }

    static class Service {
        long id;
        String name;
    }

    static class CreditRule {
        double rate;
        LinkedHashMap<String, double[]> limits;
        int[] term;
        List<String> purposes;
        int[] age;
        double income_factor;
        List<String> employment;
    }

    static class Bank {
        int id;
        String name;
        CreditRule credit;
    }

    static class Place {
        long id;
        int bank;
        /** bank (head office), branch or atm */
        String type;
        String sub;
        long city;
        String name;
        String address;
        String phone;
        double lat;
        double lon;
        int[][] schedule;
        long[] services;
        long upd;
        /** currency code -> [buy, sell, update time] at the currency's base NB rate */
        LinkedHashMap<String, double[]> rates;
    }

    static class Deleted {
        long id;
        int bank;
        long city;
        String type;
        long time;
    }

    static class Credit {
        List<Map<String, Object>> main;
        List<Map<String, Object>> detail;
    }

    String national;
    String flag_base;
    int archive_days;
    List<Region> regions;
    List<City> cities;
    List<Status> statuses;
    List<Currency> currencies;
    List<Service> services;
    List<Bank> banks;
    List<long[]> partners;
    List<Place> places;
    List<Deleted> deleted;
    Credit credit;

    static RatesData load() {
        try (InputStream in = RatesData.class.getResourceAsStream("/ratesserver/rates-data.json")) {
            if (in == null) {
                throw new IllegalStateException("/ratesserver/rates-data.json is not on the class path");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            return new Gson().fromJson(reader, RatesData.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    Currency currency(String code) {
        for (Currency c : currencies) {
            if (c.id.equals(code)) {
                return c;
            }
        }
        return null;
    }

    Bank bank(long id) {
        for (Bank b : banks) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    City city(long id) {
        for (City c : cities) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Place place(long id) {
        for (Place p : places) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** Places of a city (any city when cityId is null) that have rates. */
    List<Place> ratePlaces(Long cityId) {
        List<Place> out = new ArrayList<>();
        for (Place p : places) {
            if (p.rates != null && (cityId == null || p.city == cityId)) {
                out.add(p);
            }
        }
        return out;
    }

    // ---- NB series: a deterministic day-by-day value around each currency's base rate

    static LocalDate day(long epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds).atOffset(ZONE).toLocalDate();
    }

    static long dayStart(LocalDate day) {
        return day.atStartOfDay().toEpochSecond(ZONE);
    }

    static double round4(double value) {
        return Math.round(value * 10000.0) / 10000.0;
    }

    /** The NB rate of a currency (per its amount) on a day; 1 for the national currency. */
    double nb(Currency c, LocalDate day) {
        if (c.nb == null) {
            return 1;
        }
        long d = day.toEpochDay();
        int seed = 0;
        for (char ch : c.id.toCharArray()) {
            seed += ch;
        }
        double phase = 2 * Math.PI * (seed % 17) / 17.0;
        double wave = 0.012 * Math.sin(2 * Math.PI * d / 31.0 + phase)
                + 0.005 * Math.sin(2 * Math.PI * d / 9.0 + 2 * phase);
        return round4(c.nb * (1 + wave));
    }

    /** The exchange's rate on a day, or 0 where the exchange does not trade the currency. */
    double bcse(Currency c, LocalDate day) {
        if (c.bcse == null || c.nb == null) {
            return 0;
        }
        return round4(nb(c, day) * (1 + c.bcse));
    }

    /** Whether the day is within the archive: the last archive_days days up to today. */
    boolean inArchive(LocalDate day, LocalDate today) {
        return !day.isAfter(today) && !day.isBefore(today.minusDays(archive_days - 1));
    }

    // ---- branch rates: the stored buy and sell follow today's NB rate

    /** A branch's rate of one currency today: [buy, sell, update time (epoch s)], or null. */
    double[] rate(Place p, String code, LocalDate today, long start) {
        if (code.equals(national)) {
            return new double[] {1, 1, start + p.upd};
        }
        if (p.rates == null || !p.rates.containsKey(code)) {
            return null;
        }
        double[] r = p.rates.get(code);
        Currency c = currency(code);
        double factor = c != null && c.nb != null ? nb(c, today) / c.nb : 1;
        return new double[] {round4(r[0] * factor), round4(r[1] * factor), start + (long) r[2]};
    }

    int amount(String code) {
        Currency c = currency(code);
        return c == null ? 1 : c.amount;
    }

    // ---- opening hours

    /** Whether the place is open at the given moment (epoch seconds). */
    static boolean isOpen(Place p, long now) {
        if (p.schedule == null || p.schedule.length == 0) {
            return true;
        }
        LocalDateTime t = LocalDateTime.ofEpochSecond(now, 0, ZONE);
        int second = t.toLocalTime().toSecondOfDay();
        int today = 1 << (7 - t.getDayOfWeek().getValue());
        int yesterday = 1 << (7 - t.minusDays(1).getDayOfWeek().getValue());
        for (int[] s : p.schedule) {
            int open = s[1];
            // a close not after the open is on the next day, as the app reads it
            int close = s[2] <= open ? s[2] + DAY - 1 : s[2];
            if ((s[0] & today) != 0 && second >= open && second < close) {
                return true;
            }
            if ((s[0] & yesterday) != 0 && close > DAY && second + DAY < close) {
                return true;
            }
        }
        return false;
    }
}
