/*
 * Runs one request over the network and delivers the outcome in one of two ways. In synchronous
 * mode it returns a VolleyNetworkResult; in asynchronous mode it goes through the inherited
 * postResponse or postError delivery and returns null. start checks for cancellation and
 * validation, fetches through the Network only when connectivity is available, and then checks
 * that the response is usable. It then hands off to parseResponse, which copies the raw data into
 * the request's hull and parses it. checkHullType then judges success and, in asynchronous mode,
 * may write the result to the request's disk or database cache.
 */
package com.zalsabex.android.client.volley;

import com.zalsabex.android.client.bean.BaseBean;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.utils.NetworkUtils;
import com.zalsabex.android.client.volley.exception.VolleyException;
import com.zalsabex.android.client.volley.listener.Network;
import com.zalsabex.android.client.volley.listener.ResponseDelivery;
import com.zalsabex.android.client.volley.listener.VolleyCache;
import com.zalsabex.android.client.volley.toolbox.VolleyDbCache;
import com.zalsabex.android.client.volley.toolbox.VolleyDiskCache;

public class NetworkRequestData<T extends BaseBean> extends BaseRequestData<T> {

    private final Network mNetwork;
    /**
     * Fixed at construction. When true, every outcome of start is returned to the caller and
     * nothing is posted. When false, start always returns null and results arrive only through
     * delivery.
     */
    private final boolean mIsSync;

    public NetworkRequestData(ResponseDelivery responseDelivery, Network network, boolean isSync) {
        super(VolleyResponse.ResponseSupplier.NETWORK, responseDelivery);
        this.mNetwork = network;
        this.mIsSync = isSync;
    }

    public VolleyResult.VolleyNetworkResult<T> start(VolleyRequest<T> volleyRequest) {
        VolleyResult.VolleyNetworkResult<T> mVolleyNetworkResult = null;

        VolleyResponse volleyResponse;
        // A cancelled request or one that fails validation never reaches the network. Only
        // synchronous callers get an IGNORE or PRE_FAIL result; asynchronous callers get nothing
        // back.
        if(isCanceled(volleyRequest)) {
            if(mIsSync) {
                mVolleyNetworkResult = new VolleyResult.VolleyNetworkResult<T>(null, volleyRequest.mNetWorkDataHull,
                        VolleyResponse.NetworkResponseState.IGNORE);
            }
        } else if(!isValidateSuccess(volleyRequest)) {

            if(mIsSync) {
                mVolleyNetworkResult = new VolleyResult.VolleyNetworkResult<T>(null, volleyRequest.mNetWorkDataHull,
                        VolleyResponse.NetworkResponseState.PRE_FAIL);
            }

        } else {
            VolleyResponse.NetworkResponseState resultCode;
            // Without connectivity, an empty NETWORK response stands in and mNetwork is never
            // called. The failure code then becomes NETWORK_NOT_AVAILABLE instead of
            // NETWORK_ERROR, which lets the caller tell the two cases apart.
            if(!NetworkUtils.isNetworkAvailable()) {
                volleyResponse = new VolleyResponse(VolleyResponse.ResponseSupplier.NETWORK);
                resultCode = VolleyResponse.NetworkResponseState.NETWORK_NOT_AVAILABLE;
            } else {
                volleyResponse = fetchResponseFromNetwork(volleyRequest);
                resultCode = VolleyResponse.NetworkResponseState.NETWORK_ERROR;
            }

            if(!isResponseAvailabe(volleyRequest, volleyResponse)) {
                if (volleyRequest.isShowTag()) {
                    LogInfo.log("request_time", volleyRequest.getTag() + " 网络请求结束：失败");
                }

                if(mIsSync) {
                    mVolleyNetworkResult = new VolleyResult.VolleyNetworkResult<T>(null, volleyRequest.mNetWorkDataHull,
                            resultCode, "");
                } else if(volleyRequest.isAlwaysCallbackNetworkResponse() || !volleyRequest.isCacheSuccess()){
                    postError(volleyRequest, resultCode);
                } else {
                    volleyRequest.finish();
                }

            } else {
                if (volleyRequest.isShowTag()) {
                    LogInfo.log("request_time", volleyRequest.getTag() + " 网络请求结束：成功！解析开始");
                }

                mVolleyNetworkResult = parseResponse(volleyRequest, volleyResponse);
            }
        }

        return mVolleyNetworkResult;
    }

    private VolleyResponse fetchResponseFromNetwork(VolleyRequest<T> request) {
        VolleyResponse volleyResponse;
        if(null == request) {
            volleyResponse = new VolleyResponse(VolleyResponse.ResponseSupplier.NETWORK);
        } else {
            // A VolleyException becomes an empty response and flags the request for an error
            // report. start then handles it like any other unusable response instead of letting
            // the exception escape.
            try {
                volleyResponse = mNetwork.performRequest(request);
            } catch (VolleyException e) {
                e.printStackTrace();
                volleyResponse = new VolleyResponse(VolleyResponse.ResponseSupplier.NETWORK);
                request.setNeedPostErrorReport();
            }
        }

        return volleyResponse;
    }

    private VolleyResult.VolleyNetworkResult<T> parseResponse(VolleyRequest<T> request, VolleyResponse volleyResponse) {
        DataHull hull = request.mNetWorkDataHull;
        if (null != hull && null != volleyResponse) {
            // The raw bytes go into the hull before parsing, so the hull keeps the source data
            // even when parse throws.
            hull.sourceData = volleyResponse.data;
        }

        // A parse failure is only printed. Success or failure is decided afterwards in
        // checkHullType from the parsed entry and the hull code.
        try {
            request.parse(volleyResponse, VolleyResponse.ResponseSupplier.NETWORK);
        } catch (VolleyException e) {
            e.printStackTrace();
        }

        return checkHullType(request, volleyResponse);
    }

    private VolleyResult.VolleyNetworkResult<T> checkHullType(VolleyRequest<T> request, VolleyResponse volleyResponse) {
        // Success requires two things: the parsed network entry must be a BaseBean and the hull
        // code must equal 1. Any other case, such as a null entry or code 0, is treated as
        // RESULT_ERROR and flagged for an error report.
        if(request.getNetworkEntry() instanceof BaseBean && request.mNetWorkDataHull.code == 1) {
            if(mIsSync) {
                if (request.isShowTag()) {
                    LogInfo.log("request_time", request.getTag() + "流程结束回调");
                }
                return new VolleyResult.VolleyNetworkResult<T>(request.getNetworkEntry(), request.mNetWorkDataHull,
                        VolleyResponse.NetworkResponseState.SUCCESS);
            } else {
                postResponse(request);

                if (request.isShowTag()) {
                    LogInfo.log("request_time", request.getTag() + "流程结束回调");
                }

                // Caching happens only after a successful asynchronous delivery. Synchronous
                // results are never cached here.
                addNetworkDataToCache(request, volleyResponse);
            }

        } else {
            request.setNeedPostErrorReport();
            if(mIsSync) {
                return new VolleyResult.VolleyNetworkResult<T>(null, request.mNetWorkDataHull,
                        VolleyResponse.NetworkResponseState.RESULT_ERROR, "");
            } else {
                if(request.isAlwaysCallbackNetworkResponse() || !request.isCacheSuccess()){
                    postError(request, VolleyResponse.NetworkResponseState.RESULT_ERROR);
                } else {
                    request.finish();
                }
            }
        }

        // Both synchronous branches above return earlier, so an asynchronous call reaching this
        // line gets null.
        return mIsSync ? new VolleyResult.VolleyNetworkResult<T>(null, request.mNetWorkDataHull,
                VolleyResponse.NetworkResponseState.UNKONW) : null;
    }

    private void addNetworkDataToCache(VolleyRequest<T> request, VolleyResponse volleyResponse) {
        if(request == null || volleyResponse == null) {
            return;
        }

        // The entry is cached when no validate listener is set or when the listener accepts it. A
        // disk cache stores the raw response bytes, while a database cache stores the parsed
        // entry; any other cache type stores nothing.
        if (request.getAddCacheValidateListener() == null ||
                request.getAddCacheValidateListener().isDataAvailable(request.getNetworkEntry())) {
            VolleyCache<?> cache = request.getVolleyCache();

            if(cache instanceof VolleyDiskCache) {
                VolleyDiskCache diskCache = (VolleyDiskCache) cache;
                diskCache.add(request, volleyResponse.data);
            } else if (cache instanceof VolleyDbCache) {
                VolleyDbCache dbCache = (VolleyDbCache) cache;
                dbCache.add(request, request.getNetworkEntry());
            }
        }
    }
}
