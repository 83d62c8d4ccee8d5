/*
 * Exercises the library's dialogs and widgets on the bare CoreActivity that LibraryHost provides:
 * the edit-items list, the event selector, the searchable spinner, the number keypad, the loading
 * dialog and the confirm dialog. Each test builds a dialog and drives it with clicks on its views.
 * It drains the main looper where RecyclerView layout or posted updates must run first. It then
 * checks both the visible text and the values handed to the callback. The helpers at the end build
 * event rows, read TextViews, press a series of keys and idle the looper.
 */
package net.meltario.core.coreUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.meltario.core.LibraryHost;
import net.meltario.core.R;
import net.meltario.weightscalentep.AppHost;

@RunWith(RobolectricTestRunner.class)
public class CoreDialogsTest {

    @Test
    public void editItemsDialogAddsRemovesAndReturnsItems() {
        LibraryHost.Screen screen = LibraryHost.screen();
        // The listener's three lists are appended to done in order: current items, deleted items,
        // added items.
        List<List<String>> done = new ArrayList<>();
        ColorDrawable background = new ColorDrawable(0xff224466);
        CoreEditItemsDialog dialog = new CoreEditItemsDialog.Builder(screen)
                .setAllItems(new ArrayList<>(Arrays.asList("Row 1", "Row 2")))
                .setTitle("Rows").setDialogBackground(background)
                .setCancelButtonText("Back").setDoneButtonText("Save")
                .setListener((current, deleted, added) -> done.addAll(Arrays.asList(current, deleted, added)))
                .build();
        dialog.show();
        Button buttonDone = dialog.findViewById(R.id.buttonDone);
        assertEquals("Save", buttonDone.getText().toString());
        assertEquals("Back", ((Button) dialog.findViewById(R.id.buttonCancel)).getText().toString());
        // The background is set on the parent of the item list rather than on the window, and the
        // same drawable instance is kept.
        assertSame(background, ((View) dialog.findViewById(R.id.listItems).getParent()).getBackground());

        // Add appends a "New Item" row. addItem with the existing name "Row 2" leaves the list
        // unchanged. Deleting index 0 drops "Row 1".
        dialog.findViewById(R.id.buttonAdd).performClick();
        dialog.addItem("Row 2");
        dialog.deleteItem(0);
        // RecyclerView children exist only after a layout pass, so the looper is drained before
        // they are read.
        idle();
        RecyclerView list = dialog.findViewById(R.id.listItems);
        assertEquals("New Item", ((TextView) list.getChildAt(1)).getText().toString());
        buttonDone.performClick();

        // Trace: start [Row 1, Row 2], Add gives [Row 1, Row 2, New Item], the duplicate Row 2 is
        // ignored, and deleting 0 gives [Row 2, New Item] with Row 1 deleted and New Item added.
        assertEquals(Arrays.asList(Arrays.asList("Row 2", "New Item"), Arrays.asList("Row 1"), Arrays.asList("New Item")), done);
        // Done also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void selectEventsDialogSelectsDeletesAndReturnsEvents() {
        LibraryHost.Screen screen = LibraryHost.screen();
        // The data values are 12.5, 9.0 and 7.5, and the second event has an empty second list
        // value.
        List<ContentValues> events = new ArrayList<>(Arrays.asList(event("12.5", "B"), event("9.0", ""), event("7.5", "C")));
        List<List<ContentValues>> done = new ArrayList<>();
        CoreSelectEventsDialog dialog = new CoreSelectEventsDialog.Builder(screen)
                .setEvents(events).setDeletionMode(true).setReverseNumbering(true)
                .setOnSelectionCompleteListener((selected, all, deleted) -> done.addAll(Arrays.asList(selected, all, deleted)))
                .build();
        dialog.show();
        idle();
        RecyclerView list = dialog.findViewById(R.id.listItems);
        // Reverse numbering counts the index down from the list size, so the first of three rows
        // shows 3.
        assertEquals("3", text(list.getChildAt(0), R.id.textIndex));
        assertEquals("12.5", text(list.getChildAt(0), R.id.textData));
        assertEquals("Trunk", text(list.getChildAt(0), R.id.textTaskName));
        // The two list values are shown one per line, joined by a line break.
        assertEquals("Row 4\nB", text(list.getChildAt(0), R.id.textListValues));
        assertEquals("07:45:00", text(list.getChildAt(0), R.id.textTime));

        // Clicking the second row (9.0) selects it. The action button, present because deletion
        // mode is on, then removes it and leaves two rows.
        list.getChildAt(1).performClick();
        idle();
        dialog.findViewById(R.id.buttonAction).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping the data text of the new second row selects the 7.5 event. done then receives
        // [7.5] as selected, the two remaining events as all, and the 9.0 event as deleted.
        list.getChildAt(1).findViewById(R.id.textData).performClick();
        idle();
        dialog.findViewById(R.id.buttonDone).performClick();

        assertEquals(Arrays.asList(Arrays.asList(events.get(2)), Arrays.asList(events.get(0), events.get(2)),
                Arrays.asList(events.get(1))), done);
    }

    @Test
    public void searchableSpinnerFiltersAndPicks() {
        LibraryHost.Screen screen = LibraryHost.screen();
        // The hint text is passed in through an attribute set that Robolectric builds, as it would
        // come from XML.
        CoreSearchableSpinner spinner = new CoreSearchableSpinner(screen,
                Robolectric.buildAttributeSet().addAttribute(R.attr.hintText, "Pick a block").build());
        spinner.setAdapter(new android.widget.ArrayAdapter<>(screen, android.R.layout.simple_list_item_1,
                new String[]{"Apple rows", "Pear rows", "Grape vines"}));
        List<String> picked = new ArrayList<>();
        spinner.setCallback((value, id) -> picked.add(value + "#" + id));
        // No position counts as selected until the user picks one.
        assertEquals(CoreSearchableSpinner.NO_ITEM_SELECTED, spinner.getSelectedItemPosition());

        long now = SystemClock.uptimeMillis();
        // An ACTION_UP touch opens the search dialog. The test calls onTouch directly rather than
        // dispatching the event through the view tree.
        spinner.onTouch(spinner, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        Dialog search = AppHost.shownDialog();
        assertTrue(search instanceof CoreSearchableListDialog);
        ((EditText) search.findViewById(R.id.textSearch)).setText("ROWS");
        ListView results = search.findViewById(R.id.listItems);
        assertEquals(2, results.getAdapter().getCount());
        // Position 1 of the filtered list is Pear rows, which the callback reports with id 1. The
        // spinner then shows it as selected and closes the search dialog.
        shadowOf(results).performItemClick(1);

        assertEquals(Arrays.asList("Pear rows#1"), picked);
        assertEquals("Pear rows", spinner.getSelectedItem());
        assertFalse(search.isShowing());
    }

    @Test
    public void numberEntryDialogKeepsIntegersAndDecimalsWithinLimit() {
        LibraryHost.Screen screen = LibraryHost.screen();
        List<Double> results = new ArrayList<>();
        // Positive-integer layout with an upper limit of 50.
        CoreNumberEntryDialog integer = new CoreNumberEntryDialog(screen, results::add, CoreNumberEntryDialog.LAYOUT_POSITIVE_INT, 50);
        integer.show();
        // Typing past the limit leaves the display at 50. The back key below then removes one
        // digit, so OK reports 5.0.
        press(integer, R.id.key_3, R.id.key_multi, R.id.key_4, R.id.key_7, R.id.key_9);
        assertEquals("50", text(integer.getWindow().getDecorView(), R.id.textCount));
        press(integer, R.id.key_back, R.id.buttonOk);

        CoreNumberEntryDialog decimal = new CoreNumberEntryDialog(screen, results::add, CoreNumberEntryDialog.LAYOUT_POSITIVE_DOUBLE);
        decimal.show();
        // Here key_multi acts as the decimal point and its second press has no effect, so the keys
        // give 0.25.
        press(decimal, R.id.key_multi, R.id.key_2, R.id.key_multi, R.id.key_5, R.id.buttonOk);

        CoreNumberEntryDialog empty = new CoreNumberEntryDialog(screen, results::add, CoreNumberEntryDialog.LAYOUT_POSITIVE_INT);
        empty.show();
        // OK with nothing typed adds no result, yet it still closes the dialog, so results holds
        // only the two earlier values.
        press(empty, R.id.buttonOk);

        assertEquals(Arrays.asList(5.0, 0.25), results);
        assertFalse(empty.isShowing());
    }

    @Test
    public void loadingDialogShowsMessageAndProgress() {
        CoreLoadingDialog loading = new CoreLoadingDialog(LibraryHost.screen());
        loading.show();
        ProgressBar bar = loading.findViewById(R.id.progressBar);
        // Progress 0 makes the bar indeterminate, and progress 40 switches it to a determinate bar
        // at 40.
        loading.setProgress(0);
        loading.setMessage("Syncing");
        // The looper is drained so that any update posted to the main thread has run before the
        // bar is checked.
        idle();
        assertTrue(bar.isIndeterminate());
        loading.setProgress(40);
        idle();
        assertFalse(bar.isIndeterminate());
        assertEquals(40, bar.getProgress());
        assertEquals("Syncing", ((TextView) loading.findViewById(R.id.textTitle)).getText().toString());
        // Back does not dismiss the loading dialog.
        loading.onBackPressed();
        assertTrue(loading.isShowing());
    }

    @Test
    public void confirmDialogReportsTheAnswer() {
        LibraryHost.Screen screen = LibraryHost.screen();
        List<Boolean> answers = new ArrayList<>();
        CoreConfirmDialog confirm = new CoreConfirmDialog.Builder(screen).setPrompt("Delete 3 events?")
                .setConfirmText("Delete").setCallback(answers::add).build();
        confirm.show();
        assertEquals("Delete 3 events?", ((TextView) confirm.findViewById(R.id.textPrompt)).getText().toString());
        assertEquals("Delete", ((Button) confirm.findViewById(R.id.buttonYes)).getText().toString());
        confirm.findViewById(R.id.buttonYes).performClick();

        // This constructor takes two texts, an image resource id and the callback. For this id the
        // dialog is expected to show the warning drawable.
        CoreConfirmDialog unknownImage = new CoreConfirmDialog(screen, "Leave?", "Sure?", 0x7f7f7f7f, answers::add);
        unknownImage.show();
        ImageView image = unknownImage.findViewById(R.id.statusImage);
        assertEquals(R.drawable.warning, shadowOf(image.getDrawable()).getCreatedFromResId());
        unknownImage.findViewById(R.id.buttonNo).performClick();

        // Yes reports true, No reports false, and either answer closes its dialog.
        assertEquals(Arrays.asList(true, false), answers);
        assertFalse(confirm.isShowing() || unknownImage.isShowing());
    }

    /**
     * Builds an event row with the columns the select dialog displays. Only data and the second
     * list value change between calls.
     */
    private static ContentValues event(String data, String listValue) {
        ContentValues event = new ContentValues();
        event.put("data", data);
        event.put("task_name", "Trunk");
        event.put("localdate", "2026-03-02");
        event.put("localtime", "07:45:00");
        event.put("list_1_val", "Row 4");
        event.put("list_2_val", listValue);
        return event;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks each view id in the order given, like a user tapping keys.
     */
    private static void press(Dialog dialog, int... keys) {
        for (int key : keys) {
            dialog.findViewById(key).performClick();
        }
    }

    /**
     * Runs every task queued on the main looper, so posted layout and UI updates finish before the
     * next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
