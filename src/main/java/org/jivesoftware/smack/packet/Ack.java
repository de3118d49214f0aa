package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The server's answer to a message sent with &lt;req id="..."/&gt;:
 * &lt;iq type="result" id="ackId"&gt;&lt;ack xmlns="http://im.zhe800.com" id="ackId"/&gt;&lt;/iq&gt;.
 * Its stanza id is the ack id.
 */
public class Ack extends IQ {
    public static final String ELEMENT_NAME = "ack";
    public static final String NAMESPACE = "http://im.zhe800.com";

    public Ack() {
        super(ELEMENT_NAME, NAMESPACE);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("id", getStanzaId());
        xml.setEmptyElement();
        return xml;
    }

    public static class Provider extends IQProvider<Ack> {
        @Override
        public Ack parse(XmlPullParser parser, int initialDepth) throws Exception {
            while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)) {
            }
            return new Ack();
        }
    }
}
