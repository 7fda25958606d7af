/*
 * Draws each task row for TaskList's list from a list of string maps and reuses row views through
 * a holder stored as the view tag. A row whose Completed text contains true or 1 gets a Yes badge
 * and struck-through text; other rows get No and plain text. Tapping the completion area calls
 * TaskList.callRead with the row position, so the activity passed in must be a TaskList.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class Task_List_Adapter extends BaseAdapter {

    private Activity activity;
    /**
     * Holds the list passed in by reference, so changes to DataArray appear after
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Held per instance, set from the adapter's own activity.
     */
    private LayoutInflater inflater = null;

    public Task_List_Adapter(Activity a, ArrayList<HashMap<String, String>> tasks) {
        activity = a;
        data = tasks;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView holder = null;

        // A new view is inflated only when no recycled one is passed; a recycled view brings its
        // holder back from its tag.
        if (vi == null) {
            vi = inflater.inflate(R.layout.task_list_adptr, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }
        HashMap<String, String> item = new HashMap<String, String>();

        item = data.get(position);

        // Dates are shown after ConvertDate.yyTOdd2; the other fields are shown as stored.
        holder.txtCreatedDate.setText(ConvertDate.yyTOdd2(item.get(TaskList.Key_StartDate)));
        holder.txtCompletedDate.setText(ConvertDate.yyTOdd2(item.get(TaskList.Key_CompletedDate)));
        holder.txtType.setText(item.get(TaskList.Key_Type));
        holder.txtTask.setText(item.get(TaskList.Key_Title));
        holder.txtCompletedBy.setText(item.get(TaskList.Key_CompletedBy));

        String isLegal = item.get(TaskList.Key_Completed) + "";

        if ((isLegal.toLowerCase().contains("true") || isLegal.toLowerCase().contains("1"))) {
            holder.layComplete.setBackgroundResource(R.drawable.cur_read);
            holder.txtComplete.setText("Yes");
            // Strike-through is set here and cleared in the other branch because a recycled view
            // may still carry the previous row's flags.
            holder.txtCreatedDate.setPaintFlags(holder.txtCreatedDate.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtCompletedDate.setPaintFlags(holder.txtCompletedDate.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtType.setPaintFlags(holder.txtType.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtCompletedBy.setPaintFlags(holder.txtCompletedBy.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtTask.setPaintFlags(holder.txtTask.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.txtCreatedDate.setPaintFlags(holder.txtCreatedDate.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.txtCompletedDate.setPaintFlags(holder.txtCompletedDate.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.txtType.setPaintFlags(holder.txtType.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.txtCompletedBy.setPaintFlags(holder.txtCompletedBy.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.txtTask.setPaintFlags(holder.txtTask.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.layComplete.setBackgroundResource(R.drawable.cur_unread);
            holder.txtComplete.setText("No");
        }

        // Rows alternate colors: even positions such as 0 and 2 use clr_Header, and odd ones use
        // white.
        if (position % 2 == 0) {
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clr_Header));
        } else {
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clrWhite));
        }

        // A new listener is set on each bind and captures this position, so a recycled view never
        // toggles the row it showed before.
        holder.layCompleteClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TaskList) activity).callRead(position);
            }
        });

        return vi;
    }

    /**
     * Looks up the row's child views once per inflated row, so later binds skip findViewById.
     */
    class MyHolderView {
        TextView txtCreatedDate, txtCompletedDate, txtType, txtTask, txtCompletedBy, txtComplete;
        LinearLayout layAdptr, layComplete, layCompleteClick;

        MyHolderView(View vi) {
            txtCreatedDate = (TextView) vi.findViewById(R.id.txtCreatedDate);
            txtCompletedDate = (TextView) vi.findViewById(R.id.txtCompletedDate);
            txtType = (TextView) vi.findViewById(R.id.txtType);
            txtTask = (TextView) vi.findViewById(R.id.txtTask);
            txtCompletedBy = (TextView) vi.findViewById(R.id.txtCompletedBy);
            txtComplete = (TextView) vi.findViewById(R.id.txtComplete);
            layAdptr = (LinearLayout) vi.findViewById(R.id.layAdptr);
            layComplete = (LinearLayout) vi.findViewById(R.id.layComplete);
            layCompleteClick = (LinearLayout) vi.findViewById(R.id.layCompleteClick);
        }
    }
}
