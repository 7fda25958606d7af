// Stand-in for the ksoap2 SOAP client, which no registry here serves: the text of the result
// element of a SOAP reply, as com.utils.GetDataFromSVC reads it through toString().
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String text;

    SoapPrimitive(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
