/*
 * Receives the result of async work: either a result with a null error, or a null result with the
 * thrown error.
 */
package app.imaging;

public interface ResultCallback {
    void onResult(Object result, Throwable error);
}
