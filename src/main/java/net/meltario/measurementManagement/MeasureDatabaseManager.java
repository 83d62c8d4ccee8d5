package net.meltario.measurementManagement;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.databaseManagment.CoreDatabaseEvent;
import net.meltario.core.databaseManagment.CoreDatabaseManager;
import net.meltario.unitManagement.DistanceUnit;

/*
    This class handles storage and retrieval of all measurement actions into the internal
    database.
 */

public class MeasureDatabaseManager extends CoreDatabaseManager {

    public static final int CODE_WRONG_MANAGER = -1000;
    static final String MEASURE_EVENT = "Log";
    public static final String STORAGE_TAG = "measurementManager";



    /**
     * Keyed by the measured value in millimetres, as stored in the data column. Each
     * collator keeps the time of the last write of that value and a running count. The periodic
     * task below drops entries that have been idle for more than 10 s.
     */
    private Map<Double, TimeCollator> timeCollators = new ConcurrentHashMap<>();

    public MeasureDatabaseManager(){
        // The sweep first runs after 10 s and then every 10 s. getDuplicateIdentifier already
        // resets a collator after a 1 s gap, so the sweep only limits how large the map grows.
        CoreThreadPool.addPeriodicTask(new CoreAsyncTask() {
            @Override
            protected void executeTask() {
                long currentTime = System.currentTimeMillis();
                // Keys are gathered first and removed afterwards. Removing from a plain HashMap while
                // iterating its keySet throws ConcurrentModificationException.
                List<Double> toRemove = new ArrayList<>();
                for(double key : timeCollators.keySet()){
                    TimeCollator mCollator = timeCollators.get(key);
                    // Strict comparison: a collator stamped at 1000 ms is kept at 11000 ms and
                    // removed at 11001 ms.
                    if(mCollator != null && mCollator.timeStamp+10000 < currentTime){
                        toRemove.add(key);
                    }
                }

                for(double remove : toRemove){
                    timeCollators.remove(remove);
                }
            }

            @Override
            protected String getTaskName() {
                return "ClearTimeCollators";
            }
        }, 10000, 10000, TimeUnit.MILLISECONDS);
    }

    /**
     * Insert a measurement entry into this datebase.
     */
    public long writeMeasureEntry(double data,
                                DistanceUnit unit,
                                double lat,
                                double lon,
                                String ftid,
                                String taskName,
                                String taskType,
                                String[] listNames, String[] listValues){
        // An empty tag is stored for entries written without one.
        return writeMeasureEntry(data, unit, lat, lon, ftid, taskName, taskType, listNames, listValues, "");
    }

    /**
     * Insert a measurement entry into this-database.
     */
    public long writeMeasureEntry(double data,
                                  DistanceUnit unit,
                                  double lat,
                                  double lon,
                                  String ftid,
                                  String taskName,
                                  String taskType,
                                  String[] listNames, String[] listValues, String tag){
        ContentValues cv = new ContentValues();
        CoreDateTime dateTime = CoreAppInformationManager.getDateTime();
        long timeMillis = System.currentTimeMillis();
        cv.put("localdate", dateTime.getCurrentDate());
        cv.put("localtime", dateTime.getCurrentTime());
        cv.put("date", dateTime.getCurrentUTCDate());
        cv.put("time", dateTime.getCurrentUTCTime());
        cv.put("ftid", ftid);
        cv.put("lat", String.valueOf(lat));
        cv.put("lon", String.valueOf(lon));
        cv.put("task_name", taskName);
        // The value is stored as text, always in millimetres. All range queries and deletes below
        // cast this column to decimal, so their min and max must also be in millimetres.
        cv.put("data", String.valueOf(unit.convertTo(data, DistanceUnit.MM)));
        cv.put("event", MeasureDatabaseManager.MEASURE_EVENT);
        cv.put("task_type", taskType);
        cv.put(MeasurementDatabaseEvent.TAG, tag);

        // The duplicate counter is keyed on the millimetre value, matching the stored column.
        double mmData = unit.convertTo(data, DistanceUnit.MM);
        Integer duplicateID = getDuplicateIdentifier(timeMillis, mmData);
        // null means this is the first write of the value, or the last write was more than 1 s
        // ago. The column is then left unset.
        if(duplicateID != null){
            cv.put(MeasurementDatabaseEvent.DUPLICATE_IDENTIFIER, duplicateID);
        }

        // Only pairs present in both arrays are written. Each index i must have a column name in
        // both CoreDatabaseEvent index tables.
        for (int i = 0; i < listNames.length && i < listValues.length; i++) {
            cv.put(CoreDatabaseEvent.listNameIndexes[i], listNames[i]);
            cv.put(CoreDatabaseEvent.listValueIndexes[i], listValues[i]);
        }

        // On success, addEntry also puts the new _id into cv.
        return addEntry(cv);
    }


    /**
     * Reports (steps done, total steps). Each caller passes its own total.
     */
    public interface EntryProgressListener{
        void onProgress(int progress, int max);
    }


    /**
     * Gets a list of all measurements since a certain entry ID, with an optional limit
     * @param sinceID the last loaded measurement ID
     * @param limit the max number of items to be returned (-1 for no max)
     */
    public List<ContentValues> getNewMeasurements(int sinceID, int limit){
        // Results exclude sinceID itself and come newest first. Locale.US keeps the formatted id
        // in ASCII digits. Any limit other than -1 is appended verbatim, so 0 gives no rows, and
        // in SQLite a negative LIMIT has no bound.
        String sql = String.format(Locale.US, "WHERE %s>%d", "_id", sinceID);
        String order;
        if(limit != -1){
            order = "ORDER BY _id DESC LIMIT "+limit;
        }else{
            order = "ORDER BY _id DESC";
        }
        return CoreDatabase.getInstance().getQueryContentAsContentValues(sql, new String[0], order);
    }

    /**
     * Gets a list of all measurements wit ha tag since a certain entry ID, with an optional limit
     * @param sinceID the last loaded measurement ID
     * @param tag the tag to load data from
     * @param limit the max number of items to be returned (-1 for no max)
     */
    public List<ContentValues> getNewMeasurements(int sinceID, String tag, int limit){
        // The tag is bound through the ? placeholder rather than formatted into the SQL.
        String sql = String.format(Locale.US, "WHERE %s>%d AND %s=?", "_id", sinceID,
                MeasurementDatabaseEvent.TAG);
        String order;
        if(limit != -1){
            order = "ORDER BY _id DESC LIMIT "+limit;
        }else{
            order = "ORDER BY _id DESC";
        }
        return CoreDatabase.getInstance().getQueryContentAsContentValues(sql, new String[]{tag}, order);
    }

    /**
     * Gets measures by tasbtype and tag, since a given entry ID
     * @param sinceID the entry ID to grab new measures since
     * @param taskname the tasktype
     * @param tag the tag
     * @param limit the limit in the number of measures to grab (-1 for no limit)
     * @return a list of ContentValues for all entries.
     */
    public List<ContentValues> getNewMeasurements(int sinceID, String taskname, String tag, int limit){
        // Bound arguments follow placeholder order: taskname first, then tag.
        String sql = String.format(Locale.US, "WHERE %s>%d AND %s=? AND %s=?", "_id", sinceID,
                "task_name", MeasurementDatabaseEvent.TAG);
        String order;
        if(limit != -1){
            order = "ORDER BY _id DESC LIMIT "+limit;
        }else{
            order = "ORDER BY _id DESC";
        }
        return CoreDatabase.getInstance().getQueryContentAsContentValues(sql, new String[]{taskname, tag}, order);
    }

    /**
     * Gets a list of all measurements by tasktype since a certain entry ID, with an optional limit
     * @param sinceID the last measurement ID
     * @param taskname the tasktype
     * @param limit the limit in the number of measures (-1 for no limit)
     * @return a list of ContentValues for all entries.
     */
    public List<ContentValues> getNewMeasurements(String taskname, int sinceID, int limit){
        // Overloads differ only in argument order. (String, int, int) filters by task, while (int,
        // String, int) filters by tag.
        String sql = String.format(Locale.US, "WHERE %s>%d AND %s=?", "_id", sinceID,
                "task_name");
        String order;
        if(limit != -1){
            order = "ORDER BY _id DESC LIMIT "+limit;
        }else{
            order = "ORDER BY _id DESC";
        }
        return CoreDatabase.getInstance().getQueryContentAsContentValues(sql, new String[]{taskname}, order);
    }


    /**
     * Gets the current most recent ID for a measurement
     * @return the ID so far, or -1 if none was found
     */
    public long getMostRecentMeasureEntryID(){
        ContentValues select = new ContentValues();
        select.put("event", MEASURE_EVENT);
        // The maximum _id is taken only over rows whose event is MEASURE_EVENT.
        ContentValues cv = getCoreDatabaseInstance().getMax("_id", select);
        return cv == null || cv.getAsLong("_id") == null ? -1 : cv.getAsLong("_id");
    }

    /**
     * Gets a list of all measurements specified by a value or range, since the given ID, up to an optional limit.
     * To get a list of a single value only, pass the same value to both min and max
     * @param minValue minimum value of numeric range
     * @param maxValue maximum value of numeric range
     * @param sinceId the last loaded measurement ID.
     * @param limit the max number of items to be returned (-1 for no max)
     * @return a list of ContentValues for all entries.
     */
    public List<ContentValues> getNewMeasurements(double minValue, double maxValue, int sinceId, int limit){
        String sql;
        // Equal bounds select one exact value. Otherwise the range is half-open, [min, max). %f
        // writes six decimals, for example 12.5 becomes "12.500000", so stored values finer than
        // that do not match.
        if(minValue == maxValue) {
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)=%f AND %s>%d",
                    "data", maxValue, "_id", sinceId);
        }else{
            // With min 10 and max 20, a row of 20.0 is excluded and 10.0 is included.
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)>=%f AND cast(%s as decimal)<%f  AND %s>%d",
                    "data", minValue, "data", maxValue, "_id", sinceId);
        }
        String order;
        if(limit != -1){
            order = "ORDER BY _id DESC LIMIT "+limit;
        }else{
            order = "ORDER BY _id DESC";
        }
        return CoreDatabase.getInstance().getQueryContentAsContentValues(sql, new String[0], order);
    }

    /**
     * Gets a list of all measurements specified by a value or range and tag,
     * since the given ID, up to an optional limit.
     * To get a list of a single value only, pass the same value to both min and max
     * @param minValue minimum value of numeric range
     * @param maxValue maximum value of numeric range
     * @param sinceId id of the last measurement to be loaded from.
     * @param tag the measure tag
     * @param limit the max number of items to be returned (-1 for no max)
     * @return a list of ContentValues for all entries.
     */
    public List<ContentValues> getNewMeasurements(double minValue, double maxValue, int sinceId, String tag, int limit){
        String sql;
        if(minValue == maxValue) {
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)=%f AND %s>%d AND %s=?",
                    "data", maxValue, "_id", sinceId, MeasurementDatabaseEvent.TAG);
        }else{
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)>=%f AND cast(%s as decimal)<%f  AND %s>%d AND %s=?",
                    "data", minValue, "data", maxValue, "_id", sinceId,
                    MeasurementDatabaseEvent.TAG);
        }
        String order;
        if(limit != -1){
            order = "ORDER BY _id DESC LIMIT "+limit;
        }else{
            order = "ORDER BY _id DESC";
        }
        return CoreDatabase.getInstance().getQueryContentAsContentValues(sql, new String[]{tag}, order);
    }

    /**
     * Gets a list of all measurements specified by a value or range and task and tag,
     * since the given ID, up to an optional limit.
     * To get a list of a single value only, pass the same value to both min and max
     * @param minValue minimum value of numeric range
     * @param maxValue maximum value of numeric range
     * @param sinceId id of the last measurement to be loaded from.
     * @param taskname the measure tasktype
     * @param tag the measure tag
     * @param limit the max number of items to be returned (-1 for no max)
     * @return a list of ContentValues for all entries.
     */
    public List<ContentValues> getNewMeasurements(double minValue, double maxValue, int sinceId, String taskname, String tag, int limit){
        String sql;
        if(minValue == maxValue) {
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)=%f AND %s>%d AND %s=? AND %s=?",
                    "data", maxValue, "_id", sinceId, "task_name", MeasurementDatabaseEvent.TAG);
        }else{
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)>=%f AND cast(%s as decimal)<%f  AND %s>%d AND %s=? AND %s=?",
                    "data", minValue, "data", maxValue, "_id", sinceId,
                    "task_name", MeasurementDatabaseEvent.TAG);
        }
        String order;
        if(limit != -1){
            order = "ORDER BY _id DESC LIMIT "+limit;
        }else{
            order = "ORDER BY _id DESC";
        }
        return CoreDatabase.getInstance().getQueryContentAsContentValues(sql, new String[]{taskname, tag}, order);
    }

    /**
     * Gets a list of all measurements specified by a range, since the given ID and taskname, up to an optional limit.
     * To get a list of a single range only, pass the same range to both min and max.
     * @param minValue minimum range
     * @param maxValue maximum range
     * @param sinceId id of the last measurment to be loaded from.
     * @param taskname the measure tasktype
     * @param limit the max number of items to be returned (-1 for no max)
     * @return a list of ContentValues for all entries.
     */
    public List<ContentValues> getNewMeasurements(double minValue, double maxValue, String taskname, int sinceId, int limit){
        String sql;
        if(minValue == maxValue) {
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)=%f AND %s>%d AND %s=?",
                    "data", maxValue, "_id", sinceId, "task_name");
        }else{
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)>=%f AND cast(%s as decimal)<%f  AND %s>%d AND %s=?",
                    "data", minValue, "data", maxValue, "_id", sinceId, "task_name");
        }
        String order;
        if(limit != -1){
            order = "ORDER BY _id DESC LIMIT "+limit;
        }else{
            order = "ORDER BY _id DESC";
        }
        return CoreDatabase.getInstance().getQueryContentAsContentValues(sql, new String[]{taskname}, order);
    }

    /**
     * Deletes a range of items from the database, specified by range and limit
     * @param minValue the minimum range to delete
     * @param maxValue the maximum range to delete
     * @param limit the max number to delete
     * @param listener an optional listener to report progress as we delete.  Can be null.
     * @return the number of items successfully deleted
     */
    public int removeNMeasurements(double minValue, double maxValue, int limit, EntryProgressListener listener) {
        String sql;
        if(minValue == maxValue){
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)=%f",
                    "data", maxValue);
        }else{
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)>=%f AND cast(%s as decimal)<%f",
                    "data", minValue, "data", maxValue);
        }

        // All matching rows are loaded newest first. deleteByIDs then removes up to `limit` of
        // them, starting from the newest.
        List<ContentValues> items = CoreDatabase.getInstance().getQueryContentAsContentValues(sql, new String[0], "ORDER BY _id DESC");
        return deleteByIDs(items, limit, listener);
    }

    /**
     * Deletes a range of items from the database, specified by range and limit and a tag
     * @param minValue the minimum range to delete
     * @param maxValue the maximum range to delete
     * @param limit the max number to delete
     * @param tag the tag to grab data for
     * @param listener an optional listener to report progress as we delete.  Can be null.
     * @return the number of items successfully deleted
     */
    public int removeNMeasurements(double minValue, double maxValue, int limit, String tag, EntryProgressListener listener) {
        String sql;
        if(minValue == maxValue){
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)=%f AND %s=?",
                    "data", maxValue, MeasurementDatabaseEvent.TAG);
        }else{
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)>=%f AND cast(%s as decimal)<%f AND %s=?",
                    "data", minValue, "data", maxValue, MeasurementDatabaseEvent.TAG);
        }

        List<ContentValues> items = CoreDatabase.getInstance().getQueryContentAsContentValues(sql, new String[]{tag}, "ORDER BY _id DESC");
        return deleteByIDs(items, limit, listener);
    }

    /**
     * Deletes a range of items from the database, specified by range and limit and ask type.
     * @param minValue the minimum range to delete
     * @param maxValue the maximum range to delete
     * @param taskname the tasktype to grab data for
     * @param limit the max number to delete
     * @param listener an optional listener to report progress as we delete.  Can be null.
     * @return the number of items successfully deleted
     */
    public int removeNMeasurements(double minValue, double maxValue, String taskname, int limit, EntryProgressListener listener) {
        String sql;
        if (minValue == maxValue) {
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)=%f AND %s=?",
                    "data", maxValue, "task_name");
        } else {
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)>=%f AND cast(%s as decimal)<%f AND %s=?",
                    "data", minValue, "data", maxValue, "task_name");
        }

        List<ContentValues> items = CoreDatabase.getInstance().getQueryContentAsContentValues(sql, new String[]{taskname}, "ORDER BY _id DESC");
        return deleteByIDs(items, limit, listener);
    }

    /**
     * Deletes a range of items from the database, specified by range and limit and ask type and tag
     * @param minValue the minimum range to delete
     * @param maxValue the maximum range to delete
     * @param taskname the tasktype to grab data for
     * @param limit the max number to delete
     * @param tag the tag to grab data for
     * @param listener an optional listener to report progress as we delete.  Can be null.
     * @return the number of items successfully deleted
     */
    public int removeNMeasurements(double minValue, double maxValue, int limit, String taskname, String tag, EntryProgressListener listener) {
        String sql;
        if(minValue == maxValue){
            // Placeholder order is tag, then task_name. The argument array below must keep that
            // order.
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)=%f AND %s=? AND %s=?",
                    "data", maxValue, MeasurementDatabaseEvent.TAG, "task_name");
        }else{
            sql = String.format(Locale.US, "WHERE cast(%s as decimal)>=%f AND cast(%s as decimal)<%f AND %s=? AND %s=?",
                    "data", minValue, "data", maxValue, MeasurementDatabaseEvent.TAG,
                    "task_name");
        }

        // tag is bound before taskname to match the placeholders above.
        List<ContentValues> items = CoreDatabase.getInstance().getQueryContentAsContentValues(sql, new String[]{tag, taskname}, "ORDER BY _id DESC");
        return deleteByIDs(items, limit, listener);
    }

    /**
     * Delete items based on the ContentValue Entry ID keys
     * @param items the list of items to delete
     * @param limit the max number to delete
     * @param listener an optional listener to report progress as we delete.  Can be null.
     * @return the number of items successfully deleted
     */
    private int deleteByIDs(List<ContentValues> items, int limit, EntryProgressListener listener){
        int count = 0;
        // Stops at `limit` deletions or at the first failed delete, whichever comes first.
        // Progress is reported against the number of matching rows, not the limit. With limit 5
        // and 100 matches, the last call is onProgress(5, 100).
        for(int i=0; count<limit && i<items.size(); i++){
            if(CoreDatabase.getInstance().deleteEntry(items.get(i).getAsInteger("_id"))){
                count++;
                if(listener != null) listener.onProgress(i+1, items.size());
                // Lets other threads run between deletes.
                Thread.yield();
            }else{
                break;
            }
        }
        return count;
    }

    /**
     * Removes the last measurement from the database
     * @return true if deleted, false otherwise
     */
    public boolean removeLastMeasure(){
        ContentValues select = new ContentValues();
        select.put("event", MEASURE_EVENT);
        Integer[] ids = getCoreDatabaseInstance().getAllEntryIDs(select);
        // Ids are assumed non-negative. An empty result leaves max at -1, so nothing is deleted
        // and false is returned.
        int max = -1;
        for(int i: ids){
            if(i>max) max = i;
        }
        if(max == -1){
            return false;
        }else{
            return getCoreDatabaseInstance().deleteEntry(max);
        }
    }

    /**
     * Removes the last measurement from the database
     * @param tag the tag to grab data for
     * @return true if deleted, false otherwise
     */
    public boolean removeLastMeasure(String tag){
        ContentValues select = new ContentValues();
        select.put("event", MEASURE_EVENT);
        select.put(MeasurementDatabaseEvent.TAG, tag);
        Integer[] ids = getCoreDatabaseInstance().getAllEntryIDs(select);
        int max = -1;
        for(int i: ids){
            if(i>max) max = i;
        }
        if(max == -1){
            return false;
        }else{
            return getCoreDatabaseInstance().deleteEntry(max);
        }
    }


    /**
     * Removes the last measurement from the database
     * @param taskname the tasktype to grab data for
     * @param tag the tag to grab data for
     * @return true if deleted, false otherwise
     */
    public boolean removeLastMeasure(String taskname, String tag){
        ContentValues select = new ContentValues();
        select.put("event", MEASURE_EVENT);
        select.put("task_name", taskname);
        select.put(MeasurementDatabaseEvent.TAG, tag);
        Integer[] ids = getCoreDatabaseInstance().getAllEntryIDs(select);
        int max = -1;
        for(int i: ids){
            if(i>max) max = i;
        }
        if(max == -1){
            return false;
        }else{
            return getCoreDatabaseInstance().deleteEntry(max);
        }
    }

    /**
     * Adds a measurement entry to the database.
     * @param values the new ContentValues object.
     * @return the new entry ID, or a negative value if an error occured.
     */
    private long addEntry(ContentValues values){
        // A negative return means the insert failed. Only a successful insert puts its id into
        // `values`.
        long ret = getCoreDatabaseInstance().addEntry(values);
        if(ret>=0) {
            values.put("_id", ret);
        }
        return ret;
    }

    @Override
    public boolean canAddEvent(ContentValues values) {
        // Only rows whose event is exactly MEASURE_EVENT belong to this manager.
        return values != null && values.containsKey("event") && MEASURE_EVENT.equals(values.getAsString("event"));
    }

    @Override
    public long addRawEvent(ContentValues raw) {
        if(canAddEvent(raw)){
            return addEntry(raw);
        }
        // Negative, so callers testing for ret >= 0 treat it as not added.
        return CODE_WRONG_MANAGER;
    }

    public Double getLastMeasurement(){
        ContentValues item = getLastMeasurementAsContent();
        // Returns null when no measurement exists or when the stored text does not parse as a
        // number. ContentValues.getAsDouble returns null on a parse failure. The value is in
        // millimetres.
        return item == null ? null : item.getAsDouble("data");
    }

    public Double getLastMeasurement(String taskName){
        ContentValues item = getLastMeasurementAsContent(taskName);
        return item == null ? null : item.getAsDouble("data");
    }

    public Double getLastMeasurement(String taskName, String tag){
        ContentValues item = getLastMeasurementAsContent(taskName, tag);
        return item == null ? null : item.getAsDouble("data");
    }

    public Double getLastMeasurement(int sinceId, String taskName){
        ContentValues item = getLastMeasurementAsContent(sinceId, taskName);
        return item == null ? null : item.getAsDouble("data");
    }

    public Double getLastMeasurement(int sinceId, String taskName, String tag){
        ContentValues item = getLastMeasurementAsContent(sinceId, taskName, tag);
        return item == null ? null : item.getAsDouble("data");
    }

    public int countMeasurementEvents(){
        ContentValues select = new ContentValues();
        select.put("event", MEASURE_EVENT);
        return getCoreDatabaseInstance().getAllEntryIDs(select).length;
    }

    public int countMeasurementEvents(String tag){
        ContentValues select = new ContentValues();
        select.put("event", MEASURE_EVENT);
        select.put(MeasurementDatabaseEvent.TAG, tag);
        return getCoreDatabaseInstance().getAllEntryIDs(select).length;
    }

    public int countMeasurementEvents(String taskName, String tag){
        ContentValues select = new ContentValues();
        select.put("event", MEASURE_EVENT);
        select.put("task_name", taskName);
        select.put(MeasurementDatabaseEvent.TAG, tag);
        return getCoreDatabaseInstance().getAllEntryIDs(select).length;
    }

    public int countMeasurementEvents(String taskName, int sinceId){
        // Counts measurements of one task with _id strictly greater than sinceId.
        String sql = String.format(Locale.US, "(%s=? AND %s=? AND %s>%d)", "event", "task_name", "_id", sinceId);
        String[] params = new String[]{MEASURE_EVENT, taskName};
        // The long count is narrowed to int.
        return Long.valueOf(getCoreDatabaseInstance().getCount(sql, params)).intValue();
    }

    public int countMeasurementEvents(int sinceId){
        String sql = String.format(Locale.US, "(%s=? AND %s>%d)", "event", "_id", sinceId);
        String[] params = new String[]{MEASURE_EVENT};
        return Long.valueOf(getCoreDatabaseInstance().getCount(sql, params)).intValue();
    }


    /**
     * Deletes in array order and stops at the first failure. The count covers only ids deleted
     * before that point.
     */
    public int deleteMeasurements(int[] ids){
        int count = 0;

        for(int id : ids){
            if(getCoreDatabaseInstance().deleteEntry(id)){
                count++;
            }else{
                break;
            }
        }

        return count;
    }

    private ContentValues getLastMeasurementAsContent(){
        ContentValues select = new ContentValues();
        select.put("event", MEASURE_EVENT);
        ContentValues max = getCoreDatabaseInstance().getMax("_id", select);
        if(max != null){
            // The row holding the maximum _id is passed straight to getEntryDetail to fetch the
            // full entry.
            return getCoreDatabaseInstance().getEntryDetail(max);
        }else{
            return null;
        }
    }

    private ContentValues getLastMeasurementAsContent(String taskName){
        ContentValues select = new ContentValues();
        select.put("event", MEASURE_EVENT);
        select.put("task_name", taskName);
        ContentValues max = getCoreDatabaseInstance().getMax("_id", select);
        if(max != null){
            return getCoreDatabaseInstance().getEntryDetail(max);
        }else{
            return null;
        }
    }

    private ContentValues getLastMeasurementAsContent(String taskName, String tag){
        ContentValues select = new ContentValues();
        select.put("event", MEASURE_EVENT);
        select.put("task_name", taskName);
        select.put(MeasurementDatabaseEvent.TAG, tag);
        ContentValues max = getCoreDatabaseInstance().getMax("_id", select);
        if(max != null){
            return getCoreDatabaseInstance().getEntryDetail(max);
        }else{
            return null;
        }
    }

    private ContentValues getLastMeasurementAsContent(int sinceId, String taskName, String tag){
        // The query is newest first with a limit of 1, so the single row is the latest one after
        // sinceId.
        List<ContentValues> items = getNewMeasurements(sinceId, taskName, tag, 1);
        if(items.size() > 0){
            return items.get(0);
        }
        return null;
    }

    private ContentValues getLastMeasurementAsContent(int sinceId, String taskName){
        List<ContentValues> items = getNewMeasurements(taskName, sinceId, 1);
        if(items.size() > 0){
            return items.get(0);
        }
        return null;
    }


    /**
     * Duplicates the last measurement so the user does not have to re-enter data.
     * @param times the number of times to duplicate
     * @return the number of entries added, or a negative value if adding an entry failed
     */
    public long duplicateLastMeasurement(int times, EntryProgressListener listener){
        ContentValues item = getLastMeasurementAsContent();
        if(item == null) return 0;
        long timeMillis = System.currentTimeMillis();
        // A missing data value shares the collator for 0.0.
        Integer duplicateID = item.getAsDouble("data") != null?
                getDuplicateIdentifier(timeMillis, item.getAsDouble("data")) :
                getDuplicateIdentifier(timeMillis, 0.0);
        // With no running count, the copies are numbered from 0. With times 3 they get 0, 1, 2. If
        // the collator returned 2, they would get 2, 3, 4.
        if(duplicateID == null){
           duplicateID = 0;
        }
        // Stamps the fetched row with the current local and UTC date and time, so every copy
        // carries the time of duplication.
        setContentTime(item, CoreAppInformationManager.getDateTime());
        return duplicateNTimes(times, item, duplicateID, listener);
    }

    /**
     * Duplicates the last measurement of a certain task so the user does not have to re-enter data.
     * @param times the number of times to duplicate
     * @return the number of entries added, or a negative value if adding an entry failed
     */
    public long duplicateLastMeasurement(int times, String taskName, EntryProgressListener listener){
        ContentValues item = getLastMeasurementAsContent(taskName);
        if(item == null) return 0;
        long timeMillis = System.currentTimeMillis();
        // A missing data value shares the collator for 0.0.
        Integer duplicateID = item.getAsDouble("data") != null?
                getDuplicateIdentifier(timeMillis, item.getAsDouble("data")) :
                getDuplicateIdentifier(timeMillis, 0.0);
        // With no running count, the copies are numbered from 0.
        if(duplicateID == null){
            duplicateID = 0;
        }
        // Stamps the fetched row with the current time before it is copied.
        setContentTime(item, CoreAppInformationManager.getDateTime());
        return duplicateNTimes(times, item, duplicateID, listener);
    }

    /**
     * Duplicates the last measurement of a certain task so the user does not have to re-enter data.
     * @param times the number of times to duplicate
     * @param taskName the task name of the measurement to duplicate
     * @param tag the tag of the measurement to duplicate
     * @return the number of entries added, or a negative value if adding an entry failed
     */
    public long duplicateLastMeasurement(int times, String taskName, String tag, EntryProgressListener listener){
        ContentValues item = getLastMeasurementAsContent(taskName, tag);
        if(item == null) return 0;
        long timeMillis = System.currentTimeMillis();
        // A missing data value shares the collator for 0.0.
        Integer duplicateID = item.getAsDouble("data") != null?
                getDuplicateIdentifier(timeMillis, item.getAsDouble("data")) :
                getDuplicateIdentifier(timeMillis, 0.0);
        // With no running count, the copies are numbered from 0.
        if(duplicateID == null){
            duplicateID = 0;
        }
        // Stamps the fetched row with the current time before it is copied.
        setContentTime(item, CoreAppInformationManager.getDateTime());
        return duplicateNTimes(times, item, duplicateID, listener);
    }

    /**
     * Per-value state for the duplicate window: the time of the last write and how many repeats
     * have followed it.
     */
    private class TimeCollator{
        private long timeStamp;
        private int count = 0;

        public TimeCollator(long timeStamp){
            this.timeStamp = timeStamp;
        }
    }

    /**
     * Retrieves a duplicate identifier for a measurement
     * @param timeMillis a time stamp for the measurement
     * @param data the data value for the measurement.
     * @return an identifier integer, or null if there is none
     */
    private Integer getDuplicateIdentifier(long timeMillis, Double data){
        // The window slides: each hit moves the stamp forward, so a steady burst keeps counting.
        // Writes of one value at 0, 600 and 1500 ms give null, 1, 2. A write at 2600 ms is more
        // than 1000 ms after 1500, so it resets and gives null. The first write of a run therefore
        // never gets an identifier.
        if(timeCollators.containsKey(data)){
            TimeCollator mCollator = timeCollators.get(data);
            if(mCollator != null){
                if(mCollator.timeStamp+1000 >= timeMillis){
                    // One second window has not passed
                    mCollator.timeStamp = timeMillis;
                    return ++mCollator.count;
                }else{
                    // After a gap the count restarts at 0, so the next write within the window
                    // gets 1.
                    mCollator.timeStamp = timeMillis;
                    mCollator.count = 0;
                }
            }
        }else{
            timeCollators.put(data, new TimeCollator(timeMillis));
        }

        return null;
    }

    /**
     * Returns the number of copies added, or the first negative addEntry result. Copies added
     * before a failure stay in the database. Copy i gets identifier startDuplicateID + i.
     */
    private long duplicateNTimes(int times, ContentValues item, int startDuplicateID, EntryProgressListener listener){
        int count = 0;
        for(int i=0; i<times; i++){
            long result = addEntry(duplicateContentValues(item, i+startDuplicateID));
            if(result>=0){
                if(listener != null) listener.onProgress(i+1, times);
                Thread.yield();
                count++;
            }else{
                return result;
            }
        }
        return count;
    }

    private void setContentTime(ContentValues contentValues, CoreDateTime time){
        contentValues.put("localdate", time.getCurrentDate());
        contentValues.put("localtime", time.getCurrentTime());
        contentValues.put("date", time.getCurrentUTCDate());
        contentValues.put("time", time.getCurrentUTCTime());
    }

    /**
     * Creates a duplicate of one content values
     * @param src the source
     * @return a copy of this content values
     */
    private ContentValues duplicateContentValues(ContentValues src, int duplicateID){
        ContentValues ret = new ContentValues();
        for(String key : src .keySet()){
            // _id is dropped so each copy becomes a new row. The old duplicate identifier is
            // replaced below.
            if(!key.equals("_id") && !key.equals(MeasurementDatabaseEvent.DUPLICATE_IDENTIFIER)){
                ret.put(key, (String)src.get(key));
            }
        }

        // Stored as text, matching the TEXT column.
        ret.put(MeasurementDatabaseEvent.DUPLICATE_IDENTIFIER, String.valueOf(duplicateID));
        return ret;
    }


    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
