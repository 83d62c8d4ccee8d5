/*
 * Shows a dialog, sized to the screen, that lists the printer connections from a
 * ZebraPrinterManager, tests each one in the background and marks each row with a spinning,
 * success or failure icon. populateConnectionStatuses starts a CheckConnectionTask on the shared
 * thread pool and invalidates any earlier one. Each connect result is posted to the main-thread
 * handler, which records it in connectionTestStatus and refreshes that row. The search button runs
 * subnet discovery, then reloads the list, clears the statuses and restarts the tests. Tapping a
 * row hands its connection to the callback and closes the dialog.
 */
package net.meltario.zebraPrinterManagement;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.meltario.core.R;
import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreLoadingDialog;
import net.meltario.core.coreUtils.CoreThreadPool;

/**
 * This dialog lists the saved printers, tests their connections and lets the user select one
 */
public class ManagePrintersDialog extends Dialog {
    private static final float ROTATE_FROM = 0.0f;
    /**
     * With the animation running from -3600 to 0 degrees over 3000 ms, the status icon makes ten
     * full turns per cycle and repeats without end.
     */
    private static final float ROTATE_TO = -10.0f * 360.0f;
    private List<ZebraPrinterConnection> connections;
    private RecyclerAdapter adapter;
    private PrinterSelectedCallback callback;
    private RotateAnimation rotateAnimation;
    /**
     * Bound to the main looper, because connect and discovery callbacks arrive on other threads
     * but adapter and view changes must happen on the UI thread.
     */
    private Handler animationHandler = new Handler(Looper.getMainLooper());
    private CheckConnectionTask currentPrinterCheck = null;

    /**
     * A missing key means the test has not finished, so the row shows the spinner. Lookups rely on
     * ZebraPrinterConnection.equals and hashCode, which compare address, MAC, port and mode.
     */
    private HashMap<ZebraPrinterConnection, Boolean> connectionTestStatus = new HashMap<>();

    public ManagePrintersDialog(ZebraPrinterManager zebraManager, PrinterSelectedCallback callback, Context context) {
        super(context, R.style.style_dialog);

        this.callback = callback;

        setContentView(R.layout.dialog_manage_printers);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

        // The window takes six sevenths of the width and four fifths of the height, so a 1080x1920
        // display gives 925x1536, since the division is integer.
        if(getWindow() != null){ getWindow().setLayout((6 * displayWidth) / 7, (4 * displayHeight) / 5); }

        // Both pivots are 0.5 relative to the view, so the icon spins about its own centre.
        rotateAnimation = new RotateAnimation(ROTATE_TO, ROTATE_FROM, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        RecyclerView listPrinters = findViewById(R.id.listPrinters);
        Button buttonSearch = findViewById(R.id.buttonSearch);
        Button buttonManual = findViewById(R.id.buttonManual);

        listPrinters.setLayoutManager(new GridLayoutManager(getOwnerActivity(), 1));

        adapter = new RecyclerAdapter();
        listPrinters.setAdapter(adapter);

        connections = zebraManager.getPrinterConnections();
        populateConnectionStatuses();

        buttonSearch.setOnClickListener((View v) -> {
            buttonSearch.setText(getContext().getString(R.string.g_searching));
            buttonSearch.setEnabled(false);

            CoreLoadingDialog loading = new CoreLoadingDialog(context);
            loading.show();
            // The finish callback is posted to the main thread. Statuses are cleared before the
            // new tests start, so every row of the new list begins with the spinner.
            zebraManager.discoverWithSubnet(() -> animationHandler.post(() -> {
                connections = zebraManager.getPrinterConnections();
                connectionTestStatus.clear();
                populateConnectionStatuses();
                adapter.notifyDataSetChanged();
                loading.dismiss();
                buttonSearch.setText(getContext().getString(R.string.g_search));
                buttonSearch.setEnabled(true);
            }));
        });
    }

    private void populateConnectionStatuses(){
        // Setting the flag stops the older task's loop and drops its late results, so they cannot
        // overwrite statuses for the list being tested now.
        if(currentPrinterCheck != null) currentPrinterCheck.invalidated = true;
        CoreThreadPool.addTask(currentPrinterCheck = new CheckConnectionTask());
    }

    /**
     * Checks if given connection information can be successfully connected to
     */
    private class CheckConnectionTask extends CoreAsyncTask{
        private boolean invalidated = false;
        @Override
        protected void executeTask() {
            // Iterates over a copy, because the search callback may replace connections on the
            // main thread while this loop is still running.
            List<ZebraPrinterConnection> connectionsCopy = new ArrayList<>(connections);
            for(ZebraPrinterConnection connection : connectionsCopy){
                if(invalidated) break;
                // connect only queues its work, so the loop goes on at once, and each result
                // arrives later. The flag is checked both before posting and inside the posted
                // runnable, because the task can be invalidated while the runnable waits in the
                // queue.
                connection.connect((success, errorCode) -> {
                    if(!invalidated) animationHandler.post(() -> {
                        if(invalidated) return;
                        connectionTestStatus.put(connection, success);
                        int connectionIndex = connections.indexOf(connection);
                        // indexOf uses equals and gives -1 when the connection is no longer in the
                        // current list, in which case no row is refreshed.
                        if(connectionIndex != -1) adapter.notifyItemChanged(connectionIndex);
                    });
                    connection.disconnect(null);
                });
                Thread.yield();
            }
        }

        @Override
        protected String getTaskName() {
            return "TestPrinterConnections";
        }
    }

    /**
     * RecyclerView populater for printer list
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        /**
         * The three icons are loaded once and shared by every row, rather than loaded on each
         * bind.
         */
        private Drawable success = getContext().getResources().getDrawable(R.drawable.success);
        private Drawable failure = getContext().getResources().getDrawable(R.drawable.failed);
        private Drawable loading = getContext().getResources().getDrawable(R.drawable.sync);

        @Override
        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_printer, parent, false);

            TextView textName = view.findViewById(R.id.textPrinterName);
            TextView textAddress = view.findViewById(R.id.textPrinterAddress);
            ImageView imageStatus = view.findViewById(R.id.imageStatus);

            return new RecyclerViewHolder(view, textName, textAddress, imageStatus);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
            ZebraPrinterConnection connection = connections.get(position);

            holder.textName.setText(connection.getFriendlyName());
            // Locale.US keeps the port digits in ASCII whatever the device locale is.
            holder.textAddress.setText(String.format(Locale.US, "%s:%d", connection.getIpDNSAddress(), connection.getPortNumber()));

            Boolean connectionStatus = connectionTestStatus.get(connection);
            // The adapter position is stored as the tag so onItemClicked can find the connection.
            // Each bind rewrites it when a holder is reused.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(v -> onItemClicked(v));
            if(connectionStatus == null) holder.imageStatus.setImageDrawable(loading);
            else if(connectionStatus) holder.imageStatus.setImageDrawable(success);
            else holder.imageStatus.setImageDrawable(failure);

            // Only rows still waiting for a result spin. Any other row has its animation cleared,
            // so a reused holder does not keep spinning.
            setSpinning(holder.imageStatus, connectionStatus == null);
        }

        @Override
        public int getItemCount() {
            return connections.size();
        }
    }

    private void onItemClicked(View view){
        Object tagObject = view.getTag();
        if(!(tagObject instanceof Integer)) return;
        // Ignores views without an Integer tag. When the tag is valid, the dialog closes even if
        // no callback was given.
        if(callback != null) callback.onPrinterSelected(connections.get((Integer) tagObject));
        dismiss();
    }

    /**
     * Convenience method to easily animate given view
     *
     * @param view View to animate
     * @param spin If view should be animated
     */
    private void setSpinning(View view, boolean spin){
        // Posted to the main handler, so the start or clear runs after the current bind. The same
        // rotateAnimation instance is started on every spinning icon.
        animationHandler.post(() -> {
            if(spin) view.startAnimation(rotateAnimation);
            else view.clearAnimation();
        });
    }

    /**
     * Display elements used for each recyclerview viewholder
     */
    private static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView textName;
        TextView textAddress;
        ImageView imageStatus;

        RecyclerViewHolder(View root, TextView name, TextView address, ImageView status) {
            super(root);

            textName = name;
            textAddress = address;
            imageStatus = status;
        }
    }

    /**
     * Callback interface for when user selects a printer
     */
    public interface PrinterSelectedCallback{
        /**
         * Called on the main thread with the tapped connection, just before the dialog is
         * dismissed.
         */
        void onPrinterSelected(ZebraPrinterConnection printerConnection);
    }
}
