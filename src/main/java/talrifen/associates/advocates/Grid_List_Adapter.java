/*
 * Binds a list of string maps to rows inflated from R.layout.grid_adpter and shows each map's
 * "GridName" value in txtGrid. getView reuses a recycled row when one is given and keeps its
 * TextView in a MyHolderView tag, so the view lookup runs once per inflated row. getItem and
 * getItemId both return the position itself.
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

public class Grid_List_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Held per instance, set from the adapter's own activity.
     */
    private LayoutInflater inflater = null;

    public Grid_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * data is the caller's list object, so its current size is reported and caller changes appear
     * after notifyDataSetChanged.
     */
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView holder;
        // A null convertView means there is no row to recycle, so one is inflated and given a
        // holder. Otherwise the tag set earlier is reused.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.grid_adpter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map = data.get(position);

        holder.txtGrid.setText(map.get("GridName"));

        return vi;
    }


    class MyHolderView {
        TextView txtGrid;

        MyHolderView(View v) {
            txtGrid = (TextView) v.findViewById(R.id.txtGrid);
        }
    }
}
