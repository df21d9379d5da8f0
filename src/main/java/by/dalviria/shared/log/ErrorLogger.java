/*
 * Receives non-fatal messages and exceptions; CrashLogger is one implementation.
 */
package by.dalviria.shared.log;

public interface ErrorLogger {
    void logMessage(String text);

    void logException(Throwable e);
}
