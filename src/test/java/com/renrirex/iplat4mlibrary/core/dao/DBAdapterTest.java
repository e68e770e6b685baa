/*
 * Exercises the local SQLite store on the database named iPlat4MPoc. DBAdapter.open() creates the
 * permission and metadata tables and stores the metadata EiInfo; its username helpers insert, read
 * and delete rows. DatabaseHelper runs raw SQL, transactions, and updates, queries and deletes
 * driven by condition arrays. After each test the database returned by getDB is closed if it is
 * open, so the next test opens it again.
 */
package com.renrirex.iplat4mlibrary.core.dao;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrirex.iplat4mlibrary.common.Metadata;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private SQLiteDatabase db() {
		// Each call builds a new DatabaseHelper on the same name, so every helper here reads the
		// database that DBAdapter.open() prepared.
		return new DatabaseHelper(app, "iPlat4MPoc").getDB();
	}

	/**
	 * Returns the row count of a raw query and closes the cursor before returning.
	 */
	private int count(String sql) {
		Cursor c = db().rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@After
	public void closeSharedDb() {
		SQLiteDatabase db = db();
		if (db != null && db.isOpen()) db.close();
	}

	@Test
	public void openStoresMetadataAndKeepsUsernames() {
		DBAdapter store = new DBAdapter(app);
		store.open();
		// Only the three listed names are counted, so 3 means each of the tables was created.
		assertEquals(3, count("select name from sqlite_master where name in"
				+ " ('t_permision','t_permission_data','t_metadata')"));
		EiInfo read = MetadataDAO.get(db());
		EiInfo made = Metadata.Create();
		assertEquals(made.getBlocks().keySet(), read.getBlocks().keySet());
		for (String id : made.getBlocks().keySet())
			assertEquals(made.getBlock(id).getRows(), read.getBlock(id).getRows());
		// The result is compared by equals against a boxed Integer 1, so the stored interval must
		// come back as an Integer.
		assertEquals(1, read.get("normal_sync_interval"));

		String sql = "create table t_login(_id INTEGER PRIMARY KEY, user_name TEXT)";
		store.CreatLoginTable("t_login", sql);
		// Called a second time on a table that already exists; this must not throw.
		store.CreatLoginTable("t_login", sql);
		// deleteUsername returns false when there is no row to delete and true once a row was
		// removed.
		assertFalse(store.deleteUsername("t_login"));
		assertTrue(store.insertUsername("t_login", "alice"));
		Cursor c = store.readUsername("t_login");
		assertTrue(c.moveToFirst());
		assertEquals("alice", c.getString(c.getColumnIndex("user_name")));
		c.close();
		assertTrue(store.deleteUsername("t_login"));
		store.close();

		// A second adapter opened on the existing database leaves t_metadata with one row, so
		// open() does not insert the metadata again.
		new DBAdapter(app).open();
		assertEquals(1, count("select * from t_metadata"));
	}

	@Test
	public void rollbackUndoesAndCommitKeeps() {
		new DBAdapter(app).open();
		DatabaseHelper h = new DatabaseHelper(app, "iPlat4MPoc");
		assertTrue(h.exeSql("create table t(v TEXT)"));
		assertTrue(h.beginTransaction());
		h.exeSql("insert into t values('a')");
		// After the rollback the insert is gone, while the commit below keeps its row, so the
		// count goes from 0 to 1.
		assertTrue(h.rollbackTransaction());
		assertEquals(0, count("select * from t"));
		assertTrue(h.beginTransaction());
		h.exeSql("insert into t values('b')");
		assertTrue(h.commitTransaction());
		assertEquals(1, count("select * from t"));
	}

	@Test
	public void conditionsPickTheRows() {
		DBAdapter store = new DBAdapter(app);
		store.open();
		store.CreatLoginTable("t_login", "create table t_login(_id INTEGER PRIMARY KEY, user_name TEXT)");
		store.insertUsername("t_login", "alice");
		store.insertUsername("t_login", "bob");
		DatabaseHelper h = new DatabaseHelper(app, "iPlat4MPoc");
		android.content.ContentValues carol = new android.content.ContentValues();
		carol.put("user_name", "carol");
		// A condition array holds the where clause first and its arguments after it; here the
		// second username's row is renamed.
		h.updateDataWithDict("t_login", carol, new String[]{"user_name=?", "bob"});
		// The or-query matches two rows: the first username and the renamed row.
		Cursor c = h.queryDataWithCondStr("t_login", new String[]{"user_name=? or user_name=?", "alice", "carol"}, "user_name");
		assertEquals(2, c.getCount());
		c.close();
		assertTrue(h.deleteDataWithCondStr("t_login", new String[]{"user_name=?", "alice"}));
		c = store.readUsername("t_login");
		assertTrue(c.moveToFirst());
		assertEquals("carol", c.getString(c.getColumnIndex("user_name")));
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void updateIsReadBack() {
		new DBAdapter(app).open();
		EiInfo info = MetadataDAO.get(db());
		// set stores 5 and update writes the whole EiInfo back; a fresh get then reads the new
		// value through getInt.
		info.set("normal_sync_interval", 5);
		MetadataDAO.update(info, db());
		assertEquals(5, MetadataDAO.get(db()).getInt("normal_sync_interval"));
	}
}
