/*
 * Container for an IM lookup reply: an error code and message plus a list of user records, each
 * with user, agent and account identifiers and a display name.
 */
package com.galredor.vchuang.bean.easemob;

import java.util.ArrayList;

/**
 * 描述:记录IM接口返回的数据
 */
public class IMQueryBean {
    public String errcode;
    public String errmsg;
    /**
     * Starts as an empty list, so it is not null unless something assigns null to it.
     */
    public ArrayList<QueryData> data = new ArrayList<>();

    public static class QueryData {
        public String user_id;
        public String agent_id;
        public String hxid;
        public String acctname;
        public String name;
    }
}
