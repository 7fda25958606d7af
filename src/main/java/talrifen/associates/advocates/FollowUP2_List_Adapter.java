/*
 * Binds a list of follow-up records, each a map of string fields, to rows of the followup2_adptr
 * layout. getView reuses rows through a holder stored in the view tag and fills seven text fields,
 * two of them through ConvertDate.yyTOdd2. It then colors the row in three ways: an alternating
 * background by position, a status strip driven by "FileReadStatus", and a text color driven by
 * "Priority". Each record must carry non-null "FileReadStatus" and "Priority" values, because both
 * are lowercased without a check.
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
import com.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

public class FollowUP2_List_Adapter extends BaseAdapter {
    private Activity activity;
    /**
     * Kept by reference, not copied, so getCount always reads the caller's current list size.
     */
    private ArrayList<HashMap<String, String>> data;

    private LayoutInflater inflater = null;

    public FollowUP2_List_Adapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the record, so callers that need the map must index
     * their own list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final MyHolderView holder;
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered. Its holder goes into the
            // tag so that later calls skip the view lookups.
            view = inflater.inflate(R.layout.followup2_adptr, null);

            holder = new MyHolderView(view);
            view.setTag(holder);
        } else {
            holder = (MyHolderView) view.getTag();
        }

        HashMap<String, String> item = new HashMap<String, String>();
        // item ends up as the list's own entry, so nothing here copies the record data.
        item = data.get(position);

        holder.txtFileNo.setText(item.get("FileNo"));
        holder.txtClient.setText(item.get("Name1"));
        holder.txtSubject.setText(item.get("Subject"));

        // NextDate and FUDate pass through ConvertDate.yyTOdd2 before display; all other fields
        // are shown exactly as stored.
        holder.txtStartDate.setText(ConvertDate.yyTOdd2(item.get("NextDate")));
        holder.txtDueDate.setText(ConvertDate.yyTOdd2(item.get("FUDate")));
        holder.txtUserName.setText(item.get("RUserName"));
        holder.txtStatus.setText(item.get("FileReadStatus"));

        // Lowercased so the substring tests below ignore case. A missing key makes this line
        // throw.
        String FileStatus = item.get("FileReadStatus").toLowerCase();

        // Yields 0 for even positions and 1 for odd ones, so rows 0, 2 and 4 get clr_Header and
        // rows 1, 3 and 5 get clrWhite.
        int color = position % 2;
        if (color == 0) {
            holder.layFollowAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clr_Header));
        } else {
            holder.layFollowAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clrWhite));
        }

        //Status Color Check
        if (FileStatus.contains("no"))
        {
            // This test runs before the "partial" test, so any status containing "no" anywhere,
            // such as "not read", gets clr_FileRead1.
            holder.layStatus.setBackgroundColor(activity.getResources().getColor(R.color.clr_FileRead1));
        }
        else if (FileStatus.contains("partial"))
        {
            holder.layStatus.setBackgroundColor(activity.getResources().getColor(R.color.clr_FileRead2));
        }
        else
        {
            // Any other status blends the strip into the row by reusing the row's alternating
            // color.
            if (color == 0) {
                holder.layStatus.setBackgroundColor(activity.getResources().getColor(R.color.clr_Header));
            } else {
                holder.layStatus.setBackgroundColor(activity.getResources().getColor(R.color.clrWhite));
            }
        }

        // Has the same precondition as FileReadStatus: the key must be present with a non-null
        // value.
        String Priority = item.get("Priority").toLowerCase();

        // Every branch sets all seven text colors, which matters because a recycled row would
        // otherwise keep the previous record's colors. For example, "High" gets clr_PriorityHigh,
        // while "Low" or "" falls through to clr_Dark_Gray.
        if (Priority.contains("high")) {
            holder.txtFileNo.setTextColor(GetResources.getColor(activity, R.color.clr_PriorityHigh));
            holder.txtClient.setTextColor(GetResources.getColor(activity, R.color.clr_PriorityHigh));
            holder.txtSubject.setTextColor(GetResources.getColor(activity, R.color.clr_PriorityHigh));
            holder.txtStartDate.setTextColor(GetResources.getColor(activity, R.color.clr_PriorityHigh));
            holder.txtDueDate.setTextColor(GetResources.getColor(activity, R.color.clr_PriorityHigh));
            holder.txtUserName.setTextColor(GetResources.getColor(activity, R.color.clr_PriorityHigh));
            holder.txtStatus.setTextColor(GetResources.getColor(activity, R.color.clr_PriorityHigh));
        } else {
            if (Priority.contains("normal")) {
                holder.txtFileNo.setTextColor(GetResources.getColor(activity, R.color.clr_PriorityNormal));
                holder.txtClient.setTextColor(GetResources.getColor(activity, R.color.clr_PriorityNormal));
                holder.txtSubject.setTextColor(GetResources.getColor(activity, R.color.clr_PriorityNormal));
                holder.txtStartDate.setTextColor(GetResources.getColor(activity, R.color.clr_PriorityNormal));
                holder.txtDueDate.setTextColor(GetResources.getColor(activity, R.color.clr_PriorityNormal));
                holder.txtUserName.setTextColor(GetResources.getColor(activity, R.color.clr_PriorityNormal));
                holder.txtStatus.setTextColor(GetResources.getColor(activity, R.color.clr_PriorityNormal));
            } else {
                holder.txtFileNo.setTextColor(GetResources.getColor(activity, R.color.clr_Dark_Gray));
                holder.txtClient.setTextColor(GetResources.getColor(activity, R.color.clr_Dark_Gray));
                holder.txtSubject.setTextColor(GetResources.getColor(activity, R.color.clr_Dark_Gray));
                holder.txtStartDate.setTextColor(GetResources.getColor(activity, R.color.clr_Dark_Gray));
                holder.txtDueDate.setTextColor(GetResources.getColor(activity, R.color.clr_Dark_Gray));
                holder.txtUserName.setTextColor(GetResources.getColor(activity, R.color.clr_Dark_Gray));
                holder.txtStatus.setTextColor(GetResources.getColor(activity, R.color.clr_Dark_Gray));
            }
        }

        return view;
    }

    /**
     * Caches a row's views once per inflated row, so rebinding avoids repeated findViewById calls.
     */
    class MyHolderView {
        TextView txtFileNo;
        TextView txtClient;
        TextView txtSubject;
        TextView txtStartDate;
        TextView txtDueDate;
        TextView txtUserName;
        TextView txtStatus;

        LinearLayout layFollowAdptr;
        LinearLayout layStatus;

        MyHolderView(View v) {
            txtFileNo = (TextView) v.findViewById(R.id.txtFileNo);
            txtClient = (TextView) v.findViewById(R.id.txtClient);
            txtSubject = (TextView) v.findViewById(R.id.txtSubject);
            txtStartDate = (TextView) v.findViewById(R.id.txtStartDate);
            txtDueDate = (TextView) v.findViewById(R.id.txtDueDate);
            txtUserName = (TextView) v.findViewById(R.id.txtUserName);
            txtStatus = (TextView) v.findViewById(R.id.txtStatus);

            layFollowAdptr = (LinearLayout) v.findViewById(R.id.layFollowUpAdptr);
            layStatus = (LinearLayout) v.findViewById(R.id.layStatus);
        }
    }
}
