// Stand-in for the ksoap2 SOAP client, which no registry here serves: posts a SOAP 1.1 envelope
// over HTTP(S) with HttpURLConnection and hands the reply to the envelope to read, as
// com.utils.GetDataFromSVC calls it. An HTTP error status throws an IOException (after reading a
// SOAP Fault from the error body, if there is one).
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] body = envelope.toXml().getBytes("UTF-8");
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        con.setFixedLengthStreamingMode(body.length);
        try {
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
            int status = con.getResponseCode();
            if (status >= 400) {
                InputStream err = con.getErrorStream();
                if (err != null) {
                    envelope.parse(err);
                }
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            InputStream in = con.getInputStream();
            envelope.parse(in);
            in.close();
        } finally {
            con.disconnect();
        }
    }
}
