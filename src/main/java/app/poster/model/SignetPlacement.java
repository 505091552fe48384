/*
 * Places one signet by its position, opacity and rotation.
 */
package app.poster.model;

import com.welravel.arframe.android.model.CropSignet;

public class SignetPlacement {
    public CropSignet signet;
    public float x, y;
    public float alpha;
    public float rotation;
}
