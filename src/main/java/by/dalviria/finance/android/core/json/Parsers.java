/*
 * Assembles the Gson setup that the app's JSON converters plug into. Each call registers one
 * converter per model class and returns a new Gson. Converters for wrapper types hand nested parts
 * back to the Gson context, or to parseArray with a class. The registrations here therefore form
 * chains, such as BanksRatesResponse to BanksRatesDTO to Bank and RateDTO, or PlacesResponse to
 * Place to Schedule and PlaceService.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.core.remote.messaging.UserIdentRequest;
import by.dalviria.finance.android.core.remote.messaging.UserIdentResponse;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.dto.ArchiveRate;
import by.dalviria.finance.android.data.dto.BanksRatesDTO;
import by.dalviria.finance.android.data.dto.BanksRatesResponse;
import by.dalviria.finance.android.data.dto.BestRatesResponse;
import by.dalviria.finance.android.data.dto.GetRatesArchiveRequest;
import by.dalviria.finance.android.data.dto.GetRatesArchiveResponse;
import by.dalviria.finance.android.data.dto.PlacesResponse;
import by.dalviria.finance.android.data.dto.RateDTO;
import by.dalviria.finance.android.data.dto.RatesArchive;
import by.dalviria.finance.android.data.response.CurrenciesStatusResponse;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.CurrenciesStatus;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.PlaceService;
import by.dalviria.finance.android.orm.entities.Schedule;
import by.dalviria.finance.android.ui.fragments.credit.application.data.CreditApplicationResponse;
import by.dalviria.finance.android.ui.fragments.credit.application.data.CreditApplicationResult;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameter;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterResponse;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * A static factory holder that keeps no state, so nothing is shared between the parsers it
 * creates.
 */
public class Parsers {

    /**
     * Builds a fresh Gson with new converter instances on every call. Gson instances are
     * thread-safe, so a caller can create one and reuse it across requests instead of calling this
     * repeatedly.
     */
    public static Gson createDefaultParser() {

        // Twenty-three classes are registered, each only once, so no registration overrides
        // another and their order does not matter. A converter reached through the context takes
        // effect only if its class is registered here. A class left out falls back to Gson's
        // reflective field mapping. Other chains here are GetRatesArchiveResponse to RatesArchive
        // to ArchiveRate, CreditApplicationResponse to CreditApplicationResult,
        // CurrenciesStatusResponse to CurrenciesStatus and BestRatesResponse to BestRates.
        // GetRatesArchiveRequest is registered for writing, so serializing it uses
        // GetRatesArchiveRequestSerializer instead of field reflection.
        return new GsonBuilder()
                .registerTypeAdapter(
                        UserIdentRequest.class,
                        new UserIdentRequestSerializer()
                )
                .registerTypeAdapter(
                        UserIdentResponse.class,
                        new UserIdentResponseDeserializer()
                )
                .registerTypeAdapter(
                        GetRatesArchiveRequest.class,
                        new GetRatesArchiveRequestSerializer()
                )
                .registerTypeAdapter(
                        GetRatesArchiveResponse.class,
                        new GetRatesArchiveResponseDeserializer()
                )
                .registerTypeAdapter(
                        RatesArchive.class,
                        new RatesArchiveDeserializer()
                )
                .registerTypeAdapter(
                        ArchiveRate.class,
                        new ArchiveRateDeserializer()
                )
                .registerTypeAdapter(
                        SchemeParameter.class,
                        new SchemeParameterDeserializer()
                )
                .registerTypeAdapter(
                        SchemeParameterResponse.class,
                        new SchemeParameterResponseDeserializer()
                )
                .registerTypeAdapter(
                        CreditApplicationResponse.class,
                        new CreditApplicationResponseDeserializer()
                )
                .registerTypeAdapter(
                        CreditApplicationResult.class,
                        new CreditApplicationResultDeserializer()
                )
                .registerTypeAdapter(
                        CurrenciesStatus.class,
                        new CurrenciesStatusDeserializer()
                )
                .registerTypeAdapter(
                        CurrenciesStatusResponse.class,
                        new CurrenciesStatusResponseDeserializer()
                )
                .registerTypeAdapter(
                        BestRates.class,
                        new BestRatesDeserializer()
                )
                .registerTypeAdapter(
                        BestRatesResponse.class,
                        new BestRatesResponseDeserializer()
                )
                .registerTypeAdapter(
                        BanksRates.class,
                        new BanksRatesDeserializer()
                )
                .registerTypeAdapter(
                        BanksRatesResponse.class,
                        new BanksRatesResponseDeserializer()
                )
                .registerTypeAdapter(
                        Place.class,
                        new PlaceDeserializer()
                )
                .registerTypeAdapter(
                        PlacesResponse.class,
                        new PlacesResponseDeserializer()
                )
                .registerTypeAdapter(
                        Schedule.class,
                        new ScheduleDeserializer()
                )
                .registerTypeAdapter(
                        PlaceService.class,
                        new PlaceServiceDeserializer()
                )
                .registerTypeAdapter(
                        BanksRatesDTO.class,
                        new BanksRatesDTODeserializer()
                )
                .registerTypeAdapter(
                        RateDTO.class,
                        new RateDTODeserializer()
                )
                .registerTypeAdapter(
                        Bank.class,
                        new BankDeserializer()
                )
                .create();
    }
}
