/*
 * Two separate calls that each take one registration id.
 */
package by.dalviria.shared.dispatch;

public interface Registrar {
    void registerToCloud(final String registrationId);
    void registerToRemoteApi(final String registrationId);
}
