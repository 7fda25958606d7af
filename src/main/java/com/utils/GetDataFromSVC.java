/*
 * Calls operations on the logged-in company's SOAP web service and returns each reply as text.
 * Each method builds the endpoint from the company URL that MySession saved at login, passed
 * through URLString.server. It then fills a SoapObject with the call's arguments plus two fixed
 * fields, sends it in a .NET-style SOAP 1.1 envelope, and casts the reply to a primitive.
 * StrictMode is relaxed first, so the network call runs on whatever thread the caller uses. Any
 * failure yields an empty string, so callers cannot tell an empty answer from an error.
 */
package com.utils;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetDataFromSVC {

    /**
     * Generic call: the operation name chooses both the SOAP action and the request element, and
     * the two string arguments travel as the Ob and Qe properties.
     */
    public static String GetData(Context c,final String method, String oB, String qe)

    {
        String CompanyUrl="";
        CompanyUrl+= MySession.getLogin(c, MySession.Key_L_URL);
        // An unset company URL reads as empty. The literal text "null", in any letter case, is
        // treated the same way. Both fall back to the built-in default host, so the call still has
        // a target.
        if(CompanyUrl.equals("") || CompanyUrl.toLowerCase().equals("null")){
            CompanyUrl="lawfirm.example";
        }
        // The SOAP action is the service namespace followed by the operation name; the same
        // namespace also qualifies the request element below.
        final String  SOAP_ACTION = "http://ledger.example/"+method;
        String URL=URLString.server("https://www."+ CompanyUrl) +"/aService.asmx?WSDL";
        final  String NAMESPACE="http://ledger.example/";
        Log.e("URL"," "+URL);
        try
        {
            // permitAll lifts StrictMode's thread checks so the network call below can run even
            // when this is invoked on the main thread. The relaxed policy stays set on that thread
            // after the method returns.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            SoapObject request = new SoapObject(NAMESPACE, method);
            request.addProperty("Ob", oB);
            request.addProperty("Qe", qe);
            request.addProperty("pw", "");
            request.addProperty("s10B", "PASSWORD");

            Log.e("SVC","-"+method);

            // 110 is ksoap2's SOAP 1.1 version value, and dotNet switches the serializer to the
            // form .NET web services expect.
            SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(110);
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);
            // The second argument is the timeout in milliseconds: 600000 ms is 600 s, or ten
            // minutes.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,600000);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // The cast expects a single primitive result. A complex reply throws here and a
            // missing one fails on toString; both end in the catch below and return "".
            SoapPrimitive sa=(SoapPrimitive)envelope.getResponse();
            return sa.toString();
        }

        catch(Exception e)
        {
            Log.e("Error",""+e.toString());
            return "";
        }

    }

    /**
     * Sends an ISEP call carrying IP, ext, path and a generated Id. Unlike GetData, it has no
     * fallback when the company URL is unset and logs nothing on failure, returning "" either way.
     */
    public static String UploadData(Context c,String  IP,String  ext,String  path)
    {
        String CompanyUrl="";
        CompanyUrl+= MySession.getLogin(c, MySession.Key_L_URL);

        final String method="ISEP";

        final String  SOAP_ACTION = "http://ledger.example/"+method;

        String URL=URLString.server("https://www."+ CompanyUrl) +"/aService.asmx?WSDL";
        final  String NAMESPACE="http://ledger.example/";
        try
        {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // Id is the current time in milliseconds sent as text, so two calls made in the same
            // millisecond send the same Id.
            long  Id=System.currentTimeMillis();

            SoapObject request = new SoapObject(NAMESPACE, method);
            request.addProperty("IP", IP);
            request.addProperty("Id", Id+"");
            request.addProperty("ext", ext);
            request.addProperty("path", path);

            request.addProperty("pw", "");
            request.addProperty("s10B","PASSWORD");

            SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(110);
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,600000);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive sa=(SoapPrimitive)envelope.getResponse();
            return sa.toString();
        }

        catch(Exception e)
        {
            return "";
        }

    }

    /**
     * Sends a search call in which each of the eighteen filter arguments becomes its own request
     * property. Like UploadData, it uses the stored company URL without a fallback.
     */
    public static String GetDataSearch(Context c,final String method, String fn, String ct, String cn,String ys, String prd,String ci, String tr, String rfi,
                                       String css,String ddf, String ddt,String iaid, String oaid, String di,String cid, String searchText, String type, String prd2)

    {
        String CompanyUrl="";
        CompanyUrl+= MySession.getLogin(c, MySession.Key_L_URL);


        final String  SOAP_ACTION = "http://ledger.example/"+method;
        String URL=URLString.server("https://www."+ CompanyUrl) +"/aService.asmx?WSDL";
        final  String NAMESPACE="http://ledger.example/";
        Log.e("URL"," "+URL);
        try
        {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            SoapObject request = new SoapObject(NAMESPACE, method);


            request.addProperty("pw", "");
            request.addProperty("s10B", "PASSWORD");
            request.addProperty("fn", fn);
            request.addProperty("ct", ct);
            request.addProperty("cn", cn);
            request.addProperty("ys", ys);
            request.addProperty("prd", prd);
            request.addProperty("ci", ci);
            request.addProperty("tr", tr);
            request.addProperty("rfi", rfi);
            // The css argument goes out under the property name csi; the property names, not the
            // Java parameter names, are what the service receives.
            request.addProperty("csi", css);
            request.addProperty("ddf", ddf);
            request.addProperty("ddt", ddt);
            request.addProperty("iaid", iaid);
            request.addProperty("oaid", oaid);
            request.addProperty("di", di);
            request.addProperty("cid", cid);
            request.addProperty("SearchText", searchText);
            request.addProperty("Type", type);
            request.addProperty("prd2", prd2);

            Log.e("SVC"," "+method);

            SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(110);
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);
            // No timeout is passed here, so ksoap2's default applies instead of the ten minutes
            // the other two calls allow.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive sa=(SoapPrimitive)envelope.getResponse();
            return sa.toString();
        }

        catch(Exception e)
        {
            Log.e("Error",""+e.toString());
            return "";
        }

    }


}
