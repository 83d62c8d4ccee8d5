/*
 * Shows licence text in a modal dialog and reports the user's choice through an EULACallback. The
 * title joins the app name with the version name read from the context. show returns at once, and
 * the answer arrives later from the accept or cancel button, each of which calls the callback
 * before closing the dialog.
 */
package net.meltario.core.coreUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import net.meltario.core.R;

/**
 * Display EULA.
 */
public class CoreEula
{
    private Context context;
    /**
     * Receives true from the accept button and false from the cancel button; nothing else in this
     * class calls it.
     */
    private EULACallback callback;
    private String EULA_PREFIX = "eula_";

    //---------------------------------------------------------------------------------------------

    public CoreEula(Context context, EULACallback callback)
    {
        this.context = context;
        this.callback = callback;
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Displays the EULA.
     * @param appName Name of the application.
     * @param eula EULA text to show in the dialog box.
     * @return Always false.
     */
    public boolean show(String appName, String eula)
    {
            // The title is appName, a space, "v", and the version name read through
            // CoreAppInformationManager.
            String title = appName + " v" + CoreAppInformationManager.getVersionName(context);

            // Inflated without a parent, since setView attaches the layout to the dialog.
            View layout = View.inflate(context, R.layout.eula, null);
            TextView masterText = layout.findViewById(R.id.message);
            masterText.setText(eula);

            AlertDialog eulaDialog = new AlertDialog.Builder(context)
                                            .setTitle(title)
                                            .setView(layout)
                                            .setPositiveButton(context.getString(R.string.g_accept), new DialogInterface.OnClickListener()
                                                              {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which)
                                                                  {
                                                                      // The callback runs first, and the dialog closes
                                                                      // after it returns.
                                                                      callback.onResponse(true);

                                                                     dialog.dismiss();
                                                                  }
                                                              })
                                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                                                                                        {
                                                                                            @Override
                                                                                            public void onClick(DialogInterface dialog, int which)
                                                                                            {
                                                                                                callback.onResponse(false);
                                                                                                dialog.dismiss();
                                                                                            }
                                                                                        })
                                            .setOnKeyListener(new DialogInterface.OnKeyListener()
                                                             {
                                                                 @Override
                                                                 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                                                 {
                                                                     // Any key event, including a key release, closes the
                                                                     // dialog without calling the callback.
                                                                     dialog.dismiss();

                                                                     // Consume every key except Home.
                                                                     return keyCode != KeyEvent.KEYCODE_HOME;
                                                                 }
                                                             } )
                                            .setCancelable(false)
                                            .create();
            // Touches outside the dialog and the dialog's own back handling do not cancel it, and
            // the key listener above sees key events before the dialog does.
            eulaDialog.show();

            // Returned before the user answers, so the choice is available only through the
            // callback.
            return false;
    }

    //---------------------------------------------------------------------------------------------

    public interface EULACallback
    {
        /**
         * accepted is true from the accept button and false from the cancel button.
         */
        void onResponse(boolean accepted);
    }
}
