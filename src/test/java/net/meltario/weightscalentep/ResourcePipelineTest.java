/*
 * Checks that generated resource ids point at the intended resources. The blinking animation id
 * must resolve by type and entry name, load as an alpha animation, and last 500 ms. The maxHeight
 * id must resolve to its attr entry.
 */
package net.meltario.weightscalentep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void committedIdsResolveToTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        // Comparing the joined "type/entry" text catches an id that still exists but points at a
        // different resource after the ids are regenerated.
        assertEquals("anim/animation_blinking",
                context.getResources().getResourceTypeName(R.anim.animation_blinking) + "/"
                        + context.getResources().getResourceEntryName(R.anim.animation_blinking));
        Animation blinking = AnimationUtils.loadAnimation(context, R.anim.animation_blinking);
        assertTrue(blinking instanceof AlphaAnimation);
        assertEquals(500, blinking.getDuration());
        assertEquals("attr/maxHeight", context.getResources().getResourceTypeName(R.attr.maxHeight) + "/"
                + context.getResources().getResourceEntryName(R.attr.maxHeight));
    }
}
