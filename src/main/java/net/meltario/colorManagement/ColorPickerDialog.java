package net.meltario.colorManagement;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.meltario.core.CoreActivity;
import net.meltario.core.R;
import net.meltario.core.coreUtils.CoreNumberEntryDialog;
import net.meltario.unitManagement.DistanceUnit;

/**
 * Creates a new range or edits an existing one. Bounds are entered in currentUnits and converted
 * to millimetres where they are checked or stored.
 */
public class ColorPickerDialog extends Dialog {
    /**
     * Refs to the image views containing the colors of this program
     */
    private ImageView[] colorImageViews;

    /**
     * Reference to the the text views show the bounds
     */
    private TextView textLowerBound, textUpperBound, textOverlap;

    /**
     * Which index of the color image view is handled right now
     */
    private int selectedColorIndex = -1;

    /**
     * Reference to the current selected bounds
     */
    private double selectedLowerBound = -1, selectedUpperBound = -1;

    private Color selectedColor;

    private Resources res;

    private Button saveBtn;

    /**
     * Reference to the color settings
     */
    private final ColorSettingsManager colorSettings;

    private DistanceUnit currentUnits;

    private String editRangeID;

    /**
     * Constructor of the dialog
     *
     * @param ctx           context
     * @param colorSettings color settings manager
     * @param colorBlacklist list of colors, which should not be selectable inside this dialog
     */
    public ColorPickerDialog(final CoreActivity ctx, final ColorSettingsManager colorSettings, List<Color> colorBlacklist, DistanceUnit currentUnits) {
        this(ctx, colorSettings,null, colorBlacklist, currentUnits);
    }

    /**
     * Constructor of the dialog
     *
     * @param ctx           context
     * @param colorSettings color settings manager
     * @param editRangeID    passes the ID of the range, which is currently being edited
     * @param colorBlacklist list of colors, which should not be selectable inside this dialog
     */
    public ColorPickerDialog(final CoreActivity ctx, final ColorSettingsManager colorSettings, final String editRangeID, List<Color> colorBlacklist, DistanceUnit currentUnits) {
        super(ctx, R.style.style_dialog);
        setContentView(R.layout.dialog_color_picker);

        // The views must match Color.values() in count. The loop below indexes both arrays by the
        // same i, so fewer constants would throw and more would go unshown.
        final ImageView[] allImageViews = new ImageView[]{
                findViewById(R.id.color0),
                findViewById(R.id.color1),
                findViewById(R.id.color2),
                findViewById(R.id.color3),
                findViewById(R.id.color4),
                findViewById(R.id.color5),
                findViewById(R.id.color6),
                findViewById(R.id.color7),
                findViewById(R.id.color8),
                findViewById(R.id.color9),
                findViewById(R.id.color10),
                findViewById(R.id.color11)
        };

        this.currentUnits = currentUnits;
        this.colorSettings = colorSettings;
        this.editRangeID = editRangeID;
        textLowerBound = findViewById(R.id.textLow);
        textUpperBound = findViewById(R.id.textHigh);
        textOverlap = findViewById(R.id.textOverlap);
        // Start the new range at the highest existing upper bound
        double upper = colorSettings.getMaxUpperBound(currentUnits);
        // -1 means there are no saved ranges. Float.MIN_VALUE is the smallest positive float, so a
        // maximum of 0 also leaves the lower bound unset.
        if (upper != -1 && upper > Float.MIN_VALUE) {
            selectedLowerBound = upper;
            textLowerBound.setText(currentUnits.roundValue(upper));
        }

        int layoutCode = (currentUnits == DistanceUnit.MM ? CoreNumberEntryDialog.LAYOUT_POSITIVE_INT : CoreNumberEntryDialog.LAYOUT_POSITIVE_DOUBLE);
        textLowerBound.setOnClickListener(view -> new CoreNumberEntryDialog(ctx, new BoundNumberEntryCallback(true), layoutCode, 99999).show());
        textUpperBound.setOnClickListener(view -> new CoreNumberEntryDialog(ctx, new BoundNumberEntryCallback(false), layoutCode, 999999).show());

        // Display all colors that are not blacklisted
        int hiddenColors = 0;
        Color[] availableColors = Color.values();
        // res must be set before setSelectedColor runs below, because that method reads it.
        res = ctx.getResources();
        List<ImageView> shownColors = new ArrayList<>(allImageViews.length);
        for (int i = 0; i < allImageViews.length; i++) {
            if (!colorBlacklist.contains(availableColors[i])) {
                // Shown colors are packed into the leading views. If Orange (1) is blacklisted,
                // Red (2) goes into view 1, and the last view stays empty and is hidden further
                // down.
                ImageView view = allImageViews[i - hiddenColors];
                view.setOnClickListener(new ColorListener(i - hiddenColors, availableColors[i]));
                view.setColorFilter(res.getColor(availableColors[i].getColor()), PorterDuff.Mode.MULTIPLY);
                view.setImageDrawable(res.getDrawable(R.drawable.shape_white_circle));
                shownColors.add(view);
            } else {
                hiddenColors++;
            }
        }

        // This array only holds the shown views, so every selection index refers to a position
        // here and not to a Color ordinal.
        colorImageViews = shownColors.toArray(new ImageView[0]);

        // Select the color white by default, using its index among the shown colors
        int shownIndex = 0;
        // shownIndex counts only non-blacklisted colors, matching the indices given to
        // ColorListener above.
        for (int i = 0; i < availableColors.length; i++) {
            if (colorBlacklist.contains(availableColors[i])) {
                continue;
            }
            if (availableColors[i] == Color.White) {
                setSelectedColor(shownIndex);
            }
            shownIndex++;
        }
        // If White is blacklisted, nothing is preselected and selectedColor stays null, which
        // keeps Save disabled until a color is clicked.
        if (selectedColorIndex != -1) {
            selectedColor = Color.White;
        }

        // If the colorMode is disabled, we can make everything invisible
        if (!colorSettings.getColorModeEnabled()) {
            findViewById(R.id.tableRange).setVisibility(View.GONE);
            findViewById(R.id.textColor).setVisibility(View.INVISIBLE);
        }

        // Hide every image view which does not have any color set
        for (int i = 0; i < allImageViews.length; i++)
            if (i >= colorImageViews.length)
                allImageViews[i].setVisibility(View.INVISIBLE);

        saveBtn = findViewById(R.id.buttonSave);
        // Stays disabled until updateSaveButtonState below decides otherwise.
        saveBtn.setEnabled(false);
        // A null editRangeID adds a new range. Otherwise the range with that ID is replaced.
        saveBtn.setOnClickListener(view -> {
            // Duplicate upper or lower bound selections should be prevented by the updateSaveButtonState function

            boolean result = editRangeID == null ? colorSettings.addRange(selectedColor, selectedLowerBound, selectedUpperBound, currentUnits) :
            colorSettings.editRange(editRangeID, selectedColor, selectedLowerBound, selectedUpperBound, currentUnits);
            if (result) {
                ctx.showSuccess();
            } else {
                ctx.showFailure();
            }
            // The dialog closes whether or not the save succeeded.
            dismiss();
        });

        ((Button) findViewById(R.id.buttonCancel)).setOnClickListener(view -> dismiss());
        // Sets the initial state. A prefilled lower bound alone keeps Save disabled, because the
        // upper bound is still -1.
        updateSaveButtonState();
    }

    private void updateSaveButtonState() {
        if (selectedLowerBound != -1 && selectedUpperBound != -1) {
            // The overlap check runs only once both bounds are set. Both are converted to
            // millimetres, since stored ranges are compared in millimetres.
            if (colorSettings.getOverlappedRange(currentUnits.convertTo(selectedLowerBound, DistanceUnit.MM), currentUnits.convertTo(selectedUpperBound, DistanceUnit.MM), editRangeID) != null) {
                // New selected range is overlapping with another range, forbid it
                saveBtn.setEnabled(false);
                textOverlap.setVisibility(View.VISIBLE);
            } else {
                textOverlap.setVisibility(View.GONE);
                saveBtn.setEnabled(verifyData());
            }
        } else {
            saveBtn.setEnabled(verifyData());
        }
    }

    /**
     * A general number entry callback for setting the bounds.
     * Will take different actions depending on what boundary is changing
     */
    private class BoundNumberEntryCallback implements CoreNumberEntryDialog.NumberEntryCallback {
        /**
         * True if changing the lower bound of the color range, false if changing the upper bound of
         * the color range
         */
        private boolean isLower;

        BoundNumberEntryCallback(boolean isChangingLowerBound) {
            isLower = isChangingLowerBound;
        }

        @Override
        public void onResult(double val) {
            // Sanity check to make sure the input is valid
            try {
                if (isLower) {
                    // The value is narrowed to float precision before it is stored.
                    selectedLowerBound = (float)val;
                    textLowerBound.setText(currentUnits.roundValue(selectedLowerBound));
                } else {
                    selectedUpperBound = (float)val;
                    textUpperBound.setText(currentUnits.roundValue(selectedUpperBound));
                }
            } catch (Exception e){
                // On any exception the bound falls back to -1, the unset marker. verifyData
                // rejects it because it is negative.
                if(isLower){
                    selectedLowerBound = -1;
                }else{
                    selectedUpperBound = -1;
                }
            }
            updateSaveButtonState();
        }
    }

    /**
     * Listener for a color. Selects the color at its index when clicked
     */
    private class ColorListener implements View.OnClickListener {
        private int index;
        private Color color;

        ColorListener(int index, Color color) {
            this.index = index;
            this.color = color;
        }

        @Override
        public void onClick(View view) {
            // The highlight must move before selectedColor changes, so the check below sees the
            // new color.
            setSelectedColor(index);
            selectedColor = color;

            updateSaveButtonState();
        }
    }

    /**
     * Will set the new selected color and highlight its view
     *
     * @param newIndex the color index within this dialog
     */
    private void setSelectedColor(int newIndex) {
        // Unregister old color
        if (selectedColorIndex != -1) {
            colorImageViews[selectedColorIndex].setImageDrawable(res.getDrawable(R.drawable.shape_white_circle));
        }
        // Register new color
        selectedColorIndex = newIndex;
        // newIndex must be a valid index into colorImageViews.
        colorImageViews[selectedColorIndex].setImageDrawable(res.getDrawable(R.drawable.shape_white_circle_selected));
    }

    private boolean verifyData() {
        // Consistency verification:
        //
        // Color must not be empty
        // Bounds must be set and not negative
        // Lower bound must be smaller than the upper bound
        if (selectedColor == null) {
            return false;
        }
        if (selectedLowerBound < 0 || selectedUpperBound < 0) {
            return false;
        }
        // Equal bounds pass, so a zero-width range can be saved.
        if (selectedLowerBound > selectedUpperBound) {
            return false;
        }

        return true;
    }
}
