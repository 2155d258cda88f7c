/*
 * Checks that the trainer screen starts a new slide-in animation on its container at every resume,
 * not only the first.
 */
package tormebex.widgetpokemon;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrainerTest {
    @Test
    public void slidesTheContainerInOnEachResume() {
        ActivityController<ActivityTrainer> controller = Robolectric.buildActivity(ActivityTrainer.class).create().start().resume();
        View lytContainer = controller.get().findViewById(R.id.lytContainer);
        Animation first = lytContainer.getAnimation();
        assertTrue(first instanceof TranslateAnimation);

        controller.pause().resume();
        assertTrue(lytContainer.getAnimation() instanceof TranslateAnimation);
        // A different instance proves the animation is built again on each resume rather than
        // reused.
        assertNotSame(first, lytContainer.getAnimation());
    }
}
