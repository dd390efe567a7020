package com.pelrolor.ui.adapters;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.Log;
import android.widget.SectionIndexer;

import com.cyvivik.feedget.rssplayer.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Builds day-based sections for fast scroll from a cursor whose column 10 holds a millisecond
 * timestamp; rows are expected grouped by day, so each new calendar day starts a section.
 */
public class SectionHeader extends DataSetObserver implements SectionIndexer {
	public static final String TAG = "MI:SectionHeader";

	protected int mColumnIndex;
	protected Cursor mDataCursor;
	
	//Tableau contenant les noms des sections uniquement (date du jour de chaque section)
	private String [] mSectionNameArray;

	//Tableau contenant les délimiteurs de section : Date correspondant au premier item 
	private long[] mSectionTimestampArray;
	
	/**
	 * sortedColumnIndex is stored but never read; column 10 is always used. On an empty cursor
	 * both arrays stay null and no observer is registered.
	 */
	public SectionHeader(Cursor cursor, int sortedColumnIndex) {
		this.mDataCursor = cursor;
		this.mColumnIndex = sortedColumnIndex;
		Calendar currentItemDate;
		
		int lastInsertedDay = -1;
		int lastInsertedYear = -1;
		
		currentItemDate = new GregorianCalendar();

		if (cursor.moveToFirst()) {
			int cursorSize = cursor.getCount();
			
			//Initialise le tableau des timestamp à la taille du cursor
			mSectionTimestampArray = new long [cursorSize];
			
			int cpt = 0;//Indice de la prochaine section dans le tableau des timestamp
			
			ArrayList<String> mSectionNameArrayList = new ArrayList<String>();
			
			do {
				// Column 10 is read directly, not mColumnIndex, so the cursor layout must keep the
				// timestamp there.
				long currentTimeStamp = cursor.getLong(10);
				currentItemDate.setTimeInMillis(currentTimeStamp);

				//On compare le jour de cet item avec le jour du previous item	
				if (   currentItemDate.get(Calendar.DAY_OF_YEAR) != lastInsertedDay 
					|| currentItemDate.get(Calendar.YEAR) != lastInsertedYear) 
				{	
					//ajoute cette date à la liste des dates d'éclatement
					mSectionNameArrayList.add(StringUtils.dateToString(new Date(currentTimeStamp), "EEEE dd MMMM yyyy"));
					
					//Ajoute le timestamp au tableau des délimiteurs de section
					mSectionTimestampArray[cpt]= currentTimeStamp;
					// cpt only grows on a new day, so the timestamp array is sized to the row
					// count and may have unused zero slots past the last section.
					cpt++;
					// Day and year are compared together because DAY_OF_YEAR repeats every year; 1
					// March 2023 and 1 March 2024 must not merge.
					lastInsertedDay = currentItemDate.get(Calendar.DAY_OF_YEAR);
					lastInsertedYear = currentItemDate.get(Calendar.YEAR);
				}
			} while (cursor.moveToNext());
			
			//Initialisation du tableau des noms de sections à partir de la liste
			mSectionNameArray = mSectionNameArrayList.toArray(new String[mSectionNameArrayList.size()]);	
			
			// Registered only when the cursor has rows.
			cursor.registerDataSetObserver(this);
		} else {
			Log.w(TAG, "cursor is empty");
		}
	}
	

	@Override
	public int getPositionForSection(int section) {
		// Returns -1 when section is -1 or no row carries the section's first timestamp.
		int position = -1;
		if (section != -1) {
			//retrieve the timestamp from the array
			long firstItemTimeInMillis = mSectionTimestampArray[section];
			//save cursor position
		    int savedCursorPos = mDataCursor.getPosition();
		    // The cursor is shared with the list, so its position is saved and restored around
		    // this scan.
		    if (mDataCursor.moveToFirst()) {
		    	do {
		    		//get the current article timestamp from cursor
		    		long currentItemTimeInMillis = mDataCursor.getLong(10);
		    		//compare timestamp from article and from section array
		    		if (firstItemTimeInMillis == currentItemTimeInMillis) {
		    			//if they match, we have our position.
		    			position = mDataCursor.getPosition();
		    			// Position is restored before the early return as well, or the adapter
		    			// would read the wrong row.
		    			mDataCursor.moveToPosition(savedCursorPos);
		    			return position;
		    		}
		    	} while (mDataCursor.moveToNext());
		    }
		    //restore cursor position
		    mDataCursor.moveToPosition(savedCursorPos);
		}
		return position;
	}

	
	// Required method. Called by the ListView to provide section hints for the jump scroll.
	@Override
	public int getSectionForPosition(int position) {
		//save the cursor position
		int savedCursorPos = mDataCursor.getPosition();
		//set the cursor to given position
		mDataCursor.moveToPosition(position);
		//retrieve the timestamp of the given position
		long currentItemTimeInMillis = mDataCursor.getLong(10);
		//put the cursor back to its saved position
		mDataCursor.moveToPosition(savedCursorPos);

		//iterate the timestamp's section array backward to find the first article section matching our article.
		for (int i = mSectionTimestampArray.length - 1; i > -1; i--){
			// Because unused slots hold 0, a backward scan skips them. Example: sections [300,
			// 200, 0] and item 250 returns section 0, as 250 is not <= 200.
			if (currentItemTimeInMillis <= mSectionTimestampArray[i]) {
				return i;
			}
		}
		
		// Reached when the item is newer than every section start.
		return -1;
	}

	// Required method. Called by ListView#setFastScrollEnabled(boolean) to show
	// the section names in the jump scroll.
	@Override
	public Object[] getSections() {
		// Null when the cursor was empty at construction.
		return mSectionNameArray;
	}
	
}
