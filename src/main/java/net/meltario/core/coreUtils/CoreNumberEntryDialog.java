package net.meltario.core.coreUtils;

import android.content.Context;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.meltario.core.R;

/**
 * Full-screen numeric keypad. The typed text is kept within plus or minus limit, and the OK button
 * reports it as a double.
 */
public class CoreNumberEntryDialog extends CoreCorrectedDialog {
    /**
     * Code used to specify that the dialog should use a layout for positive integer values.
     * @see CoreNumberEntryDialog#CoreNumberEntryDialog(Context, NumberEntryCallback, int)
     */
    public static final int LAYOUT_POSITIVE_INT = -1;

    /**
     * Code used to specify that the dialog should use a layout for double numbers.
     *
     * @see CoreNumberEntryDialog#CoreNumberEntryDialog(Context, NumberEntryCallback, int)
     */
    public static final int LAYOUT_POSITIVE_DOUBLE = -2;

    private int limit;
    private static final int DEFAULT_LIMIT = 9999;

    private TextView textCount;
    private int layoutCode;

    /**
     * Instantiates a new dialog that allows the user to enter a number
     *
     * @param context The context used by the dialog
     * @param callback The callback used when the user enters/leaves the dialog
     * @param layoutCode The layout code to use (see {@code LAYOUT_} parameters for a description of possible values)
     */
    @SuppressWarnings("unused")
    public CoreNumberEntryDialog(Context context, NumberEntryCallback callback, int layoutCode) {
        this(context, callback, layoutCode, DEFAULT_LIMIT);
    }

    /**
     * Instantiates a new dialog that allows the user to enter a number
     *
     * @param context The context used by the dialog
     * @param callback The callback used when the user enters/leaves the dialog
     * @param layoutCode The layout code to use (see {@code LAYOUT_} parameters for a description of possible values);
     *                   unknown values fall back to {@link #LAYOUT_POSITIVE_INT}
     * @param limit The number limit
     */
    public CoreNumberEntryDialog(Context context, NumberEntryCallback callback, int layoutCode, int limit) {
        super(context, R.style.style_static_dialog);

        setContentView(R.layout.dialog_keypad);

        this.limit = limit;

        Button buttonOk = findViewById(R.id.buttonOk);

        textCount = findViewById(R.id.textCount);

        TextView textMulti = findViewById(R.id.key_multi);
        TextView textBack = findViewById(R.id.key_back);
        TextView text0 = findViewById(R.id.key_0);
        TextView text1 = findViewById(R.id.key_1);
        TextView text2 = findViewById(R.id.key_2);
        TextView text3 = findViewById(R.id.key_3);
        TextView text4 = findViewById(R.id.key_4);
        TextView text5 = findViewById(R.id.key_5);
        TextView text6 = findViewById(R.id.key_6);
        TextView text7 = findViewById(R.id.key_7);
        TextView text8 = findViewById(R.id.key_8);
        TextView text9 = findViewById(R.id.key_9);

        // Unknown layout codes fall back to the integer layout.
        if(layoutCode != LAYOUT_POSITIVE_INT && layoutCode != LAYOUT_POSITIVE_DOUBLE){
            //Default layout
            layoutCode = LAYOUT_POSITIVE_INT;
        }

        this.layoutCode = layoutCode;

        // The multi key types a decimal point in the double layout and clears the entry in the
        // integer layout.
        if(this.layoutCode == LAYOUT_POSITIVE_DOUBLE){
            textMulti.setText(".");
            textMulti.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
        }

        if(this.layoutCode == LAYOUT_POSITIVE_INT){
            textMulti.setText(context.getString(R.string.g_clear));
            textMulti.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        Window window = getWindow();

        if (window != null) {
            lp.copyFrom(window.getAttributes());

            //Make the dialog fill the screen
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            window.setAttributes(lp);
        }

        buttonOk.setOnClickListener(view -> {
            // Empty text dismisses the dialog without a callback. Text that cannot be parsed
            // returns early and leaves the dialog open.
            if (!textCount.getText().toString().isEmpty()) {
                double value;

                try {
                    value = Double.parseDouble(textCount.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }

                if (callback != null) {
                    // The value is a double even in the integer layout.
                    callback.onResult(value);
                }
            }

            dismiss();
        });

        textBack.setOnClickListener(view -> {
            String countString = textCount.getText().toString();

            //Remove last value
            if(!countString.isEmpty()){
                textCount.setText(countString.substring(0, countString.length() - 1));
            }

            // Re-runs the clamp on what remains. Once the text is empty, parsing fails and nothing
            // changes.
            tryAppend(textCount, "");
        });

        textMulti.setOnClickListener(view -> {
            if(this.layoutCode == LAYOUT_POSITIVE_INT){
                //Clear the number
                textCount.setText("");
            }else if(this.layoutCode == LAYOUT_POSITIVE_DOUBLE){
                //Doesn't already contain a decimal point
                if (!textCount.getText().toString().contains(".")) {
                    //User pressed the . first, default to 0
                    if (textCount.getText().toString().isEmpty()) {
                        // A leading point becomes "0.", which parses, so tryAppend accepts it.
                        tryAppend(textCount, "0.");
                    } else {
                        tryAppend(textCount, ".");
                    }
                }
            }

            // Appending "" re-applies the clamp without changing valid text. After a clear, the
            // empty text fails to parse and is left as is.
            tryAppend(textCount, "");
        });

        text0.setOnClickListener(view -> tryAppend(textCount, text0.getText().toString()) );
        text1.setOnClickListener(view -> tryAppend(textCount, text1.getText().toString()) );
        text2.setOnClickListener(view -> tryAppend(textCount, text2.getText().toString()) );
        text3.setOnClickListener(view -> tryAppend(textCount, text3.getText().toString()) );
        text4.setOnClickListener(view -> tryAppend(textCount, text4.getText().toString()) );
        text5.setOnClickListener(view -> tryAppend(textCount, text5.getText().toString()) );
        text6.setOnClickListener(view -> tryAppend(textCount, text6.getText().toString()) );
        text7.setOnClickListener(view -> tryAppend(textCount, text7.getText().toString()) );
        text8.setOnClickListener(view -> tryAppend(textCount, text8.getText().toString()) );
        text9.setOnClickListener(view -> tryAppend(textCount, text9.getText().toString()) );
    }

    @SuppressWarnings("WeakerAccess")
    public void setTitleHint(String hint){
        textCount.setHint(hint);
    }

    /**
     * Appends only when the combined text parses as a number inside the limits. For example, with
     * limit 9999, "9999" plus "1" gives 99991, so the text becomes "9999". Text that cannot be
     * parsed is left unchanged.
     */
    private void tryAppend(TextView dest, String toAppend){
        try {
            double value = Double.parseDouble(dest.getText() + toAppend);

            if (value > limit){
                dest.setText(String.valueOf(limit));
            }else if (value < (-1) * limit){
                dest.setText(String.valueOf((-1) * limit));
            }else{
                dest.append(toAppend);
            }
        } catch (NumberFormatException e) {
            //Do nothing
        }
    }

    /**
     * Callback class used to allow the main app to handle the num code value chosen
     */
    public interface NumberEntryCallback {
        /**
         * The default method used to process the object data
         *
         * @param data The result to process
         */
        void onResult(double data);
    }
}
