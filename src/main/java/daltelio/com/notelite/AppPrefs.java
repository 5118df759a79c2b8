/*
 * Stores the app language and note reminders in private SharedPreferences. The reminder file holds
 * three kinds of data: a JSON map from note id to reminder time, a cached id and time of the
 * earliest reminder, and per-note date, time and repeat entries. addReminder and removeReminder
 * load the map, change it and save it back, and loadReminderMap refreshes the earliest-reminder
 * cache on every read. The per-note entries are written and read separately through saveReminder,
 * deleteReminder and loadReminder.
 */
package daltelio.com.notelite;

import android.content.Context;
import android.content.SharedPreferences;

import daltelio.com.notelite.model.Reminder;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppPrefs {

    private static String settingsFile = "settings_file";
    private static String languageKey = "language_key";


    /**
     * Shared by the JSON map, the nearest-reminder cache and the per-note keys, which take the
     * form "<id>_date", "<id>_time" and "<id>_repeat".
     */
    private static String reminderFile = "reminder_file";


    private static String listReminderFileKey = "list_reminder_file_key";

    private static String nearNoteReminderKey = "near_note_reminder_key";
    private static String nearTimeReminderKey = "near_time_reminder_key";

    public static String NOTES_PASSWORD = "NotesPassword";

    public static Collection<Integer> validIds;


    /**
     * Returns an empty string when no language has been saved.
     */
    public static String getLanguage(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences(settingsFile, 0);
        return sharedPrefs.getString(languageKey,"");
    }

    public static void setLanguage(Context context,String lang){
        SharedPreferences sharedPrefs = context.getSharedPreferences(settingsFile, 0);
        if(sharedPrefs != null){
            //clear
            SharedPreferences.Editor edit = sharedPrefs.edit();
            edit.remove(languageKey).commit();

            edit.putString(languageKey,lang);
            edit.commit();
        }
    }
    /**
     * Builds the set 1 to 7 on the first call only and returns that same shared, mutable instance
     * on every later call.
     */
    public static Collection<Integer> getValidIds(){
        if(validIds == null){
            validIds = new HashSet<>();
            validIds.add(1);
            validIds.add(2);
            validIds.add(3);
            validIds.add(4);
            validIds.add(5);
            validIds.add(6);
            validIds.add(7);
        }
        return validIds;
    }

    public static void saveReminderMap(Map<String,String> data, Context con){
        SharedPreferences sharedPrefs = con.getSharedPreferences(reminderFile, 0);

        if(sharedPrefs == null) return;

        // The map's values are strings, so the stored JSON looks like {"4":"500"}; loadReminderMap
        // reads each value back with getLong.
        String dataString = new  JSONObject(data).toString();

        SharedPreferences.Editor edit = sharedPrefs.edit();

        edit.remove(listReminderFileKey).commit();

        edit.putString(listReminderFileKey, dataString);
        edit.commit();
    }


    /**
     * Loading the map first also refreshes the cached nearest reminder, so the comparison below
     * runs against what is already stored.
     */
    public static void addReminder(Integer noteId, Long time,Context con){
        Map<String,String> map = loadReminderMap( con);
        map.put(String.valueOf(noteId),String.valueOf(time));

        //Check for near time and update
        long near = getNearTime(con);

        // With a cached nearest time of 200, adding time 100 for note 5 makes note 5 the nearest;
        // when nothing is cached the default Long.MAX_VALUE is beaten by any time.
        if(time < near){
            setNearTime(con,time);
            setNearNoteId(con,noteId);
        }

        saveReminderMap(map,con);
    }

    public static void removeReminder(Integer noteId,Context con){

        Map<String,String> map = loadReminderMap( con);

        map.remove(String.valueOf(noteId));

        // noteId is unboxed here and compared with the cached id, which is -1 when none is stored.
        if(noteId == getNearNoteId(con)){

            // Clears the cache; the next loadReminderMap call picks the earliest of the remaining
            // entries again.
            setNearNoteId(con,-1);
            setNearTime(con,Long.MAX_VALUE);
        }

        saveReminderMap(map,con);
    }

    public static Map<String,String> loadReminderMap(Context con){

        Map<String,String> map = new HashMap<>();
        Integer minNoteId = -1;
        Long minTime = Long.MAX_VALUE;

        SharedPreferences sharedPrefs = con.getSharedPreferences(reminderFile, 0);

        if(sharedPrefs == null) return map;

        try {

            // When nothing is stored, the default "{}" yields an empty map.
            String mapJsonString = sharedPrefs.getString(listReminderFileKey,new JSONObject().toString());

            JSONObject json = new JSONObject(mapJsonString);

            Iterator<String> it = json.keys();

            while(it.hasNext()){

                String key = it.next();

                // A key that is not an integer throws, and the catch below ends the loop; entries
                // read before it stay in the returned map.
                Integer newKey = Integer.valueOf(key);
                Long val = json.getLong(key);


                // The comparison is strict, so when two notes share the earliest time the one
                // iterated first is kept. For {"3":"500","8":"200"} the result is note 8 with time
                // 200.
                if(val < minTime){
                    minTime = val;
                    minNoteId = newKey;
                }
                map.put(String.valueOf(newKey),String.valueOf(val));
            }

            // The cache is only written when at least one entry was read, so an empty map leaves
            // the previous cached values in place.
            if(minNoteId != -1){

                SharedPreferences.Editor edit = sharedPrefs.edit();

                edit.putInt(nearNoteReminderKey,minNoteId);
                edit.putLong(nearTimeReminderKey,minTime);

                edit.commit();

            }
        }
        catch (Exception e){

            // On any parse failure the partly filled map is returned.
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Returns -1 when no nearest reminder is cached.
     */
    public static int getNearNoteId(Context con){

        SharedPreferences sharedPrefs = con.getSharedPreferences(reminderFile, 0);
        return sharedPrefs.getInt(nearNoteReminderKey,-1);
    }
    public static void setNearNoteId(Context con,int val){

        SharedPreferences sharedPrefs = con.getSharedPreferences(reminderFile, 0);
        SharedPreferences.Editor edit = sharedPrefs.edit();

        edit.putInt(nearNoteReminderKey,val);
        edit.commit();
    }

    /**
     * Long.MAX_VALUE means no reminder is cached, so any real time compares smaller.
     */
    public static long getNearTime(Context con){

        SharedPreferences sharedPrefs = con.getSharedPreferences(reminderFile, 0);
        return sharedPrefs.getLong(nearTimeReminderKey,Long.MAX_VALUE);
    }

    public static void setNearTime(Context con,long time){
        SharedPreferences sharedPrefs = con.getSharedPreferences(reminderFile,0);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putLong(nearTimeReminderKey,time);
        edit.commit();
    }
    /**
     * An empty date or time is not written, so a value stored earlier for that note stays; a null
     * days set is skipped in the same way.
     */
    public static void saveReminder(Reminder rem,Context con){
        SharedPreferences sharedPrefs = con.getSharedPreferences(reminderFile, 0);

        if(sharedPrefs == null) return;

          SharedPreferences.Editor edit = sharedPrefs.edit();

        //Save data
        if(!rem.getDate().isEmpty()){
            edit.putString(rem.getNoteId() + "_date", rem.getDate());
        }
        if(!rem.getTime().isEmpty()){
            edit.putString(rem.getNoteId() + "_time", rem.getTime());
        }
        if(rem.getDays() != null){
            edit.putStringSet(rem.getNoteId()+"_repeat",rem.getDays());
        }
        edit.commit();
    }

    /**
     * Removes only the three per-note keys; the note's entry in the JSON map is removed by
     * removeReminder.
     */
    public static void deleteReminder(Integer noteId,Context con){

        SharedPreferences sharedPrefs = con.getSharedPreferences(reminderFile, 0);

        if(sharedPrefs == null) return;

        SharedPreferences.Editor edit = sharedPrefs.edit();

        edit.remove(noteId + "_date");
        edit.remove(noteId+"_time");
        edit.remove(noteId+"_repeat");

        edit.commit();
    }

    /**
     * Missing entries come back as empty strings for time and date and as null for the repeat
     * days.
     */
    public static Reminder loadReminder(Context con,int noteId){
        SharedPreferences sharedPrefs = con.getSharedPreferences(reminderFile, 0);

        if(sharedPrefs == null) return null;

        Reminder ret = new Reminder();
        ret.setNoteId(noteId);
        ret.setTime(sharedPrefs.getString(noteId + "_time", ""));
        ret.setDate(sharedPrefs.getString(noteId+"_date",""));
        ret.setDays( sharedPrefs.getStringSet(noteId+"_repeat",null));
        return ret;
    }

}
