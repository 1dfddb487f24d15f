/*
 * Prepares the app's databases at each start. init creates the directory named by Constant.dbDir.
 * When needCopyRawToStorage asks for it, init copies three bundled SQLite files from raw resources
 * into the context's database path and stamps them with version 7. It then starts the emoji and
 * art helpers and opens privirel.db through FinalDb at version 8, whose schema changes run through
 * upgrade. The file helpers all read mContext, so init must run before copyRawToStorage or
 * getDbByFile are called from outside.
 */
package com.prilanor.privirel.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FkLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import net.tsz.afinal.FinalDb;

public enum DBManager {
    INSTANCE;

    /**
     * Set by init and read through getDbFile; a call to getDbFile or copyRawToStorage before init
     * fails with a NullPointerException on getDatabasePath.
     */
    private Context mContext;

    /**
     * Handle to privirel.db, assigned only at the very end of init; save checks it for null, so
     * writes made before then are dropped.
     */
    private FinalDb db;

    public void init(Context ctx){
        mContext = ctx;

        Constant.dbDir = Constant.rootDir + "db/";

        // The bundled database copies and the "db/" path set in Constant.dbDir are placed under
        // Constant.rootDir; a missing Constant.rootDir leaves mkdirs with nothing to create under.
        File directory = new File(Constant.dbDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // copy the bundled databases out of the raw resources when they are missing or outdated
        if (needCopyRawToStorage()){
            copyRawToStorage(R.raw.fonts, "fonts.sqlite");
            copyRawToStorage(R.raw.emoji, "emoji.sqlite");
            copyRawToStorage(R.raw.emojiart, "emojiart.sqlite");

            SQLiteDatabase fontsDb = null;
            SQLiteDatabase emojiDb = null;
            SQLiteDatabase emojiartDb = null;

            try {
                // Each open resolves through getDbFile, so a copy that failed leaves at worst an
                // empty file that still opens; null comes back only when opening itself throws.
                fontsDb = getDbByFile("fonts.sqlite");
                emojiDb = getDbByFile("emoji.sqlite");
                emojiartDb = getDbByFile("emojiart.sqlite");
                // If any copy fails to open, no version is stamped, so the next init copies all
                // three again.
                // Stamping version 7 is what needCopyRawToStorage checks, so this number and that
                // check must change together, or the files get copied again on every start.
                if (fontsDb != null && emojiDb != null && emojiartDb != null) {
                    fontsDb.setVersion(7);
                    emojiDb.setVersion(7);
                    emojiartDb.setVersion(7);
                }
            } finally {
                if (fontsDb != null) {
                    fontsDb.close();
                }
                if (emojiDb != null) {
                    emojiDb.close();
                }
                if (emojiartDb != null) {
                    emojiartDb.close();
                }
            }
        }
        // These run only after the copy block has finished, whether or not a copy took place.
        EmojiHelper.INSTANCE.init(ctx);
        ArtHelper.INSTANCE.init();

        // Version of privirel.db only; it is separate from the 7 used for the copied databases.
        // Raising it needs a matching case in upgrade.
        int newVersion = 8;

        // The listener passes FinalDb's upgrade callback, with the stored and the new version, on
        // to upgrade.
        db = FinalDb.create(ctx, "privirel.db", false, newVersion, new FinalDb.DbUpdateListener() {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                upgrade(db, oldVersion, newVersion);
            }
        });
    }

    final void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // The cases have no break, so each old version falls through to every later step. From
            // 5 it adds sound, extraInfo, tapFx and shareCount; from 6 it adds only tapFx and
            // shareCount; from 7 only shareCount. Any other value matches no case.
            switch (oldVersion) {
                case 5:
                    db.execSQL("ALTER TABLE 'ParseAsset' ADD COLUMN 'sound' TEXT;");
                    db.execSQL("ALTER TABLE 'Theme' ADD COLUMN 'extraInfo' TEXT;");
                case 6:
                    db.execSQL("ALTER TABLE 'ParseAsset' ADD COLUMN 'tapFx' TEXT;");
                case 7:
                    db.execSQL("ALTER TABLE 'ParseAsset' ADD COLUMN 'shareCount' INTEGER;");
            }
        } catch (Exception e) {
            FkLog.debug("e: " + e.getLocalizedMessage());
        }

        // Versions below 5 match no case above and instead drop the three old Parse tables; a
        // failing DROP ends this block and is only logged.
        if (oldVersion < 5) {
            try {
                db.execSQL("DROP TABLE 'ParseTheme';");
                db.execSQL("DROP TABLE 'ParseBackground';");
                db.execSQL("DROP TABLE 'ParseFont';");
            } catch (Exception e) {
                FkLog.debug("e: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Resolves the name inside the context's database directory and creates parent directories and
     * an empty file when they are missing. The returned path therefore exists unless createNewFile
     * failed, which is only logged.
     */
    private File getDbFile(String dbName) {
        File dbFile = mContext.getDatabasePath(dbName);
        if (!dbFile.getParentFile().exists()) {
            dbFile.getParentFile().mkdirs();
        }
        if (!dbFile.exists()) {
            try {
                dbFile.createNewFile();
            } catch (Exception e) {
                FkLog.error("e: " + e.getLocalizedMessage());
            }
        }
        return new File(dbFile.getAbsolutePath());
    }

    /**
     * A FileOutputStream truncates any existing file, so each copy fully replaces the old one.
     * Failures are logged, not thrown, so init goes on, and the version stamp decides whether the
     * next start copies again.
     */
    public void copyRawToStorage(int resId, String dbName) {
        InputStream raw = null;
        FileOutputStream out = null;

        try {
            raw = mContext.getResources().openRawResource(resId);
            out = new FileOutputStream(getDbFile(dbName));

            byte[] buf = new byte[1024];
            int count = 0;

            // read returns -1 at the end of the stream, which stops the loop; data is written in
            // chunks of at most 1024 bytes.
            while ((count = raw.read(buf)) > 0) {
                out.write(buf, 0, count);
            }
            out.flush();

        } catch (Exception ex) {
            FkLog.error("e: " + ex.getLocalizedMessage());
        } finally {
            try {
                if (out != null)
                    out.close();
                if (raw != null)
                    raw.close();
            } catch (Exception ex) {
                FkLog.error("e: " + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns null instead of throwing when opening fails, and callers must close a non-null
     * result. Together with getDbFile, CREATE_IF_NECESSARY turns a missing name into a new empty
     * database rather than an error.
     */
    public SQLiteDatabase getDbByFile(String dbName) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(getDbFile(dbName).getPath(),
                    null, Context.MODE_PRIVATE
                            | SQLiteDatabase.OPEN_READWRITE
                            | SQLiteDatabase.CREATE_IF_NECESSARY
                            | SQLiteDatabase.NO_LOCALIZED_COLLATORS, null);
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
        }
        return db;
    }

    private boolean needCopyRawToStorage() {
        // The first run copies without opening any file and clears the flag at once, so every
        // later start goes through the version check.
        boolean bFirstRun = SharedPreferenceManager.INSTANCE.getFirstRun();
        if (bFirstRun){
            SharedPreferenceManager.INSTANCE.setFirstRun(false);
            return true;
        }

        SQLiteDatabase fontsDb = null;
        SQLiteDatabase emojiDb = null;
        SQLiteDatabase emojiartDb = null;

        try {
            fontsDb = getDbByFile("fonts.sqlite");
            emojiDb = getDbByFile("emoji.sqlite");
            emojiartDb = getDbByFile("emojiart.sqlite");
            if (fontsDb == null || emojiDb == null || emojiartDb == null) {
                return true;
            }
            // A missing file comes back from getDbFile as an empty database whose version reads 0.
            // That fails this check and starts a copy; only all three at 7 skip it.
            if (fontsDb.getVersion() != 7 || emojiDb.getVersion() != 7 || emojiartDb.getVersion() != 7) {
                return true;
            }
            return false;
        } finally {
            if (fontsDb != null) {
                fontsDb.close();
            }
            if (emojiDb != null) {
                emojiDb.close();
            }
            if (emojiartDb != null) {
                emojiartDb.close();
            }
        }
    }

    public void save(Object object){
        if(db != null){
            db.save(object);
        }
    }


}
