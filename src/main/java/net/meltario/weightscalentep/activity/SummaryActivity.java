/*
 * Shows a three-tab summary screen and prints receipts to a Bluetooth printer, either one task
 * summary or one receipt per expanded employee. Whenever the tab changes or an employee row
 * expands or collapses, updatePrintVisible recomputes whether the print button is visible and
 * enabled. onClickPrint builds the receipts on the UI thread, finds a printer, suspends the FIB
 * connection, arms a timeout and hands the socket work to a single background thread. The
 * background completion or the timeout then clears the printing flag and re-enables the button,
 * and printJobId lets a completion tell whether it still belongs to the newest job.
 */
package net.meltario.weightscalentep.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.employeeManagement.EmployeeReceiptFactory;
import net.meltario.printerManagement.PrintableComponent;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.adapter.SummaryPageAdapter;
import net.meltario.weightscalentep.utils.ZebraCpclPrinter;
import net.meltario.weightscalentep.view.EmployeeFragment;

public class SummaryActivity extends FairPickLiteActivity {
    /**
     * Position of the selected tab in the order added in onCreate (0 task, 1 employee, 2 data);
     * defaults to 0.
     */
    private int tabIndex;
    public Button printButton;

    private SummaryPageAdapter adapter;
    /**
     * Blocks a second print while one is in flight; it is only read and written on the UI thread.
     */
    private boolean printing = false;
    /**
     * Bumped once per started job; a background completion compares its captured copy against this
     * to discard stale results.
     */
    private int printJobId = 0;
    private static final long PRINT_TIMEOUT_MS = 20000L;
    /**
     * One thread, so queued print jobs run one after another and never share the printer
     * connection.
     */
    private final ExecutorService zebraExecutor = Executors.newSingleThreadExecutor();
    private final Handler printTimeoutHandler = new Handler();
    /**
     * Fires PRINT_TIMEOUT_MS after a job starts and, if that job is still marked printing, unlocks
     * the button and shows a failure. It does not bump printJobId, so a late completion of the
     * same job still passes its check and resumes the FIB connection.
     */
    private final Runnable printTimeoutRunnable = () -> runOnUiThread(() -> {
        if (!printing) return;
        printing = false;
        printButton.setEnabled(true);
        showFailure(getString(R.string.g_printing));
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.g_task)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.g_employee)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.g_data)));
        printButton = findViewById(R.id.buttonPrint);

        // This local shadows the field and is copied into it just before updatePrintVisible, which
        // reads the field.
        SummaryPageAdapter adapter = new SummaryPageAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount(), this);

        ViewPager viewPager = findViewById(R.id.pager);
        // With three pages, a limit of 3 keeps every page alive, so the employee page's expanded
        // state survives tab switches.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        this.adapter = adapter;
        updatePrintVisible();

        // Pager swipes select the tab through the listener above, which also fires this callback,
        // so tabIndex tracks both taps and swipes.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                tabIndex = tab.getPosition();
                updatePrintVisible();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Expanding or collapsing an employee changes whether the employee tab has anything to
        // print.
        adapter.setEmployeeExpandedListener(new EmployeeFragment.EmployeeExpandedListener() {
            @Override
            public void onEmployeeExpanded(String employeeId) {
                updatePrintVisible();
            }

            @Override
            public void onEmployeeCollapsed(String employeeId) {
                updatePrintVisible();
            }
        });
    }

    /**
     * Shows the button only on the task and employee tabs, and only when printing is enabled.
     * Example: on tab 1 with no employee expanded the button is visible but disabled; on tab 2 it
     * is invisible.
     */
    public void updatePrintVisible() {
        runOnUiThread(() -> {
            if(tabIndex == 1 || tabIndex == 0) {
                if(getPrinterSettings().getPrintingEnabled())
                    printButton.setVisibility(View.VISIBLE);
                else
                    printButton.setVisibility(View.INVISIBLE);
            } else {
                printButton.setVisibility(View.INVISIBLE);
            }

            String[] expanded = adapter
                    .getEmployeeSummaryAdapter().getExpandedEmployees();
            // Enabled needs printing on, plus at least one expanded employee when on tab 1; other
            // tabs need no selection.
            boolean enabled = getPrinterSettings().getPrintingEnabled() &&
                    (expanded.length > 0 || tabIndex != 1);

            printButton.setEnabled(enabled);
        });
    }

    public void onClickDone(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }
        
    public void onClickPrint(View view) {
        // Ignores taps while a job is in flight.
        if (printing) return;
        try {
            List<PrintableComponent> receipts = new LinkedList<>();
            // Task tab: one combined receipt covering every task that has entries logged for the
            // current date-time value.
            if(tabIndex == 0) {
                List<ContentValues> taskEntries = new LinkedList<>();
                String[] tasks = getEmployeeManager().getTasksWithLoggedEntries(
                        CoreAppInformationManager.getDateTime());
                for(String task : tasks)
                    taskEntries.addAll(getEmployeeManager().getAllRawEntriesOfTask(
                            task, CoreAppInformationManager.getDateTime()));
                receipts.add(EmployeeReceiptFactory.getTaskSummaryReceipt(
                        "task_name", Arrays.asList(tasks), taskEntries,
                        getUnitSettings().getCurrentMassUnits(), this
                ));
            }
            else if(tabIndex == 1) {
                // Employee tab: one receipt per expanded employee, so two expanded rows print two
                // receipts back to back.
                String[] expanded = adapter.getEmployeeSummaryAdapter()
                        .getExpandedEmployees();

                Map<String, List<ContentValues>> entries = new HashMap<>();
                for(String expand : expanded) {
                    entries.put(expand, getEmployeeManager().getRawPieceEntries(
                            expand, CoreAppInformationManager.getDateTime()));
                }

                for(String employee : expanded) {
                    receipts.add(EmployeeReceiptFactory.getSummaryReceipt(
                            getEmployeeLibrary(), Collections.singletonMap(employee, entries.get(employee)), "rate_identifier",
                            getUnitSettings().getCurrentMassUnits(),
                            getPieceSettings(), this));
                }
            }

            BluetoothDevice printer = ZebraCpclPrinter.findConfiguredOrZebraPrinter(
                    getFPLSettings().getSelectedPrinterMac(),
                    getFPLSettings().getSelectedPrinterName(),
                    false);
            // No printer found; nothing has been suspended yet, so there is nothing to undo.
            if (printer == null) {
                showFailure(getString(R.string.g_disconnected));
                return;
            }
            // FIB is suspended before any Bluetooth work starts. The old timeout is removed first
            // so only one is ever pending.
            printing = true;
            printJobId++;
            getFIBConnectionManager().suspend();
            printButton.setEnabled(false);
            printTimeoutHandler.removeCallbacks(printTimeoutRunnable);
            printTimeoutHandler.postDelayed(printTimeoutRunnable, PRINT_TIMEOUT_MS);
            printSummaryJobs(printer, receipts);
        } catch (Exception e) {
            getLogger().logError("Exception during printing", e);
            printing = false;
            printButton.setEnabled(true);
            getFIBConnectionManager().resume();
        }
    }

    private void printSummaryJobs(BluetoothDevice printer, List<PrintableComponent> receipts) {
        // Captured now and checked on the UI thread once the job ends.
        final int jobId = printJobId;
        zebraExecutor.execute(() -> {
            boolean ok = false;
            OutputStream outStream = null;
            BluetoothSocket socket = null;
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // Discovery is cancelled before connect because an active discovery slows
                // Bluetooth connections.
                if (adapter != null) adapter.cancelDiscovery();
                socket = ZebraCpclPrinter.createRfcommSocket(printer);
                socket.connect();
                outStream = socket.getOutputStream();
                ZebraCpclPrinter.writePrintableReceipts(outStream, receipts);
                outStream.flush();
                // Keeps the socket open 500 ms after flush before the finally block closes it; an
                // interrupt only shortens the pause.
                try { Thread.sleep(500L); } catch (InterruptedException ignore) {}
                ok = true;
            } catch (Exception t) {
                getLogger().logError("Failed to print summary receipt", t);
            } finally {
                // The stream and the socket are closed separately, with errors ignored, so a
                // failure on one still lets the other close.
                try { if (outStream != null) outStream.close(); } catch (IOException ignore) {}
                try { if (socket != null) socket.close(); } catch (IOException ignore) {}
            }

            final boolean finalSuccess = ok;
            runOnUiThread(() -> {
                // Example: job 1 times out, the user prints again as job 2, and job 1 then
                // finishes; 1 != 2, so it leaves the button and FIB state to job 2.
                if (jobId != printJobId) return;
                printTimeoutHandler.removeCallbacks(printTimeoutRunnable);
                printing = false;
                printButton.setEnabled(true);
                getFIBConnectionManager().resume();
                if (!finalSuccess) {
                    showFailure(getString(R.string.g_disconnected));
                }
            });
        });
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout; shutdown still lets an already-queued job run but accepts no
        // new ones.
        printTimeoutHandler.removeCallbacks(printTimeoutRunnable);
        zebraExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    protected boolean usesFlexhub() {
        return false;
    }
}
