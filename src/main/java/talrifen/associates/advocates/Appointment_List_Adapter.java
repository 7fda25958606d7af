/*
 * Binds the appointment maps built by Appointment_List to rows of appointment_list_adptr. Each row
 * shows the date converted by ConvertDate.yyTOdd2, the name, type, assignee and details. Rows
 * alternate between two background colours. getView reuses recycled rows through a MyHolderView
 * kept in each view's tag.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class Appointment_List_Adapter extends BaseAdapter {

    /**
     * Held per instance, set from the adapter's own activity.
     */
    private LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

    /**
     * The list is kept by reference, so the caller's later changes to it appear after
     * notifyDataSetChanged.
     */
    public Appointment_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
        // Returns the position itself, not the map; callers wanting the data must index the list.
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
        // New rows are inflated and get a holder in their tag, while recycled rows reuse theirs.
        // Every field is set on each call so no text from the previous item remains.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.appointment_list_adptr, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> lstData = new HashMap<String, String>();
        lstData = data.get(position);

        // A missing key yields null, which setText shows as empty.
        holder.txtDate.setText(ConvertDate.yyTOdd2(lstData.get("ADate")));
        holder.txtName.setText(lstData.get("Name"));
        holder.txtAppType.setText(lstData.get("TypeName"));
        holder.txtAssignTo.setText(lstData.get("UserName"));
        holder.txtDetails.setText(lstData.get("Details"));


        // Colour follows the position: 0 gets clr_Header, 1 gets clrWhite, 2 gets clr_Header
        // again. Setting it on every call overrides the recycled row's old colour.
        if (position % 2 == 0) {
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clr_Header));
        } else {
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clrWhite));
        }

        return vi;
    }

    /**
     * Caches the row's child views so they are looked up once per inflated row.
     */
    class MyHolderView {

        TextView txtDate, txtName, txtAppType, txtAssignTo, txtDetails;
        LinearLayout layAdptr;
        View mainView;

        MyHolderView(View v) {
            mainView = v;

            txtDate = (TextView) mainView.findViewById(R.id.txtDate);
            txtName = (TextView) mainView.findViewById(R.id.txtName);
            txtAppType = (TextView) mainView.findViewById(R.id.txtAppType);
            txtAssignTo = (TextView) mainView.findViewById(R.id.txtAssignTo);
            txtDetails = (TextView) mainView.findViewById(R.id.txtDetails);
            layAdptr = (LinearLayout) mainView.findViewById(R.id.layAdptr);

        }
    }
}
