/*
 * Builds a Smack packet extension that carries two strings, shiftgroupid and serveType, inside a
 * namespaced element. getElementName and getNamespace report the two constants. toXML reads the
 * fields at call time, so the setters must run before the packet is serialized. Changing either
 * constant changes both the reported name and the written XML together.
 */
package com.fenlezo.qiaoxuan.im.model;

import org.jivesoftware.smack.packet.PacketExtension;

public class ShiftExtension  implements PacketExtension{

    public static final String ELEMENT_NAME = "extension";
    public static final String NAMESPACE = "http://im.shop.example";

    private String shiftgroupid;

    private String serveType;

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {

        StringBuilder builder=new StringBuilder();
        builder.append("<").append(ELEMENT_NAME).append(" xmlns=\"")
                .append(NAMESPACE).append("\">");
        // A field never set is appended as the literal text null inside its child element.
        builder.append("<shiftgroupid>").append(shiftgroupid).append("</shiftgroupid>");
        builder.append("<serveType>").append(serveType).append("</serveType>");
        builder.append("</").append(ELEMENT_NAME).append(">");
        return builder.toString();
    }

    public String getShiftgroupid() {
        return shiftgroupid;
    }

    public void setShiftgroupid(String shiftgroupid) {
        this.shiftgroupid = shiftgroupid;
    }

    public String getServeType() {
        return serveType;
    }

    public void setServeType(String serveType) {
        this.serveType = serveType;
    }

    @Override
    public String toString() {
        return "ShiftExtension{" +
                "shiftgroupid='" + shiftgroupid + '\'' +
                ", serveType='" + serveType + '\'' +
                '}';
    }
}
