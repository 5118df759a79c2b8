/*
 * Holds one reminder for a note: a date, an "HH:mm" time string and an optional set of weekday
 * numbers kept as strings. AlarmReceiver treats a null day set as a one-time reminder.
 */
package daltelio.com.notelite.model;

import java.util.HashSet;
import java.util.Set;

public class Reminder {

    /**
     * -1 marks a reminder not yet tied to a note.
     */
    private int noteId = -1;

    private String date = "";

    private String time = "";

    private Set<String> days;

    public String getDate() {
        return date;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int pNoteId){
        this.noteId = pNoteId;
    }

    public void setDate(String pDate) {
        this.date = pDate;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Set<String> getDays() {
        return days;
    }

    public void setDays(Set<String> pDays){
        this.days = pDays;
    }

    // Stores day-of-week numbers as strings
    public void setDayNumbers(Set<Integer> pDays){
        // Replaces any previous set; for example, {2, 6} becomes {"2", "6"}, matching the
        // String.valueOf day keys that AlarmReceiver looks up.
        Set<String> set = new HashSet<>();
        for(Integer code: pDays){
            set.add(String.valueOf(code));
        }
        this.days = set;
    }
}
