/*
 * Lets setup code bind an implementation under its class key, which TutApplication.getHelper later
 * reads.
 */
package by.dalviria.shared.app;

public interface HelperRegistry {

    <HelperType> void register(Class<HelperType> classType, HelperType impl);
}
