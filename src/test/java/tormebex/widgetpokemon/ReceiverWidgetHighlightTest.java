/*
 * Checks the size and margin colour of the highlighted copy of a bitmap.
 */
package tormebex.widgetpokemon;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiverWidgetHighlightTest {
    @Test
    public void haloIsTwentyPixelsWiderAndTaller() {
        Bitmap src = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        src.eraseColor(0xFF0000FF);

        Bitmap out = ReceiverWidget.highlightImage(src);

        // 30 × 40 becomes 50 × 60, a 10-pixel margin on every side; the corner pixel lies in that
        // margin yet has the source's fill colour.
        assertEquals(50, out.getWidth());
        assertEquals(60, out.getHeight());
        assertEquals(0xFF0000FF, out.getPixel(0, 0));
    }
}
