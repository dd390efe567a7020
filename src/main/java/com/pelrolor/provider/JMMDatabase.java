/*
 * Extends the base SQLite helper with extra item and media columns and two more tables, comments
 * and images. The static block sets the database name, version and extended create statements in
 * inherited fields before any constructor can pass them to the base helper. onCreate builds the
 * base schema first, then the two extra tables and the indexes. onUpgrade drops the two extra
 * tables and delegates to the base helper. One shared instance is created by initInstance and read
 * back through getInstance.
 */
package com.pelrolor.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerDatabase;

/**
 * 
 * Description : Interface technique de base de données JMM
 * 
 */
public class JMMDatabase extends KTRssPlayerDatabase {

	public static boolean mDebugMode = false;

	/**
	 * Assigned only by initInstance, so getInstance returns null until that has been called.
	 */
	private static KTRssPlayerDatabase mInstance;

	/** Tag des logs, nom, version et schémas étendus de la base */
	static {
		TAG = "MI:JMMDatabase";
		/** Nom du fichier de base de donnée */
		DATABASE_NAME = "morandini.db";
		/** Nom de la version de la base de données */
		DATABASE_VERSION = 8;
		// Appends the extra item columns to the base prefix and closes the column list with ")".
		SQL_CREATE_TABLE_ITEM = SQL_CREATE_TABLE_ITEM_UPGRADABLE + "'" + JMMContract.JMMItemColumns.JMM_COMMENTS + "' INTEGER, '"
				+ JMMContract.JMMItemColumns.JMM_NOTE + "' FLOAT, '" + JMMContract.JMMItemColumns.JMM_VUES + "' INTEGER, '"
				+ JMMContract.JMMItemColumns.JMM_NB_IMAGE + "' INTEGER, '" + JMMContract.JMMItemColumns.JMM_TYPE_ARTICLE + "' INTEGER, '"
				+ JMMContract.JMMItemColumns.JMM_CARTOUCHE + "' TEXT, '" + JMMContract.JMMItemColumns.JMM_IMAGE + "' TEXT)";
		SQL_CREATE_TABLE_MEDIA = SQL_CREATE_TABLE_MEDIA_UPGRADABLE + "'" + JMMContract.JMMMediaColumns.JMM_TYPE_ARTICLE + "' INTEGER );";
	}

	/** Execute onCreate */
	@Override
	public void onCreate(final SQLiteDatabase db) {
		if (mDebugMode) {
			Log.d(TAG, "onCreate");
		}

		// The base tables must exist before JMMTables.INDEX, which also indexes items, feeds_items
		// and medias.
		super.onCreate(db);
		db.execSQL("CREATE TABLE " + JMMTables.COMMENTS + " ( '_id' INTEGER PRIMARY KEY NOT NULL, 'comment_id' INTEGER , "
				+ "'author' CHAR(256), 'date' CHAR(256), 'description' CHAR(256), " + "'reaction' CHAR(256), 'platform_id' INTEGER, "
				+ "'item_id' CHAR(128));");
		db.execSQL("CREATE TABLE " + JMMTables.IMAGES + " ( '_id' INTEGER PRIMARY KEY NOT NULL, 'image_item_id' CHAR(128) , "
				+ "'image_url' CHAR(256), 'type' CHAR(256));");
		db.execSQL(JMMTables.INDEX);

	}

	/** Execute l'upgrade de la base */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		if (mDebugMode) {
			Log.d(TAG, "onUpgrade()-i=[" + oldVersion + "]-j=[" + newVersion + "]");
		}

		// Comment and image rows are dropped on any version change, and none of their data is
		// carried over.
		db.execSQL("DROP TABLE IF EXISTS " + JMMTables.COMMENTS);
		db.execSQL("DROP TABLE IF EXISTS " + JMMTables.IMAGES);

		super.onUpgrade(db, oldVersion, newVersion);
	}

	/** Constructeur */
	public JMMDatabase(final Context context) {
		super(context, DATABASE_NAME, DATABASE_VERSION);
	}

	/** Tables */
	public interface JMMTables {
		/** Table des commentaires */
		String COMMENTS = "comments";
		/** Table des images */
		String IMAGES = "images";

		// Restrictions de jointures et requêtes
		/** Restriction de l'image sur le type d'articles (liste / carousel) */
		String MEDIAS_IMAGE_TYPE_RESTRICTION = "medias." + JMMContract.JMMMediaColumns.JMM_TYPE_ARTICLE + " = items."
				+ JMMContract.JMMItemColumns.JMM_TYPE_ARTICLE;
		/**
		 * Left joins keep items that have no feeds_items row or no image. The images subquery is
		 * ordered by newest _id.
		 */
		String ITEMS_JOIN_IMAGES = "items LEFT JOIN feeds_items ON feeds_items.item_id = items.item_id LEFT OUTER JOIN "
				+ " ( SELECT * FROM " + IMAGES + " ORDER BY _id DESC ) " + " ON items.item_id=image_item_id";
		/**
		 * The &ITEM_ID& token is replaced textually by callers using PARAM_ITEM_ID_FOR_REQUEST,
		 * not bound as a "?" argument.
		 */
		String ITEM_ID_JOIN_IMAGES_BEGIN = "items LEFT JOIN feeds_items ON feeds_items.item_id = items.item_id LEFT OUTER JOIN "
				+ " ( SELECT * FROM " + IMAGES + " ORDER BY _id DESC ) " + " ON items.item_id=image_item_id"
				+ " WHERE items.item_id = &ITEM_ID& GROUP BY items.item_id";

		/** Index des Tables */
		String INDEX = "CREATE INDEX JMMINDEX01 ON items (item_id); CREATE INDEX JMMINDEX02 ON feeds_items (item_id); "
				+ "CREATE INDEX JMMINDEX03 ON feeds_items (feed_id); CREATE INDEX JMMINDEX04 ON medias (media_item_id); "
				+ "CREATE INDEX JMMINDEX05 ON " + IMAGES + " (image_item_id); CREATE INDEX JMMINDEX06 ON " + COMMENTS + " (item_id); ";

	}

	public static final String PARAM_ITEM_ID_FOR_REQUEST = "&ITEM_ID&";

	/***
	 * Accesseur sur l'instance de la base
	 */
	public static KTRssPlayerDatabase getInstance() {
		return mInstance;
	}

	/**
	 * Each call builds a new helper and replaces the shared one. JMMProvider.onCreate calls this.
	 */
	public static KTRssPlayerDatabase initInstance(Context appContext) {
		mInstance = new JMMDatabase(appContext);
		return mInstance;
	}

}
