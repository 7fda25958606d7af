// Stand-in for the ksoap2 SOAP client, which no registry here serves: the request object of a
// SOAP call, written from its callers in com.utils.GetDataFromSVC (a namespace, a method name and
// named string properties, in the order they were added).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(String name, Object value) {
        properties.add(new String[]{name, value == null ? null : value.toString()});
    }

    // <name xmlns="namespace"><prop>value</prop>...</name>; a null value is sent as an empty element
    String toXml() {
        StringBuilder sb = new StringBuilder("<" + name + " xmlns=\"" + escape(namespace) + "\">");
        for (String[] p : properties) {
            sb.append('<').append(p[0]).append('>')
                    .append(p[1] == null ? "" : escape(p[1]))
                    .append("</").append(p[0]).append('>');
        }
        return sb.append("</").append(name).append('>').toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
