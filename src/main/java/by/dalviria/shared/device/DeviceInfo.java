package by.dalviria.shared.device;

import android.os.Build;

import com.b.a.a.r;
import com.google.c.a.c_2;

/**
 * Snapshot of the android.os.Build identity fields, taken when the object is constructed.
 */
public class DeviceInfo {

    @r(a = "brand")
    @c_2(a = "brand")
    private final String brand;

    @r(a = "brand")
    @c_2(a = "device")
    private final String device;

    @r(a = "brand")
    @c_2(a = "model")
    private final String model;

    @r(a = "brand")
    @c_2(a = "manufacter")
    private final String manufacturer;

    @r(a = "brand")
    @c_2(a = "product")
    private final String product;

    /**
     * The values are read once and are final, so later changes to Build are not reflected.
     */
    public DeviceInfo() {
        brand = Build.BRAND;
        device = Build.DEVICE;
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        product = Build.PRODUCT;
    }
}
