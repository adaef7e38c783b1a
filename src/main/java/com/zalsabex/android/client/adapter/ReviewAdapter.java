/*
 * Lists past reviews as rows with a thumbnail, title, presenter line and time. Tapping a row first
 * sends a statistics request with the review id and the current uid, then opens the review through
 * WebViewActivity.launchReview.
 */
package com.zalsabex.android.client.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.WebViewActivity;
import com.zalsabex.android.client.bean.DoActionBean;
import com.zalsabex.android.client.bean.ReviewListBean;
import com.zalsabex.android.client.bean.ReviewListBean.ReviewBean;
import com.zalsabex.android.client.imagedownload.ImageDownloader;
import com.zalsabex.android.client.parser.NoResultParser;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewAdapter extends BaseArrayAdapter<ReviewListBean.ReviewBean> {
    public ReviewAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.left_pic_right_text_layout);
        ImageView imageView = holder.getView(R.id.left_pic);
        TextView title = holder.getView(R.id.right_text_title);
        TextView presenter = holder.getView(R.id.right_text_presenter);
        TextView date = holder.getView(R.id.right_text_date);

        final ReviewBean item = getItem(position);
        ImageDownloader.getInstance().download(imageView, item.pic);
        title.setText(item.title);
        // presenter is a format string that takes the speak field.
        presenter.setText(String.format(mContext.getString(R.string.presenter), item.speak));
        date.setText(item.addtime);
        // The listener covers the whole row and is replaced on each bind, so a recycled row always
        // captures the item at its current position through the final local.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestReviewStatistics(item.id);
                WebViewActivity.launchReview(mContext, item);
            }
        });
        return holder.getConvertView();
    }

    // Reports the review view to the server; the response is ignored
    private void requestReviewStatistics(String id) {
        JSONObject object = new JSONObject();
        try {
            // A JSONException here is only printed, and the request is still sent with whichever
            // fields were put before the failure.
            object.put("id", id);
            object.put("uid", DataHelper.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON goes out as a single form field named params, with request type NETWORK_ONLY.
        // NoResultParser is the parser, and nothing in this class reads the result.
        new HttpRequest<DoActionBean>().setUrl("36").addPostParam("params", object.toString())
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setParser(new NoResultParser()).add();
    }
}
