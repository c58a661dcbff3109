/*
 * Plain data holder for one chat conversation row, with the peer's avatar, nickname and the last
 * message's text, time and send state. Every field is a public String and also has a matching
 * getter and setter, so callers may use either route. No accessor validates or converts its value.
 */
package com.galredor.vchuang.bean.easemob;

/**
 * 描述: 会话实体
 */
public class ConversationBean {

    public String conversationId;       //会话id
    public String conversationState;    //会话状态标识
    public String conversationAvator;   //头像url
    public String conversationNickName; //昵称
    public String conversationLastSms;  //最后一条短信内容
    public String conversationLastTime; //最后一条短信发送时间
    public String conversationLastState;//最后一条短信发送状态

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationState() {
        return conversationState;
    }

    public void setConversationState(String conversationState) {
        this.conversationState = conversationState;
    }

    public String getConversationAvator() {
        return conversationAvator;
    }

    public void setConversationAvator(String conversationAvator) {
        this.conversationAvator = conversationAvator;
    }

    public String getConversationNickName() {
        return conversationNickName;
    }

    public void setConversationNickName(String conversationNickName) {
        this.conversationNickName = conversationNickName;
    }

    public String getConversationLastSms() {
        return conversationLastSms;
    }

    public void setConversationLastSms(String conversationLastSms) {
        this.conversationLastSms = conversationLastSms;
    }

    public String getConversationLastTime() {
        return conversationLastTime;
    }

    public void setConversationLastTime(String conversationLastTime) {
        this.conversationLastTime = conversationLastTime;
    }

    public String getConversationLastState() {
        return conversationLastState;
    }

    public void setConversationLastState(String conversationLastState) {
        this.conversationLastState = conversationLastState;
    }

    /**
     * Delegates to Object.toString, so the result is the class name and hash code rather than any
     * field value; do not rely on it for logging conversation contents.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
