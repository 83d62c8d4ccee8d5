/*
 * Runs a data sync as soon as the screen opens and spins an icon until the sync manager reports a
 * status to onMessage. The intent extras pick the kind of sync: the full-sync extra calls
 * startSyncAll, otherwise startSync runs with the passed date string. On success the screen
 * finishes; any other status shows a message, beeps, stops the spinner and reveals the buttons.
 * onStop asks the manager to cancel.
 */
package net.meltario.weightscalentep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.meltario.core.networkManagement.CoreSyncManager;
import net.meltario.weightscalentep.R;

public class SyncActivity extends FairPickLiteActivity
        implements CoreSyncManager.NetworkCallback {

    private static final float ROTATE_FROM = 0.0f;           // How far to rotate the icon...
    private static final float ROTATE_TO = -10.0f * 360.0f;  // 10 rotations in the counter-clockwise direction

    private LinearLayout syncContainer;
    private ImageView syncIcon;
    private TextView textSync;
    private LinearLayout controls;

    public static final String INTENT_SYNC_DATE = "syncDate";  // Pass this as extra when starting the sync activity
    public static final String INTENT_FULL_SYNC = "fullSync";  // Request a full sync instead
    /**
     * Stays empty unless the date extra is present, and is passed unchanged to startSync on the
     * first run and on retry.
     */
    private String syncTime = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);

        controls = (LinearLayout)findViewById(R.id.buttonContainer);
        textSync = (TextView)findViewById(R.id.textSync);
        syncContainer = (LinearLayout)findViewById(R.id.syncContainer);
        syncIcon = (ImageView)findViewById(R.id.ftsync);

        animateSpinner();

        // Begin the sync operations.
        CoreSyncManager manager = getSyncManager();

        Bundle arguments = getIntent().getExtras();
        // Both checks are needed because getExtras can return null.
        if(getIntent().hasExtra(INTENT_SYNC_DATE) && arguments != null)
            syncTime = arguments.getString(INTENT_SYNC_DATE);

        // Only the presence of the full-sync extra matters; its value is never read.
        if(getIntent().hasExtra(INTENT_FULL_SYNC)) {
            if(arguments != null)
                manager.startSyncAll(this, this);
        } else
            manager.startSync(this, this, syncTime);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // onStop also runs when the screen goes to the background; the sync is started only in
        // onCreate and onClickRetry, so returning to the screen does not restart it.
        getSyncManager().cancelSync(); // Try to cancel if possible.
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    /**
     * Resets the icon and the text to the syncing state; used on first launch and on retry.
     */
    private void animateSpinner() {
        runOnUiThread(() -> {
            syncIcon.setImageDrawable(getResources()
                    .getDrawable(net.meltario.core.R.drawable.sync_large));
            syncContainer.setVisibility(View.VISIBLE);

            // The arguments are passed as (ROTATE_TO, ROTATE_FROM), so each 3 s cycle turns the
            // icon from -3600 to 0 degrees about its centre, ten turns, and repeats forever.
            RotateAnimation rotateAnimation = new RotateAnimation(ROTATE_TO, ROTATE_FROM,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(3000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            syncIcon.startAnimation(rotateAnimation);
            textSync.setText(getResources().getString(
                    net.meltario.core.R.string.g_syncing));
        });
    }

    private void stopSpinner() {
        runOnUiThread(() -> {
            syncIcon.clearAnimation();
            syncIcon.setImageDrawable(getResources()
                    .getDrawable(net.meltario.core.R.drawable.failed));
        });
    }

    /**
     * Reveals the retry, done and back controls after a failed sync.
     */
    private void setButtonsVisible() {
        runOnUiThread(() -> controls.setVisibility(View.VISIBLE));
    }

    public void onClickRetry(View v) {
        this.animateSpinner();
        // Retry runs the same kind of sync that the screen was opened for.
        if(getIntent().hasExtra(INTENT_FULL_SYNC))
            getSyncManager().startSyncAll(this, this);
        else
            getSyncManager().startSync(this, this, syncTime);
    }

    /**
     * Done closes this screen, while back starts MainActivity.
     */
    public void onClickDone(View v) {
        syncIcon.clearAnimation();
        finish();
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onMessage(int status) {
        // Posted to the UI thread because every branch touches views.
        runOnUiThread(() -> {
            // The initial-sync flag is set on any status, including failures.
            if(!getSyncSettings().getInitialSyncCompleted())
                getSyncSettings().setInitialSyncComplete();

            switch(status) {
                case CoreSyncManager.CODE_SUCCESS:
                    // Success finishes and returns, which skips the beep and the failure UI below.
                    showSuccess();
                    finish();
                    return;

                case CoreSyncManager.CODE_CONNECTION_FAILED:
                    textSync.setText(getResources()
                            .getString(net.meltario.core.R.string.g_failed_to_connect));
                    break;

                case CoreSyncManager.CODE_SYNC_DENIED:
                    textSync.setText(getResources().getString(
                            net.meltario.core.R.string.g_invalid_id_or_secret));
                    break;

                default:
                    textSync.setText(getResources().getString(
                            net.meltario.core.R.string.g_failed));
                    break;
            }

            // Shared tail for every non-success status.
            errorBeep();
            setButtonsVisible();
            stopSpinner();
        });
    }

    @Override
    protected boolean usesFlexhub() {
        return false;
    }
}
