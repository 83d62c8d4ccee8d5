/*
 * Home screen of the scale app. On creation it opens SyncActivity if the initial sync is not
 * finished, starts a printer search when printing is on but no printers are known, and queues a
 * download of the employee list. The download builds a URL from the sync domain and the customer
 * credentials. A successful response is cached to a private file and parsed into
 * AllEmployeeManager and the shared crew list, and a failed download falls back to that cached
 * file. Holding the config area fills a progress bar over 800 ms and opens ConfigActivity only if
 * held until full, while the button handlers open the clock, weigh, setup, sync, summary and NTEP
 * screens.
 */
package net.meltario.weightscalentep.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.coreUtils.CoreFileIOManager;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.entityManagement.CoreJSONPersister;
import net.meltario.core.networkManagement.CoreNetworkUtils;
import net.meltario.employeeManagement.EmployeeLibrary;
import net.meltario.weightscalentep.AllEmployeeManager;
import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.dialog.NTEPDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FairPickLiteActivity {
    /**
     * Name of the private app file that caches the last downloaded employee JSON; saveJson writes
     * it and readEmployeesFromCache reads it back.
     */
    private static final String FILE_NAME = "all_employees.json";
    private ProgressBar configTouchBar;
    private ObjectAnimator animation;
    /**
     * Distinct non-empty crew names gathered by loadEmployees. Being static, it outlives this
     * activity and is shared by every instance; entries are only ever added here.
     */
    private static List<String> crewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only the negative branch acts: until the initial sync is done, SyncActivity is opened on
        // top while this activity still completes its own setup underneath.
        if(getSyncSettings().getInitialSyncCompleted()) {
        }
        else {
            startActivity(new Intent(MainActivity.this, SyncActivity.class));
        } //if

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.config_view);
        // Returning true consumes ACTION_DOWN, which is what lets this view receive the matching
        // ACTION_UP; pressing starts the fill animation and lifting cancels and resets it.
        layout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startConfigBar();
            } //if
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                stopConfigBar();
            } //else if
            return true;
        });
        
        configTouchBar = (ProgressBar) layout.findViewById(R.id.config_progress_bar);

        // The search starts only when printing is enabled and the list of found printers is empty,
        // so an existing printer list is not searched again.
        if (getPrinterSettings().getPrintingEnabled() && getPrinterSettings().getFoundPrinters().length == 0) {
            getPrinterSettings().searchForPrinters(null);
        } //if
        
        // Runs on every creation of this screen, so each launch refreshes the employee list.
        syncEmployees();
    } //onCreate

    @Override
    protected boolean usesFlexhub() {
        return false;
    }

    /**
     * Load all of the users from the server remotely.
     */
    public void syncEmployees(){
        // The work is posted to the UI thread and from there queued on CoreThreadPool, whose task
        // calls readAllEmployees under the given task name.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CoreThreadPool.addTask(new CoreAsyncTask() {
                    @Override
                    protected void executeTask() {
                        readAllEmployees();
                    }

                    @Override
                    protected String getTaskName() {
                        return "fetching employees";
                    }
                });
            }
        });
    }

    /**
     * Download a list of all users.
     * @return The status code if any.
     */
    public int readAllEmployees() {
        // The request URL has the form <domain>/app_dev.php/fetch_employees/<customerID>/<secret>,
        // with the secret sent as a path segment.
        String fetchEmpURL = String.format(Locale.US, "%s/%s/%s/%s", getSyncSettings().getDomain(), "app_dev.php/fetch_employees", getCustomerSettings().getCustomerID(), getCustomerSettings().getCustomerSecret());
        // Logs the same URL with the secret replaced by ***.
        Log.d("AllEmpURL : ", "" + String.format(Locale.US, "%s/%s/%s/%s", getSyncSettings().getDomain(), "app_dev.php/fetch_employees", getCustomerSettings().getCustomerID(), "***"));
        // fetchResponse reports its outcome through this holder: -1 on success, -2 for an unusable
        // URL, -6 when no connection or input stream is obtained, and -4 when reading the body
        // fails.
        AtomicInteger status = new AtomicInteger();
        String response = fetchResponse(fetchEmpURL, status);

        // A body is cached and loaded only on success and when it is not the literal text denied;
        // a denied reply neither replaces the cache nor falls back to it, so nothing is loaded in
        // that case.
        if(status.get() == -1 && response != null && !"denied".equals(response)) {
            saveJson(response, FILE_NAME, MainActivity.this);
            loadEmployees(response, getEmployeeLibrary());
        }
        else if(response == null) {
            // fetchResponse returns null for every failure status, so any network failure loads
            // the last cached list instead.
            readEmployeesFromCache();
        } //else if

        // Returns the fetchResponse status, for example -1 after a successful download or -6 when
        // no connection could be opened.
        return status.get();
    } //readAllEmployees

    /**
     * Load the employees from the cached file.
     * Allows the app to keep running if the server goes down.
     */
    public void readEmployeesFromCache() {
        String json = CoreJSONPersister.getJson(FILE_NAME, MainActivity.this);

        // The marker text !none! is treated as no cached file, in which case nothing is loaded.
        if(!json.equals("!none!")) {
            loadEmployees(json, getEmployeeLibrary());
        } //if
    } //readEmployeesFromCache

    /**
     * Saves the employee information in a JSON
     * @param json - the JSON text
     * @param name - the file name
     * @param context
     */
    public static void saveJson(String json, String name, Context context) {
        // getBytes encodes the text with the platform default charset.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(json.getBytes());

        try {
            // MODE_PRIVATE replaces any earlier file of the same name, so the cache holds only the
            // latest download. A file that cannot be opened is logged and the save skipped, with
            // no exception reaching the caller.
            CoreFileIOManager.copyStream(inputStream, context.openFileOutput(name, Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            CoreErrorLogger.getInstance().logError("Unable to open config file for writing", e);
        } //catch
    } //saveJson

    /**
     * Extract details about the employees from the JSON
     * @param json
     * @param library
     */
    private static void loadEmployees(String json, EmployeeLibrary library) {

        try {
            // Expects a top-level JSON array of employee objects; any other shape throws
            // JSONException and nothing is added.
            JSONArray employees = new JSONArray(json);
            int size = employees.length();

            for(int i = 0; i < size; i++) {
                JSONObject employee = employees.getJSONObject(i);
                
                // Both the id and the rfid_id passed to AllEmployeeManager come from the rfid_id
                // field.
                String id = employee.getString("rfid_id");

                // getString throws when a key is missing, which ends the whole loop: employees
                // before the bad entry stay added and the rest are skipped.
                String first_name = employee.getString("first_name");
                String middle_name = employee.getString("middle_name");
                String last_name = employee.getString("last_name");
                String employee_id = employee.getString("employee_id");
                String rfid_id = employee.getString("rfid_id");

                String crewBossString =employee.getString("crew_boss");
                String crew= employee.getString("crew");
                boolean crew_boss;
                // org.json returns a JSON null as the text null, so such a crew becomes the empty
                // string and is kept out of crewList.
                if (crew.equalsIgnoreCase("null")) {
                    crew="";
                } else {
                    crew = employee.getString("crew");
                }
                // A null crew_boss means not a boss; otherwise getBoolean accepts true or false,
                // or those words as strings, and throws on anything else.
                if (crewBossString.equalsIgnoreCase("null")) {
                    crew_boss=false;
                } else {
                    crew_boss = employee.getBoolean("crew_boss");
                }

                // The contains check keeps crewList free of duplicates; for example three
                // employees in crew A add A once.
                if (!crew.isEmpty() && !crewList.contains(crew)) {
                    crewList.add(crew);
                }
                AllEmployeeManager.addEmployee(id, first_name, middle_name, last_name, employee_id, rfid_id, crew_boss, crew);
            } //for
        } catch (JSONException e) {
            CoreErrorLogger.getInstance().logError("Unable to parse employee list", e);
        } //catch
    } //loadEmployees


    /**
     * The method is used to fetch the data from the internet. Here i am fetching employees' data.
     * @param urlString - the URL fetch the employees
     * @param statusHolder - helps to keep track of the connection status
     * @return the response text, or null on failure
     */
    private static String fetchResponse(String urlString, AtomicInteger statusHolder) {

        URL url = CoreNetworkUtils.makeURL(urlString);
        
        if (url==null) {
            // -2 marks a URL that CoreNetworkUtils could not build.
            statusHolder.set(-2);
            return null;
        } //if

        HttpURLConnection connection = CoreNetworkUtils.openURL(url);
        boolean success;

        if (connection==null) {
            statusHolder.set(-6);
            return null;
        } //if

        BufferedInputStream inStream = CoreNetworkUtils.getConnectionInputStream(connection);

        if (inStream==null) {
            // The connection is released before returning when no stream could be opened.
            connection.disconnect();
            statusHolder.set(-6);
            return null;
        } //inStream

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        // The whole body is buffered in memory before the connection is closed, and disconnect
        // runs whether or not the copy succeeded.
        success = CoreFileIOManager.copyStream(inStream, outStream);
        connection.disconnect();

        if(!success) {
            statusHolder.set(-4);
            return null;
        } //if

        // Only this path returns text, and toString decodes the bytes with the platform default
        // charset.
        statusHolder.set(-1);
        return outStream.toString();
    } //fetchResponse

    /**
     * Modifies the look of the buttons to make it look cleaner and acts as a UI/UX concepts
     * @param button
     * @param iconResourceId
     */
    private void setButtonDrawable(Button button, int iconResourceId) {
        // Get the drawable from resources
        Drawable buttonDrawable = ContextCompat.getDrawable(this, iconResourceId);

        // A missing drawable leaves the button unchanged.
        if (buttonDrawable != null) {
            int sizeInDp = 50; // Adjust this value as needed
            // 50 dp is converted to pixels for the screen density, e.g. 100 px at density 2.0;
            // bounds must be set because setCompoundDrawablesRelative draws the drawable at its
            // own bounds.
            int sizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    sizeInDp, getResources().getDisplayMetrics());

            buttonDrawable.setBounds(
                    0,
                    0,
                    sizeInPixels,
                    sizeInPixels
            );

            int paddingInDp = 20; // Adjust this value as needed
            // 20 dp gap between icon and text, e.g. 40 px at density 2.0.
            int paddingInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    paddingInDp, getResources().getDisplayMetrics());
            
            button.setCompoundDrawablePadding(paddingInPx);

            // Set the drawable to the left of the text
            button.setCompoundDrawablesRelative(buttonDrawable, null, null, null);
        }
    } //setButtonDrawable

    /**
     * ClockActivity reads TAG_CLOCK_MODE to choose between clocking in and clocking out.
     */
    public void onClickClockIn(View v) {
        Intent i = new Intent(this, ClockActivity.class);
        i.putExtra(ClockActivity.TAG_CLOCK_MODE, ClockActivity.MODE_CLOCK_IN);
        startActivity(i);
    } //onClickClockIn

    public void onClickClockOut(View v) {
        Intent i = new Intent(this, ClockActivity.class);
        i.putExtra(ClockActivity.TAG_CLOCK_MODE, ClockActivity.MODE_CLOCK_OUT);
        startActivity(i);
    } //onClickClockOut

    public void onClickWeigh(View view) {

        // Weighing needs a current task that still exists in the task library and at least one
        // enabled container. The first unmet condition opens SetupActivity on the matching tab
        // with a warning, and WeighActivity starts only when both conditions hold.
        if (getListSettings().getCurrentTaskName().isEmpty() || !getTaskLibrary().hasTask(getListSettings().getCurrentTaskName())) {
            goToSetup(SetupActivity.MODE_TASK);
            showWarning(getString(R.string.g_confirm_task));

        } //if
        else if (getContainerLibrary().getEnabledContainers(getContainerSettings()).length==0) {
            goToSetup(SetupActivity.MODE_CONTAINER);
            showWarning(getString(R.string.g_pick_container));

        } //else if
        else {
            // The two log lines record timestamps just before and after startActivity.
            Log.e("CLICK_TEST", "Clicked " + System.currentTimeMillis());
            startActivity(new Intent(MainActivity.this, WeighActivity.class));
            Log.e("CLICK_TEST", "startActivity " + System.currentTimeMillis());
        } //else
    } //onClickWeigh

    public void onClickNTEP(View view) {
        NTEPDialog dialog = new NTEPDialog(this);
        dialog.show();
    } //onClickNTEP

    /**
     * SetupActivity reads this mode to pick its starting tab: MODE_TASK selects the task tab and
     * MODE_CONTAINER the container tab.
     */
    private void goToSetup(int mode) {
        Intent intent = new Intent(this, SetupActivity.class);
        intent.putExtra(SetupActivity.INTENT_MODE_CHOICE, mode);
        startActivity(intent);
    } //goToSetup

    public void onClickSync(View view) {
        startActivity(new Intent(MainActivity.this, SyncActivity.class));
    } //onClickSync

    public void onClickDataSummary(View view) {
        startActivity(new Intent(MainActivity.this, SummaryActivity.class));
    } //onClickDataSummary

    public void onClickSetup(View view) {
        startActivity(new Intent(MainActivity.this, SetupActivity.class));
    } //onClickSetup

    /**
     * Each press builds a new animator that drives the bar's progress from 0 to 100 over 800 ms,
     * slowing toward the end.
     */
    private void startConfigBar() {
        animation = ObjectAnimator.ofInt(configTouchBar, "progress", 0, 100);
        animation.setDuration(800);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            } //onAnimationStart

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after cancel, so the progress check separates a
                // completed hold (100) from an early release. On an early release, cancel fires
                // this with a partial value such as 60 and nothing opens.
                int val = configTouchBar.getProgress();

                if (val == 100) {
                    Intent i = new Intent(MainActivity.this, ConfigActivity.class);
                    startActivity(i);
                } //if
            } //onAnimationEnd

            @Override
            public void onAnimationCancel(Animator animation) {

            } //onAnimationCancel

            @Override
            public void onAnimationRepeat(Animator animation) {

            } //onAnimationRepeat
        });
        animation.start();
    } //startConfigBar

    private void stopConfigBar() {
        // Cancel comes first so the end callback sees the partial progress, then the bar is reset
        // to 0 for the next press.
        animation.cancel();
        configTouchBar.setProgress(0);
    } //stopConfigBar
}
