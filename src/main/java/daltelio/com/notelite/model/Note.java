/*
 * ORMLite-mapped row of the NOTE_CLASSIC table, holding a note's title, content, timestamp, sort
 * position and password. The getters for password, content and timestamp turn null into an empty
 * string, so callers such as getDisplayText can call isEmpty without null checks. getTitle can
 * still return null.
 */
package daltelio.com.notelite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "NOTE_CLASSIC")
public class Note {

    @DatabaseField(columnName = "id", generatedId = true)
    private int noteId;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "note_content")
    private String content;

    @DatabaseField(columnName = "timestamp")
    private String timestamp;

    @DatabaseField(columnName = "position")
    private long position;

    /**
     * Has no DatabaseField annotation, so it is not persisted and starts false on every loaded
     * note.
     */
    private boolean locked = false;

    @DatabaseField(columnName = "password")
    private String password;

    public void setPosition(long position){
        this.position = position;
    }

    public boolean isLocked(){
        return locked;
    }

    public String getTitle(){
        return title;
    }

    public void setTitle(String pTitle){
        this.title = pTitle;
    }

    public String getPassword(){
        return password == null ? "":password;
    }

    public void setPassword(String pPassword){
        this.password = pPassword;
    }

    public int getNoteId()  {
        return this.noteId;
    }

    public String getContent()  {
        return this.content == null ? "":content;
    }

    /**
     * A non-empty password masks the text unless pUnlocked is true. For example, password "abc"
     * with pUnlocked false gives "******"; otherwise pShowTitle picks title or content.
     */
    public String getDisplayText(boolean pUnlocked, boolean pShowTitle){
        if(!getPassword().isEmpty() && !pUnlocked){
            return "******";
        }
        return pShowTitle ? getTitle():getContent();
    }

    public void setContent(String pContent)  {
        this.content = pContent;
    }

    public String getTimestamp() {
        return timestamp == null? "":timestamp;
    }

    public void setNoteId(int pNoteId) {
        this.noteId = pNoteId;
    }

    public void setTimestamp(String pTimestamp) {
        this.timestamp = pTimestamp;
    }
}
