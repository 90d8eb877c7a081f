/*
 * Shows one game's hockey events as a list and lets the user add, edit, duplicate, delete, filter
 * and email them. onCreate reads the directory URI from the "URI" extra, loads the game, adds a
 * header row and starts the loader. Each onLoadFinished swaps the new cursor into the adapter and
 * copies its rows into mEventData, which the email export reads. A filter picked in
 * HockeyEventFilterSelector comes back through onActivityResult as a selection string in mFilter,
 * which takes effect when the same loader restarts. Clicking a row records its id and opens an
 * action mode whose items act on that id.
 */
package com.dorranix.android;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.HockeyEvents;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

public class HockeyEventList extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor>, ActionMode.Callback {
    /**
     * Request code for HockeyEventFilterSelector, checked in onActivityResult before the filter
     * extras are read.
     */
    private static final int SELECT_EVENT_TYPE = 1;

    /**
     * Directory URI of this game's events; item URIs add a row id to it, and the game URI is
     * derived from it.
     */
    private Uri mEventDirUri;

    private SimpleCursorAdapter mAdapter;

    /**
     * Snapshot of the last loaded rows, rebuilt on every load, so the email export follows the
     * current filter.
     */
    private ArrayList<EventInfo> mEventData;

    /**
     * Row id of the last clicked item, used by the action mode items.
     */
    private long mSelectedItemId;
    private ActionMode mActionMode;

    private Game mGame;

    /**
     * Counts finished loads; the second one sets RESULT_OK for the caller.
     */
    private int mCursorSwapCount = 0;

    private String mCsvDelim;

    private String[] mEventTypeAbbrs;
    private String[] mStrengthAbbrs;

    /**
     * SQL selection passed to the loader; null loads every event of the game.
     */
    private String mFilter;

    /**
     * The same id is used by initLoader and restartLoader, so a restart replaces the existing
     * loader.
     */
    private int mLoaderId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header has to be added before fillData calls setListAdapter, an order that older
        // ListView versions require.
        setContentView(R.layout.event_list);
        getListView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view,
                                            int position, long id) {
                        HockeyEventList.this.onListItemClick(view, position, id);
                    }
                });
        mEventDirUri = (Uri) getIntent().getExtras().getParcelable("URI");
        mEventTypeAbbrs = getResources().getStringArray(R.array.event_type_abbr_array);
        mStrengthAbbrs = getResources().getStringArray(R.array.strength_abbr_array);
        mGame = Games.retrieve(getContentResolver(), HockeyEvents.getGameUri(mEventDirUri));
        mCsvDelim = getResources().getString(R.string.csv_delimiter);
        buildHeader();
        fillData();
    }

    /**
     * Each click starts a new action mode for the clicked row.
     */
    protected void onListItemClick(View view, int position, long id) {
        view.setSelected(true);
        mSelectedItemId = id;
        mActionMode = startActionMode(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.event_list_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            // A new event gets the directory URI, not an item URI.
            case R.id.action_add_event:
                Intent in = new Intent(this, HockeyEventEdit.class);
                in.putExtra("URI", mEventDirUri);
                startActivity(in);
                return true;
            case R.id.action_filter:
                Intent intent = new Intent(this, HockeyEventFilterSelector.class);
                // The result arrives in onActivityResult under SELECT_EVENT_TYPE.
                startActivityForResult(intent, SELECT_EVENT_TYPE);
                return true;
            case R.id.action_email_event_data:
                emailEventData();
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    private Uri getEventItemUri(long id) {
        return ContentUris.withAppendedId(mEventDirUri, id);
    }


    private void buildHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header reuses the row layout, so its columns line up with the data rows; only the
        // background differs.
        TableRow row = (TableRow) inflater.inflate(R.layout.event_row, getListView(), false);
        row.setBackgroundColor(getResources().getColor(R.color.banner_blue));
        getListView().addHeaderView(row);
    }

    private void fillData() {

        // Only the first six names pair with the six view ids in to.
        String[] from = new String[]{"period", "number",
                "last_name", "type", "strength", "duration", "clock_time"};
        int[] to = new int[]{R.id.tv_period_time, R.id.tv_number, R.id.tv_name, R.id.tv_event, R.id.tv_strength, R.id.tv_duration};

        // initLoader calls back into onCreateLoader, which reads mFilter; the first load runs with
        // no filter.
        getLoaderManager().initLoader(mLoaderId, null, this);
        mAdapter = new SimpleCursorAdapter(this, R.layout.event_row, null, from, to,
                0);
        // The binder formats the time, strength, event and duration columns; other columns fall
        // back to the adapter's default text.
        mAdapter.setViewBinder(new EventListViewBinder());
        setListAdapter(mAdapter);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorted by period descending, then clock time and event id ascending within a period.
        CursorLoader cursorLoader = new CursorLoader(this, mEventDirUri, HockeyEvent.PROJECTION_QUERY, mFilter, null, "period DESC, clock_time ASC, event._id ASC");
        cursorLoader.startLoading();
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A new list is built on each load rather than appended to, so rows removed by a delete or
        // a filter disappear from the export as well.
        mEventData = new ArrayList<HockeyEventList.EventInfo>();
        if (cursor.moveToFirst()) {
            do {
                HockeyEventList.EventInfo info = new HockeyEventList.EventInfo();
                info.mLocX = cursor.getInt(cursor.getColumnIndex("loc_x"));
                info.mLocY = cursor.getInt(cursor.getColumnIndex("loc_y"));
                info.mEventType = cursor.getInt(cursor.getColumnIndex("type"));
                info.mPeriod = cursor.getInt(cursor.getColumnIndex("period"));
                info.mClockTime = cursor.getLong(cursor.getColumnIndex("clock_time"));
                info.mPlayerNumber = cursor.getInt(cursor.getColumnIndex("number"));
                info.mPlayerLastName = cursor.getString(cursor.getColumnIndex("last_name"));
                info.mStrength = cursor.getInt(cursor.getColumnIndex("strength"));
                info.mDuration = cursor.getLong(cursor.getColumnIndex("duration"));
                mEventData.add(info);
            } while (cursor.moveToNext());
        }
        // Iterating left the cursor past the last row; it is moved back to the first row before
        // the adapter receives it.
        cursor.moveToFirst();
        mAdapter.swapCursor(cursor);
        ++mCursorSwapCount;
        // Only the second load triggers this, that is, the first reload after the initial load.
        // Later loads skip the call, but the result already set stays in place.
        if (mCursorSwapCount == 2) {
            setResult(RESULT_OK, new Intent());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to close.
        mAdapter.swapCursor(null);
    }


    private class EventListViewBinder implements SimpleCursorAdapter.ViewBinder {

        @Override
        public boolean setViewValue(View v, Cursor cursor, int col) {
            // The period and clock time share one view, shown as "P" plus the period, a space,
            // then the formatted time, e.g. "P2 " followed by the time.
            if (v.getId() == R.id.tv_period_time) {
                int period = cursor.getInt(cursor.getColumnIndex("period"));
                long time = cursor.getLong(cursor.getColumnIndex("clock_time"));
                ((TextView) v).setText("P" + period + " " + TimeUtil.getFormattedTimeMMSS(time, true));
                return true;
            } else if (v.getId() == R.id.tv_strength) {
                // Even strength shows blank. Any other value indexes strength_abbr_array directly,
                // so it must be within that array.
                int strength = cursor.getInt(cursor.getColumnIndex("strength"));
                ((TextView) v).setText(strength == HockeyEvent.STRENGTH_EVEN ? "" : mStrengthAbbrs[strength]);
                return true;
            } else if (v.getId() == R.id.tv_event) {
                // The type value is used directly as an index into event_type_abbr_array.
                int eventType = cursor.getInt(cursor.getColumnIndex("type"));
                ((TextView) v).setText(mEventTypeAbbrs[eventType]);
                return true;
            } else if (v.getId() == R.id.tv_duration) {
                long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                // A zero or negative duration shows as blank.
                String text = duration > 0 ? TimeUtil.getFormattedTimeMMSS(duration, false) : "";
                ((TextView) v).setText(text);
                return true;
            }
            // Returning false lets SimpleCursorAdapter bind the column itself, as it does for
            // number and name.
            return false;
        }
    }

    /**
     * One row of mEventData, holding just the columns read in onLoadFinished for the HTML and CSV
     * exports.
     */
    class EventInfo {
        EventInfo() {
        }
        public int mLocX;
        public int mLocY;
        public int mEventType;
        public long mClockTime;
        public int mPeriod;
        public int mPlayerNumber;
        public String mPlayerLastName;
        public int mStrength;
        public long mDuration;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.event_cab_actions, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework that the menu was left unchanged.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // With no row selected the item is not handled.
        if (mSelectedItemId == -1)
            return false;
        switch (item.getItemId()) {
            case R.id.action_delete:
                // Removes the row through the content resolver; mode.finish then closes the action
                // bar, and onDestroyActionMode clears mActionMode.
                getContentResolver().delete(getEventItemUri(mSelectedItemId), null, null);
                mode.finish();
                return true;
            case R.id.action_edit:
                Intent i = new Intent(this, HockeyEventEdit.class);
                // Edit and duplicate open the same editor with the item URI; they differ only in
                // the CLONE flag.
                i.putExtra("CLONE", false);
                i.putExtra("URI",
                        ContentUris.withAppendedId(mEventDirUri, mSelectedItemId));
                startActivity(i);
                mode.finish();
                return true;
            case R.id.action_duplicate:
                Intent i2 = new Intent(this, HockeyEventEdit.class);
                i2.putExtra("CLONE", true);
                i2.putExtra("URI",
                        ContentUris.withAppendedId(mEventDirUri, mSelectedItemId));
                startActivity(i2);
                mode.finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancel from any request clears the filter and reloads every event.
        if (resultCode == RESULT_CANCELED) {
            mFilter = null;
            getLoaderManager().restartLoader(mLoaderId, null, this);
        } else {
            if (requestCode == SELECT_EVENT_TYPE) {
                int eventType = intent.getExtras().getInt("EVENT_FILTER_1");
                int eventType2 = intent.getExtras().getInt("EVENT_FILTER_2");
                int playerNumber = intent.getExtras().getInt("PLAYER_NUMBER");
                StringBuilder where = new StringBuilder();
                // A value of -1 means no choice for that field. For example, player 12 with types
                // 3 and 5 gives "player.number=12 and (type=3 or type=5)", player 12 alone gives
                // "player.number=12", and both fields at -1 give an empty string.
                if (playerNumber != -1) {
                    where.append("player.number=" + playerNumber);
                    if (eventType != -1)
                        where.append(" and ");
                }
                if (eventType != -1) {
                    // The second type counts only when the first is set.
                    if (eventType2 != -1) {
                        where.append("(").append("type=" + eventType);
                        where.append(" or type=" + eventType2).append(")");
                    } else {
                        where.append("type=" + eventType);
                    }
                }
                mFilter = where.toString();
                // Restarting calls onCreateLoader again, which reads the new mFilter.
                getLoaderManager().restartLoader(mLoaderId, null, this);
            }
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mActionMode = null;
    }

    private void emailEventData() {
        // The HTML summary is always built; the CSV file exists only when this setting is on.
        final boolean exportCsv = GameStatistics.getExportCsv();
        final boolean exportCsvHeader = GameStatistics.getExportCsvHeader();
        final String eventText = getString(R.string.event_data_text);
        final String eventCsv = getString(R.string.event_data_csv);

        // Only the CSV file is written; the HTML text stays in memory and is sent in the message
        // body.
        File textData = new File(getCacheDir() + File.separator + eventText);
        File csvData = new File(getCacheDir() + File.separator + eventCsv);
        StringWriter statsTextWriter;
        try {
            statsTextWriter = new StringWriter();
            writeEventData(statsTextWriter);
            statsTextWriter.close();
            if (exportCsv) {
                FileWriter statsWriter = new FileWriter(csvData);
                exportEventData(statsWriter, exportCsvHeader);
                statsWriter.close();
            }
        } catch (Exception e) {
            // IO failures while writing become unchecked exceptions.
            throw new RuntimeException(e);
        }


        if (exportCsv) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("multipart/mixed");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "DorraNix events for: " +
                    mGame.getOpponent() + " " + mGame.getDateTime());
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ArrayList<Uri> extraStream = new ArrayList<Uri>();
            // The CSV is attached through a content URI under the cache provider's authority
            // rather than a file path, and the read-permission flag lets the receiving app open
            // it.
            extraStream.add(Uri.parse("content://com.dorranix.cache.provider/" + eventCsv));
            sendIntent.putExtra(Intent.EXTRA_STREAM, extraStream);
            sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(statsTextWriter.toString()));
            startActivity(sendIntent);
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "DorraNix events for: " +
                    mGame.getOpponent() + " " + mGame.getDateTime());
            sendIntent.setType("text/html");
            sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(statsTextWriter.toString()));
            startActivity(sendIntent);
        }

    }

    /**
     * Writes one HTML line per event: period and clock time, the full event name in bold, a
     * bracketed strength abbreviation unless even strength, "#" and the number, the last name in
     * parentheses if present, and the duration if above zero, each ending with "<br/>".
     */
    private void writeEventData(Writer writer) {
        String[] events = getResources().getStringArray(R.array.event_type_array);
        try {
            for (EventInfo info : mEventData) {
                writer.append("P" + info.mPeriod + " " + TimeUtil.getFormattedTimeMMSS(info.mClockTime, true)).append(" ");
                // This uses the full names from event_type_array, while the list and the CSV use
                // the abbreviations.
                writer.append("<b>").append(events[info.mEventType]).append("</b>").append(" ");
                if (info.mStrength != HockeyEvent.STRENGTH_EVEN)
                    writer.append("[").append(mStrengthAbbrs[info.mStrength]).append("] ");
                writer.append("#" + info.mPlayerNumber).append(" ");
                if (info.mPlayerLastName != null)
                    writer.append("(" + info.mPlayerLastName).append(") ");
                if (info.mDuration > 0)
                    writer.append(TimeUtil.getFormattedTimeMMSS(info.mDuration, false)).append(" ");
                writer.append("<br/>");
            }
            writer.append('\n');
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each CSV record has nine fields separated by mCsvDelim: record type, event abbreviation,
     * period, clock time, number, strength, duration, x, y. Unlike the list and the HTML, it
     * writes even strength as its abbreviation and always writes the duration, even when zero.
     */
    private void exportEventData(Writer writer, boolean exportHeader) {
        String[] events = getResources().getStringArray(R.array.event_type_abbr_array);
        try {
            if (exportHeader) {
                writer.append(getResources().getString(R.string.event_data_csv_header));
                writer.append('\n');
            }
            for (EventInfo info : mEventData) {
                writer.append(getResources().getString(R.string.event_row_record_type));
                writer.append(mCsvDelim);
                writer.append(events[info.mEventType]).append(mCsvDelim);
                writer.append("" + info.mPeriod).append(mCsvDelim);
                writer.append(TimeUtil.getFormattedTimeMMSS(info.mClockTime, true)).append(mCsvDelim);
                writer.append("" + info.mPlayerNumber).append(mCsvDelim);
                writer.append("" + mStrengthAbbrs[info.mStrength]).append(mCsvDelim);
                writer.append(TimeUtil.getFormattedTimeMMSS(info.mDuration, true)).append(mCsvDelim);
                writer.append("" + info.mLocX).append(mCsvDelim);
                writer.append("" + info.mLocY);
                writer.append('\n');
            }
            // A blank line ends the output after the last record.
            writer.append('\n');
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
