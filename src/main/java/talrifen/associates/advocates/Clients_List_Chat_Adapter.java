/*
 * Binds a list of client maps to rows showing a client name and a count, reusing rows through a
 * view holder kept in each row's tag. The count badge appears only when the Total value is
 * non-empty and not "0".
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

public class Clients_List_Chat_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    public Clients_List_Chat_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        MyHolderView holder;

        if (vi == null) {
            // Inflated without a parent; the holder is stored as the tag so later binds of this
            // row skip the view lookups.
            vi = inflater.inflate(R.layout.clients_list_chat_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map = data.get(position);

        // A missing key concatenates to "null" and is then cleared, so a map with no Total key
        // hides the badge.
        String strCName = "" + map.get("CName");
        String strTotal = "" + map.get("Total");

        if (strCName.toLowerCase().equals("null")) {
            strCName = "";
        }
        if (strTotal.toLowerCase().equals("null")) {
            strTotal = "";
        }

        holder.txtName.setText(strCName);
        holder.txtCount.setText(strTotal);
        // For example Total "3" shows the badge, while "0" or an empty value hides it; visibility
        // is set in both directions because rows are recycled.
        if (strTotal.equals("") || strTotal.equals("null") || strTotal.equals("0")) {
            holder.txtCount.setVisibility(View.GONE);
        } else {
            holder.txtCount.setVisibility(View.VISIBLE);
        }

        return vi;
    }

    class MyHolderView {

        TextView txtName, txtCount;

        MyHolderView(View vi) {
            txtName = (TextView) vi.findViewById(R.id.txtName);
            txtCount = (TextView) vi.findViewById(R.id.txtCount);
        }
    }

}
