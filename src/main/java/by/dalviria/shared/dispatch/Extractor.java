/*
 * Contract for parsing a JSON string into notifications keyed by string.
 */
package by.dalviria.shared.dispatch;

import java.util.Map;

/**
 * Parses notification
 *
 */
public interface Extractor<Notification> {
    Map<String, Notification> extract(String jsonContent);
}
