/*
 * Turns typed log parameter objects into a flat string map and passes it to Stats.log. Each of the
 * four methods stores the object's type-to-value pair and its addVersion, then merges moreParam.
 */
package com.youdao.hanyu.com.youdao.hanyu.statistics;

import java.util.HashMap;

public class YuwenServerLog {



    /**
     * 页面访问日志
     */
    public static void logForPage(PageLog param, HashMap<String,String> moreParam){
        HashMap<String,String> params = new HashMap<>();
        // The key is the parameter's own type, so each type of parameter object writes under its
        // own field.
        params.put(param.getParamType(),param.getParamVal());
        params.put("addVersion",param.getAddVersion());

        // moreParam may be null; because putAll runs last, its entries replace the type or
        // addVersion keys when they share a name.
        if(moreParam != null){
            params.putAll(moreParam);
        }
        Stats.log(params);

    }

    /**
     * 操作日志
     */
    public static void logForAction(ActionLog param, HashMap<String,String> moreParam){
        HashMap<String,String> params = new HashMap<>();
        params.put(param.getParamType(),param.getParamVal());
        params.put("addVersion",param.getAddVersion());

        if(moreParam != null){
            params.putAll(moreParam);
        }
        Stats.log(params);

    }

    /**
     * 业务功能日志
     */
    public static void logForItem(ItemLog param, HashMap<String,String> moreParam){
        HashMap<String,String> params = new HashMap<>();
        params.put(param.getParamType(),param.getParamVal());
        params.put("addVersion",param.getAddVersion());

        if(moreParam != null){
            params.putAll(moreParam);
        }
        Stats.log(params);

    }

    /**
     * 应用日志
     */
    public static void logForApp(AppLog param, HashMap<String,String> moreParam){
        HashMap<String,String> params = new HashMap<>();
        params.put(param.getParamType(),param.getParamVal());
        params.put("addVersion",param.getAddVersion());

        if(moreParam != null){
            params.putAll(moreParam);
        }
        Stats.log(params);

    }

}
