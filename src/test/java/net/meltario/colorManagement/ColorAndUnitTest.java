/*
 * Robolectric tests for the distance and mass units and for color ranges, run on a context from
 * LibraryHost. The settings test checks that ranges saved through one ColorSettingsManager are
 * read back by a new instance, then edited and removed. The dialog test drives ColorPickerDialog
 * through its keypad dialog to add a range, refuse an overlap and edit a range.
 */
package net.meltario.colorManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.meltario.core.LibraryHost;
import net.meltario.core.R;
import net.meltario.unitManagement.DistanceUnit;
import net.meltario.unitManagement.MassUnit;
import net.meltario.weightscalentep.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ColorAndUnitTest {

    @Test
    public void unitsConvertAndNameThemselves() {
        Resources resources = LibraryHost.start().getResources();

        assertEquals(914.4, DistanceUnit.YARD.convertTo(1, DistanceUnit.MM), 1e-9);
        assertEquals(2.5, DistanceUnit.CM.convertTo(250, DistanceUnit.M), 1e-9);
        assertEquals("Yard", DistanceUnit.YARD.getFullName(resources));
        assertEquals("yd", DistanceUnit.YARD.getAbbreviatedName(resources));
        // MM rounds to a whole number, so 2.6 becomes "3", while INCH keeps two decimals: 2 cm is
        // about 0.787 in, shown as "0.79".
        assertEquals("3", DistanceUnit.MM.roundValue(2.6));
        assertEquals("0.79", DistanceUnit.INCH.roundValue(DistanceUnit.CM.convertTo(2, DistanceUnit.INCH)));

        assertEquals(22.0462f, MassUnit.KG.convertTo(10, MassUnit.LB), 1e-4f);
        assertEquals("22.05", MassUnit.LB.roundValue(MassUnit.KG.convertTo(10, MassUnit.LB)));
        assertEquals("kg", MassUnit.KG.getName(resources));
    }

    @Test
    public void colorSettingsKeepRangesAndFindColorOfValue() {
        Context context = LibraryHost.start();
        ColorSettingsManager settings = new ColorSettingsManager(context);
        settings.addRange(Color.Red, 1, 2, DistanceUnit.CM);
        settings.addRange(Color.Blue, 20, 30, DistanceUnit.MM);

        ColorSettingsManager reloaded = new ColorSettingsManager(context);
        // Ranges keep the unit they were given: red's 1-2 cm covers 10-20 mm, so 15 mm is red, and
        // 2.5 cm is 25 mm, which falls inside blue's 20-30 mm.
        assertEquals(Color.Red.getColor(), reloaded.getColorOfValue(15, DistanceUnit.MM));
        assertEquals("Blue", reloaded.getNameOfColorFromValue(2.5f, DistanceUnit.CM));
        // A value outside every range gets colorGreen, while its color name is empty, as shown
        // after the removal below.
        assertEquals(R.color.colorGreen, reloaded.getColorOfValue(40, DistanceUnit.MM));
        assertEquals(30.0, reloaded.getMaxUpperBound(DistanceUnit.MM), 1e-9);
        // 25-35 mm reaches into blue's 20-30 mm, so an overlapping range is returned.
        assertTrue(reloaded.getOverlappedRange(25, 35, null) != null);

        String red = reloaded.getRanges().get(0).getRangeID();
        reloaded.editRange(red, Color.Pink, 5, 15, DistanceUnit.MM);
        assertEquals("Pink", new ColorSettingsManager(context).getNameOfColorFromValue(6, DistanceUnit.MM));
        String blue = reloaded.getRanges().get(1).getRangeID();
        assertTrue(reloaded.removeRange(blue));
        assertEquals("", new ColorSettingsManager(context).getNameOfColorFromValue(25, DistanceUnit.MM));
        assertEquals(1, new ColorSettingsManager(context).getRanges().size());
    }

    @Test
    public void colorPickerSavesNewRangeRefusesOverlapAndEditsRange() throws Exception {
        LibraryHost.Screen screen = LibraryHost.screen();
        ColorSettingsManager settings = new ColorSettingsManager(screen);
        settings.setColorModeEnabled(true);
        settings.addRange(Color.Red, 10, 20, DistanceUnit.MM);

        // A new range starts at the highest upper bound, 20.
        ColorPickerDialog add = new ColorPickerDialog(screen, settings, Collections.emptyList(), DistanceUnit.MM);
        add.show();
        // Entering 30 as the upper bound, with the low bound left at 20, gives 20-30; color6 is
        // the swatch the test expects to be saved as Blue.
        enter(add, R.id.textHigh, R.id.key_3, R.id.key_0);
        add.findViewById(R.id.color6).performClick();
        add.findViewById(R.id.buttonSave).performClick();
        assertEquals("Blue", settings.getNameOfColorFromValue(25, DistanceUnit.MM));

        ColorPickerDialog overlapping = new ColorPickerDialog(screen, settings, Collections.emptyList(), DistanceUnit.MM);
        overlapping.show();
        // 15-25 reaches into both red's 10-20 and blue's 20-30, so save is disabled and the
        // overlap notice is shown.
        enter(overlapping, R.id.textLow, R.id.key_1, R.id.key_5);
        enter(overlapping, R.id.textHigh, R.id.key_2, R.id.key_5);
        assertFalse(overlapping.findViewById(R.id.buttonSave).isEnabled());
        assertEquals(View.VISIBLE, overlapping.findViewById(R.id.textOverlap).getVisibility());

        String red = settings.getRanges().get(0).getRangeID();
        ColorPickerDialog edit = new ColorPickerDialog(screen, settings, red, Collections.emptyList(), DistanceUnit.MM);
        edit.show();
        // 12-25 reaches into blue from 20 upward, so save stays disabled.
        enter(edit, R.id.textLow, R.id.key_1, R.id.key_2);
        enter(edit, R.id.textHigh, R.id.key_2, R.id.key_5);
        assertFalse(edit.findViewById(R.id.buttonSave).isEnabled());
        // Within its own old bounds (10-20) the edited range does not overlap.
        enter(edit, R.id.textHigh, R.id.key_1, R.id.key_8);
        assertTrue(edit.findViewById(R.id.buttonSave).isEnabled());
        edit.findViewById(R.id.buttonSave).performClick();
        // The edit keeps two ranges; 15 now falls in the edited 12-18 range named White, and 10
        // falls outside every range.
        assertEquals(2, settings.getRanges().size());
        assertEquals("White", settings.getNameOfColorFromValue(15, DistanceUnit.MM));
        assertEquals("", settings.getNameOfColorFromValue(10, DistanceUnit.MM));
    }

    private static void enter(Dialog picker, int field, int... keys) {
        // Clicking a bound field opens a keypad dialog. The helper presses the keys in order and
        // confirms with OK, then idles the main looper so posted work finishes before the next
        // assertion.
        picker.findViewById(field).performClick();
        Dialog keypad = AppHost.shownDialog();
        for (int key : keys) {
            keypad.findViewById(key).performClick();
        }
        keypad.findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
