/*
 * Builds a page of messages from a Result object: entries from list via
 * MessageListBean.MessageBean.parse, plus next and total counters that become 0 when absent; a
 * Result array yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.MessageListBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述	      消息列表
 */

public class MessageListParser extends BaseParser<MessageListBean>{

    @Override
    public MessageListBean parse(JSONObject object) {
        MessageListBean messageListBean = new MessageListBean();
        messageListBean.list = MessageListBean.MessageBean.parse(object.optJSONArray("list"));
        messageListBean.next = object.optInt("next");
        messageListBean.total = object.optInt("total");
        return messageListBean;
    }

    @Override
    public MessageListBean parse(JSONArray array) {
        return null;
    }
}
