/*
 * ORMLite helper that creates and upgrades the SQLite database holding Note rows. onCreate builds
 * the table from the Note class, and onUpgrade from any version below 5 adds a position column and
 * fills it from id, using the DAO that getNoteDao caches. SQL errors in both are printed and
 * swallowed.
 */
package daltelio.com.notelite.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import daltelio.com.notelite.model.Note;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "classic_note_manager.db";
    /**
     * onUpgrade compares against 5, so raising this number without a matching branch there leaves
     * the existing schema unchanged on upgrade.
     */
    private static final int DATABASE_VERSION = 5;

    private Dao<Note, Integer> noteDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Note.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (oldVersion < 5) {
            try {
                Dao<Note, Integer> dao = this.getNoteDao();
                // The ALTER runs through queryRaw, whose results object is closed at once since it
                // returns no rows.
                dao.queryRaw("ALTER TABLE 'NOTE_CLASSIC' ADD COLUMN position INTEGER;").close();
                // Copying id into position gives existing notes an order matching their ids.
                dao.updateRaw("UPDATE 'NOTE_CLASSIC' SET position = id;");
            } catch (SQLException | IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The DAO is created on the first call and the same instance is returned afterwards.
     */
    public Dao<Note, Integer> getNoteDao() throws SQLException {
        if (noteDao == null) {
            noteDao = getDao(Note.class);
        }
        return noteDao;
    }
}
