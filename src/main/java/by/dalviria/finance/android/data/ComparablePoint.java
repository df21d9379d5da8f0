/*
 * An integer pair ordered by first and then by second, so (1,5) sorts before (2,0) and after
 * (1,3); a null component throws NullPointerException in compareTo.
 */
package by.dalviria.finance.android.data;

import android.support.v4.util.Pair;

public class ComparablePoint extends Pair<Integer, Integer> implements Comparable<ComparablePoint> {

    public ComparablePoint(Integer integer, Integer integer2) {
        super(integer, integer2);
    }

    @Override
    public int compareTo(ComparablePoint another) {
        int res = first.compareTo(another.first);
        if (res == 0) return second.compareTo(another.second);
        return res;
    }
}
