/*
 * Holds everything one API call needs: the address, form params, parser, cache, manner and
 * timeouts, all set through chained setters. It also holds the parsed network and cache entries,
 * each with its own DataHull. The delivery methods run on the main thread; they forward each
 * step's outcome to the callback and record which side succeeded. finish() then fires a single
 * onResponse chosen from those records. Flags read from more than one thread are volatile, and
 * finish sets its one-shot flag while holding the request's monitor.
 */
package com.zalsabex.android.client.volley;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.bean.BaseBean;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.parser.BaseParser;
import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.volley.VolleyResponse.CacheResponseState;
import com.zalsabex.android.client.volley.VolleyResponse.NetworkResponseState;
import com.zalsabex.android.client.volley.VolleyResponse.ResponseSupplier;
import com.zalsabex.android.client.volley.exception.VolleyException;
import com.zalsabex.android.client.volley.listener.OnEntryResponse;
import com.zalsabex.android.client.volley.listener.VolleyCache;
import com.zalsabex.android.client.volley.toolbox.ParameterBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One API call. setUrl takes the action number; getUrl turns it into
 * &lt;api_base_url&gt;/&lt;action&gt;, e.g. http://127.0.0.1:8090/api/22.
 * Callbacks run on the main thread; onResponse fires once, when the request finishes.
 */
public abstract class VolleyRequest<T extends BaseBean> {

	/**
	 * The first word names the source tried first. The _THEN_ forms run both sources; the
	 * _FAIL_THEN_ forms run the second only when the first did not succeed, as
	 * RequestQueue.syncFetch shows.
	 */
	public enum RequestManner {
		NETWORK_ONLY, CACHE_ONLY, CACHE_THEN_NETROWK, CACHE_FAIL_THEN_NETWORK, NETWORK_THEN_CACHE, NETWORK_FAIL_THEN_CACHE
	}

	/** AUTO: POST when there is a body, GET otherwise. */
	public enum HttpRequestMethod {
		GET, POST, AUTO
	}

	public enum RequestPriority {
		LOW, NORMAL, HIGH, IMMEDIATE
	}

	/** Decides, on the network thread, whether a network entry may be written to the cache. */
	public interface OnPreAddCacheValidateListener<T> {
		boolean isDataAvailable(T data);
	}

	/**
	 * Connect timeout of 15 seconds, in milliseconds.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 15 * 1000;
	// uploads carry a whole picture in the form body
	private static final int DEFAULT_READ_TIMEOUT = 60 * 1000;
	private static final String BODY_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

	private String mUrl;
	/**
	 * LinkedHashMap keeps the params in the order they were added; a repeated key replaces the
	 * value but keeps its first place.
	 */
	private final Map<String, String> mPostParams = new LinkedHashMap<String, String>();
	protected BaseParser<T> mParser;
	private VolleyCache<?> mVolleyCache;
	private OnPreAddCacheValidateListener<T> mCacheValidateListener;
	private OnEntryResponse<T> mCallback;

	// default: network first, the cache only when the network fails
	volatile RequestManner mRequestType = RequestManner.NETWORK_FAIL_THEN_CACHE;
	private RequestPriority mPriority = RequestPriority.NORMAL;

	Map<String, String> mHeadMap;
	int mConnectTimeOut = DEFAULT_CONNECT_TIMEOUT;
	int mReadTimeOut = DEFAULT_READ_TIMEOUT;
	HttpRequestMethod mHttpRequestMethod = HttpRequestMethod.AUTO;

	protected T mNetworkEntry;
	protected T mCacheEntry;
	public final DataHull mNetWorkDataHull = new DataHull();
	public final DataHull mCacheDataHull = new DataHull();

	/**
	 * 0 means not yet stamped; RequestQueue.add sets it only once, while syncFetch always sets it.
	 */
	volatile long mAddToQueueTime;
	private long mClientConsumeTime;
	private long mNetConsumeTime;

	private volatile boolean mCanceled;
	private volatile boolean mFinished;
	private volatile boolean mCacheSuccess;
	private volatile boolean mNeedPostErrorReport;
	private boolean mAlwaysCallbackNetworkResponse = false;

	// what the main thread has delivered so far, for the final onResponse
	private boolean mNetworkDelivered;
	/**
	 * Set by deliverNetworkResponse for any state except IGNORE, so fireResponse can tell whether
	 * the network side ran at all.
	 */
	private boolean mNetworkDeliveredSuccess;
	private boolean mCacheDeliveredSuccess;

	public VolleyRequest() {
	}

	public abstract VolleyRequest<T> add();

	public abstract VolleyResult<T> syncFetch();

	protected abstract void parse(VolleyResponse data, ResponseSupplier from) throws VolleyException;

	public VolleyRequest<T> setUrl(String url) {
		mUrl = url;
		return this;
	}

	/** Full URL: a value starting with http is used as is, an action number is put after the base address. */
	public String getUrl() {
		// A null or empty url is returned unchanged, and isValidateSuccess reports that case as
		// invalid.
		if (TextUtils.isEmpty(mUrl) || mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
			return mUrl;
		}
		try {
			String base = SkinApplication.getInstance().getString(R.string.api_base_url);
			// Trailing slashes are stripped so the join gives one slash: a base ending in "api//"
			// with action 22 becomes ".../api/22".
			while (base.endsWith("/")) {
				base = base.substring(0, base.length() - 1);
			}
			return base + "/" + mUrl;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure reading the base address yields null instead of an exception.
			return null;
		}
	}

	public VolleyRequest<T> addPostParam(String key, String value) {
		mPostParams.put(key, value);
		return this;
	}

	public VolleyRequest<T> setParser(BaseParser<T> parser) {
		mParser = parser;
		return this;
	}

	public VolleyRequest<T> setCache(VolleyCache<?> cache) {
		mVolleyCache = cache;
		return this;
	}

	public VolleyCache<?> getVolleyCache() {
		return mVolleyCache;
	}

	public VolleyRequest<T> setCacheValidateListener(OnPreAddCacheValidateListener<T> listener) {
		mCacheValidateListener = listener;
		return this;
	}

	public OnPreAddCacheValidateListener<T> getAddCacheValidateListener() {
		return mCacheValidateListener;
	}

	public VolleyRequest<T> setCallback(OnEntryResponse<T> callback) {
		mCallback = callback;
		return this;
	}

	public VolleyRequest<T> setRequestType(RequestManner requestType) {
		if (requestType != null) {
			mRequestType = requestType;
		}
		return this;
	}

	public RequestPriority getPriority() {
		return mPriority;
	}

	/** params=<url-encoded value>&..., or null when there are no params. */
	public byte[] getPostBody() {
		return ParameterBuilder.getByteArrayParams(mPostParams);
	}

	public String getBodyContentType() {
		return BODY_CONTENT_TYPE;
	}

	public T getNetworkEntry() {
		return mNetworkEntry;
	}

	public T getCacheEntry() {
		return mCacheEntry;
	}

	@SuppressWarnings("unchecked")
	public void setCacheEntry(BaseBean entry) {
		try {
			mCacheEntry = (T) entry;
		} catch (ClassCastException e) {
			mCacheEntry = null;
		}
	}

	public boolean isValidateSuccess() {
		// Only checks that a url or action was set, not that it resolves.
		return !TextUtils.isEmpty(mUrl);
	}

	public void cancel() {
		mCanceled = true;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	boolean isFinished() {
		return mFinished;
	}

	public void setCacheSuccess() {
		mCacheSuccess = true;
	}

	public boolean isCacheSuccess() {
		return mCacheSuccess;
	}

	public boolean isAlwaysCallbackNetworkResponse() {
		return mAlwaysCallbackNetworkResponse;
	}

	public void setNeedPostErrorReport() {
		mNeedPostErrorReport = true;
	}

	public void setClientConsumeTime(long time) {
		mClientConsumeTime = time;
	}

	public void setRequestNetConsumeTime(long time) {
		mNetConsumeTime = time;
	}

	public boolean isShowTag() {
		return false;
	}

	public String getTag() {
		return "action " + mUrl;
	}

	/** Main thread. */
	void deliverNetworkResponse(NetworkResponseState state) {
		// IGNORE counts as neither delivered nor successful, so fireResponse treats that network
		// step as if it had not run.
		if (state != NetworkResponseState.IGNORE) {
			mNetworkDelivered = true;
			if (state == NetworkResponseState.SUCCESS) {
				mNetworkDeliveredSuccess = true;
			}
		}
		if (mCallback != null) {
			mCallback.onNetworkResponse(this, mNetworkEntry, mNetWorkDataHull, state);
		}
	}

	/** Main thread. */
	void deliverCacheResponse(CacheResponseState state) {
		// Success flags are never reset, so once a cache success has been delivered, a later
		// failure state cannot undo it.
		if (state == CacheResponseState.SUCCESS) {
			mCacheDeliveredSuccess = true;
		}
		if (mCallback != null) {
			mCallback.onCacheResponse(this, mCacheEntry, mCacheDataHull, state);
		}
	}

	/**
	 * Ends the request; later calls do nothing. Fires the single onResponse on the main thread,
	 * after any delivery already posted.
	 */
	public void finish() {
		// Only the first caller gets past this block, so finish calls made together on two threads
		// fire onResponse once.
		synchronized (this) {
			if (mFinished) {
				return;
			}
			mFinished = true;
		}
		// The failure log is written even for a canceled request or one with no callback.
		if (mNeedPostErrorReport) {
			LogInfo.log("volley", "request failed: " + getTag() + " net " + mNetConsumeTime + "ms, client " + mClientConsumeTime + "ms");
		}
		if (mCanceled || mCallback == null) {
			return;
		}
		Runnable fire = new Runnable() {
			@Override
			public void run() {
				fireResponse();
			}
		};
		// Posting to the main looper queues the final callback behind deliveries already posted
		// there, so onResponse arrives last.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			fire.run();
		} else {
			new Handler(Looper.getMainLooper()).post(fire);
		}
	}

	// success prefers the network entry, then the cache; a failure reports the network side if it ran
	private void fireResponse() {
		// Checked again because cancel may be called after the post but before this runs.
		if (mCanceled || mCallback == null) {
			return;
		}
		// Example: under NETWORK_FAIL_THEN_CACHE, a network error followed by a cache hit reports
		// the cache entry with success true.
		if (mNetworkDeliveredSuccess) {
			mCallback.onResponse(this, mNetworkEntry, mNetWorkDataHull, true);
		} else if (mCacheDeliveredSuccess) {
			mCallback.onResponse(this, mCacheEntry, mCacheDataHull, true);
		} else if (mNetworkDelivered || mRequestType != RequestManner.CACHE_ONLY) {
			// With nothing successful, any manner but CACHE_ONLY reports the network hull, even if
			// no network delivery happened; only a failed CACHE_ONLY request reports the cache
			// hull.
			mCallback.onResponse(this, mNetworkEntry, mNetWorkDataHull, false);
		} else {
			mCallback.onResponse(this, mCacheEntry, mCacheDataHull, false);
		}
	}
}
