/*
 * Immutable, serializable value describing one analytics event. Category and action are required,
 * label and value are optional, and trackers read it through the getters.
 */
package by.dalviria.shared.analytics;

import java.io.Serializable;

/**
 * Tracking event
 *
 */
public class TrackingEvent implements Serializable {
    private final String category;
    private final String action;
    private final String label;
    private final long value;

    public TrackingEvent(String category, String action) {
        // Delegates with a null label and then, through the next constructor, a value of 0.
        this(category, action, null);
    }

    public TrackingEvent(String category, String action, String label) {
        this(category, action, label, 0);
    }

    public TrackingEvent(String category, String action, String label, long value) {
        // Checked here because both shorter constructors end in this one.
        if (category == null) throw new IllegalArgumentException("Category is cannot be null as it is required");
        if (action == null) throw new IllegalArgumentException("Action is cannot be null as it is required");

        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    /**
     * @return category
     */
    public String getCategory() {
        return category;
    }

    /**
     * @return action
     */
    public String getAction() {
        return action;
    }

    /**
     * @return label (optional)
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return value (optional)
     */
    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        // An absent label prints as "null"; for example, category ui with action tap gives
        // ui:tap:null:0.
        return category + ":" + action + ":" + label + ":" + value;
    }
}
