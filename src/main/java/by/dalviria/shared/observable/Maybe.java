/*
 * Optional wrapper whose value is either present and non-null, or absent. The factories pick the
 * state: of rejects null, ofNullable turns null into empty, and ofString and ofList also treat
 * empty strings and empty lists as absent. Equality, hashing and ordering check the present flag
 * first and the wrapped value second.
 */
package by.dalviria.shared.observable;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/*
* Helper class for working with state that can absent
* */

public final class Maybe<T> implements Serializable, Comparable {

    @Override
    public int compareTo(Object another) {
        return compareWith((Maybe<T>) another);
    }

    /**
     * Passing null throws IllegalArgumentException from the private constructor.
     */
    public static<T> Maybe<T> of(T valueToWrap) {return new Maybe<T>(valueToWrap);}

    public static<T> Maybe<T> empty() {return new Maybe<T>();}

    public static<T> Maybe<T> ofNullable(T valueToWrap) {
        return valueToWrap!=null?
                new Maybe<T>(valueToWrap):
                new Maybe<T>()
        ;
    }

    /**
     * Both null and "" give empty, but " " is present, because TextUtils.isEmpty does not trim.
     */
    public static Maybe<String> ofString(String string) {
        if (!TextUtils.isEmpty(string)) return of(string);
        else return empty();
    }

    /**
     * The caller's list reference is wrapped as is, so later changes to it show through the Maybe.
     */
    public static<Data> Maybe<List<Data>> ofList(List<Data> data) {
        if (data != null && !data.isEmpty()) return of(data);
        else return empty();
    }

    /**
     * Present values sort before absent ones: present against absent gives -1, absent against
     * present gives 1, two absent give 0, and two present defer to the value's compareTo. For
     * example, sorting [empty, of(3), of(1)] gives [of(1), of(3), empty].
     */
    public int compareWith(Maybe<T> that) {
        if (present) {
            // A present value that is not Comparable throws IllegalArgumentException even when the
            // other side is absent.
            checkComparable(this.value);
            if (that.isPresent()) {
                return ((Comparable<T>) this.get()).compareTo(that.get());
            } else {
                return -1;
            }
        } else {
            if (that.isPresent()) {
                // When only the other side is present, its value is still checked, so a
                // non-Comparable value fails even when it sits on the right.
                checkComparable(that.get());
                return 1;
            } else {
                return 0;
            }
        }
    }

    private void checkComparable(T candidate) {
        if (!(candidate instanceof Comparable<?>)){
            throw new IllegalArgumentException("value must implement comparable to ");
        }
    }

    private T value;
    /**
     * present is what decides the state; value is null exactly when present is false.
     */
    private boolean present;

    private Maybe(T valueToWrap) {
        if (valueToWrap == null) throw new IllegalArgumentException("value for maybe can not be null");
        this.value = valueToWrap;
        this.present = true;
    }

    private Maybe() {
        this.value = null;
        this.present = false;
    }

    /**
     * This throws IllegalStateException when absent, so callers check isPresent first or use
     * orElse.
     */
    public T get(){
        if (!isPresent()) throw new IllegalStateException("Accessing value from maybe without value");
        return present ? value : null;
    }
    public boolean isPresent() {
        return present;
    }
    public T orElse(T other){
        return present ? value : other;
    }

    @Override
    public int hashCode() {
        // Every absent Maybe hashes to 0, which matches equals treating all absent instances as
        // equal.
        if (present) return value.hashCode();
        else return 0;
    }

    @Override
    public String toString() {
        if (present) return String.valueOf(value);
        else return "nothing";
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals (Object object) {
        // A non-Maybe argument, including null, falls back to Object identity, which gives false.
        if (object instanceof Maybe) {
            Maybe maybe = ((Maybe) object);
            if (present) {
                return maybe.isPresent() && value.equals(maybe.get());
            } else {
                return !maybe.isPresent();
            }
        } else {
            return super.equals(object);
        }
    }
}
