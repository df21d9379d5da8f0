/*
 * Immutable holder for the outcome of a credit application: a list of result entries, one overall
 * status and a map of fields reported as not valid. The constructor stores the three references as
 * given, and the getters return them directly, so later changes to the passed list or map show
 * through here.
 */
package by.dalviria.finance.android.ui.fragments.credit.application.data;

import com.google.common.base.MoreObjects;

import java.util.List;
import java.util.Map;

public class CreditApplicationResponse {

    private final List<CreditApplicationResult> mList;

    private final CreditApplicationStatus mStatus;

    private final Map<String, String> mNotValidFieldsMap;

    public CreditApplicationResponse(List<CreditApplicationResult> list, CreditApplicationStatus status, final Map<String, String> notValidFieldsMap) {
        mList = list;
        mStatus = status;
        mNotValidFieldsMap = notValidFieldsMap;
    }

    public List<CreditApplicationResult> getList() {
        return mList;
    }

    public CreditApplicationStatus getStatus() {
        return mStatus;
    }

    public Map<String, String> getNotValidFieldsMap() {
        return mNotValidFieldsMap;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mList", mList)
                .add("mStatus", mStatus)
                .add("mNotValidFieldsMap", mNotValidFieldsMap)
                .toString();
    }


}
