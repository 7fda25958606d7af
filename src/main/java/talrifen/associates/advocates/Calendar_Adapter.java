/*
 * Binds calendar day cells from maps with Day, DayType and Events entries, choosing the text
 * colour by day type and a filled background when the day has an event. Cell size is fixed when
 * each view holder is created: larger when CheckUtility reports the large-size mode at
 * construction, smaller otherwise.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.CheckUtility;
import com.utils.ConverPIXtoDPI;
import com.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

public class Calendar_Adapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Computed once in the constructor and read by every holder, so a change in that mode takes
     * effect only with a new adapter.
     */
    boolean isChangeSize = false;

    public Calendar_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        isChangeSize = CheckUtility.isChangeSize(activity, false);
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

    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolderView holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.calander_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> item_list = new HashMap<>();
        item_list = data.get(position);

        String Day = item_list.get("Day");
        String DayType = "" + item_list.get("DayType");
        String Event = "" + item_list.get("Events"); //0 no event, 1 event

        holder.txtDay.setText(Day);

        // DayType 0 and 3 share a colour; any other value sets no colour, so the cell keeps
        // whatever colour its view last had.
        if (DayType.equals("0")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_water));
        } else if (DayType.equals("1")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_Green));
        } else if (DayType.equals("2")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_Black));
        } else if (DayType.equals("3")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_water));
        }

        // The plain border is reset on every bind so a recycled cell that showed an event does not
        // keep the filled background.
        holder.layDay.setBackgroundResource(R.drawable.boarder_dark_gray);
        if (Event.equals("1")) {
            holder.layDay.setBackgroundResource(R.drawable.boarder_dark_gray_bg);

            // An event overrides the day-type colour: type 1 stays green and every other type
            // turns white, e.g. DayType 2 with Events 1 is first set black and then white.
            if (DayType.equals("1")) {
                holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_Green));
            } else {
                holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_White));
            }
        }

        return convertView;
    }


    class MyHolderView {

        TextView txtDay;
        RelativeLayout layDay;

        MyHolderView(View v) {
            txtDay = (TextView) v.findViewById(R.id.txtDay);
            layDay = (RelativeLayout) v.findViewById(R.id.layDay);

            // setTextSize with a plain number uses sp units; the square cell is 55 dp in the large
            // mode and 40 dp otherwise, centred in its parent.
            if (isChangeSize) {
                txtDay.setTextSize(25);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ConverPIXtoDPI.dpToPx(activity, 55), ConverPIXtoDPI.dpToPx(activity, 55));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layDay.setLayoutParams(layoutParams);
            } else {
                txtDay.setTextSize(16);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ConverPIXtoDPI.dpToPx(activity, 40), ConverPIXtoDPI.dpToPx(activity, 40));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layDay.setLayoutParams(layoutParams);
            }
        }
    }

}
