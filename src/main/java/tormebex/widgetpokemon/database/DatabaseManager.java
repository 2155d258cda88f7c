package tormebex.widgetpokemon.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

import tormebex.widgetpokemon.Pokemon;
import tormebex.widgetpokemon.PokemonType;
import tormebex.widgetpokemon.R;

public class DatabaseManager extends SQLiteOpenHelper {		
	
	private SQLiteDatabase myDataBase;
	public static int DB_VERSION = 1;
	public static String DB_NAME = "pkdb.sqlite";
	private String lang;	
	/**
	 * Static, so every instance uses the context passed to the most recently constructed one.
	 */
	private static Context context;

	public DatabaseManager(Context context) {		
		super(context, DB_NAME, null, DB_VERSION);
		DatabaseManager.context = context;
	}
	
	
	
	public static String getDatabasePath(Context context) {
        // The file SQLiteOpenHelper opens, so the asset is copied to where select() reads it.
        return context.getDatabasePath(DB_NAME).getPath();
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// do nothing - database already exists
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// do nothing - database already exists
	}
	
	public boolean openDB() {
		try {
			// Opened read-only; a failure is reported as false instead of an exception.
			myDataBase = SQLiteDatabase.openDatabase(getDatabasePath(context), null, SQLiteDatabase.OPEN_READONLY);
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Closes database connection
	 */
	public synchronized boolean closeDB() {
		try {
			myDataBase.close();
			return true;
		} catch(Exception e) {
			return false;
		}
	}	
	
	/**
	 * Get cursor from query string
	 * @param strSQL Query to execute
	 * @return Cursor with all records found in DB
	 */
	public Cursor select(String strSQL) {
		// Runs on the helper's own connection, not on the one held by openDB and closeDB.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(strSQL, null);
		return cur;
	}
	
	/**
	 * Retrieve all pokemons from tbl_pokemons
	 * @param field Sort by column
	 * @return Vector with all the available pokemons passed
	 */
	public Vector<Pokemon> queryPokemons(String field) {
		openDB();
		Vector<Pokemon> arlPokemons = new Vector<>();
        // Set correct query
        String strSQL = "SELECT id, number, name" +
				" FROM tbl_pokemons"+
				" ORDER BY " + field + " ASC";
        
		Cursor curPokemons = select(strSQL);
		while(curPokemons.moveToNext()) {
			int id = curPokemons.getInt(curPokemons.getColumnIndex("id"));
			int number = curPokemons.getInt(curPokemons.getColumnIndex("number"));
            String name = curPokemons.getString(curPokemons.getColumnIndex("name"));
			// Create pokemon object and add it to a vector
			Pokemon pokemon = new Pokemon(id, number, name);
            arlPokemons.add(pokemon);
		}		
		
		curPokemons.close();
		closeDB();
		return arlPokemons;
	}
	
	/**
	 * Retrieve information from a Pokemon
	 * @param pokemonId Pokemon ID to retrieve
	 * @return Pokemon with $id_pokemon
	 */
	public Pokemon queryPokemon(int pokemonId) {
		openDB();
		Pokemon pokemon = null;
		String type_name;
        // Any language value other than SP falls back to English type names.
        if(context.getString(R.string.language).equals("SP"))
            type_name = "t2.name_sp";
        else
            type_name = "t2.name_en";

        // GROUP_CONCAT folds every type into one row, e.g. ids "4,7" with names "Fire,Water",
        // paired by position when split.
        String strSQL = "SELECT t1.id, t1.number, t1.name, t2.type_ids, t2.type_names " +
				"FROM tbl_pokemons t1," +
				" (SELECT GROUP_CONCAT(t2.id) AS type_ids, GROUP_CONCAT(" + type_name + ") AS type_names " +
				"FROM tbl_pokemons_types t1 " +
				"INNER JOIN tbl_types t2 ON t2.id = t1.type_id " +
				"WHERE t1.pokemon_id = " + pokemonId +
				") t2 " +
				"WHERE id = " + pokemonId;
		Cursor curPokemon = select(strSQL);
		// Returns null when no pokemon has this id.
		if(curPokemon.moveToNext()) {
			int id = curPokemon.getInt(curPokemon.getColumnIndex("id"));
			int number = curPokemon.getInt(curPokemon.getColumnIndex("number"));
			String name = curPokemon.getString(curPokemon.getColumnIndex("name"));
			String[] strTypesIds = curPokemon.getString(curPokemon.getColumnIndex("type_ids")).split(",");
            String[] strTypesNames = curPokemon.getString(curPokemon.getColumnIndex("type_names")).split(",");
			pokemon = new Pokemon(id, number, name);
			if(strTypesIds != null) {
                for(int x = 0; x < strTypesIds.length; x++) {
                    PokemonType type = new PokemonType(Integer.parseInt(strTypesIds[x]), strTypesNames[x]);
                    pokemon.addType(type);
                }
			}
		}		
		
		curPokemon.close();
		closeDB();
		return pokemon;
	}
}
