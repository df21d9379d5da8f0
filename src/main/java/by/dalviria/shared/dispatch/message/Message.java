/*
 * Holder for a single "message" field, annotated for both Jackson and Gson so either library can
 * fill it.
 */
package by.dalviria.shared.dispatch.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class Message {
    @JsonProperty(value = "message")
    @SerializedName(value = "message")
    private String message;

    public String getMessage() {
        return message;
    }
}
