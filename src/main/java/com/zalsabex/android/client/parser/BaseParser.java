/*
 * Base for the response parsers: doParse turns a JSON response string into a bean of type T,
 * records the status code and message in a DataHull, then hands the Result field to a subclass.
 * Subclasses can return early from preParse, adjust the DataHull in parseOriginData, and map
 * Result as either an object or an array.
 */
package com.zalsabex.android.client.parser;

import android.text.TextUtils;

import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.volley.exception.VolleyException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<T> {

    /**
     * Empty, unparsable or null-like input throws VolleyException. Example:
     * {'Code':0,'Message':'ok','Result':{...}} sets code 0 and message ok, then returns parse of
     * that object.
     */
    public T doParse(String string, DataHull dataHull) throws VolleyException {
        if (TextUtils.isEmpty(string)) {
            throw new com.zalsabex.android.client.volley.exception.VolleyException();
        }
        JSONObject object = null;
        try {
            object = new JSONObject(string);
        } catch (JSONException e) {
            throw new com.zalsabex.android.client.volley.exception.VolleyException();
        } catch (NumberFormatException e) {
            throw new com.zalsabex.android.client.volley.exception.VolleyException();
        }
        if (isNull(object)) {
            throw new com.zalsabex.android.client.volley.exception.VolleyException();
        }
        if (dataHull != null) {
            // Code defaults to 1 when absent; this happens before preParse, so even early results
            // carry code and message.
            dataHull.code = object.optInt("Code", 1);
            dataHull.errorMsg = object.optString("Message");
        }
        // preParse 返回非空时直接使用其结果
        T preT = preParse(object);
        if (null != preT) {
            return preT;
        }
        // Runs only when preParse returned null, so a subclass whose preParse always builds a bean
        // never reaches this hook or the Result branches.
        parseOriginData(object, dataHull);
        // Result 可能是对象或数组
        JSONObject resultObject = object.optJSONObject("Result");
        // The object form is tried first; when Result is absent, an empty array or neither shape,
        // doParse returns null.
        if (!isNull(resultObject)) {
            return parse(resultObject);
        }
        JSONArray resultArray = object.optJSONArray("Result");
        if (!isNull(resultArray)) {
            return parse(resultArray);
        }
        return null;
    }

    public T preParse(JSONObject object) {
        return null;
    }

    public void parseOriginData(JSONObject object, DataHull dataHull) {

    }

    public abstract T parse(JSONObject object);

    public abstract T parse(JSONArray array);

    /**
     * An empty array counts as null, so an empty Result array never reaches parse(JSONArray).
     */
    protected boolean isNull(JSONArray jsonArray) {
        return jsonArray == null || jsonArray.length() == 0;
    }

    protected boolean isNull(JSONObject jsonObject) {
        return jsonObject == null || JSONObject.NULL.equals(jsonObject);
    }

}
