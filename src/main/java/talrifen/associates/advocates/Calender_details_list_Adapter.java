/*
 * Binds the event rows for a calendar day: each map's event type becomes a label, the start and
 * end times join into a range, and optional fields are hidden when empty. Missing or "null" values
 * are blanked first. Each optional view is then shown or hidden on every bind, so recycled rows
 * carry nothing over.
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

public class Calender_details_list_Adapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

    public Calender_details_list_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.calender_details_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> item_list = new HashMap<>();
        item_list = data.get(position);

        String MDate = "" + item_list.get("MDate");
        String MType = "" + item_list.get("MType");
        String MTitle = "" + item_list.get("MTitle");
        String MDetails = "" + item_list.get("MDetails");
        String MStarTime = "" + item_list.get("MStarTime");
        String MEndTime = "" + item_list.get("MEndTime");
        String MUserName = "" + item_list.get("UserName");
        String MEventType = "" + item_list.get("MEventType");

        // Comparing in lower case blanks "null" in any letter case, including the "null" produced
        // above by "" + a missing key.
        MEventType = MEventType.toLowerCase().equals("null") ? "" : MEventType;
        MType = MType.toLowerCase().equals("null") ? "" : MType;
        MTitle = MTitle.toLowerCase().equals("null") ? "" : MTitle;
        MDetails = MDetails.toLowerCase().equals("null") ? "" : MDetails;
        MStarTime = MStarTime.toLowerCase().equals("null") ? "" : MStarTime;
        MEndTime = MEndTime.toLowerCase().equals("null") ? "" : MEndTime;
        MUserName = MUserName.toLowerCase().equals("null") ? "" : MUserName;

        // The type is matched case-sensitively after the null check, and the label goes into
        // txtDate; "file" and "prefile" share the label File, any other value is shown as sent,
        // and an empty type leaves the label blank.
        if (MEventType.equals("task")) {
            holder.txtDate.setText("Task");
        } else if (MEventType.equals("calender")) {
            holder.txtDate.setText("Calender");
        } else if (MEventType.equals("appoint")) {
            holder.txtDate.setText("Appointment");
        } else if (MEventType.equals("reminder")) {
            holder.txtDate.setText("Reminder");
        } else if (MEventType.equals("file")) {
            holder.txtDate.setText("File");
        } else if (MEventType.equals("prefile")) {
            holder.txtDate.setText("File");
        } else {
            holder.txtDate.setText(MEventType);
        }

        // Whether the time line appears depends only on the start time: a start with no end shows
        // e.g. "10:00 To ", while an end without a start stays hidden.
        if (MStarTime.equals("")) {
            holder.txtTime.setVisibility(View.GONE);
        } else {
            holder.txtTime.setVisibility(View.VISIBLE);
            MStarTime = MStarTime + " To " + MEndTime;
            holder.txtTime.setText(MStarTime);
        }

        // The title is always visible, even when blank.
        holder.txtName.setText(MTitle);

        // Each optional field sets visibility in both branches so that a row hidden for an earlier
        // item is shown again when recycled.
        if (MDetails.equals("")) {
            holder.txtDetails.setVisibility(View.GONE);
        } else {
            holder.txtDetails.setVisibility(View.VISIBLE);
            holder.txtDetails.setText(MDetails);
        }

        if (MType.equals("")) {
            holder.txtType.setVisibility(View.GONE);
        } else {
            holder.txtType.setVisibility(View.VISIBLE);
            holder.txtType.setText(MType);
        }

        if (MUserName.equals("")) {
            holder.txtUserName.setVisibility(View.GONE);
        } else {
            holder.txtUserName.setVisibility(View.VISIBLE);
            holder.txtUserName.setText(MUserName);
        }

        return convertView;
    }

    class MyHolderView {

        TextView txtDate, txtTime, txtName, txtDetails,  txtType, txtUserName;

        /**
         * Child views are looked up once per inflated row and reused through the view's tag.
         */
        MyHolderView(View v) {
            txtDate = (TextView) v.findViewById(R.id.txtDate);
            txtTime = (TextView) v.findViewById(R.id.txtTime);
            txtName = (TextView) v.findViewById(R.id.txtName);
            txtDetails = (TextView) v.findViewById(R.id.txtDetails);
            txtType = (TextView) v.findViewById(R.id.txtType);
            txtUserName = (TextView) v.findViewById(R.id.txtUserName);
        }

    }

}
