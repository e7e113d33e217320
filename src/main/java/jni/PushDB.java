/*
 * Keeps scheduled local pushes in a SQLite table, pdata, so they survive restarts. Inserts go
 * through a queue drained by one background thread, while deletes and queries run at once on the
 * caller's thread. The constructor opens the database and starts that thread. RemoveOld drops
 * entries whose time has passed, and SetPush replays the rest through MyDeviceJNI.setLocalPush.
 */
package jni;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

public class PushDB {
		
   private class PushDBHelper extends SQLiteOpenHelper {
        public PushDBHelper(Context context) {
        	//version 변경시 주의
        	//onUpgrade에 적절한 처리 필요
            super(context, PUSHDB_NAME, null, PUSHDB_VER);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// id is the primary key, so each push id maps to one row; time holds absolute seconds,
        	// which RemoveOld and CheckType compare against.
        	db.execSQL("CREATE  TABLE pdata (id INTEGER PRIMARY KEY  NOT NULL , type INTEGER NOT NULL , time INTEGER NOT NULL , msg VARCHAR NOT NULL , msgTitle VARCHAR NOT NULL )");
            
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        	//버전 변경시 기존 테이블 유지 필요시 처리
        }
    }
	
   private SQLiteDatabase db;
   private DBThread thread;
   private final String PUSHDB_NAME = "pdb";
   private final int PUSHDB_VER = 1;
    
   class PData {
	   public int id;
	   public int type;
	   public long time;
	   public String msg;
	   public String msgTitle;
   }
   
   class DBThread extends Thread {
	   
	   /**
	    * Guarded by its own monitor, which add and run both lock.
	    */
	   private Queue<PData> q = new LinkedList<PData>();
	   public void add( int id, int type, long time, String msg, String msgTitle ){
		   synchronized (q) {
			   PData d = new PData();
			   d.id = id;
			   d.type = type;
			   d.time = time;
			   d.msg = msg;
			   d.msgTitle = msgTitle;
			   q.add(d);
		   }
		   // wakes the worker from its sleep
		   interrupt();
	   }
	   /**
	    * Loops forever, inserting one queued item per pass or sleeping 300000 ms (five minutes)
	    * when the queue is empty. An interrupt that arrives while the worker is busy stays set, so
	    * its next sleep throws at once and the queue is checked again.
	    */
	   public void run() {
		   while(true){
			   
			   Log.d("LOCALPUSH","th run");
			   
			   PData data = null;
			   
			   synchronized (q) {
				if( q.size() > 0 )
					data = q.poll();				
				
			   }
			   
			   if( data != null ){
				   
				   ContentValues value = new ContentValues();
				   value.put("id", data.id);
				   value.put("type", data.type);
				   value.put("time", data.time);
				   value.put("msg", data.msg);
				   value.put("msgTitle", data.msgTitle);
				   
				   // CONFLICT_REPLACE overwrites an existing row with the same id, so rescheduling
				   // a push updates it; -1 means the insert failed.
				   long ret = db.insertWithOnConflict("pdata", null, value, SQLiteDatabase.CONFLICT_REPLACE );
				   if( ret != -1L ){
					   Log.d("LOCALPUSH","insert OK - " + data.id);
				   }
				   else{
					   Log.d("LOCALPUSH","insert fail - " + data.id);
				   }
			   }
			   else{
				   try {
				      sleep(300000);
				   } catch (Exception e) {
				   }
			   }				   
		   }
	   }
   }
   
   public PushDB(Context c) {
	   PushDBHelper helper = new PushDBHelper(c);
       // getWritableDatabase runs onCreate to create the table on first use.
       db = helper.getWritableDatabase();       
       thread = new DBThread();
       thread.start();
   }
   
   public void SetLocalPush( int id, int type, long time, String msg, String msgTitle ) {
	   thread.add( id, type, time, msg, msgTitle );
   }

   public void UnsetLocalPush( int id ) {
	   // Runs at once on the caller's thread rather than through the worker queue; ret counts the
	   // deleted rows.
	   int ret = db.delete("pdata", "id=" + id, null);
	   if( ret > 0 ){
		    Log.d("PDB","delete OK - " + id);		   
	   }
	   else{
		   Log.d("PDB","delete fail - " + id);
	   }
   }
   public void RemoveOld() {
	   // Seconds, matching the time column; a row whose time equals now is kept.
	   long now = Calendar.getInstance().getTimeInMillis() / 1000;
	   int ret = db.delete("pdata", "time<" + now, null);
	   Log.d("PDB","delete old - " + ret);
   }
   public void SetPush() {
	   Log.d("PDB","SetPush- Start");
	   Cursor c = db.query("pdata", new String[]{"id","type","time","msg","msgTitle"}, null, null, null, null, null);
	   // Each row goes to MyDeviceJNI.setLocalPush, which schedules it again and re-queues its
	   // insert.
	   while (c.moveToNext()) {
		   int id = c.getInt(0);
		   int type = c.getInt(1);
		   long time = c.getLong(2);
		   String msg = c.getString(3);
		   String msgTitle = c.getString(4);   

		   MyDeviceJNI.setLocalPush(id, type, time, msg, msgTitle);
		   
	   }
	   c.close();
   }
   public Boolean CheckType( int type, long time ) {
	   
	   // Matches rows of the given type with time in (time − 60, time + 60]. Example: time 1000
	   // matches 941 through 1060.
	   Cursor c = db.query("pdata", new String[]{"id","time"}, "type=? AND time>? AND time<=?", new String[] {String.format("%d",type),String.format("%d",time - 60),String.format("%d",time + 60)}, null, null, null);

	   Boolean ret;
	   if( c.getCount() > 0){
		   Log.d("PDB","CHECK TYPE =  " + type + " AND TRUE");
		   ret = true;
	   }
	   else{
		   Log.d("PDB","CHECK TYPE =  " + type + " AND FALSE");
		   ret = false;
	   }
	   c.close();
	   return ret;   
   }
}
