/*
 * Checks that HairColorPickerBar marks exactly one swatch as selected. The first swatch is
 * selected right after construction through either constructor. Clicking a swatch's image moves
 * the marker there and reports the swatch's index to the listener, and selectFirst puts the marker
 * back on the first swatch.
 */
package com.zentenia.panels.okcancel;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.bramerel.editor.games.rhinoplasty.nose.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HairColorPickerBarTest {

    /**
     * Returns one character per child of the container, 'x' where its imageSelected view is
     * visible and '-' otherwise, so "x--" means three swatches with the first marked.
     */
    private static String selection(ViewGroup swatches) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < swatches.getChildCount(); i++) {
            shown.append(swatches.getChildAt(i).findViewById(R.id.imageSelected).getVisibility() == View.VISIBLE ? 'x' : '-');
        }
        return shown.toString();
    }

    @Test
    public void swatchesSelectOneAndReportIt() {
        // The constructor that takes an AttributeSet, given an empty one, must select the first
        // swatch just like the plain constructor.
        HairColorPickerBar inflated = new HairColorPickerBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        assertEquals("x--", selection((ViewGroup) inflated.findViewById(R.id.container)));

        HairColorPickerBar bar = new HairColorPickerBar(RuntimeEnvironment.getApplication());
        ViewGroup swatches = bar.findViewById(R.id.container);
        final List<Integer> reported = new ArrayList<>();
        // Collects every value the bar reports, in order.
        bar.setOnColorChangeListener(reported::add);
        swatches.getChildAt(2).findViewById(R.id.image).performClick();
        assertEquals("--x", selection(swatches));
        swatches.getChildAt(1).findViewById(R.id.image).performClick();
        assertEquals("-x-", selection(swatches));
        // The listener gets swatch indexes in click order: 2, then 1.
        assertEquals(List.of(2, 1), reported);
        bar.selectFirst();
        assertEquals("x--", selection(swatches));
    }
}
