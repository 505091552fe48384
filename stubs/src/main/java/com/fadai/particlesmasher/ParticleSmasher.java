// Stand-in for ParticleSmasher (com.ifadai:particlesmasher), which is not served here.
// Only what the app calls: with(View) gives the view's SmashAnimator, reShowView(View) brings a
// smashed view back. The "smash" is drawn as the view shrinking and fading, without particles.
package com.fadai.particlesmasher;

import android.app.Activity;
import android.view.View;

public class ParticleSmasher {
    public final Activity activity;

    public ParticleSmasher(Activity activity) {
        this.activity = activity;
    }

    public SmashAnimator with(View view) {
        return new SmashAnimator(this, view);
    }

    /** Makes a smashed view visible again at full size and opacity. */
    public void reShowView(View view) {
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
        view.setTranslationY(0f);
        view.setVisibility(View.VISIBLE);
    }
}
