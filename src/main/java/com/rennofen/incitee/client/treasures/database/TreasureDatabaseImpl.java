/*
 * Stores treasures in one SQLite table, flattening each treasure and its category, shop, promotion
 * and owner into a single row. Most public methods open a connection through the helper, check
 * that it is open (and writable when they change data), hand it to a private or overloaded worker,
 * and pass it to AuxiliarDatabase.closeDatabase in a finally block. Failures are logged and
 * reported as 0, false or an empty or partial list rather than thrown. New rows start with isNew =
 * 1; retrieveAllTreasures reads only those rows and markAllTreasuresAsOld sets them to 0, so a
 * caller reads and then marks to see each batch once.
 */
package com.rennofen.incitee.client.treasures.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.Category;
import com.rennofen.tastyclient.test.model.Promotion;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQLiteOpenHelper calls onCreate when the database file has no schema yet and onUpgrade when the
 * version passed to the constructor is higher than the stored one.
 */
public class TreasureDatabaseImpl extends SQLiteOpenHelper implements TreasureDatabase {

    /**
     * Fixed-width fields running from year down to second make the stored dateAdded text sort in
     * time order.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The table and column names are shared by the schema in onCreate and by every query, so
     * renaming one here changes the schema too; existing installs keep the old table until the
     * version rises and onUpgrade rebuilds it.
     */
    private final String TREASURES_TABLE = "treasure";
    private final String KEY_ID = "_id";
    /**
     * insertTreasure never sets this column, so every inserted row takes the default 1 and counts
     * as new until markAllTreasuresAsOld runs.
     */
    private final String KEY_ISNEW = "isNew";
    private final String KEY_DATEADDED = "dateAdded";
    private final String KEY_TREASUREID = "treasureId";
    private final String KEY_SHORTTITLE = "shortTitle";
    private final String KEY_SHORTDESCRIPTION = "shortDescription";
    private final String KEY_ICONURL = "iconURL";
    private final String KEY_ICONTHUMBURL = "iconThumbURL";
    private final String KEY_LATITUDE = "latitude";
    private final String KEY_LONGITUDE = "longitude";
    private final String KEY_ALTITUDE = "altitude";
    private final String KEY_STATE = "state";
    private final String KEY_CATEGORYID = "categoryId";
    private final String KEY_CATEGORYNAME = "categoryName";
    private final String KEY_SHOPID = "shopId";
    private final String KEY_SHOPNAME = "shopName";
    private final String KEY_SHOPDESCRIPTION = "shopDescription";
    private final String KEY_SHOPPHONE = "shopPhone";
    private final String KEY_SHOPEMAIL = "shopEmail";
    private final String KEY_SHOPWEB = "shopWeb";
    private final String KEY_SHOPICONURL = "shopIconURL";
    private final String KEY_SHOPADDRESS = "shopAddress";
    private final String KEY_SHOPPROVINCE = "shopProvince";
    private final String KEY_SHOPPOSTALCODE = "shopPostalCode";
    private final String KEY_SHOPCITY = "shopCity";
    private final String KEY_SHOPCOUNTRY = "shopCountry";
    private final String KEY_SHOPLATITUDE = "shopLatitude";
    private final String KEY_SHOPLONGITUDE = "shopLongitude";
    private final String KEY_PROMOTIONID = "promotionId";
    private final String KEY_PROMOTIONNAME = "promotionName";
    /**
     * Owner columns stay NULL when a treasure has no owner, except ownerCustomerId, which falls
     * back to its default 0 and is read back as 0.
     */
    private final String KEY_OWNERID = "ownerId";
    private final String KEY_OWNERUSERNAME = "ownerUsername";
    private final String KEY_OWNERCUSTOMERID = "ownerCustomerId";

    /**
     * The name is the database file the helper opens; the version decides whether onUpgrade runs.
     */
    public TreasureDatabaseImpl(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // treasureId carries no unique constraint, so the same treasure can occupy several rows;
        // _id is the only key, and hasTreasure and deleteTreasures match on treasureId instead.
        db.execSQL("CREATE TABLE " + TREASURES_TABLE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_ISNEW + " INTEGER DEFAULT 1, "
                + KEY_DATEADDED + " TEXT, "
                + KEY_TREASUREID + " TEXT, "
                + KEY_SHOPNAME + " TEXT, "
                + KEY_SHORTTITLE + " TEXT, "
                + KEY_SHORTDESCRIPTION + " TEXT, "
                + KEY_ICONURL + " TEXT, "
                + KEY_ICONTHUMBURL + " TEXT, "
                + KEY_LATITUDE + " REAL, "
                + KEY_LONGITUDE + " REAL, "
                + KEY_ALTITUDE + " REAL, "
                + KEY_STATE + " INTEGER DEFAULT 0, "
                + KEY_CATEGORYID + " TEXT, "
                + KEY_CATEGORYNAME + " TEXT, "
                + KEY_SHOPID + " TEXT, "
                + KEY_SHOPDESCRIPTION + " TEXT, "
                + KEY_SHOPPHONE + " TEXT, "
                + KEY_SHOPEMAIL + " TEXT, "
                + KEY_SHOPWEB + " TEXT, "
                + KEY_SHOPICONURL + " TEXT, "
                + KEY_SHOPADDRESS + " TEXT, "
                + KEY_SHOPPROVINCE + " TEXT, "
                + KEY_SHOPPOSTALCODE + " TEXT, "
                + KEY_SHOPCITY + " TEXT, "
                + KEY_SHOPCOUNTRY + " TEXT, "
                + KEY_SHOPLATITUDE + " REAL, "
                + KEY_SHOPLONGITUDE + " REAL, "
                + KEY_PROMOTIONID + " TEXT, "
                + KEY_PROMOTIONNAME + " TEXT, "
                + KEY_OWNERID + " TEXT, "
                + KEY_OWNERUSERNAME + " TEXT, "
                + KEY_OWNERCUSTOMERID + " INTEGER DEFAULT 0 "
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: every upgrade discards all stored treasures, and onCreate then rebuilds
        // the empty table.
        db.execSQL("DROP TABLE " + TREASURES_TABLE);
        onCreate(db);
    }

    @Override
    public int addTreasures(List<Treasure> treasures) {
        // Returns how many rows were inserted; a null list gives 0 without opening the database.
        int output = 0;
        if (treasures != null) {
            SQLiteDatabase db = null;
            try {
                int inserted = 0;
                db = getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly()) {
                    // One Date serves the whole batch, so every row added by one call carries the
                    // same dateAdded text.
                    Date date = new Date();
                    for (Treasure current : treasures) {
                        // No explicit transaction wraps the loop, so each insert commits on its
                        // own. insertTreasure logs its own failures, so the loop carries on past a
                        // bad entry, which is not counted.
                        if (insertTreasure(db, current, date)) {
                            inserted++;
                        }
                    }
                    // Set only once the loop finishes, so if iteration itself throws, the method
                    // reports 0 even though earlier rows were already written.
                    output = inserted;
                }
            } catch (Exception e) {
                // The exception is swallowed here; callers only see the returned count.
                Log.e("TreasureDatabaseImpl.addTreasures", e.getMessage());
            } finally {
                // Runs on success and failure alike, so the connection from getWritableDatabase is
                // always handed back.
                AuxiliarDatabase.closeDatabase(db);
            }
        }
        return output;
    }

    @Override
    public int deleteTreasures(List<Treasure> treasures) {
        // Returns the total number of rows deleted, which can exceed the list size: for two
        // treasures where the first has two stored rows and the second none, the result is 2.
        int output = 0;
        if (treasures != null) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly()) {
                    output = deleteTreasures(treasures, db);
                }
            } catch (Exception e) {
                Log.e("TreasureDatabaseImpl.deleteTreasures1", e.getMessage());
            } finally {
                AuxiliarDatabase.closeDatabase(db);
            }
        }
        return output;
    }

    /**
     * Works on a connection the caller opened and leaves closing it to that caller.
     */
    private int deleteTreasures(List<Treasure> treasures, SQLiteDatabase db) {
        int output = 0;
        if (treasures != null && db != null && db.isOpen() && !db.isReadOnly()) {
            // One try surrounds the whole loop, so an exception on one treasure skips the rest and
            // the count deleted so far is returned.
            try {
                for (Treasure current : treasures) {
                    // Rows match on the text String.valueOf makes from getId(), so a row is only
                    // found if its treasureId was stored in that same text form.
                    output += db.delete(TREASURES_TABLE, KEY_TREASUREID + " = ?",
                            new String[]{String.valueOf(current.getId())});
                }
            } catch (Exception e) {
                Log.e("TreasureDatabaseImpl.deleteTreasures2", e.getMessage());
            }
        }
        return output;
    }

    @Override
    public boolean updateTreasures(List<Treasure> treasures) {
        // A null list does nothing and opens no database.
        boolean output = false;
        if (treasures != null) {
            // The delete and the add each open and close their own connection, so the pair is not
            // atomic: between them the treasures are absent, and if adding fails they stay
            // deleted. Re-added rows also get isNew = 1 and a fresh dateAdded, so updated
            // treasures show up as new again.
            try {
                // Deletes all the treasures which exists in the list
                deleteTreasures(treasures);
                // Adds all the treasures from the list
                addTreasures(treasures);
            } catch (Exception e) {
                Log.e("TreasureDatabaseImpl.updateTreasures", e.getMessage());
            }
        }
        return output;
    }

    @Override
    public boolean hasTreasure(Treasure treasure) {
        // A null treasure gives false without touching the database.
        boolean output = false;
        if (treasure != null) {
            SQLiteDatabase db = null;
            try {
                // A readable connection is enough because this path only queries.
                db = getReadableDatabase();
                if (db != null && db.isOpen()) {
                    output = hasTreasure(treasure, db);
                }
            } catch (Exception e) {
                Log.e("TreasureDatabaseImpl.hasTreasure1", e.getMessage());
            } finally {
                AuxiliarDatabase.closeDatabase(db);
            }
        }
        return output;
    }

    /**
     * Uses the caller's connection and closes only the cursor it opened.
     */
    private boolean hasTreasure(Treasure treasure, SQLiteDatabase db) {
        boolean output = false;
        if (treasure != null && db != null && db.isOpen()) {
            Cursor mCursor = null;
            try {
                String[] cols = {KEY_TREASUREID};
                mCursor = db.query(TREASURES_TABLE, cols, KEY_TREASUREID + " = ?",
                        new String[]{String.valueOf(treasure.getId())}, null, null, null);
                // Any matching row counts, so a treasure stored twice still gives true.
                if (mCursor != null && mCursor.getCount() > 0) {
                    output = true;
                }
            } catch (Exception e) {
                Log.e("TreasureDatabaseImpl.hasTreasure2", e.getMessage());
            } finally {
                AuxiliarDatabase.closeCursor(mCursor);
            }
        }
        return output;
    }

    @Override
    public boolean cleanDatabase() {
        // Deletes every row; the result is true whenever the writable database was reached, even
        // if the table was already empty.
        boolean output = false;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if (db != null && db.isOpen() && !db.isReadOnly()) {
                // A null where clause removes all rows, and delete returns how many were removed.
                int deleted = db.delete(TREASURES_TABLE, null, null);
                // VACUUM rebuilds the file to give back space freed by the delete, so it is
                // skipped when nothing was deleted; it runs outside any transaction, which SQLite
                // requires.
                if (deleted > 0)
                    db.execSQL("VACUUM");
                output = true;
            }
        } catch (Exception e) {
            Log.e("TreasureDatabaseImpl.cleanDatabase", e.getMessage());
        } finally {
            AuxiliarDatabase.closeDatabase(db);
        }
        return output;
    }

    @Override
    public boolean markAllTreasuresAsOld() {
        boolean output = false;
        // Called outside the try, so an exception while opening the database reaches the caller
        // instead of being logged.
        SQLiteDatabase db = getWritableDatabase();
        try {
            if ((db != null) && (db.isOpen()) && (!db.isReadOnly())) {
                output = markAllTreasuresAsOld(db);
            }
        } catch (Exception e) {
            Log.e("TreasureDatabaseImpl.markAllTreasuresAsOld", e.getMessage());
        } finally {
            AuxiliarDatabase.closeDatabase(db);
        }
        return output;
    }

    /**
     * Public overload for a caller that already holds an open writable connection; it does not
     * close that connection.
     */
    public boolean markAllTreasuresAsOld(SQLiteDatabase db) {
        boolean output = false;
        if (db != null && db.isOpen() && !db.isReadOnly()) {
            try {
                ContentValues args = new ContentValues();
                args.put(KEY_ISNEW, 0);
                // The where clause is the literal text isNew = 1; success is reported even when no
                // rows were new.
                db.update(TREASURES_TABLE, args, KEY_ISNEW + " = " + 1, null);
                output = true;
            } catch (Exception e) {
                Log.e("TreasureDatabaseImpl.cleanOldTreasures2", e.getMessage());
            }
        }
        return output;
    }

    @Override
    public List<Treasure> retrieveAllTreasures() {
        // Only rows still marked new are returned; on error the list holds whatever rows were
        // built before the failure.
        List<Treasure> treasures = new ArrayList<Treasure>();
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        try{
            db = getWritableDatabase();
            if (db != null && db.isOpen()) {
                String[] cols = {KEY_TREASUREID, KEY_SHORTTITLE, KEY_SHORTDESCRIPTION, KEY_ICONTHUMBURL, KEY_ICONURL,
                        KEY_LATITUDE, KEY_LONGITUDE, KEY_ALTITUDE, KEY_STATE,
                        KEY_CATEGORYID, KEY_CATEGORYNAME, KEY_SHOPID,
                        KEY_SHOPNAME, KEY_SHOPDESCRIPTION, KEY_SHOPPHONE, KEY_SHOPEMAIL,
                        KEY_SHOPWEB, KEY_SHOPICONURL, KEY_SHOPADDRESS, KEY_SHOPPROVINCE,
                        KEY_SHOPPOSTALCODE, KEY_SHOPCITY, KEY_SHOPCOUNTRY, KEY_SHOPLATITUDE, KEY_SHOPLONGITUDE,
                        KEY_PROMOTIONID, KEY_PROMOTIONNAME, KEY_OWNERID, KEY_OWNERUSERNAME, KEY_OWNERCUSTOMERID};
                // The first argument asks for distinct rows, and neither _id nor dateAdded is
                // among the columns, so two rows equal in every selected column, such as the same
                // treasure added in two batches, come back as one Treasure.
                mCursor = db.query(true, TREASURES_TABLE, cols, KEY_ISNEW + " = " + 1,
                        null, null, null, null, null);
                if (mCursor != null && mCursor.getCount() > 0) {
                    // The count check above guarantees a first row, so the do-while reads it
                    // before advancing.
                    mCursor.moveToFirst();
                    do {
                        Treasure treasure = new Treasure();
                        // Columns are found by name through getColumnIndex, so the order of the
                        // cols array does not matter.
                        treasure.setId(new EntityId(mCursor.getString(mCursor.getColumnIndex(KEY_TREASUREID))));
                        treasure.setShortTitle(mCursor.getString(mCursor.getColumnIndex(KEY_SHORTTITLE)));
                        treasure.setShortDescription(mCursor.getString(mCursor.getColumnIndex(KEY_SHORTDESCRIPTION)));
                        treasure.setIconURL(mCursor.getString(mCursor.getColumnIndex(KEY_ICONURL)));
                        treasure.setIconURLThumb(mCursor.getString(mCursor.getColumnIndex(KEY_ICONTHUMBURL)));
                        treasure.setLatitude(mCursor.getDouble(mCursor.getColumnIndex(KEY_LATITUDE)));
                        treasure.setLongitude(mCursor.getDouble(mCursor.getColumnIndex(KEY_LONGITUDE)));
                        treasure.setAltitude(mCursor.getDouble(mCursor.getColumnIndex(KEY_ALTITUDE)));
                        treasure.setState(mCursor.getInt(mCursor.getColumnIndex(KEY_STATE)));
                        //Category
                        Category category = new Category();
                        category.setId(new EntityId(mCursor.getInt(mCursor.getColumnIndex(KEY_CATEGORYID))));
                        category.setName(mCursor.getString(mCursor.getColumnIndex(KEY_CATEGORYNAME)));
                        treasure.setCategory(category);
                        //Shop
                        Shop shop = new Shop();
                        shop.setId(new EntityId(mCursor.getInt(mCursor.getColumnIndex(KEY_SHOPID))));
                        shop.setName(mCursor.getString(mCursor.getColumnIndex(KEY_SHOPNAME)));
                        shop.setDescription(mCursor.getString(mCursor.getColumnIndex(KEY_SHOPDESCRIPTION)));
                        shop.setPhone(mCursor.getString(mCursor.getColumnIndex(KEY_SHOPPHONE)));
                        shop.setEmail(mCursor.getString(mCursor.getColumnIndex(KEY_SHOPEMAIL)));
                        shop.setWeb(mCursor.getString(mCursor.getColumnIndex(KEY_SHOPWEB)));
                        shop.setIconURL(mCursor.getString(mCursor.getColumnIndex(KEY_SHOPICONURL)));
                        shop.setAddress(mCursor.getString(mCursor.getColumnIndex(KEY_SHOPADDRESS)));
                        shop.setProvince(mCursor.getString(mCursor.getColumnIndex(KEY_SHOPPROVINCE)));
                        shop.setPostalCode(mCursor.getString(mCursor.getColumnIndex(KEY_SHOPPOSTALCODE)));
                        shop.setCity(mCursor.getString(mCursor.getColumnIndex(KEY_SHOPCITY)));
                        shop.setCountry(mCursor.getString(mCursor.getColumnIndex(KEY_SHOPCOUNTRY)));
                        shop.setLatitude(mCursor.getDouble(mCursor.getColumnIndex(KEY_SHOPLATITUDE)));
                        shop.setLongitude(mCursor.getDouble(mCursor.getColumnIndex(KEY_SHOPLONGITUDE)));
                        treasure.setShop(shop);
                        //Promotion
                        Promotion promotion = new Promotion();
                        promotion.setId(new EntityId(mCursor.getString(mCursor.getColumnIndex(KEY_PROMOTIONID))));
                        promotion.setName(mCursor.getString(mCursor.getColumnIndex(KEY_PROMOTIONNAME)));
                        treasure.setPromo(promotion);
                        //Owner
                        UserData owner = new UserData();
                        owner.setId(new EntityId(mCursor.getString(mCursor.getColumnIndex(KEY_OWNERID))));
                        owner.setUsername(mCursor.getString(mCursor.getColumnIndex(KEY_OWNERUSERNAME)));
                        owner.setCustomerId(mCursor.getInt(mCursor.getColumnIndex(KEY_OWNERCUSTOMERID)));
                        treasure.setOwner(owner);

                        treasures.add(treasure);
                    } while (mCursor.moveToNext());
                }
            }
        }
        catch (Exception e){
            Log.e("TreasureDatabaseImpl.retrieveAllTreasures", e.getMessage());
        }
        finally {
            // The cursor is closed before the database it came from.
            AuxiliarDatabase.closeCursor(mCursor);
            AuxiliarDatabase.closeDatabase(db);
        }
        return treasures;
    }

    /**
     * Builds one row from the treasure and reports whether SQLite accepted it; _id and isNew are
     * left to their column defaults.
     */
    private boolean insertTreasure(SQLiteDatabase db, Treasure treasure, Date date) {
        boolean output = false;
        if (treasure != null && db != null && db.isOpen() && !db.isReadOnly()) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(KEY_DATEADDED, dateFormat.format(date));
                contentValues.put(KEY_TREASUREID, treasure.getId());
                contentValues.put(KEY_SHORTTITLE, treasure.getShortTitle());
                contentValues.put(KEY_SHORTDESCRIPTION, treasure.getShortDescription());
                contentValues.put(KEY_ICONTHUMBURL, treasure.getIconURLThumb());
                contentValues.put(KEY_ICONURL, treasure.getIconURL());
                contentValues.put(KEY_LATITUDE, treasure.getLatitude());
                contentValues.put(KEY_LONGITUDE, treasure.getLongitude());
                contentValues.put(KEY_ALTITUDE, treasure.getAltitude());
                contentValues.put(KEY_STATE, treasure.getState());
                Category category = treasure.getCategory();
                // When a nested object is null its columns are simply not put, so they are stored
                // as NULL.
                if (category != null) {
                    contentValues.put(KEY_CATEGORYID, category.getId());
                    contentValues.put(KEY_CATEGORYNAME, category.getName());
                }
                Shop shop = treasure.getShop();
                if (shop != null) {
                    contentValues.put(KEY_SHOPID, shop.getId());
                    contentValues.put(KEY_SHOPNAME, shop.getName());
                    contentValues.put(KEY_SHOPDESCRIPTION, shop.getDescription());
                    contentValues.put(KEY_SHOPPHONE, shop.getPhone());
                    contentValues.put(KEY_SHOPEMAIL, shop.getEmail());
                    contentValues.put(KEY_SHOPWEB, shop.getWeb());
                    contentValues.put(KEY_SHOPICONURL, shop.getIconURL());
                    contentValues.put(KEY_SHOPADDRESS, shop.getAddress());
                    contentValues.put(KEY_SHOPPROVINCE, shop.getProvince());
                    contentValues.put(KEY_SHOPPOSTALCODE, shop.getPostalCode());
                    contentValues.put(KEY_SHOPCITY, shop.getCity());
                    contentValues.put(KEY_SHOPCOUNTRY, shop.getCountry());
                    contentValues.put(KEY_SHOPLATITUDE, shop.getLatitude());
                    contentValues.put(KEY_SHOPLONGITUDE, shop.getLongitude());
                }
                Promotion promotion = treasure.getPromo();
                if (promotion != null) {
                    contentValues.put(KEY_PROMOTIONID, promotion.getId());
                    contentValues.put(KEY_PROMOTIONNAME, promotion.getName());
                }
                UserData owner = treasure.getOwner();
                if (owner != null) {
                    contentValues.put(KEY_OWNERID, owner.getId());
                    contentValues.put(KEY_OWNERUSERNAME, owner.getUsername());
                    contentValues.put(KEY_OWNERCUSTOMERID, owner.getCustomerId());
                }
                // SQLiteDatabase.insert returns -1 when the row could not be inserted, which
                // becomes false here; the calling loop then leaves that treasure out of its count.
                output = db.insert(TREASURES_TABLE, null, contentValues) != -1;
            } catch (Exception e) {
                Log.e("TreasureDatabaseImpl.insertTreasure", e.getMessage());
            }
        }
        return output;
    }
}
