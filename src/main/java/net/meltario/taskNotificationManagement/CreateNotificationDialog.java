/*
 * Dialog that collects the fields of a new task notification: one of four types chosen by image,
 * one of three list values chosen by toggle, a lower and an upper count from number dialogs, and a
 * message. Each selection updates its field and views inside a main-looper handler post, then
 * recomputes whether Save is enabled. Save builds a TaskNotification, hands it to the listener and
 * dismisses; Cancel only dismisses.
 */
package net.meltario.taskNotificationManagement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.meltario.core.R;
import net.meltario.core.coreUtils.CoreCorrectedDialog;
import net.meltario.core.coreUtils.CoreNumberEntryDialog;

public class CreateNotificationDialog extends CoreCorrectedDialog {
    public interface NotificationCreatedListener {
        void onNewNotification(TaskNotification task);
    }

    /**
     * Position i must match notificationTypeSelection[i] as wired in the constructor, since the
     * clicked index is used directly.
     */
    private static final NotificationType[] notificationTypeMappings = {NotificationType.SUCCESS, NotificationType.INFORMATION, NotificationType.WARNING, NotificationType.FAILURE};
    private static final String listName = "ABC Quick Select";
    /**
     * Same index order as the listSelection toggles; every notification made here pairs the fixed
     * listName with one of these values.
     */
    private static final String[] listSelectionMappings = {"A", "B", "C"};

    private Handler handler;
    private Button buttonSave;

    private ToggleButton[] listSelection = new ToggleButton[3];
    /**
     * -1 means nothing is chosen yet, which keeps Save disabled.
     */
    private int selectedListIndex = -1;
    private ImageView[] notificationTypeSelection = new ImageView[4];
    private int selectedNotificationTypeIndex = -1;
    /**
     * Starting with lower 3 above upper 1 keeps Save disabled until the user enters a range whose
     * lower bound is not above its upper bound.
     */
    private int selectedUpperBound = 1;
    private int selectedLowerBound = 3;

    private TextView textLower;
    private TextView textUpper;
    private EditText textMessage;

    private NotificationCreatedListener listener;

    public CreateNotificationDialog(NotificationCreatedListener listener, Context context) {
        super(context, R.style.style_static_dialog);
        setContentView(R.layout.dialog_create_notification);

        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());

        listSelection[0] = findViewById(R.id.buttonQSA);
        listSelection[1] = findViewById(R.id.buttonQSB);
        listSelection[2] = findViewById(R.id.buttonQSC);

        notificationTypeSelection[0] = findViewById(R.id.imageSuccess);
        notificationTypeSelection[1] = findViewById(R.id.imageInfo);
        notificationTypeSelection[2] = findViewById(R.id.imageWarning);
        notificationTypeSelection[3] = findViewById(R.id.imageFailure);

        buttonSave = findViewById(R.id.buttonSave);

        textLower = findViewById(R.id.textLow);
        textUpper = findViewById(R.id.textHigh);

        textMessage = findViewById(R.id.textMessage);

        textLower.setOnClickListener(view -> onClickRangeLower());
        textUpper.setOnClickListener(view -> onClickRangeUpper());

        for(int index = 0; index < listSelection.length; index++) {
            // Copied into a final local so each lambda keeps its own button index.
            final int fIndex = index;
            listSelection[index].setOnClickListener(view -> onClickListButton(fIndex));
        }

        for(int index = 0; index < notificationTypeSelection.length; index++) {
            final int fIndex = index;
            notificationTypeSelection[index].setOnClickListener(view -> onClickNotificationType(fIndex));
        }

        buttonSave.setOnClickListener(view -> onClickSave());
        findViewById(R.id.buttonCancel).setOnClickListener(view -> CreateNotificationDialog.this.dismiss());

        // Evaluated once here so Save starts disabled before any selection.
        updateSaveEnableStatus();
    }

    /**
     * Enables Save only when a type and a list value are chosen and 0 ≤ lower ≤ upper. For
     * example, type 1, list 0, lower 2 and upper 5 enable it, while lower 6 and upper 5 do not.
     */
    private void updateSaveEnableStatus() {
        boolean isEnabled = true;

        if(selectedNotificationTypeIndex < 0 || selectedNotificationTypeIndex >= notificationTypeMappings.length) {
            isEnabled = false;
        }
        if(selectedLowerBound > selectedUpperBound || selectedLowerBound < 0) {
            isEnabled = false;
        }
        if(selectedListIndex < 0 || selectedListIndex >= listSelectionMappings.length) {
            isEnabled = false;
        }

        buttonSave.setEnabled(isEnabled);
    }

    private void onClickRangeUpper() {
        // The entered value is cast to int, and the text, field and Save state are updated
        // together inside one handler post on the main looper.
        new CoreNumberEntryDialog(getContext(), value -> handler.post(() -> {
            textUpper.setText(String.valueOf((int)value));
            selectedUpperBound = (int)value;
            updateSaveEnableStatus();
        }), CoreNumberEntryDialog.LAYOUT_POSITIVE_INT).show();
    }

    private void onClickRangeLower() {
        new CoreNumberEntryDialog(getContext(), value -> handler.post(() -> {
            textLower.setText(String.valueOf((int)value));
            selectedLowerBound = (int)value;
            updateSaveEnableStatus();
        }), CoreNumberEntryDialog.LAYOUT_POSITIVE_INT).show();
    }

    private void onClickNotificationType(int typeIndex) {
        handler.post(() -> {
            selectedNotificationTypeIndex = typeIndex;

            // Gives the chosen image a black background and resets the others to the bordered
            // shape, so only one type looks selected.
            for(int index = 0; index < notificationTypeSelection.length; index++) {
                if(typeIndex == index) {
                    notificationTypeSelection[index].setBackground(getContext().getResources().getDrawable(R.color.colorBlack));
                } else {
                    notificationTypeSelection[index].setBackground(getContext().getResources().getDrawable(R.drawable.shape_white_rect_black_border));
                }
            }

            updateSaveEnableStatus();
        });
    }

    private void onClickListButton(int index) {
        handler.post(() -> {
            selectedListIndex = index;

            for(int index1 = 0; index1 < listSelection.length; index1++) {
                // Checks only the clicked toggle and unchecks the rest, so the three buttons act
                // as a single choice.
                listSelection[index1].setChecked(index == index1);
            }

            updateSaveEnableStatus();
        });
    }

    private void onClickSave() {
        // The indexing stays in range because Save remains disabled until both indices are valid.
        TaskNotification notification = new TaskNotification(
                selectedLowerBound,
                selectedUpperBound,
                notificationTypeMappings[selectedNotificationTypeIndex],
                listName,
                listSelectionMappings[selectedListIndex],
                textMessage.getText().toString()
        );

        // The listener receives the notification before the dialog closes; the dialog itself does
        // not store it.
        listener.onNewNotification(notification);
        dismiss();
    }
}
