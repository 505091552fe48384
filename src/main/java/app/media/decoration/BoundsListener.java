/*
 * Callback that receives a view along with its four edge coordinates.
 */
package app.media.decoration;

import android.view.View;

public interface BoundsListener {

    void onBoundsChanged(View v, int left, int top, int right, int bottom);
}
