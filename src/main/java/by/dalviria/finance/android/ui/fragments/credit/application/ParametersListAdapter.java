/*
 * Shows the parameters of a credit application scheme as a RecyclerView list of select, input,
 * input-and-select, radio and checkbox rows, plus one explanation row at the end when any
 * parameter is required. The entities the user edits are kept in two lists: the full list, and a
 * short list without parameters that have no values of their own and an empty child value set.
 * mIsFromShort picks which list backs the positions; it is recomputed whenever a parent select
 * gets a code. Choosing from a popup stores the code, may switch lists and calls
 * notifyDataSetChanged, so child selects rebind against the parent's new code. Text watchers and
 * click listeners write user input into the entities, and getSelectedParameter turns them into a
 * key-to-value map.
 */
package by.dalviria.finance.android.ui.fragments.credit.application;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameter;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterInputType;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterType;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SelectMenuItem;
import by.dalviria.finance.android.ui.utils.MenuUtils;
import by.dalviria.finance.android.ui.utils.ViewCustomizer;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.KeyboardUtils;
import by.dalviria.shared.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterInputType.PHONE_NUMBER;
import static by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterType.INPUT_AND_SELECT;

/**
 * Adapter state is shared with the inner view holders, which read its fields and call its helpers
 * directly. Switching lists changes item count and positions, so any switch must be followed by a
 * full notifyDataSetChanged.
 */
class ParametersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, read resources and strings, and reach the input method service.
     */
    private final Context mContext;

    /**
     * Parent key to the set of that parent's codes whose child value array is empty; selecting one
     * of these codes in the parent turns on the short list.
     */
    private final Map<String, Set<String>> mShortKeys;
    /**
     * Parent key to the code currently selected in that parent; having a key here is what marks a
     * parameter as a parent in selectSelectionValue.
     */
    private final Map<String, String> mSelectParentsPairs;
    /**
     * Holds the caller's list by reference and returns it from getList.
     */
    private final List<ParameterAdapterEntity> mFullList;
    /**
     * Entities that stay visible in short mode, filled once in the constructor.
     */
    private final List<ParameterAdapterEntity> mShortList;

    /**
     * Error frame drawn around a container when its parameter has an error hint.
     */
    private final Drawable mNotValidFieldBackground;
    private final ColorStateList mRadioButtonBackground;

    /**
     * When true, positions index mShortList instead of mFullList.
     */
    private boolean mIsFromShort = false;

    /**
     * View type of the trailing explanation row; onCreateViewHolder also falls back to that holder
     * for any id it does not know.
     */
    private static final int ITEM_REQUIRED_EXPLANATION_TYPE = -3;
    /**
     * True if at least one parameter is required, which adds one row after the parameters.
     */
    private boolean mIsNeedRequiredExplanation = false;

    /**
     * Supplied by the caller and may be null; checkbox rows add their key on check and remove it
     * on uncheck.
     */
    private List<String> mGroupedParametersKeys;

    // watchers attached to edit texts, removed before a rebound view gets a new one
    private Map<EditText, TextWatcher> mWatcherMap = new HashMap<>();

    // background each container had before any error frame was shown on it
    private Map<ViewGroup, Drawable> mContainerBackgrounds = new HashMap<>();

    /**
     * Builds the parent map, the short list and the short keys in one pass over the entities, then
     * applies each parent's current selection in a second pass. The second pass must run after the
     * first, because selectSelectionValue reads mShortKeys, which the first pass fills for all
     * parents.
     */
    ParametersListAdapter(Context context, List<ParameterAdapterEntity> list, List<String> groupedParametersKeys) {
        this.mContext = context;

        mShortKeys = new HashMap<>();
        mSelectParentsPairs = new HashMap<>();

        final Resources resources = mContext.getResources();
        mNotValidFieldBackground = resources.getDrawable(R.drawable.tut_banner_with_error_bg);
        mRadioButtonBackground = resources.getColorStateList(R.color.fin_radio_button_bg);

        mIsNeedRequiredExplanation = false;

        mGroupedParametersKeys = groupedParametersKeys;
        mFullList = list;
        mShortList = new ArrayList<>();
        mShortList.clear();

        for (final ParameterAdapterEntity entity : list) {
            SchemeParameter parameter = entity.getSchemeParameter();
            // OR-accumulated, so a single required parameter is enough to add the explanation row.
            mIsNeedRequiredExplanation |= parameter.isRequired();
            String parentKey = parameter.getParentKey();
            // Each parent key is recorded once, seeded with the parent entity's current prefix, or
            // null when no entity has that key.
            if (parentKey != null && !mSelectParentsPairs.containsKey(parentKey)) {
                mSelectParentsPairs.put(parentKey, getValuesPrefixByKey(parentKey, list));
            }
            // An entity is left out of the short list only when it has no values of its own and
            // its child values contain an empty set.
            if (!CollectionUtils.isEmpty(parameter.getValues()) || (parameter.hasEmptyValueInChildValues() == false)) {
                mShortList.add(entity);
            }
            if (!parameter.getChildValues().isEmpty()) {
                createShortKeys(parameter);
            }
        }
        // For every parent with its own values, applying the current selection sets the starting
        // mode. Example: parent values [A, B], prefix B, and a child whose child values map B to
        // an empty array, so mShortKeys holds B and mIsFromShort becomes true.
        for (final ParameterAdapterEntity entity : list) {
            SelectMenuItem[] values = entity.getSchemeParameter().getValues();
            if (mSelectParentsPairs.containsKey(entity.getSchemeParameter().getKey()) && !CollectionUtils.isEmpty(values)) {
                // getIndex falls back to index 0, so a parent with no matching prefix starts on
                // its first value.
                selectSelectionValue(entity, entity.getSchemeParameter(), values[getIndex(entity, values)]);
            }
        }
    }

    @Override
    public int getItemViewType(int pos) {
        int itemCount = getItemCount();
        if (mIsNeedRequiredExplanation && (pos == itemCount - 1)) {
            return ITEM_REQUIRED_EXPLANATION_TYPE;
        } else if (mIsFromShort) {
            return mShortList.get(pos).getSchemeParameter().getType().getId();
        } else {
            return mFullList.get(pos).getSchemeParameter().getType().getId();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SchemeParameterType.SELECT.getId()) {
            return new SelectViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_scheme_select, parent, false));
        } else if (viewType == SchemeParameterType.INPUT.getId()) {
            return new InputViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_scheme_input, parent, false));
        } else if (viewType == SchemeParameterType.INPUT_AND_SELECT.getId()) {
            return new InputAndSelectViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_scheme_input_and_select, parent, false));
        } else if (viewType == SchemeParameterType.RADIO_BUTTON.getId()) {
            return new RadioButtonViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_scheme_radio_button, parent, false));
        } else if (viewType == SchemeParameterType.CHECKBOX.getId()) {
            return new CheckboxViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_scheme_checkbox, parent, false));
        } else {
            return new RequiredExplanationViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_explaination, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The explanation holder matches no branch, so it is never bound; its text is set when it
        // is created.
        if (holder instanceof SelectViewHolder) {
            ((SelectViewHolder) holder).bind(getItem(position));
        } else if (holder instanceof InputViewHolder) {
            ((InputViewHolder) holder).bind(getItem(position));
        } else if (holder instanceof InputAndSelectViewHolder) {
            ((InputAndSelectViewHolder) holder).bind(getItem(position));
        } else if (holder instanceof RadioButtonViewHolder) {
            ((RadioButtonViewHolder) holder).bind(getItem(position));
        } else if (holder instanceof CheckboxViewHolder) {
            ((CheckboxViewHolder) holder).bind(getItem(position));
        }
    }

    @Override
    public int getItemCount() {
        // Size of the list in use, plus one when the explanation row is shown.
        return (mIsFromShort ? mShortList.size() : mFullList.size()) + (mIsNeedRequiredExplanation ? 1 : 0);
    }

    /**
     * Get a item trying return full list or short list item
     *
     * Note that method may return null. If your code can get NPE expect that method may return null and handle it
     */
    @Nullable
    public ParameterAdapterEntity getItem(int pos) {
        // Checked first, because the explanation position lies past the end of both lists and
        // would be out of bounds.
        if (getItemViewType(pos) == ITEM_REQUIRED_EXPLANATION_TYPE) {
            return null;
        }
        if (mIsFromShort) {
            return getItemFromShort(pos);
        }
        return mFullList.get(pos);
    }

    /**
     * Get a item from short list
     *
     * Note that method may return null. If your code can get NPE expect that method may return null and handle it
     */
    @Nullable
    private ParameterAdapterEntity getItemFromShort(int pos) {
        if (pos < mShortList.size()) {
            return mShortList.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Always the full list, whichever mode is active.
     */
    public List<ParameterAdapterEntity> getList() {
        return mFullList;
    }

    /**
     * Collects a value for each visible entity, skipping the null explanation row. In short mode,
     * every hidden entity is also written with empty value and prefix, so the map still has all
     * keys.
     */
    Map<String, String> getSelectedParameter() {
        Map<String, String> map = new HashMap<>(getItemCount());
        for (int i = 0, listSize = getItemCount(); i < listSize; i++) {
            ParameterAdapterEntity adapterEntity = getItem(i);
            if (adapterEntity != null) {
                putReturnValue(map, adapterEntity);
            }
        }
        if (mIsFromShort) {
            final List<ParameterAdapterEntity> fullList = new ArrayList<>(mFullList);
            // removeAll leaves only the entities that are not shown; when none were removed,
            // nothing is cleared.
            if (fullList.removeAll(mShortList)) {
                for (ParameterAdapterEntity entity : fullList) {
                    // This clears the hidden entities themselves, so their earlier input is lost
                    // even if the full list is shown again.
                    entity.setReturnValue("");
                    entity.setReturnValuePrefix("");
                    putReturnValue(map, entity);
                }
            }
        }
        return map;
    }

    /**
     * The phone check comes first, so a phone input-and-select parameter puts only its key, with
     * the literal "+375 " prefix, and no additional key. Input-and-select puts two entries, select
     * puts the chosen code, and every other type puts the typed or chosen value.
     */
    private void putReturnValue(Map<String, String> map, ParameterAdapterEntity entity) {
        SchemeParameter parameter = entity.getSchemeParameter();
        if (parameter.getInputType() == PHONE_NUMBER) {
            map.put(parameter.getKey(), "+375 " + entity.getReturnValue());
        } else if (parameter.getType() == INPUT_AND_SELECT) {
            map.put(parameter.getKey(), entity.getReturnValue());
            map.put(parameter.getAdditionalKey(), entity.getReturnValuePrefix());
        } else if (parameter.getType() == SchemeParameterType.SELECT) {
            map.put(parameter.getKey(), entity.getReturnValuePrefix());
        } else {
            map.put(parameter.getKey(), entity.getReturnValue());
        }
    }

    /**
     * Adds into the set already stored for the same parent, so children of one parent build up a
     * shared set. Example: child one has {A:[x], B:[]} and child two has {B:[], C:[]}, which gives
     * {B, C}.
     */
    private void createShortKeys(SchemeParameter schemeParameter) {
        Map<String, SelectMenuItem[]> childValues = schemeParameter.getChildValues();
        Set<String> shortKeys = Maybe.ofNullable(mShortKeys.get(schemeParameter.getParentKey())).orElse(new HashSet<>());
        for (String key : childValues.keySet()) {
            if (CollectionUtils.isEmpty(childValues.get(key))) {
                shortKeys.add(key);
            }
        }
        mShortKeys.put(schemeParameter.getParentKey(), shortKeys);
    }

    /**
     * Linear search returning the prefix of the first entity with the key, or null when none
     * matches.
     */
    private String getValuesPrefixByKey(String shortKey, List<ParameterAdapterEntity> list) {
        for (ParameterAdapterEntity entity : list) {
            if (entity.getSchemeParameter().getKey().equals(shortKey)) {
                return entity.getReturnValuePrefix();
            }
        }
        return null;
    }

    /**
     * The hint map is keyed by the entity's current prefix, so the hint follows the selected code;
     * a missing map gives null.
     */
    private String getHint(ParameterAdapterEntity entity, SchemeParameter schemeParameter) {
        return schemeParameter.getHint() != null ? schemeParameter.getHint().get(entity.getReturnValuePrefix()) : null;
    }

    /**
     * Single-line is reset first because holders are reused and an earlier phone binding may have
     * left the view single-line.
     */
    private void showTitle(TextView titleView, String title, boolean required, boolean showPhone) {
        titleView.setSingleLine(false);
        if (required) {
            title = mContext.getString(R.string.required_mark, title);
        }
        if (showPhone) {
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            title = mContext.getString(R.string.phone_wrapper, title);
        }
        // The title goes through Html.fromHtml, so markup in the string resources is rendered.
        titleView.setText(Html.fromHtml(title));
    }

    /**
     * The first background seen for a container is saved and put back on every bind, so a reused
     * container loses an earlier error frame. An error message wins over a plain hint, is shown in
     * red over its full length and adds the frame; with neither, the hint view is hidden.
     */
    private void showHint(ViewGroup container, TextView hintView, String hint, String errorHintMessage) {
        if (container != null) {
            if (!mContainerBackgrounds.containsKey(container)) {
                mContainerBackgrounds.put(container, container.getBackground());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                container.setBackground(mContainerBackgrounds.get(container));
            } else {
                container.setBackgroundDrawable(mContainerBackgrounds.get(container));
            }
        }
        if (TextUtils.isEmpty(hint) && TextUtils.isEmpty(errorHintMessage)) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(errorHintMessage)) {
                SpannableString ss = new SpannableString(errorHintMessage);
                ss.setSpan(new ForegroundColorSpan(Color.RED), 0, ss.length(), 0);
                hintView.setText(ss);
                if (container != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        container.setBackground(mNotValidFieldBackground);
                    } else {
                        container.setBackgroundDrawable(mNotValidFieldBackground);
                    }
                }
            } else if (!TextUtils.isEmpty(hint)) {
                hintView.setText(hint);
            }
        }
    }

    private void showInput(ParameterAdapterEntity adapterEntity, EditText inputView, SchemeParameterInputType type) {
        // remove old watcher
        inputView.removeTextChangedListener(mWatcherMap.get(inputView));
        // The old watcher is removed before setText, so loading this entity's text does not write
        // into the entity the view showed before. The new watcher is attached only after the text
        // is set.
        inputView.setInputType(type.getType());
        inputView.setFilters(type.getInputFilters());
        inputView.setText(adapterEntity.getReturnValue());
        // create new watcher and add it to map
        TextWatcher watcher = type.getTextWatcher(inputView, adapterEntity::setReturnValue);
        mWatcherMap.put(inputView, watcher);
        inputView.addTextChangedListener(watcher);
        // In landscape, focusing a non-phone field shows the title as its hint and forces the soft
        // keyboard open.
        inputView.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus
                        && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && type != PHONE_NUMBER) {
                    inputView.setHint(adapterEntity.getSchemeParameter().getTitle());
                    if (view.requestFocus()) {
                        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                    }
                }
            }
        );
    }

    /**
     * The options come from the parameter's own values, or, when those are null, from its child
     * values for the code its parent currently has selected. With more than one option the row
     * opens a popup; with one it shows that value as fixed detail text and is disabled.
     */
    private void showSelect(ParameterAdapterEntity entity, View select, final TextView selectValue, TextView selectDetail, SchemeParameter schemeParameter) {
        SelectMenuItem[] valuesForSpinner = Maybe.ofNullable(schemeParameter.getValues()).orElse(schemeParameter.getChildValues().get(mSelectParentsPairs.get(schemeParameter.getParentKey())));
        if (valuesForSpinner.length > 1) {
            // The stored prefix picks the shown option, falling back to the first one.
            final SelectMenuItem selected = valuesForSpinner[getIndex(entity, valuesForSpinner)];

            selectSelectionValue(entity, schemeParameter, selected);

            selectDetail.setVisibility(View.GONE);

            setSelectionTitle(selectValue, selected);

            select.setEnabled(true);
            select.setOnClickListener((view) -> MenuUtils.showPopup(
                    mContext,
                    select,
                    Gravity.END,
                    valuesForSpinner,
                    selected,
                    (value) -> {
                        // Picking a value can change a parent's code and the list mode, so the
                        // whole list is rebound rather than one row.
                        selectSelectionValue(entity, schemeParameter, value);
                        notifyDataSetChanged();
                    })
            );
            entity.setReturnValuePrefix(selected.code());
        } else {
            final SelectMenuItem value = valuesForSpinner[0];
            selectSelectionValue(entity, schemeParameter, value);
            selectValue.setVisibility(View.GONE);
            setSelectionTitle(selectDetail, value);
            select.setEnabled(false);
            entity.setReturnValuePrefix(value.code());
        }
    }

    /**
     * Prefers the short title when there is one, and resets the width to WRAP_CONTENT so a reused
     * view sizes to its new text.
     */
    private void setSelectionTitle(TextView title, SelectMenuItem selected) {
        title.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(selected.shortTitle())) {
            title.setText(selected.title());
        } else {
            title.setText(selected.shortTitle());
        }
        ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
        layoutParams.width = WRAP_CONTENT;
        title.setLayoutParams(layoutParams);
    }

    /**
     * Always stores the code as the entity's prefix. For a parent, it also records the code for
     * its children and recomputes the mode. Example: short keys {B}, selecting A gives false,
     * selecting B gives true. When there are several parents, the one set last decides the mode.
     */
    private void selectSelectionValue(ParameterAdapterEntity entity, SchemeParameter schemeParameter, SelectMenuItem selected) {
        entity.setReturnValuePrefix(selected.code());
        String currentKey = schemeParameter.getKey();
        if (mSelectParentsPairs.containsKey(currentKey)) {
            mSelectParentsPairs.put(currentKey, selected.code());
            mIsFromShort = false;
            if (mShortKeys.containsKey(currentKey)) {
                mIsFromShort = mShortKeys.get(currentKey).contains(entity.getReturnValuePrefix());
            } else {
                mIsFromShort = false;
            }
        }
    }

    /**
     * Returns the first index whose code equals the prefix, or 0 when the prefix is null or not
     * found.
     */
    private int getIndex(ParameterAdapterEntity entity, SelectMenuItem[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].code().equals(entity.getReturnValuePrefix())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Row with a text field and a code selector for one parameter, reported under two keys.
     */
    private final class InputAndSelectViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup mContainer;
        private final TextView mTitle;
        private final View mSelect;
        private final TextView mSelectValue;
        private final TextView mDetail;
        private final TextView mHint;
        private final EditText mInput;

        private InputAndSelectViewHolder(View loginFrame) {
            super(loginFrame);
            mContainer = (ViewGroup) loginFrame.findViewById(R.id.scheme_input_and_select_container);
            mTitle = (TextView) loginFrame.findViewById(R.id.scheme_input_and_select_title);
            mSelect = loginFrame.findViewById(R.id.scheme_select);
            mSelectValue = (TextView) loginFrame.findViewById(R.id.scheme_select_value);
            mDetail = (TextView) loginFrame.findViewById(R.id.scheme_input_and_select_detail);
            mHint = (TextView) loginFrame.findViewById(R.id.scheme_input_and_select_hint);
            mInput = (EditText) loginFrame.findViewById(R.id.scheme_input);
        }

        /**
         * showHint runs after showSelect, because the hint lookup uses the prefix that showSelect
         * has just set.
         */
        void bind(ParameterAdapterEntity entity) {
            final SchemeParameter schemeParameter = entity.getSchemeParameter();
            // Tapping anywhere in the container opens the keyboard for the text field.
            mContainer.setOnClickListener((v) -> KeyboardUtils.showKeyboard(getAdapter().mContext, mInput));
            showTitle(mTitle, schemeParameter.getTitle(), schemeParameter.isRequired(), schemeParameter.getInputType() == PHONE_NUMBER);
            showInput(entity, mInput, schemeParameter.getInputType());
            showSelect(entity, mSelect, mSelectValue, mDetail, schemeParameter);
            showHint(mContainer, mHint, getHint(entity, schemeParameter), schemeParameter.getErrorHint());
        }

        private ParametersListAdapter getAdapter() {
            return ParametersListAdapter.this;
        }
    }

    private final class RadioButtonViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitle;
        private final RadioGroup mButtonContainer;
        private final TextView mHint;

        private RadioButtonViewHolder(View loginFrame) {
            super(loginFrame);
            mTitle = (TextView) loginFrame.findViewById(R.id.scheme_radio_button_title);
            mButtonContainer = (RadioGroup) loginFrame.findViewById(R.id.scheme_radio_button_container);
            mHint = (TextView) loginFrame.findViewById(R.id.scheme_radio_button_hint);
        }

        /**
         * The buttons are rebuilt on every bind. Each button's checked state comes from comparing
         * the entity's value with its code.
         */
        void bind(ParameterAdapterEntity entity) {
            final SchemeParameter schemeParameter = entity.getSchemeParameter();
            showTitle(mTitle, schemeParameter.getTitle(), schemeParameter.isRequired(), schemeParameter.getInputType() == PHONE_NUMBER);
            showHint(null, mHint, getHint(entity, schemeParameter), schemeParameter.getErrorHint());
            // Each button gets weight 1, so the buttons share the row width equally.
            final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.MATCH_PARENT, 1.0f
            );
            // Clears the buttons of the entity this holder showed before.
            mButtonContainer.removeAllViews();
            for (final SelectMenuItem selected : schemeParameter.getValues()) {
                final AppCompatRadioButton button = (AppCompatRadioButton) LayoutInflater
                        .from(mTitle.getContext())
                        .inflate(R.layout.view_credit_radio_button, null);
                button.setLayoutParams(params);
                button.setSupportButtonTintList(mRadioButtonBackground);
                button.setText(selected.title());
                // A click stores the button's code as the entity's value.
                button.setOnClickListener(
                        (v) ->
                                entity.setReturnValue(selected.code())
                );
                button.setChecked(entity.getReturnValue().equals(selected.code()));
                mButtonContainer.addView(button);
            }
        }
    }

    private final class CheckboxViewHolder extends RecyclerView.ViewHolder {
        private final View mCheckbox;
        private final TextView mTitle;
        private final TextView mDetail;
        private final TextView mHint;

        private CheckboxViewHolder(View loginFrame) {
            super(loginFrame);
            mCheckbox = loginFrame.findViewById(R.id.scheme_checkbox);
            mTitle = (TextView) loginFrame.findViewById(R.id.scheme_checkbox_title);
            mDetail = (TextView) loginFrame.findViewById(R.id.scheme_checkbox_detail);
            mHint = (TextView) loginFrame.findViewById(R.id.scheme_checkbox_hint);
        }

        /**
         * The checked state is kept in the prefix as the string "true" or "false". Checking sets
         * the value to the parameter's fixed value, and unchecking sets it to empty.
         */
        void bind(ParameterAdapterEntity entity) {
            final SchemeParameter schemeParameter = entity.getSchemeParameter();
            showTitle(mTitle, schemeParameter.getTitle(), schemeParameter.isRequired(), schemeParameter.getInputType() == PHONE_NUMBER);
            mDetail.setText(schemeParameter.getDetail());
            showHint(null, mHint,getHint(entity, schemeParameter), schemeParameter.getErrorHint());

            ViewCustomizer.makeCheckable(
                    itemView,
                    mCheckbox,
                    Boolean.parseBoolean(entity.getReturnValuePrefix()),
                    (value) -> {
                        entity.setReturnValuePrefix(String.valueOf(value));
                        if (value) {
                            entity.setReturnValue(schemeParameter.getValue());
                            if (getAdapter().mGroupedParametersKeys != null) {
                                getAdapter().mGroupedParametersKeys.add(schemeParameter.getKey());
                            }
                        } else {
                            entity.setReturnValue("");
                            if (getAdapter().mGroupedParametersKeys != null) {
                                getAdapter().mGroupedParametersKeys.remove(schemeParameter.getKey());
                            }
                        }
                    }, () -> getAdapter().mGroupedParametersKeys != null && getAdapter().mGroupedParametersKeys.size() > 1);
        }

        /**
         * Gives the lambdas access to the outer adapter's fields.
         */
        private ParametersListAdapter getAdapter() {
            return ParametersListAdapter.this;
        }
    }

    private final class InputViewHolder extends RecyclerView.ViewHolder {
        private final EditText mInput;
        private final ViewGroup mContainer;
        private final TextView mTitle;
        private final TextView mDetail;
        private final TextView mHint;

        private InputViewHolder(View loginFrame) {
            super(loginFrame);
            mInput = (EditText) loginFrame.findViewById(R.id.scheme_input);
            mContainer = (ViewGroup) loginFrame.findViewById(R.id.scheme_input_container);
            mTitle = (TextView) loginFrame.findViewById(R.id.scheme_input_title);
            mDetail = (TextView) loginFrame.findViewById(R.id.scheme_input_detail);
            mHint = (TextView) loginFrame.findViewById(R.id.scheme_input_hint);
        }

        /**
         * The hint is shown before the input is bound; it depends only on the prefix, which this
         * row does not change.
         */
        void bind(ParameterAdapterEntity entity) {
            final SchemeParameter schemeParameter = entity.getSchemeParameter();
            showTitle(mTitle, schemeParameter.getTitle(), schemeParameter.isRequired(), schemeParameter.getInputType() == PHONE_NUMBER);
            mDetail.setText(schemeParameter.getDetail());
            showHint(mContainer, mHint, getHint(entity, schemeParameter), schemeParameter.getErrorHint());
            mContainer.setOnClickListener((v) -> KeyboardUtils.showKeyboard(getAdapter().mContext, mInput));
            showInput(entity, mInput, schemeParameter.getInputType());
        }

        private ParametersListAdapter getAdapter() {
            return ParametersListAdapter.this;
        }
    }

    private final class SelectViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup mContainer;
        private final TextView mTitle;
        private final TextView mSelectValue;
        private final TextView mDetail;
        private final TextView mHint;

        private SelectViewHolder(View loginFrame) {
            super(loginFrame);
            mContainer = (ViewGroup) loginFrame.findViewById(R.id.scheme_select_container);
            mTitle = (TextView) loginFrame.findViewById(R.id.scheme_select_title);
            mSelectValue = (TextView) loginFrame.findViewById(R.id.scheme_select_value);
            mDetail = (TextView) loginFrame.findViewById(R.id.scheme_select_detail);
            mHint = (TextView) loginFrame.findViewById(R.id.scheme_select_hint);
        }

        /**
         * showHint runs after showSelect, so the hint is looked up with the code that showSelect
         * has just stored.
         */
        void bind(ParameterAdapterEntity entity) {
            final SchemeParameter schemeParameter = entity.getSchemeParameter();
            showTitle(mTitle, schemeParameter.getTitle(), schemeParameter.isRequired(), schemeParameter.getInputType() == PHONE_NUMBER);
            showSelect(entity, mContainer, mSelectValue, mDetail, schemeParameter);
            showHint(mContainer, mHint, getHint(entity, schemeParameter), schemeParameter.getErrorHint());
        }
    }

    /**
     * Holder for the trailing explanation row. It is never bound, so its text is set once in the
     * constructor.
     */
    private final class RequiredExplanationViewHolder extends RecyclerView.ViewHolder {
        RequiredExplanationViewHolder(View view) {
            super(view);
            ((TextView) view).setText(Html.fromHtml(mContext.getString(R.string.required_explanation)));
        }
    }
}
