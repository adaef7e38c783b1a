/*
 * Lists saved download records from BreakPointDb whose files exist on disk, each shown as done or
 * with a progress percentage. Binding a row attaches a progress callback to that url's
 * BreakPointUtil. The first unfinished row bound after a refresh starts its download and later
 * ones show a waiting label, so downloads run one at a time in binding order. Finishing a download
 * calls refresh, which resets that flag so the next unfinished row starts when redrawn. Tapping a
 * finished row plays it locally; tapping an unfinished one offers deletion.
 */
package com.zalsabex.android.client.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.LocalPlayerActivity;
import com.zalsabex.android.client.download.BreakPoint;
import com.zalsabex.android.client.download.BreakPointDb;
import com.zalsabex.android.client.download.BreakPointUtil;
import com.zalsabex.android.client.download.DownloadController;
import com.zalsabex.android.client.download.DownloadPackageCallBack;
import com.zalsabex.android.client.utils.FileUtils;
import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseArrayAdapter<BreakPoint> {

    /**
     * Set during binding once an unfinished row has been started and cleared by each refresh; it
     * decides which row starts and which rows show waiting.
     */
    private boolean hasDownladingCase;

    public DownloadAdapter(Context context) {
        super(context);
        //清除所有回调
        DownloadController.getInstance().clearAllCallback();
        refresh();
    }


    /**
     * Records whose file is missing are deleted from disk and database and reset instead of shown.
     * The list handed to setList therefore holds only records whose file exists.
     */
    public void refresh() {
        hasDownladingCase = false;
        List<BreakPoint> breakPointList = BreakPointDb.getInstance().getAllBreakPoint();
        List<BreakPoint> temp = new ArrayList<BreakPoint>();
        for (BreakPoint bp : breakPointList) {
            boolean fileExists = new File(FileUtils.getDownloadFilePathByUrl(bp.url)).exists();
            if (!fileExists) {
                DownloadController.getInstance().deleteFileAndDb(bp);
                bp.reset();
            } else {
                temp.add(bp);
            }
        }
        setList(temp);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.download_list_item);
        TextView titleTv = holder.getView(R.id.home_cursor_title);
        holder.getView(R.id.home_cursor_top_line).setVisibility(View.GONE);
        holder.getView(R.id.course_download_frame).setVisibility(View.VISIBLE);
        final TextView downloadingTv = holder.getView(R.id.course_downing);
        final TextView downloadedTv = holder.getView(R.id.course_downed);
        final BreakPoint breakPoint = getItem(position);
        titleTv.setText(breakPoint.title);
        // Marks whose row the view shows now, for the download callbacks set below.
        downloadingTv.setTag(breakPoint.url);

        if (BreakPointUtil.DownloadVideoState.DONE == breakPoint.status) {
            downloadedTv.setVisibility(View.VISIBLE);
            downloadingTv.setVisibility(View.GONE);
        } else {
            downloadedTv.setVisibility(View.GONE);
            downloadingTv.setVisibility(View.VISIBLE);
            // This check runs before the flag is set further down, so the row about to start shows
            // its stored progress. For example, complete 250 of total 1000 gives (int)(25.0) = 25,
            // shown as the downloading text followed by "%".
            if (!hasDownladingCase) {
                int progress = (int)(breakPoint.complete * 100.0F / breakPoint.total);
                LogInfo.log("zhuqiao", breakPoint.complete + ";;;" + breakPoint.total);
                downloadingTv.setText(String.format(mContext.getString(R.string.downloading), progress) + "%");
            } else {
                downloadingTv.setText(R.string.waiting);
            }
        }



        // Each bind sets a new callback on the util for this url, capturing this row's views and
        // record.
        final BreakPointUtil util = DownloadController.getInstance().getBreakPointUtil(breakPoint.url);
        util.setCallBack(new DownloadPackageCallBack() {
            @Override
            public void onStart(String url) {

            }

            @Override
            public void onProcess(String url, long complete, long total) {
                // This updates the TextView of the holder bound here, unless the view has been
                // rebound to another row since.
                if (!breakPoint.url.equals(downloadingTv.getTag())) {
                    return;
                }
                int progress = (int)(complete * 100.0F / total);
                downloadingTv.setText(String.format(mContext.getString(R.string.downloading), progress) + "%");
            }

            @Override
            public void onFailed(String url) {

            }

            @Override
            public void onSuccess(String url, String filePath) {
                downloadedTv.setVisibility(View.VISIBLE);
                downloadingTv.setVisibility(View.GONE);
                // Refresh reloads the records, clears the flag and notifies, so the rebind that
                // follows starts the next unfinished row.
                DownloadAdapter.this.refresh();
            }

            @Override
            public void onPause(String url) {

            }
        });

        // Only the first unfinished row bound since the last refresh gets downLoad; once the flag
        // is true no other row calls it until refresh clears it.
        if (BreakPointUtil.DownloadVideoState.DONE != breakPoint.status && (hasDownladingCase == false)) {
            hasDownladingCase = true;
            util.downLoad(breakPoint);
        }



        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BreakPointUtil.DownloadVideoState.DONE == breakPoint.status) {
                    LocalPlayerActivity.launch(mContext, breakPoint.url);
                } else {
                    showDeleteDialog(breakPoint);
                }

            }
        });

        holder.getConvertView().setLongClickable(true);

        return holder.getConvertView();
    }

    /**
     * Builds a dialog 310dp wide whose title includes the record's title. Confirming deletes the
     * file and record, then reloads the list; cancelling only dismisses.
     */
    public void showDeleteDialog(final BreakPoint breakPoint) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_style);
        dialog.getWindow().setContentView(R.layout.layout_delete_video);
        dialog.getWindow().setLayout(Utils.dipToPx(310), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView titleTv = (TextView) dialog.getWindow().findViewById(R.id.delete_video_title);
        titleTv.setText(String.format(mContext.getString(R.string.delete_video_title), breakPoint.title));

        dialog.getWindow().findViewById(R.id.delete_video_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });

        dialog.getWindow().findViewById(R.id.delete_video_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadController.getInstance().deleteFileAndDb(breakPoint);
                if (null != dialog) {
                    dialog.dismiss();
                }
                refresh();
            }
        });
    }



}
