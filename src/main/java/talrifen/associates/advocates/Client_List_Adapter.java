/*
 * Adapter that shows one text per row, taken from each map's "Name" key and inflated from
 * client_list_adptr. It keeps the activity's list itself, so the count follows that list's current
 * size, and recycled rows reuse a holder kept in the view's tag.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Client_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Held per instance, set from the adapter's own activity.
     */
    private LayoutInflater inflater = null;

    public Client_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int i) {
        // Returns the position, not the map. The data is read from the list the caller passed in.
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder = null;
        // A new row and holder are made only when nothing is recycled. Otherwise the holder from
        // the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.client_list_adptr, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }

        final HashMap<String, String> mapData = data.get(position);

        // A row with no "Name" key passes null, which TextView shows as empty text.
        holder.txtName.setText(mapData.get("Name"));

        return convertView;
    }

    class MyHolderView {
        TextView txtName;

        public MyHolderView(View view) {
            txtName = (TextView) view.findViewById(R.id.txtName);
        }
    }
}
