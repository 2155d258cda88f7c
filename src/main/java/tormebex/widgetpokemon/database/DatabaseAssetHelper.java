package tormebex.widgetpokemon.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseAssetHelper extends SQLiteOpenHelper {		
	
	private final String TAG="DatabaseAssetsHelper";
	
	private Context context;

	public DatabaseAssetHelper(Context context) {		
		// Same file name and version as DatabaseManager, so both helpers address the one database
		// file.
		super(context, DatabaseManager.DB_NAME, null, DatabaseManager.DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// do nothing - database already exists
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// do nothing - database already exists
	}
	
	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException
	{
		boolean mDataBaseExist = checkDataBase();
		// The asset is copied only when no file exists yet; an existing file is kept as it is.
		if(!mDataBaseExist)
		{
			try 
			{
				copyDataBase();
				Log.e(TAG, "createDatabase database created");
			} 
			catch (IOException mIOException)
			{
				Log.e(TAG, mIOException.toString());
				// A failed copy is rethrown as an unchecked Error, so callers never receive the
				// declared IOException from this path.
				throw new Error("ErrorCopyingDataBase");
			}
		}
	}
	
	/**
	 * Check if the database already exists to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() 
	{		
		File dbFile = new File(DatabaseManager.getDatabasePath(context));
		return dbFile.exists();
	}
	
	/**
	 * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
	 * This is done by transferring byte stream.
	 * */
	private void copyDataBase() throws IOException
	{
		//Open your local db as the input stream
		this.getReadableDatabase().close();
		// The readable-database call above makes SQLite create the databases folder and an empty
		// file, which the asset bytes then overwrite once it is closed again.
		InputStream mInput = context.getApplicationContext().getAssets().open(DatabaseManager.DB_NAME);
		// Path to the just created empty db
		String outFileName = DatabaseManager.getDatabasePath(context);
		//Open the empty db as the output stream
		OutputStream mOutput = null;
		try {
			mOutput = new FileOutputStream(outFileName);
		} catch(Exception ex) {
			Log.e(TAG, ex.toString());
		}
		//transfer bytes from the inputfile to the outputfile
		byte[] mBuffer = new byte[1024];
		int mLength;
		// read returns -1 at end of stream; a 2500-byte asset is written as chunks of 1024, 1024
		// and 452 bytes.
		while ((mLength = mInput.read(mBuffer)) > 0)
		{
			mOutput.write(mBuffer, 0, mLength);
		}
		//Close the streams
		mOutput.flush();
		mOutput.close();
		mInput.close();
	}
	
	public boolean deleteDB()
	{
		File fileDB = new File(DatabaseManager.getDatabasePath(context));
		// Returns false when the file is absent or cannot be removed.
		return fileDB.delete();
	}
}
