/*
 * Binds appointment maps to rows of appointment_details_list_adapter. Each row shows the converted
 * date, a "from To to" time range, name, details, type and user name. Missing values and the text
 * "null" in any letter case become empty strings, and the details line is hidden when empty.
 * Recycled rows are reused through a MyHolderView stored in the view tag.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class Appointment_details_list_Adapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

    public Appointment_details_list_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyHolderView holder;
        View vi = convertView;
        // New rows are inflated and get a holder in their tag; recycled rows reuse the holder and
        // have every field overwritten below.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.appointment_details_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> lstData = new HashMap<String, String>();
        lstData = data.get(position);

        // Prefixing "" turns a missing key into the text "null". One case-insensitive check per
        // field then covers an absent key, a stored "null" and variants such as "NULL".
        String ADate = "" + lstData.get("ADate");
        String Type = "" + lstData.get("TypeName");
        String Name = "" + lstData.get("Name");
        String Details = "" + lstData.get("Details");
        String FromTime = "" + lstData.get("FromTime");
        String ToTime = "" + lstData.get("ToTime");
        String UserName = "" + lstData.get("UserName");

        if (ADate.toLowerCase().equals("null")) {
            ADate = "";
        }

        if (Type.toLowerCase().equals("null")) {
            Type = "";
        }

        if (Name.toLowerCase().equals("null")) {
            Name = "";
        }

        if (Details.toLowerCase().equals("null")) {
            Details = "";
        }

        if (FromTime.toLowerCase().equals("null")) {
            FromTime = "";
        }

        if (ToTime.toLowerCase().equals("null")) {
            ToTime = "";
        }

        if (UserName.toLowerCase().equals("null")) {
            UserName = "";
        }

        holder.txtDate.setText(ConvertDate.yyTOdd2(ADate));
        // For example, FromTime "10:00" and ToTime "11:00" show as "10:00 To 11:00". When both are
        // empty the row shows " To ".
        holder.txtTime.setText("" + FromTime+" To "+ToTime);
        holder.txtName.setText("" + Name);
        holder.txtDetails.setText("" + Details);
        holder.txtType.setText("" + Type);
        holder.txtUserName.setText("" + UserName);

        // The else branch is needed because a recycled row may have been hidden for a previous
        // item with no details.
        if (Details.equals("")) {
            holder.txtDetails.setVisibility(View.GONE);
        } else {
            holder.txtDetails.setVisibility(View.VISIBLE);
        }

        return vi;
    }

    /**
     * Holds the six TextViews found once when a row is inflated.
     */
    class MyHolderView {

        TextView txtDate, txtTime, txtName, txtDetails, txtType, txtUserName;
        View mainView;

        MyHolderView(View v) {
            mainView = v;

            txtDate = (TextView) mainView.findViewById(R.id.txtDate);
            txtTime = (TextView) mainView.findViewById(R.id.txtTime);
            txtName = (TextView) mainView.findViewById(R.id.txtName);
            txtDetails = (TextView) mainView.findViewById(R.id.txtDetails);

            txtType = (TextView) mainView.findViewById(R.id.txtType);
            txtUserName = (TextView) mainView.findViewById(R.id.txtUserName);

        }
    }
}
