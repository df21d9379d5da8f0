/*
 * Captures the device's Build brand, device, model, manufacturer and product strings when it is
 * constructed. Jackson and Gson annotations give each field the same JSON key, so either library
 * writes the same payload.
 */
package by.dalviria.shared.device;

import android.os.Build;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {

    @JsonProperty(value = "brand")
    @SerializedName(value = "brand")
    private final String brand;

    @JsonProperty(value = "device")
    @SerializedName(value = "device")
    private final String device;

    @JsonProperty(value = "model")
    @SerializedName(value = "model")
    private final String model;

    /**
     * The key written to JSON is the annotation value, not the field name, so the two differ here.
     */
    @JsonProperty(value = "manufacter")
    @SerializedName(value = "manufacter")
    private final String manufacturer;

    @JsonProperty(value = "product")
    @SerializedName(value = "product")
    private final String product;

    public DeviceInfo() {
        brand = Build.BRAND;
        device = Build.DEVICE;
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        product = Build.PRODUCT;
    }
}
