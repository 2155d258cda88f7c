/*
 * Shows the trainer layout and slides its container in from the left.
 */
package tormebex.widgetpokemon;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class ActivityTrainer extends Activity {
    private LinearLayout lytContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_trainer);

        lytContainer = (LinearLayout)findViewById(R.id.lytContainer);
    }

    /**
     * The animation starts in onResume rather than onCreate, so it replays every time the screen
     * returns to the foreground, not only on first launch.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Animation animation;
        animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        lytContainer.startAnimation(animation);
    }
}
