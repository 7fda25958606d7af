/*
 * Shows a list of result maps in the user-list row layout: the name field gets UserName, the
 * second text field gets Message, and the image is hidden. Each inflated row keeps a holder as its
 * tag, so a recycled row skips the findViewById lookups.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds internal-chat search hits: the user's name with the matching message under it.
 */
public class Search_Message_List_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    public Search_Message_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the row's map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView holder;
        if (vi == null) {
            // Inflated without a parent, so the layout root's own params are not applied here; the
            // holder looks up the three views once for each new row.
            vi = inflater.inflate(R.layout.user_list_adptr, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> map = data.get(position);

        // "" + null yields "null"; that and a JSON null are shown empty.
        String UserName = "" + map.get("UserName");
        String Message = "" + map.get("Message");
        // The comparison ignores case, so "NULL" or "Null" also blank the field.
        if (UserName.toLowerCase().equals("null")) {
            UserName = "";
        }
        if (Message.toLowerCase().equals("null")) {
            Message = "";
        }

        holder.txtName.setText(UserName);
        holder.txtMobile.setText(Message);
        // Hidden on every bind, because this layout has an image slot that these rows do not use.
        holder.img.setVisibility(View.GONE);

        return vi;
    }

    class MyHolderView {
        /**
         * Here txtMobile shows the message text.
         */
        TextView txtName, txtMobile;
        ImageView img;

        MyHolderView(View view) {
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtMobile = (TextView) view.findViewById(R.id.txtMobile);
            img = (ImageView) view.findViewById(R.id.img);
        }
    }
}
