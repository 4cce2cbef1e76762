/*
 * Downloads an XML feed of movies and writes each movie, its form links and its translations into
 * the database inside one transaction. run opens the URL and hands the stream to a SAX driver
 * whose content handler is mHandler, and the callbacks registered in the constructor are called
 * for elements at their paths. Child-element callbacks fill mCurrentMovie, mTranslationList and
 * formList, and when a movie element closes, its end callback turns them into rows. These fields
 * are shared between callbacks, so they depend on a movie's children arriving before its end tag.
 * setDatabase and setUrl must be called before run.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.util.Log;

import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

public class MovieParser implements Runnable {

    // ===========================================================
    // Fields
    // ===========================================================

    private String mFeedUrl;
    /**
     * Expected movie count read from the total element and used as the progress maximum; it stays
     * 0 if that element is missing or is not a plain integer.
     */
    int mTotal = 0;
    /**
     * Number of movies finished so far, incremented before each progress report.
     */
    private int mCounter = 0;
    private XMLActionParser mHandler = new XMLActionParser();
    private boolean mSuccess = false;

    private Database mDatabase;

    /**
     * Translations collected for the movie being parsed; recreated at each movie start so entries
     * never carry over from one movie to the next.
     */
    private List<Map<String,String>> mTranslationList;
    /**
     * Form ids listed for the current movie; null until the first movie element starts.
     */
    private List<Integer> formList;
    /**
     * Translation map being filled while inside a translation element.
     */
    private Map<String,String> mCurrentTranslation;
    private Map<String,String> mCurrentMovie;

    /**
     * Id of the movie most recently written, used as the key when its translations are replaced.
     */
    private String mLastMovieId;

    /**
     * Optional progress listener; every report checks it for null, so leaving it unset is allowed.
     */
    public LoadingProgressCallback mOnProgress;

    // ===========================================================
    // Constructors
    // ===========================================================

    public MovieParser() {

        // The callbacks are field initializers, which run before this constructor body, so none of
        // them is null here.
        mHandler.registerCallback(mTotalCallback);
        mHandler.registerCallback(mEventCallback);
        mHandler.registerCallback(mAllEventitemsCallback);
        mHandler.registerCallback(mTranslationCallback);
        mHandler.registerCallback(mAllTranslationitemsCallback);
        mHandler.registerCallback(mFormsItemsCallback);

    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public void setDatabase(Database database) {
        mDatabase = database;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void run() {
        Log.i( EventParser.class.getName(), "Reading Url: " + mFeedUrl );

        // Begun before the try so the finally always has a transaction to end; if setDatabase was
        // never called, this line throws out of run before the try.
        mDatabase.mDb.beginTransaction();

        try {

            // -1 is reported as the current value because no total is known yet.
            if( mOnProgress != null ) { mOnProgress.setProgress(-1, 0, "Connecting..."); }

            // Connect to url
            Driver driver = new Driver();

            URL url = new URL( mFeedUrl );

            URLConnection connection = url.openConnection();
            // A read that stalls for 60 seconds throws, which the catch turns into a failed run
            // with nothing committed.
            connection.setReadTimeout(60000); // Timeout in Milliseconds.
            driver.setContentHandler( mHandler );

            InputStream url_stream = connection.getInputStream();
            // The parse is synchronous: every callback below, and so every database write, runs on
            // this thread inside the open transaction before this returns.
            driver.parse(new InputSource( url_stream ) );

            // Reached only when the whole document parsed without an exception.
            mSuccess = true;

        } catch( Exception e ) {

            Log.e( this.getClass().getName(), "", e );
            mSuccess = false;

        } finally {
            // Marked successful only after a whole parse, so an error keeps the old rows.
            if (mSuccess) mDatabase.mDb.setTransactionSuccessful();
            mDatabase.mDb.endTransaction();
        }
    }


    // ===========================================================
    // Methods
    // ===========================================================

    private XMLActionCallback mEventCallback = new XMLActionCallback( "rss/events_movies/movie" ) {

        @Override
        public void onElementStart(String localName, Attributes attributes) {

            // Fresh containers for each movie; the child, translation and forms callbacks write
            // into these until the movie's end tag.
            mCurrentMovie = new HashMap<String, String>();
            mTranslationList = new LinkedList<Map<String,String>>();
            formList = new ArrayList<Integer>();

        }

        @Override
        public void onElementEnd(String body) {

            if( mOnProgress != null ) {
                // Pre-increment makes the first finished movie report 1; with a total of 10, the
                // third movie reports 3 of 10.
                mOnProgress.setProgress( ++mCounter , mTotal, "Loading...");
            }

            // Kept in a field so the translation rows below use the same id as the movie row.
            mLastMovieId = mCurrentMovie.get("movie_id");

            ContentValues values = new ContentValues();
            values.put("_id", mCurrentMovie.get("movie_id"));
            values.put("categoryID", mCurrentMovie.get("category_id"));
            values.put("title", mCurrentMovie.get("movie_title"));
            values.put("alpha", mCurrentMovie.get("movie_alpha"));
            values.put("year", mCurrentMovie.get("movie_year"));
            values.put("country", mCurrentMovie.get("movie_country"));
            values.put("minutes", mCurrentMovie.get("movie_minutes"));
            values.put("director", mCurrentMovie.get("movie_director"));
            values.put("body", mCurrentMovie.get("movie_description"));
            values.put("fragment_photo", mCurrentMovie.get("photo"));
            values.put("trailerURL", mCurrentMovie.get("movie_trailerURL"));
            // replace inserts the row, or swaps out an existing row that conflicts with it on a
            // unique key, so reloading the feed updates a movie instead of adding it twice.
            mDatabase.mDb.replace("Movies", null, values);

            // One link row for each form id collected for this movie, written with replace like
            // the movie row.
            for (int formID : formList) {
                ContentValues form_values = new ContentValues();
                form_values.put("movie_id", mCurrentMovie.get("movie_id"));
                form_values.put("form_id", formID);
                mDatabase.mDb.replace("MovieForms", null, form_values);
            }

            // translation
            // delete first old translations
            mDatabase.mDb.execSQL("DELETE FROM MovieTranslation WHERE movieID=?", new Object[]{mLastMovieId} );

            // then translation
            for(Map<String, String> translation : mTranslationList) {
                ContentValues translationValues = new ContentValues();
                translationValues.put("movieID", mLastMovieId);
                translationValues.put("languageID", translation.get("language_id"));
                translationValues.put("title", translation.get("translation_movie_title"));
                translationValues.put("body", translation.get("translation_movie_description"));
                // A plain insert is enough because this movie's earlier translations were just
                // deleted.
                mDatabase.mDb.insert("MovieTranslation", null, translationValues);
            }

        }

    };

    private XMLActionCallback mTranslationCallback = new XMLActionCallback( "rss/events_movies/movie/translation" ) {

        @Override
        public void onElementStart(String localName, Attributes attributes) {
            // Started fresh for each translation element; its children fill it.
            mCurrentTranslation = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String body) {
            // The finished map joins the current movie's list, which is written when the movie
            // ends.
            mTranslationList.add(mCurrentTranslation);
            // Reset to null so child text that comes outside a translation is not added to it; the
            // child callback checks for this.
            mCurrentTranslation = null;
        }

    };

    private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback( "rss/events_movies/movie/translation/*" ) {

        private String mName;

        @Override
        public void onElementStart(String localName, Attributes attributes) {
            // The element name is remembered at the start because the end callback only receives
            // the body; a language_id child, for example, stores its trimmed text under the key
            // language_id.
            mName = localName;
        }

        @Override
        public void onElementEnd(String body) {
            if (mCurrentTranslation != null) {
                mCurrentTranslation.put(mName, body.trim());
            }
        }

    };

    private XMLActionCallback mTotalCallback = new XMLActionCallback( "rss/total" ) {

        @Override
        public void onElementEnd(String body) {
            try {
                // The body is not trimmed, so a number with surrounding whitespace throws and is
                // only logged, leaving mTotal unchanged.
                mTotal = Integer.valueOf( body );
                if( mOnProgress != null ) {
                    // Resets the bar to 0 of the new total once the count is known.
                    mOnProgress.setProgress( 0, mTotal, "Loading...");
                }
            } catch (NumberFormatException e) {
                Log.e( EventParser.class.getName(), "Unable to parse as int: " + body, e);
            }
        }

    };

    /**
     * Meaningful only after run has read the total element; 0 before that.
     */
    public int getTotal () {
        return mTotal;
    }

    private XMLActionCallback mAllEventitemsCallback = new XMLActionCallback( "rss/events_movies/movie/*" ) {

        private String mName;

        @Override
        public void onElementStart(String localName, Attributes attributes) {
            // Child name used as the map key; if a movie repeats a child name, the later value
            // overwrites the earlier one.
            mName = localName;
        }

        @Override
        public void onElementEnd(String body) {
            // Trimming keeps the feed's surrounding whitespace and newlines out of the stored
            // values.
            mCurrentMovie.put( mName, body.trim() );
        }

    };

    private XMLActionCallback mFormsItemsCallback = new XMLActionCallback( "rss/events_movies/movie/forms/formID" ) {

        @Override
        public void onElementStart(String localName, Attributes attributes) {
        }

        @Override
        public void onElementEnd(String body) {
            // Integer.parseInt throws on a body that is not a plain integer, and unlike the total
            // callback nothing here catches it.
            if (formList != null)
                formList.add(Integer.parseInt( body));
        }

    };

    /**
     * True only after a run finished parsing; false before any run and after a failure.
     */
    public boolean getSuccess() {
        return mSuccess;
    }

    public void setUrl(String url) {
        mFeedUrl = url;
    }

}
