package talrifen.associates.advocates;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GetJsonData {

    /**
     * The rows of the array under key, in order, each as a map of its fields. Values are read as
     * getString gives them, so JSON null is the text "null". Empty text, text that is not JSON or a
     * missing key give an empty list.
     */
    public static ArrayList<HashMap<String, String>> getData(String json, String key) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                Iterator<String> names = object.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    map.put(name, object.getString(name));
                }
                list.add(map);
            }
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
        return list;
    }
}
