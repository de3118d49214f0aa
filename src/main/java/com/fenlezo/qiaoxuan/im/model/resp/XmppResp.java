/*
 * Response model that adds an XmppInfo payload in its data field to what BaseIM carries.
 */
package com.fenlezo.qiaoxuan.im.model.resp;

import com.fenlezo.qiaoxuan.im.model.XmppInfo;

public class XmppResp extends BaseIM {
    private XmppInfo data;

    public XmppInfo getData() {
        return data;
    }

    public void setData(XmppInfo data) {
        this.data = data;
    }
}
