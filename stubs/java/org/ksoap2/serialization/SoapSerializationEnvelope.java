// Stand-in for the ksoap2 SOAP client, which no registry here serves: a SOAP 1.1 envelope as
// com.utils.GetDataFromSVC uses it. It writes the request the .NET way (properties unqualified,
// taking the method's namespace, no type attributes) and reads the reply
// <soap:Body><nameResponse><nameResult>text</nameResult></nameResponse></soap:Body>;
// a SOAP Fault in the reply is thrown as an IOException carrying its faultstring.
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope {

    public boolean dotNet;

    private SoapObject request;
    private Object response;

    // only SOAP 1.1 (110) is written, whatever the version given
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object request) {
        this.request = (SoapObject) request;
    }

    public Object getResponse() {
        return response;
    }

    // used by org.ksoap2.transport.HttpTransportSE
    public String toXml() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + request.toXml()
                + "</soap:Body></soap:Envelope>";
    }

    // used by org.ksoap2.transport.HttpTransportSE: the result is the first element inside the
    // first element of Body (Envelope is at depth 1, Body at 2, nameResponse at 3, nameResult at 4)
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser p = factory.newPullParser();
        p.setInput(in, "utf-8");
        boolean inBody = false;
        boolean fault = false;
        response = null;
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (p.getDepth() == 2) {
                inBody = p.getName().equals("Body");
            } else if (inBody && p.getDepth() == 3) {
                fault = p.getName().equals("Fault");
            } else if (inBody && p.getDepth() == 4) {
                if (fault && p.getName().equals("faultstring")) {
                    throw new IOException("SoapFault - " + p.nextText());
                }
                if (!fault) {
                    response = new SoapPrimitive(p.nextText());
                    return;
                }
            }
        }
    }
}
