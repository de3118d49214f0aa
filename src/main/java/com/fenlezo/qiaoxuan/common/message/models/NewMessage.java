/*
 * Models one pushed message. The constructor copies the id, timestamp, type code, content and
 * state from JSON and builds a key and a formatted time. It then parses content into the single
 * template object chosen by mtype, "t1" to "t6". The accessors below switch on mtype again to pull
 * that template's id, bottom text or link. For an unknown or empty type they fall to default and
 * return "", but for a known type they need the template to have been built from non-empty
 * content.
 */
package com.fenlezo.qiaoxuan.common.message.models;

import java.io.Serializable;
import java.util.List;

import unnamed.AppRouter;
import unnamed.AppUtils;
import unnamed.DateUtil;
import unnamed.JsonObjectWrapper;

/**
 * 不同类型的消息模板分别建立的对象
 */
public class NewMessage implements Serializable {
    public static final String TYPE_TEMPLATE_ONE = "t1";
    public static final String TYPE_TEMPLATE_TWO = "t2";
    public static final String TYPE_TEMPLATE_THREE = "t3";
    public static final String TYPE_TEMPLATE_FOUR = "t4";
    public static final String TYPE_TEMPLATE_FIVE = "t5";
    public static final String TYPE_TEMPLATE_SIX = "t6";
    private static final long serialVersionUID = 5912533354391724528L;
    private String id;
    private String timestamp;//推送时间戳
    private String mtype; //t1 ~ t6
    private String content; //模板 json 内容，t5 为 json 数组
    private int state;
    private String key_id;
    /**
     * Set once in the constructor from DateUtil.formatTime(timestamp); timestamp itself is kept
     * raw.
     */
    private String msgTimeText;
    /**
     * At most one of t1 to t6 is ever assigned, the one matching mtype; the others keep their
     * default null.
     */
    private MsgTemplate1 t1;
    private MsgTemplate2 t2;
    private MsgTemplate3 t3;
    private MsgTemplate4 t4;
    private MsgTemplate5 t5;
    private MsgTemplate6 t6;


    public NewMessage() {

    }

    public NewMessage(JsonObjectWrapper mainMessage) throws Exception {
        id = mainMessage.getString("id");
        timestamp = mainMessage.getString("timestamp");
        mtype = mainMessage.getString("mtype");
        content = mainMessage.getString("content");
        state = mainMessage.getIntOrZero("state");
        //规则：mtype_id
        key_id = mtype + "_" + id;
        // Formatted once here; getTimeForGroup returns the raw timestamp instead.
        msgTimeText = DateUtil.formatTime(timestamp);
        // Must run last, since it reads mtype and content set above.
        initMsgTemplate();
    }


    public static void setObjectNull(Object... objs) {
        for (Object o : objs) {
            o = null;
        }
    }


    /**
     * 初始化消息模板
     */
    private void initMsgTemplate() {
        // Both the type and the content must be non-empty, otherwise no template is built; e.g.
        // mtype "t2" with content "" leaves t2 null.
        if (!mtype.isEmpty() && !AppUtils.isEmptyOrNull(content)) {
            // The string switch picks the template class. "t5" content is an array and goes to
            // MsgTemplate5; the others take an object or bare key/value text.
            switch (mtype) {
                case TYPE_TEMPLATE_ONE:
                    t1 = new MsgTemplate1(content);
                    setObjectNull(t2, t3, t4, t5, t6);
                    break;
                case TYPE_TEMPLATE_TWO:
                    t2 = new MsgTemplate2(content);
                    setObjectNull(t1, t3, t4, t5, t6);
                    break;
                case TYPE_TEMPLATE_THREE:
                    t3 = new MsgTemplate3(content);
                    setObjectNull(t1, t2, t4, t5, t6);
                    break;
                case TYPE_TEMPLATE_FOUR:
                    t4 = new MsgTemplate4(content);
                    setObjectNull(t1, t2, t3, t5, t6);
                    break;
                case TYPE_TEMPLATE_FIVE:
                    t5 = new MsgTemplate5(content);
                    setObjectNull(t1, t2, t3, t4, t6);
                    break;
                case TYPE_TEMPLATE_SIX:
                    t6 = new MsgTemplate6(content);
                    setObjectNull(t1, t2, t3, t4, t5);
                    break;
                // Any other code, such as "t7", builds nothing.
                default:
                    setObjectNull(t1, t2, t3, t4, t5, t6);
            }
        }
    }


    public String getKey_id() {
        return key_id;
    }

    /**
     * For t5 this is the comma-joined item ids, e.g. items 7 and 9 give "7,9"; for every other
     * type it is the message's own id.
     */
    public String getDelId() {
       return mtype.equals(TYPE_TEMPLATE_FIVE) ? getT5().getIds() : id;
    }

    /**
     * Takes the "messageid" value stored in the template for mtype. For t5 it is the first item's
     * value, which exists because getObjects supplies a placeholder when the list is empty.
     * Unknown types return "".
     */
    public String getModelId() {
        String messageid = "";
        switch (mtype) {
            case TYPE_TEMPLATE_ONE:
                messageid = getT1().getId();
                break;
            case TYPE_TEMPLATE_TWO:
                messageid = getT2().getId();
                break;
            case TYPE_TEMPLATE_THREE:
                messageid = getT3().getId();
                break;
            case TYPE_TEMPLATE_FOUR:
                messageid = getT4().getId();
                break;
            case TYPE_TEMPLATE_FIVE:
                messageid = getT5().getObjects().get(0).getMessageId();
                break;
            case TYPE_TEMPLATE_SIX:
                messageid = getT6().getMessageid();
                break;
            default:

        }
        return messageid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getMtype() {
        return mtype;
    }

    public String getContent() {
        return content;
    }

    public int getState() {
        return state;
    }

    public String getMsgTimeText() {
        return msgTimeText;
    }


    public MsgTemplate1 getT1() {
        return t1;
    }

    public MsgTemplate2 getT2() {
        return t2;
    }

    public MsgTemplate3 getT3() {
        return t3;
    }

    public MsgTemplate4 getT4() {
        return t4;
    }

    public MsgTemplate5 getT5() {
        return t5;
    }


    public MsgTemplate6 getT6() {
        return t6;
    }

    /**
     * 分组页面消息类型指定的属性内容
     */
    public String getBottomForGroup() {
        // Picks the text shown under a group: sub_title for t1, description for t2 to t4, the
        // first item's subTitle for t5 and title for t6. Unknown types get "".
        String strBottom = "";
        switch (mtype) {
            case TYPE_TEMPLATE_ONE:
                strBottom = getT1().getSub_title();
                break;
            case TYPE_TEMPLATE_TWO:
                strBottom = getT2().getDescription();
                break;
            case TYPE_TEMPLATE_THREE:
                strBottom = getT3().getDescription();
                break;
            case TYPE_TEMPLATE_FOUR:
                strBottom = getT4().getDescription();
                break;
            case TYPE_TEMPLATE_FIVE:
                strBottom = getT5().getObjects().get(0).getSubTitle();
                break;
            case TYPE_TEMPLATE_SIX:
                strBottom = getT6().getTitle();
                break;
            default:
        }
        return strBottom;
    }


    /**
     * Returns the raw timestamp, not msgTimeText, so MessageGroup.message_time holds the
     * unformatted value.
     */
    public String getTimeForGroup() {
        return timestamp;
    }

    /**
     * Each type tries its scheme_url first. It falls back to h5_url when the scheme is "" or not
     * registered with AppRouter, so an unregistered scheme yields the H5 link. For t5 only the
     * first item is considered, and unknown types return "".
     */
    public String getSchemeUrl() {
        String SchemeUrl = "";
        switch (mtype) {
            case TYPE_TEMPLATE_ONE:
                SchemeUrl = getT1().getScheme_url();
                if ("".equals(SchemeUrl) || !AppRouter.isRouteRegistered(SchemeUrl))
                    SchemeUrl = getT1().getH5_url();
                break;
            case TYPE_TEMPLATE_TWO:
                SchemeUrl = getT2().getScheme_url();
                if ("".equals(SchemeUrl) || !AppRouter.isRouteRegistered(SchemeUrl))
                    SchemeUrl = getT2().getH5_url();
                break;
            case TYPE_TEMPLATE_THREE:
                SchemeUrl = getT3().getScheme_url();
                if ("".equals(SchemeUrl) || !AppRouter.isRouteRegistered(SchemeUrl))
                    SchemeUrl = getT3().getH5_url();
                break;
            case TYPE_TEMPLATE_FOUR:
                SchemeUrl = getT4().getScheme_url();
                if ("".equals(SchemeUrl) || !AppRouter.isRouteRegistered(SchemeUrl))
                    SchemeUrl = getT4().getH5_url();
                break;
            case TYPE_TEMPLATE_FIVE:
                // getObjects never returns an empty list, so item 0 is present here.
                List<MsgTemplate5.Item> item = getT5().getObjects();
                if (item.size() > 0) {
                    SchemeUrl = item.get(0).getSchemeUrl();
                    if ("".equals(SchemeUrl) || !AppRouter.isRouteRegistered(SchemeUrl))
                        SchemeUrl = item.get(0).getH5Url();
                }
                break;
            case TYPE_TEMPLATE_SIX:
                SchemeUrl = getT6().getScheme_url();
                if ("".equals(SchemeUrl) || !AppRouter.isRouteRegistered(SchemeUrl))
                    SchemeUrl = getT6().getH5_url();
                break;
            default:
        }
        return SchemeUrl;
    }

}
