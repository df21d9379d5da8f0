/*
 * Static helpers over lists and arrays: mapping, filtering, copying and sorting, searching with a
 * Predicate, and checking for null or empty. Filtering and searching take a Predicate, and mapping
 * takes a Transformer. The mapping, filtering and sorting helpers build a new ArrayList and never
 * modify their input; the search helpers wrap their result in a Maybe, which is empty when nothing
 * matches.
 */
package by.dalviria.shared.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import by.dalviria.shared.observable.Maybe;

public class CollectionUtils {

    /**
     * Applies the transformer once per input, in iteration order, so the result has exactly one
     * output per input.
     */
    public static <Input, Output> List<Output> mapAll(Collection<Input> inputs, Transformer<Input, Output> transformer) {
        List<Output> all = new ArrayList<>();
        for (Input input : inputs) {
            all.add(transformer.transform(input));
        }
        return all;
    }

    public static <Input, Output> List<Output> mapAll(Input[] inputs, Transformer<Input, Output> transformer) {
        List<Output> all = new ArrayList<>();
        for (Input input : inputs) {
            all.add(transformer.transform(input));
        }
        return all;
    }

    public static <Data> List<Data> filterArray(Data[] array, Predicate<Data> predicate) {
        // Arrays.asList only wraps the array, but filter copies the matches into a fresh list, so
        // the result is detached from the array.
        return filter(Arrays.asList(array), predicate);
    }

    public static <Data> List<Data> filter(List<Data> list, Predicate<Data> filter) {
        List<Data> result = new ArrayList<>();
        for (Data data : list) {
            if (filter.matches(data)) {
                result.add(data);
            }
        }
        return result;
    }

    public static <Data> List<Data> sorted(List<Data> data, Comparator<Data> comparator) {
        // Sorts a copy so the caller's list keeps its order; Collections.sort is stable, so
        // elements the comparator rates equal stay in their original order.
        List<Data> sorted = new ArrayList<>(data);
        Collections.sort(sorted, comparator);
        return sorted;
    }

    public static <Data> Maybe<Data> findFirst(List<Data> list, Predicate<Data> predicate) {
        for (Data data : list) {
            if (predicate.matches(data)) {
                return Maybe.of(data);
            }
        }
        return Maybe.empty();
    }

    /**
     * Counts positions in iteration order; for [a, b, c] with b matching, the result is
     * Maybe.of(1).
     */
    public static <Data> Maybe<Integer> indexOfFirst(List<Data> list, Predicate<Data> predicate) {
        int i = 0;
        for (Data data : list) {
            if (predicate.matches(data)) {
                return Maybe.of(i);
            }
            ++i;
        }
        return Maybe.empty();
    }

    /**
     * Compares size plus mutual containment, not element counts: [a, a, b] and [a, b, b] both have
     * size 3 and contain each other, so they count as the same.
     */
    public static <Data> boolean sameElements(List<Data> first, List<Data> second) {
        return first == second
                || first != null && second != null
                && first.size() == second.size()
                && first.containsAll(second) && second.containsAll(first);
    }

    public static <Data> boolean isEmpty(List<Data> data) {
        return data == null || data.isEmpty();
    }

    public static <Data> boolean isEmpty(Data[] data) {
        return data == null || data.length == 0;
    }
}
