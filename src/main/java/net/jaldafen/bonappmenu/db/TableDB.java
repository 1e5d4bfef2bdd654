/*
 * Defines the SQLite table and column names and the CREATE TABLE statements for the restaurant,
 * category and dish tables. Interface fields are implicitly public static final, so they are
 * compile-time constants.
 */
package net.jaldafen.bonappmenu.db;

public interface TableDB
{
	String TABLE_NAME_STRUTTURE = "struttura";
	
	String TABLE_NAME_CATEGORIE = "categoria";
	
	String TABLE_NAME_PIATTI = "piatto";
	
	/**
	 * In SQLite an INTEGER PRIMARY KEY column becomes an alias for the rowid.
	 */
	String COLUMN_NAME_ID = "_id";
	
	String COLUMN_NAME_STR_ID = "str_id";
	
	String COLUMN_NAME_CAT_ID = "cat_id";
		
	String COLUMN_NAME_NOME = "nome";
	
	String COLUMN_NAME_STD_NOME = "std_nome";
	
	String COLUMN_NAME_INDIRIZZO = "indirizzo";
	
	String COLUMN_NAME_DESCRIZIONE = "descrizione";
	
	String COLUMN_NAME_LANG = "lang";
	
	String COLUMN_NAME_FOTO = "foto";
	
	String COLUMN_NAME_FOTO_SIZE = "foto_size";
	
	String COLUMN_NAME_FOTO_TM = "foto_tm";
	
	String COLUMN_NAME_PREZZO = "prezzo";
	
	String COLUMN_NAME_QRCODE = "qrcode";
	
	String COLUMN_NAME_VALUTA = "valuta";
	
	String COLUMN_NAME_PREFERITO = "preferito";
	
	String COLUMN_NAME_ORDINAZIONE = "ordinazione";

	/**
	 * Builds "CREATE TABLE struttura ( _id INTEGER PRIMARY KEY, nome TEXT , ..." and ends with
	 * preferito INTEGER.
	 */
	String CREATE_TABLE_ENTRIES_STRUTTURE = "CREATE TABLE " + TABLE_NAME_STRUTTURE
			+ " ( " + COLUMN_NAME_ID + " INTEGER PRIMARY KEY, " +  COLUMN_NAME_NOME + " TEXT , " + COLUMN_NAME_INDIRIZZO
			+ " TEXT, " + COLUMN_NAME_DESCRIZIONE + " TEXT, " + COLUMN_NAME_LANG + " TEXT , "+ COLUMN_NAME_FOTO + " TEXT , "
			+ COLUMN_NAME_FOTO_SIZE+ " TEXT , "+ COLUMN_NAME_FOTO_TM+ " TEXT , "+ COLUMN_NAME_QRCODE+ " TEXT , "
			+ COLUMN_NAME_VALUTA + " TEXT , " + COLUMN_NAME_PREFERITO + " INTEGER )";

	/**
	 * Categories point to their restaurant through str_id, declared INTEGER.
	 */
	String CREATE_TABLE_ENTRIES_CATEGORIE = "CREATE TABLE " + TABLE_NAME_CATEGORIE
			+ " ( " + COLUMN_NAME_ID + " INTEGER PRIMARY KEY, " +  COLUMN_NAME_STR_ID + " INTEGER , " + COLUMN_NAME_NOME
			+ " TEXT , "+ COLUMN_NAME_STD_NOME + " TEXT)";

	/**
	 * Dishes point to their category through cat_id, declared TEXT, and also store ordinazione as
	 * INTEGER.
	 */
	String CREATE_TABLE_ENTRIES_PIATTI = "CREATE TABLE " + TABLE_NAME_PIATTI
			+ " ( " + COLUMN_NAME_ID + " INTEGER PRIMARY KEY, " +  COLUMN_NAME_CAT_ID + " TEXT , " + COLUMN_NAME_NOME
			+ " TEXT , "+ COLUMN_NAME_ORDINAZIONE + " INTEGER, " + COLUMN_NAME_PREZZO + " TEXT , " + COLUMN_NAME_DESCRIZIONE 
			+ " TEXT, " + COLUMN_NAME_FOTO + " TEXT, "+ COLUMN_NAME_FOTO_SIZE + " TEXT , "+ COLUMN_NAME_FOTO_TM + " TEXT)";
			

	
	
}
