/*
 * Converts each scheme parameter from the server into an adapter entity whose starting value and
 * prefix depend on the parameter's type. Checkbox parameters take their prefix from an optional
 * default given at construction. Select-type parameters take the code of a preselected menu item,
 * and for the city key the item matching the configured city is preferred. Parameters of any other
 * type start with both strings empty.
 */
package by.dalviria.finance.android.ui.fragments.credit.application;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameter;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterType;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SelectMenuItem;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.util.Transformer;

import java.util.Arrays;
import java.util.Iterator;

class ParameterAdapterEntityTransformer implements Transformer<SchemeParameter, ParameterAdapterEntity> {
    /**
     * Null when built with the no-argument constructor; only checkbox parameters read it.
     */
    private final String mDefaultValue;

    ParameterAdapterEntityTransformer() {
        this(null);
    }

    ParameterAdapterEntityTransformer(final String pDefaultValue) {
        mDefaultValue = pDefaultValue;
    }

    @Override
    public ParameterAdapterEntity transform(SchemeParameter schemeParameter) {
        String returnValue = "";
        String returnValuePrefix = "";
        if (schemeParameter.getType() == SchemeParameterType.CHECKBOX) {
            // The prefix is mDefaultValue or "false" when that is null. A ticked checkbox takes
            // its value from the parameter and an unticked one "", as the checkbox row sets them.
            returnValuePrefix = Maybe.ofNullable(mDefaultValue).orElse(Boolean.toString(false));
            // parseBoolean ignores case and treats anything but "true" as false: a default of
            // "TRUE" yields the parameter's value, while null or "yes" yields "".
            returnValue = Boolean.parseBoolean(returnValuePrefix) ? schemeParameter.getValue() : "";
        } else if ((schemeParameter.getType() == SchemeParameterType.SELECT) || (schemeParameter.getType() == SchemeParameterType.INPUT_AND_SELECT)) {
            // Both select variants share one prefix rule, and their entered value stays empty.
            returnValuePrefix = getReturnValuesPrefix(schemeParameter);
        }
        return new ParameterAdapterEntity(returnValue, schemeParameter, returnValuePrefix);
    }

    private String getReturnValuesPrefix(SchemeParameter pParameter) {
        // With no flat values array, the prefix comes from the child values map instead.
        if (pParameter.getValues() == null) {
            // only the first child values group is taken into account
            Iterator<String> iterator = pParameter.getChildValues().keySet().iterator();
            if (iterator.hasNext()) {
                SelectMenuItem[] childItems = pParameter.getChildValues().get(iterator.next());
                if (childItems != null) {
                    // The city key gets the configured city preselected whenever that city is
                    // among the items.
                    if (pParameter.getKey().equals("city")) {
                        Config config = HelperLocator.getHelper(Config.class);
                        City city = config.getCity();

                        final Maybe<SelectMenuItem> firstCity =
                                CollectionUtils.findFirst(Arrays.asList(childItems),
                                        item -> item.code().equals(Long.toString(city.getId())));
                        if (firstCity.isPresent()) {
                            return firstCity.get().code();
                        }
                    }
                    // Fallback is the group's first item, used for keys other than city and when
                    // the configured city is not listed.
                    return childItems[0].code();
                }
            }
            // Reached when the map has no group or its first group maps to null, leaving the
            // entity with a null prefix.
            return null;
        } else {
            // The first flat value's code becomes the default, so a non-null values array is
            // expected to hold at least one item.
            return pParameter.getValues()[0].code();
        }
    }
}
