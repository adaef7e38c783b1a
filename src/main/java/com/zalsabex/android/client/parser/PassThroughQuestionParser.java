/*
 * Builds the pass-through question list from a Result array using
 * CaseDetailBean.DateDiscussBean.parse with true as its flag; a Result object yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.CaseDetailBean;
import com.zalsabex.android.client.bean.PassThroughQuestionBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 通关题目
 */
    public class PassThroughQuestionParser extends BaseParser<PassThroughQuestionBean> {

        @Override
        public PassThroughQuestionBean parse(JSONObject object) {
            return null;
        }

        @Override
        public PassThroughQuestionBean parse(JSONArray array) {
            PassThroughQuestionBean passThroughQuestionBean = new PassThroughQuestionBean();
            // An empty Result array never gets here, since doParse treats it as absent and returns
            // null.
            passThroughQuestionBean.list = CaseDetailBean.DateDiscussBean.parse(array, true);
            return passThroughQuestionBean;
        }
    }
