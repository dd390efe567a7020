package com.pelrolor.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

import com.cyvivik.feedget.rssplayer.helper.KTStatementHelper;

public class StatementHelper extends KTStatementHelper {

	// JMM _ITEM_INSERT_PROJECTION = 'item_id' + 'title' + 'article_preview' +
	// 'author' + 'category' + 'guid' + 'content_encoded' + 'link' + 'comments'
	// + 'date'+ 'jmm_comments'+ 'jmm_note'+ 'jmm_type_article'+'jmm_nb_image'
	// + 'jmm_vues'+'jmm_cartouche'+ 'jmm_image'
	protected final String JMM_ITEM_INSERT = "INSERT INTO items(item_id,title,article_preview,"
			+ "author,category,guid,content_encoded,link,comments,date,jmm_comments,"
			+ "jmm_note,jmm_type_article,jmm_nb_image,jmm_vues,jmm_cartouche,jmm_image) VALUES (?,?,?,"
			+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

	protected final String JMM_ITEM_UPDATE = "UPDATE items SET item_id = ?,title = ?,"
			+ "article_preview = ?,author = ?,category = ?,guid = ?,content_encoded = "
			+ "?,link = ?,comments = ?,date = ?,jmm_comments = ?,jmm_note = "
			+ "?,jmm_type_article = ?,jmm_nb_image = ?,jmm_vues = ?," + "jmm_cartouche = ?,jmm_image = ?"
			+ " WHERE _id = ? AND jmm_type_article=?;";

	protected final String JMM_MEDIAS_INSERT = "INSERT INTO medias("
			+ "media_url,length,type,format,media_item_id,jmm_media_type_article) VALUES (?,?,?,?,?,?);";

	public final static String COMMENT_REQUEST_INSERT = "INSERT INTO "
			+ "comments(comment_id,author,date,description,reaction,platform_id,item_id) "
			+ "VALUES (?,?,?,?,?,?,?);";
	public final String IMAGES_INSERT = "INSERT INTO images(image_url,type,image_item_id) VALUES (?,?,?);";

	/**
	 * Get the insert item statement.
	 * 
	 * @return the insert item statement
	 */
	@Override
	public String getItemInsertStatement() {
		return JMM_ITEM_INSERT;
	}

	/**
	 * Get the update item statement.
	 * 
	 * @return the update item statement
	 */
	@Override
	public String getItemUpdateStatement() {
		return JMM_ITEM_UPDATE;
	};

	/**
	 * Bind insert item values.
	 * 
	 * @param statement
	 *            binding values of this statement
	 * @param values
	 *            values to bind
	 */
	@Override
	protected void bindInsertItem(SQLiteStatement statement, ContentValues values) {
		// The parent binds the shared item columns first; the JMM-specific values then fill
		// indexes 11 to 17.
		super.bindInsertItem(statement, values);
		// A key that fails the check is not bound, and because bindings were cleared beforehand
		// that column is written as NULL.
		if (containsValidKey(values, "jmm_comments")) {
			statement.bindLong(JMM_ITEM_PROJ.JMM_COMMENTS,
					values.getAsInteger("jmm_comments"));
		}

		if (containsValidKey(values, "jmm_note")) {

			statement.bindDouble(JMM_ITEM_PROJ.JMM_NOTE,
					values.getAsFloat("jmm_note"));
		}

		if (containsValidKey(values, "jmm_type_article")) {

			statement.bindLong(JMM_ITEM_PROJ.JMM_TYPE_ARTICLE,
					values.getAsInteger("jmm_type_article"));
		}
		if (containsValidKey(values, "jmm_nb_image")) {

			statement.bindLong(JMM_ITEM_PROJ.JMM_NB_IMAGE,
					values.getAsInteger("jmm_nb_image"));
		}
		if (containsValidKey(values, "jmm_vues")) {

			statement.bindLong(JMM_ITEM_PROJ.JMM_VUES,
					values.getAsInteger("jmm_vues"));
		}
		if (containsValidKey(values, "jmm_cartouche")) {

			statement.bindString(JMM_ITEM_PROJ.JMM_CARTOUCHE,
					values.getAsString("jmm_cartouche"));
		}
		if (containsValidKey(values, "jmm_image")) {

			statement.bindString(JMM_ITEM_PROJ.JMM_IMAGE,
					values.getAsString("jmm_image"));
		}
	}

	/**
	 * Update an item.
	 * 
	 * @param statement
	 *            binding values of this statement
	 * @param values
	 *            values to bind
	 */
	public void updateItem(SQLiteStatement statement, ContentValues values, int base_id, int type_article) {
		// Clears bindings from the previous row so any key absent from values becomes NULL instead
		// of keeping an old value.
		statement.clearBindings();
		bindUpdateItem(statement, values, base_id, type_article);
		statement.execute();
	}

	/**
	 * Bind update item values.
	 * 
	 * @param statement
	 *            binding values of this statement
	 * @param values
	 *            values to bind
	 */
	protected void bindUpdateItem(SQLiteStatement statement, ContentValues values, int base_id, int type_article) {
		// Binds the seventeen column values at the same indexes the insert uses, since the
		// update's SET list names the same columns in the same order.
		this.bindInsertItem(statement, values);
		// The SET list fills indexes 1 to 17, so the WHERE placeholders must be 18 and 19; adding
		// a column to the SET list shifts both.
		statement.bindLong(JMM_ITEM_UPDATE_PROJ.WHERE_BASE_ID, base_id);
		statement.bindLong(JMM_ITEM_UPDATE_PROJ.WHERE_TYPE_ARTICLE, type_article);
	}

	/**
	 * Get the insert medias statement.
	 * 
	 * @return the insert medias statement
	 */
	@Override
	public String getMediasInsertStatement() {
		return JMM_MEDIAS_INSERT;
	}

	/**
	 * Bind medias values.
	 * 
	 * @param statement
	 *            binding values of this statement
	 * @param values
	 *            values to bind
	 */
	@Override
	protected void bindMedia(SQLiteStatement statement, ContentValues values) {
		super.bindMedia(statement, values);
		if (containsValidKey(values, "jmm_media_type_article")) {
			// Index 6 is the last placeholder of JMM_MEDIAS_INSERT; the first five are bound by
			// the parent.
			statement.bindLong(JMM_MEDIAS_PROJ.JMM_TYPE_ARTICLE,
					values.getAsInteger("jmm_media_type_article"));
		}
	}

	public void insertImage(SQLiteStatement statement, ContentValues values) {
		statement.clearBindings();
		bindImage(statement, values);
		statement.execute();
	}

	/**
	 * Bind images values.
	 * 
	 * @param statement
	 *            binding values of this statement
	 * @param values
	 *            values to bind
	 */

	protected void bindImage(SQLiteStatement statement, ContentValues values) {
		if (containsValidKey(values, "image_url")) {
			statement.bindString(IMAGES_PROJ.IMAGE_URL,
					values.getAsString("image_url"));
		}
		if (containsValidKey(values, "type")) {
			statement.bindString(IMAGES_PROJ.IMAGE_TYPE, values.getAsString("type"));
		}
		if (containsValidKey(values, "image_item_id")) {
			statement.bindString(IMAGES_PROJ.IMAGE_ITEM_ID,
					values.getAsString("image_item_id"));
		}
	}

	public void insertComment(SQLiteStatement statement, ContentValues values) {
		statement.clearBindings();
		bindComment(statement, values);
		statement.execute();
	}

	/**
	 * Bind comment values.
	 * 
	 * @param statement
	 *            binding values of this statement
	 * @param values
	 *            values to bind
	 */
	protected void bindComment(SQLiteStatement statement, ContentValues values) {
		if (containsValidKey(values, "comment_id")) {
			statement.bindLong(COMMENT_INSERT_PROJ.COMMENT_ID,
					values.getAsInteger("comment_id"));
		}
		if (containsValidKey(values, "author")) {
			statement.bindString(COMMENT_INSERT_PROJ.AUTHOR,
					values.getAsString("author"));
		}

		// The date is bound as text whatever type it was stored under.
		if (containsValidKey(values, "date")) {
			statement.bindString(COMMENT_INSERT_PROJ.DATE,
					String.valueOf(values.get("date")));
		}
		if (containsValidKey(values, "description")) {
			statement.bindString(COMMENT_INSERT_PROJ.DESCRIPTION,
					values.getAsString("description"));
		}
		if (containsValidKey(values, "reaction")) {
			statement.bindString(COMMENT_INSERT_PROJ.REACTION,
					values.getAsString("reaction"));
		}
		if (containsValidKey(values, "platform_id")) {
			statement.bindLong(COMMENT_INSERT_PROJ.PLATFORM_ID,
					values.getAsInteger("platform_id"));
		}
		if (containsValidKey(values, "item_id")) {
			statement.bindString(COMMENT_INSERT_PROJ.ITEM_ID,
					values.getAsString("item_id"));
		}

	}

	/**
	 * Index 18 matches the "_id = ?" placeholder and 19 matches "jmm_type_article=?" in
	 * JMM_ITEM_UPDATE, so these must follow the SET list length.
	 */
	protected interface JMM_ITEM_UPDATE_PROJ extends JMM_ITEM_PROJ {
		int WHERE_BASE_ID = 18;
		int WHERE_TYPE_ARTICLE = 19;
	}

	/**
	 * Defines items insertion projection indexes.
	 */
	protected interface JMM_ITEM_PROJ extends KTStatementHelper.ITEM_PROJ {
		int JMM_COMMENTS = 11;
		int JMM_NOTE = 12;
		int JMM_TYPE_ARTICLE = 13;
		int JMM_NB_IMAGE = 14;
		int JMM_VUES = 15;
		int JMM_CARTOUCHE = 16;
		int JMM_IMAGE = 17;
	}

	/**
	 * Defines medias insertion projection indexes.
	 */
	protected interface JMM_MEDIAS_PROJ {
		int MEDIA_URL = 1;
		int MEDIA_LENGTH = 2;
		int MEDIA_TYPE = 3;
		int MEDIA_FORMAT = 4;
		int MEDIA_ITEM_ID = 5;
		int JMM_TYPE_ARTICLE = 6;
	}

	/**
	 * Indexes follow the column order of COMMENT_REQUEST_INSERT.
	 */
	public interface COMMENT_INSERT_PROJ {
		int COMMENT_ID = 1;
		int AUTHOR = 2;
		int DATE = 3;
		int DESCRIPTION = 4;
		int REACTION = 5;
		int PLATFORM_ID = 6;
		int ITEM_ID = 7;
	}

	/**
	 * Indexes follow the column order of IMAGES_INSERT.
	 */
	public interface IMAGES_PROJ {
		int IMAGE_URL = 1;
		int IMAGE_TYPE = 2;
		int IMAGE_ITEM_ID = 3;
	}

}
