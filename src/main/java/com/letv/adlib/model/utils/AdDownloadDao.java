/*
 * Stores and reads ad download state in two SQLite tables: download_info holds per-thread progress
 * rows keyed by shortUrl, and download_history holds one record per finished download with its
 * stored file path. Each method gets a database from the helper, runs one bound-argument
 * statement, logs it through ARKDebugManager, and closes the cursor and database in finally, so no
 * handle stays open between calls. Every exception is printed and swallowed, and readers then fall
 * back to false, 0, null or an empty list. Inserting history triggers cleanupHistory, which trims
 * the oldest records and their files once the table passes 15 rows.
 */
package com.letv.adlib.model.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.DownloadHistory;
import com.letv.adlib.model.ad.DownloadInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdDownloadDao {

	/**
	 * Built once per DAO from the context; every method asks it for a fresh database handle and
	 * closes that handle before returning.
	 */
	private ArkAdDbUtil dbHelper;  
	private static final String TAG = "ark_db";
	
	public AdDownloadDao(Context context) {  
		dbHelper = new ArkAdDbUtil(context);  
    }
	
	public boolean isHasInfors(String shortUrl){
		SQLiteDatabase database = null;
		Cursor cursor = null;
		int count=0;
		try{
			database = dbHelper.getReadableDatabase();
			String sql = "select count(*) from download_info where shortUrl=?";
			String[]	 bindArgs =new String[] { shortUrl };
			cursor = database.rawQuery(sql,bindArgs );
			// The logged text swaps each ? for its argument only for display; the query itself
			// still binds shortUrl, so quoting in the log does not matter.
			ARKDebugManager.log(TAG, String.format(sql.replace("?","%s"),(Object[])bindArgs ));
			// count(*) always yields exactly one row, so moving to it without checking the result
			// is enough before reading column 0.
			cursor.moveToFirst();
			count= cursor.getInt(0);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		// Any failure leaves count at 0, so errors read as "no rows" rather than propagating.
		return count > 0;
	}  
	
	public void saveInfo(DownloadInfo info) {
		SQLiteDatabase database = null;
		try{
			database = dbHelper.getWritableDatabase();
			String sql = "insert into download_info(thread_id,start_pos, end_pos,compelete_size,url,shortUrl,localPath) values (?,?,?,?,?,?,?)";
			// Argument order must match the column list above: thread id, start, end, completed
			// size, url, shortUrl, local path.
			Object[] bindArgs = { info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompeleteSize(), info.getUrl(), info.getShortUrl(),
					info.getLocalPath() };
			
			ARKDebugManager.log(TAG, String.format(sql.replace("?","%s"),bindArgs));
			database.execSQL(sql, bindArgs );
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (database != null) {
				database.close();
			}
		}
	}
	
	/**
	 * Returns null when no row matches or when the query throws.
	 */
	public DownloadInfo getInfo(String shortUrl){
		SQLiteDatabase database = null;
		DownloadInfo obj =new DownloadInfo();
		Cursor cursor = null;
		try{
			database = dbHelper.getReadableDatabase();
			String sql = "select thread_id, start_pos, end_pos,compelete_size,url,shortUrl,localPath from download_info where shortUrl=?";
			cursor = database.rawQuery(sql, new String[] {shortUrl });
			if (cursor.moveToFirst()) {
				// Column indexes follow the select list, so reordering the SQL columns requires
				// reordering these getters.
				obj = new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4),cursor.getString(5),cursor.getString(6));
			}else{
				// Returning inside try still runs finally, so the cursor and database are closed
				// on the no-match path too.
				return null;
			}
		}catch (Exception e) {
			e.printStackTrace();
			// Clears the placeholder object so a failed query also yields null, matching the
			// no-row case.
			obj = null;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return obj;
	}
	
	public List<DownloadInfo> getAllInfo() {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		try{
			database = dbHelper.getReadableDatabase();
			String sql = "select thread_id, start_pos, end_pos,compelete_size,url,shortUrl,localPath from download_info";
			cursor = database.rawQuery(sql,null );
			// The cursor starts before the first row, so moveToNext visits each row once; an empty
			// table or a failure returns an empty list.
			while (cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4),cursor.getString(5),cursor.getString(6));
				list.add(info);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return list;

	}

	/**
	 * Sets the same completed size on every download_info row sharing this shortUrl, e.g. 2048
	 * written to all thread rows of one download.
	 */
	public void updataInfo(long completeSize, String shortStr) {
		SQLiteDatabase database = null;
		try{
			database = dbHelper.getReadableDatabase();
			String sql = "update download_info set compelete_size=? where shortUrl=?";
			Object[] bindArgs = { completeSize, shortStr };
			ARKDebugManager.log(TAG, String.format(sql.replace("?","%s"),bindArgs));
			database.execSQL(sql, bindArgs);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Closes the helper itself, separate from the per-call database closes done by the other
	 * methods.
	 */
	public void closeDb() {
		dbHelper.close();
	}
	
	public void delete(String shortUrl){
		SQLiteDatabase database = null;
		try{
			database = dbHelper.getReadableDatabase();
			// Removes every progress row for this shortUrl in one statement.
			database.delete("download_info", "shortUrl=?", new String[]{shortUrl});
			ARKDebugManager.log(TAG, "delete shortUrl" +shortUrl);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (database != null) {
				database.close();
			}
		}
	}
	
	public void recordHistory(DownloadHistory info) {
		if (info == null) {
			return;
		}
		SQLiteDatabase database = null;
		try{
			database = dbHelper.getWritableDatabase();
			String sql = "insert into download_history(url,compelete_size, adid , oiid , oid, storedPath,type, shortUrl) values (?,?,?,?,?,?,?,?)";
			Object[] bindArgs = {info.getUrl(),info.getCompelete_size(), info.getAdid(), info.getOiid(), info.getOid(),  info.getStoredPath(),
					info.getType(),info.getShortUrl() };
			
			ARKDebugManager.log(TAG, String.format(sql.replace("?","%s"),bindArgs));
			database.execSQL(sql, bindArgs );
			// Runs after the insert so the new row is included in the count that decides whether
			// trimming happens.
			cleanupHistory();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (database != null) {
				database.close();
			}
		}
	}

	public void updateHistory(DownloadHistory info) {
		if (info == null) {
			return;
		}
		SQLiteDatabase database = null;
		try{
			// Existence is checked by url; with no match a full row is inserted through
			// recordHistory, which may also trim history.
			DownloadHistory obj = getHistory(info.getUrl());
			if (obj == null) {
				recordHistory(info);
			} else {
				database = dbHelper.getWritableDatabase();
				// Only the ad ids and stored path are rewritten, on rows matching shortUrl; url,
				// size and type keep their earlier values.
				String sql = "update download_history set adid=?,oiid=?,oid=?,storedPath=? where shortUrl=?";
				Object[] bindArgs = {info.getAdid(), info.getOiid(), info.getOid(),  info.getStoredPath(),info.getShortUrl() };
				
				ARKDebugManager.log(TAG, String.format(sql.replace("?","%s"),bindArgs));
				database.execSQL(sql, bindArgs);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (database != null) {
				database.close();
			}
		}
	}

	public DownloadHistory getHistory(String url) {
		SQLiteDatabase database = null;
		DownloadHistory obj =null;
		Cursor cursor = null;
		try{
			database = dbHelper.getReadableDatabase();
			// Sorting by _id descending makes moveToFirst pick the newest row for this url.
			String sql = "select _id,url,compelete_size, adid , oid , oiid ,createdtime, type,storedPath,shortUrl from download_history where url=? order by _id DESC";
			cursor = database.rawQuery(sql, new String[] {url });
			if (cursor.moveToFirst()) {
				// createdtime is read by name and parsed with minute precision; a parse failure
				// lands in catch and the method returns null.
				String myDate = cursor.getString(cursor.getColumnIndex("createdtime"));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// Index 6 is skipped here because createdtime was already parsed above; indexes 4
				// and 5 are oid then oiid, in select order.
				obj = new DownloadHistory(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5),sdf.parse(myDate), cursor.getString(7),cursor.getString(8),
						cursor.getString(9));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return obj;
	}
	
	public DownloadHistory getHistoryByShortUrl(String shortUrl) {
		SQLiteDatabase database = null;
		DownloadHistory obj =null;
		Cursor cursor = null;
		try{
			database = dbHelper.getReadableDatabase();
			// Same lookup as getHistory but matched on shortUrl, again taking the newest row.
			String sql = "select _id,url,compelete_size, adid , oid , oiid ,createdtime, type,storedPath,shortUrl from download_history where shortUrl=? order by _id DESC";
			cursor = database.rawQuery(sql, new String[] {shortUrl });
			if (cursor.moveToFirst()) {
				String myDate = cursor.getString(cursor.getColumnIndex("createdtime"));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				obj = new DownloadHistory(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5),sdf.parse(myDate), cursor.getString(7),cursor.getString(8),
						cursor.getString(9));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return obj;
	}
	
	public DownloadHistory getLastHistory() {
		SQLiteDatabase database = null;
		DownloadHistory obj=null;
		Cursor cursor = null;
		try{
			database = dbHelper.getReadableDatabase();
			String sql = "select _id,url,compelete_size, adid , oid , oiid ,createdtime,type,storedPath,shortUrl from download_history order by _id DESC";
			cursor = database.rawQuery(sql, null );
			// The getCount check keeps an empty table from reaching the column reads; the
			// descending sort makes the first row the latest record.
			if (cursor.getCount()>0) {
				cursor.moveToFirst();
				String myDate = cursor.getString(cursor.getColumnIndex("createdtime"));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				obj = new DownloadHistory(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5),sdf.parse(myDate), cursor.getString(7),cursor.getString(8),
						cursor.getString(9));
			 }
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if (database != null) {
				database.close();
				
			}
		}
		return obj;
	}

	public void deleteHistory(String filePath,String shortUrl){
		SQLiteDatabase database = null;
		try{
			// The file is removed before the row; if file deletion throws, the catch skips the row
			// delete and the record stays.
			FileUtils.fileDelete(filePath);
			database = dbHelper.getReadableDatabase();
			database.delete("download_history", "shortUrl=?", new String[]{shortUrl});
			ARKDebugManager.log(TAG, "delete history,filepath="+filePath +",shortUrl:"+shortUrl);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (database != null) {
				database.close();
				
			}
		}
	}
	
	public void deleteHistory(DownloadHistory info){
		SQLiteDatabase database = null;
		try{
			if(info!=null){
				// Delegates to the path and shortUrl variant; a null record does nothing.
				deleteHistory(info.getStoredPath(),info.getShortUrl());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (database != null) {
				database.close();
				
			}
		}
	}
	
	public int getHistoryCount() {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try{
			database = dbHelper.getReadableDatabase();
			String sql = "select count(*)  from download_history";
			cursor = database.rawQuery(sql,null );
			cursor.moveToFirst();
			int resultCount=cursor.getInt(0);
			// The value is captured before closing, and finally runs after the return expression,
			// so closing again there does not change the result; failures return 0.
			cursor.close();
			return resultCount;
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return 0;
	}
	
	public void cleanupHistory(){
		int count= getHistoryCount();
		// Example: 16 rows exceed 15, so the 5 oldest are fetched and removed, leaving 11; rows
		// sharing a shortUrl with those go too, since deletion is by shortUrl.
		if(count>15){
			ARKDebugManager.log(TAG, "delete history,history great than 15 :::"+count);
			List<DownloadHistory> list= getTopNHisotryList(5);
			Iterator<DownloadHistory> itr= list.iterator();
			while(itr.hasNext()){
				DownloadHistory obj =itr.next();
				if(obj!=null){
					// Each call deletes the stored file and then the matching history rows.
					deleteHistory(obj);
				}
			}
		}
	}
	
	public List<DownloadHistory> getTopNHisotryList(int top) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		List<DownloadHistory> list = new ArrayList<DownloadHistory>();
		try{
			database = dbHelper.getReadableDatabase();
			// Ascending _id order with limit 0,top returns the oldest records first, at most top
			// of them.
			String sql = "select _id,url,compelete_size, adid , oid , oiid ,createdtime,type,storedPath,shortUrl from download_history order by _id asc limit 0,?";
			// The limit is bound as a string; a top of 5 becomes "5".
			cursor = database.rawQuery(sql, new String[] {top+""} );
			while (cursor.moveToNext()) {
				// A date that fails to parse ends the loop through catch, and the rows collected
				// so far are still returned.
				String myDate = cursor.getString(cursor.getColumnIndex("createdtime"));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				DownloadHistory info = new DownloadHistory(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
						cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), sdf.parse(myDate),cursor.getString(7),cursor.getString(8),cursor.getString(9));
				list.add(info);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return list;
	}

}
