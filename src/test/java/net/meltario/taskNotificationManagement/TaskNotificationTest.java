/*
 * Tests how TaskNotificationManager stores and matches rules, and how CreateNotificationDialog
 * builds a rule. The first test adds two count ranges for the same list value and reloads them
 * through new managers on the same context. It then checks which rule covers a given count and
 * whether a removal is saved. The second test fills the dialog through the number keypad and
 * quick-select buttons, then checks the rule handed to the callback and matches it in a manager.
 */
package net.meltario.taskNotificationManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.meltario.core.LibraryHost;
import net.meltario.core.R;
import net.meltario.core.coreUtils.CoreNumberEntryDialog;
import net.meltario.weightscalentep.AppHost;

@RunWith(RobolectricTestRunner.class)
public class TaskNotificationTest {

    @Test
    public void managerAddsListsMatchesAndRemovesRules() throws Exception {
        Context context = LibraryHost.start();
        TaskNotificationManager manager = new TaskNotificationManager(context);
        TaskNotification low = manager.addTaskNotification(1, 3, NotificationType.WARNING, "Block", "A", "slow down");
        // Keeps the two adds at least 2 ms apart; the assertions below tell the two rules apart by
        // getId.
        Thread.sleep(2);
        TaskNotification high = manager.addTaskNotification(4, 9, NotificationType.SUCCESS, "Block", "A", "good pace");

        TaskNotificationManager reloaded = new TaskNotificationManager(context);
        List<TaskNotification> rules = reloaded.getNotifications();
        assertEquals(2, rules.size());
        // The reloaded rules keep the order in which they were added.
        assertEquals("slow down", rules.get(0).getMessage());
        assertEquals(NotificationType.SUCCESS, rules.get(1).getNotificationType());
        // Both ends of each range count: 3 falls in the low rule's 1 to 3, 4 in the high rule's 4
        // to 9. A count of 10 is above both, and value "B" matches no rule.
        assertEquals(low.getId(), reloaded.getNotificationMatching("Block", "A", 3).getId());
        assertEquals(high.getId(), reloaded.getNotificationMatching("Block", "A", 4).getId());
        assertNull(reloaded.getNotificationMatching("Block", "A", 10));
        assertNull(reloaded.getNotificationMatching("Block", "B", 2));

        reloaded.removeTaskNotification(low.getId());
        // The removal takes effect at once in this manager and is saved for a new one.
        assertNull(reloaded.getNotificationMatching("Block", "A", 2));
        assertEquals(1, new TaskNotificationManager(context).getNotifications().size());
    }

    @Test
    public void createNotificationDialogBuildsRuleFromItsFields() throws Exception {
        LibraryHost.Screen screen = LibraryHost.screen();
        List<TaskNotification> created = new ArrayList<>();
        CreateNotificationDialog dialog = new CreateNotificationDialog(created::add, screen);
        dialog.show();

        // The high count is entered before the low one, and the low field then shows the key's
        // digit "2".
        enterCount(dialog.findViewById(R.id.textHigh), R.id.key_5);
        enterCount(dialog.findViewById(R.id.textLow), R.id.key_2);
        assertEquals("2", ((TextView) dialog.findViewById(R.id.textLow)).getText().toString());
        dialog.findViewById(R.id.imageWarning).performClick();
        idle();
        // Save stays disabled while the counts and type are chosen but the list value and message
        // are not.
        assertFalse(dialog.findViewById(R.id.buttonSave).isEnabled());
        // The quick-select button gives the list name "ABC Quick Select" and the value "B", as the
        // assertions below show.
        dialog.findViewById(R.id.buttonQSB).performClick();
        ((EditText) dialog.findViewById(R.id.textMessage)).setText("check bin B");
        idle();
        dialog.findViewById(R.id.buttonSave).performClick();

        assertEquals(1, created.size());
        TaskNotification rule = created.get(0);
        assertEquals(2, rule.getMinimumMessageCount());
        assertEquals(5, rule.getMaximumMessageCount());
        assertEquals(NotificationType.WARNING, rule.getNotificationType());
        assertEquals("ABC Quick Select", rule.getAssociatedListName());
        assertEquals("B", rule.getAssociatedListValue());
        assertEquals("check bin B", rule.getMessage());
        // A successful save closes the dialog.
        assertFalse(dialog.isShowing());

        TaskNotificationManager manager = new TaskNotificationManager(screen);
        manager.addTaskNotification(rule);
        // A count equal to the maximum matches, and the manager returns the very object it was
        // given.
        assertSame(rule, manager.getNotificationMatching("ABC Quick Select", "B", 5));
    }

    /**
     * Clicking the field opens a CoreNumberEntryDialog; shownDialog finds it as the last dialog
     * still showing, and the key press followed by OK fills the field.
     */
    private static void enterCount(TextView field, int key) {
        field.performClick();
        Dialog keypad = AppHost.shownDialog();
        assertTrue(keypad instanceof CoreNumberEntryDialog);
        keypad.findViewById(key).performClick();
        keypad.findViewById(R.id.buttonOk).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
