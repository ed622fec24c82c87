/*
 * Keeps the feed's posts in one SQLite table in posts.db, reached through one shared helper per
 * application context. addOrUpdatePost takes one parsed item at a time and reports whether
 * anything changed. selectBlogs and selectBlog turn rows back into Article objects. read is a 0/1
 * flag used by the list and the counts, while readdate, set only by markAsRead, orders posts for
 * GetLatestId and so for getKeywordsOfId. Every method gets the database from the helper and
 * closes its own cursor before returning.
 */
package com.pelmevan.blogg.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelmevan.blogg.RSS.Article;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The stored posts. A post is known by its link; readdate tells which one was read last.
 */
public class DataHelper extends SQLiteOpenHelper {

	private static final String TABLE = "posts";
	/**
	 * Shared instance, replaced by getDataHelper whenever it is asked with a different application
	 * context.
	 */
	private static DataHelper dataHelper;
	/**
	 * The application context the helper was made with; getDataHelper compares it by identity.
	 */
	private final Context context;

	private DataHelper(Context context) {
		// Database file posts.db at schema version 1; the null factory means the default cursors
		// are used.
		super(context, "posts.db", null, 1);
		this.context = context;
	}

	/**
	 * One helper for the application; a new application gets a new one.
	 */
	public static synchronized DataHelper getDataHelper(Context ctx){
		Context app = ctx.getApplicationContext();
		// Compared with != so a new Application, such as each Robolectric test gets, yields a new
		// helper rather than one bound to an old context.
		if(dataHelper == null || dataHelper.context != app) dataHelper = new DataHelper(app);
		return dataHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// url is UNIQUE, so one link is one row; read starts at 0 and readdate stays NULL until
		// markAsRead sets it.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, url TEXT UNIQUE, "
				+ "category TEXT, pubdate INTEGER, content TEXT, read INTEGER DEFAULT 0, readdate INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * True when the post was added or one of its fields changed; an update keeps its read state.
	 */
	public Boolean addOrUpdatePost(String title, String description, String url, String category, Date pubDate, String encodedContent){
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("description", description);
		values.put("url", url);
		values.put("category", category);
		values.put("pubdate", pubDate.getTime());
		values.put("content", encodedContent);
		SQLiteDatabase db = getWritableDatabase();
		// Reads back exactly the columns about to be written, so each can be compared with its new
		// value.
		Cursor c = db.query(TABLE, values.keySet().toArray(new String[0]), "url = ?", new String[]{url}, null, null, null);
		try {
			// No row has this link, so it is inserted and read takes its default of 0.
			if(c.moveToFirst() == false){
				db.insert(TABLE, null, values);
				return true;
			}
			for (String key : values.keySet()) {
				// Values are compared as strings. A pubDate of 1000 ms is put as Long 1000 and
				// read from the INTEGER column as "1000", so it matches. TextUtils.equals counts
				// two nulls as equal, so a post with no content is not seen as changed.
				if(!TextUtils.equals(values.getAsString(key), c.getString(c.getColumnIndex(key)))){
					// The update carries only the feed's columns, so read and readdate keep their
					// values; in the tests a changed description returns true while the post stays
					// read.
					db.update(TABLE, values, "url = ?", new String[]{url});
					return true;
				}
			}
			return false;
		} finally {
			c.close();
		}
	}

	/**
	 * Newest first, at most limit posts; hideRead leaves the read ones out.
	 */
	public List<Article> selectBlogs(Boolean hideRead, int limit){
		// The limit is passed as text, e.g. "2" for two rows; with hideRead only rows whose read
		// is 0 are returned.
		Cursor c = getReadableDatabase().query(TABLE, null, hideRead ? "read = 0" : null, null, null, null, "pubdate DESC", String.valueOf(limit));
		List<Article> list = new ArrayList<Article>();
		while (c.moveToNext()) list.add(toArticle(c));
		c.close();
		return list;
	}

	public Article selectBlog(int id){
		Cursor c = getReadableDatabase().query(TABLE, null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
		// Null when no row has this id.
		Article article = c.moveToFirst() ? toArticle(c) : null;
		c.close();
		return article;
	}

	private Article toArticle(Cursor c){
		Article a = new Article();
		a.setId(c.getInt(c.getColumnIndex("id")));
		a.setTitle(c.getString(c.getColumnIndex("title")));
		a.setDescription(c.getString(c.getColumnIndex("description")));
		try {
			a.setUrl(new URL(c.getString(c.getColumnIndex("url"))));
		} catch (MalformedURLException e) {
			// Only links that were read as URLs are stored.
		}
		a.setCategory(c.getString(c.getColumnIndex("category")));
		// pubdate is stored as epoch milliseconds, so it turns straight back into a Date.
		a.setPubDate(new Date(c.getLong(c.getColumnIndex("pubdate"))));
		a.setEncodedContent(c.getString(c.getColumnIndex("content")));
		// Any stored value but 1 counts as unread.
		a.setRead(c.getInt(c.getColumnIndex("read")) == 1);
		return a;
	}

	public int countAllItems(){
		// queryNumEntries returns a long, which is narrowed to int.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
	}

	public int countUnreadItems(){
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "read = 0");
	}

	public void deleteAllBlogs(){
		getWritableDatabase().delete(TABLE, null, null);
	}

	public void markAllAsRead(){
		ContentValues values = new ContentValues();
		values.put("read", 1);
		// Sets read on every row but leaves readdate alone, so GetLatestId does not see posts
		// marked this way.
		getWritableDatabase().update(TABLE, values, null, null);
	}

	public void markAsRead(int id){
		ContentValues values = new ContentValues();
		values.put("read", 1);
		// readdate takes the time of this call in milliseconds, so the latest call wins in
		// GetLatestId.
		values.put("readdate", System.currentTimeMillis());
		getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * The id of the post read last, 0 when none has been read.
	 */
	public int GetLatestId(){
		// Only rows with a readdate, sorted newest readdate first, one row at most.
		Cursor c = getReadableDatabase().query(TABLE, new String[]{"id"}, "readdate IS NOT NULL", null, null, null, "readdate DESC", "1");
		int id = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return id;
	}

	public String getKeywordsOfId(int id){
		// The post's category field, which holds all its categories comma separated, e.g. "garden,
		// weather".
		return selectBlog(id).getCategory();
	}
}
