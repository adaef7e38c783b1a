/*
 * Shows the rows of the "download" table through a CursorAdapter that loads its own cursor. The
 * constructor registers the adapter as loader callbacks, the loader queries the whole table on a
 * background thread, and the finished cursor is swapped in. Each row is turned back into a
 * BreakPoint and shown either as done or with the percentage of bytes complete.
 */
package com.zalsabex.android.client.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.download.BreakPoint;
import com.zalsabex.android.client.download.BreakPointDb;
import com.zalsabex.android.client.download.BreakPointUtil;
import com.zalsabex.android.client.utils.LogInfo;

public class DownloadCursorAdapter extends CursorAdapter implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final int DOWNLOADING_ID = 1;

    /**
     * The context must be a FragmentActivity, since it is cast to reach the support LoaderManager;
     * any other Context throws ClassCastException. initLoader with DOWNLOADING_ID reuses a loader
     * the activity already holds under that id.
     */
    public DownloadCursorAdapter(Context context, Cursor c) {
        super(context, c, true);
        FragmentActivity activity = (FragmentActivity) context;
        activity.getSupportLoaderManager().initLoader(DOWNLOADING_ID, null, this);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LogInfo.log("download", "newView:" + getCount());
        return LayoutInflater.from(context).inflate(R.layout.course_list_item, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        LogInfo.log("download", "bindView:" + getCount());
        TextView titleTv = view.findViewById(R.id.home_cursor_title);
        view.findViewById(R.id.home_cursor_top_line).setVisibility(View.GONE);
        view.findViewById(R.id.course_download_frame).setVisibility(View.VISIBLE);
        TextView downloadingTv = view.findViewById(R.id.course_downing);
        TextView downloadedTv = view.findViewById(R.id.course_downed);
        // A cursor row that yields no BreakPoint leaves the view as newView or an earlier bind
        // left it.
        BreakPoint breakPoint = BreakPointDb.getInstance().getBreakPointByCursor(cursor);
        if (null != breakPoint) {
            titleTv.setText(breakPoint.title);

            if (BreakPointUtil.DownloadVideoState.DONE == breakPoint.status) {
                downloadedTv.setVisibility(View.VISIBLE);
                downloadingTv.setVisibility(View.GONE);
            } else {
                // Example: complete 300 of total 1200 gives (int)(25.0F) = 25, shown as the
                // downloading text followed by "%".
                int progress = (int)(breakPoint.complete * 100.0F / breakPoint.total);
                downloadedTv.setVisibility(View.GONE);
                downloadingTv.setVisibility(View.VISIBLE);
                downloadingTv.setText(String.format(mContext.getString(R.string.downloading), progress) + "%");
            }
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader<Cursor>(mContext) {
            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                // forceLoad makes every start run loadInBackground again, since this loader keeps
                // no cached cursor to deliver.
                forceLoad();
            }

            @Override
            public Cursor loadInBackground() {
                Cursor c = BreakPointDb.getInstance().getReadableDatabase().query("download", null, null, null, null, null, null);
                LogInfo.log("download", "数量：" + c.getCount());
                return c;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LogInfo.log("download", "onLoadFinished:" + data.getCount());
        // changeCursor swaps in the new cursor and closes the previous one, and the list redraws
        // from it.
        changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader's cursor is going away; changeCursor closes it.
        changeCursor(null);
    }


}
