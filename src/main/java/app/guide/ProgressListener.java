/*
 * Declares a callback that receives a float progress value.
 */
package app.guide;

public interface ProgressListener {
    void onProgress(float progress);
}
