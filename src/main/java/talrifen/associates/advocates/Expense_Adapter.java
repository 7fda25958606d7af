/*
 * Binds a list of expense maps to rows showing the date, expense name, amount and bill-created
 * text, with row colours alternating by position. Each row's delete icon, shown only when
 * permission.IsDelete is set, opens Delete_Dialog for the "expense" page with the adapter's file
 * ID and the row's Id. When the delete succeeds, that row is removed from the list and the view
 * refreshes.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class Expense_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    String sFileID = "";
    Permission permission;

    public Expense_Adapter(Activity a, ArrayList<HashMap<String, String>> list, Permission permission, String FileID) {
        activity = a;
        // The caller's list is kept by reference, so a row removed after a delete also disappears
        // from the caller's list.
        data = list;
        this.permission = permission;
        this.sFileID = FileID;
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
            convertView = inflater.inflate(R.layout.expenses_adptr, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> mData = new HashMap<>();
        mData = data.get(position);

        // The Date value goes through ConvertDate.yyTOdd2 before display; the other fields are
        // shown as stored.
        holder.txtDate.setText(ConvertDate.yyTOdd2(mData.get("Date")));
        holder.txtExpense.setText(mData.get("ExpName"));
        holder.txtAmount.setText(mData.get("Amount"));
        holder.txtBillCreated.setText(mData.get("BillCreated"));

        // Even positions get clr_Header and odd ones clrWhite, so rows 0, 2 and 4 are tinted. Both
        // branches are needed because row views are recycled.
        if (position % 2 == 0) {
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clr_Header));
        } else {
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clrWhite));
        }

        final HashMap<String, String> finalMData = mData;
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Delete_Dialog(activity, "expense", sFileID, finalMData.get("Id"), new Delete_Dialog.onSelectListener() {
                    @Override
                    public void onDone() {
                        // position is the one captured when this row was bound.
                        // notifyDataSetChanged rebinds the visible rows, so later taps use the
                        // updated positions.
                        data.remove(position);
                        notifyDataSetChanged();
                    }

                    // Delete_Dialog also calls onCancel when the delete fails, and in both cases
                    // the row stays.
                    @Override
                    public void onCancel() {
                    }
                }).show();
            }
        });

        return convertView;
    }

    class MyHolderView {
        TextView txtDate, txtExpense, txtAmount, txtBillCreated;
        LinearLayout layAdptr;
        ImageView imgDelete;

        MyHolderView(View v) {
            txtDate = (TextView) v.findViewById(R.id.txtDate);
            txtExpense = (TextView) v.findViewById(R.id.txtExpense);
            txtAmount = (TextView) v.findViewById(R.id.txtAmount);
            txtBillCreated = (TextView) v.findViewById(R.id.txtBillCreated);
            layAdptr = (LinearLayout) v.findViewById(R.id.layAdptr);
            imgDelete = (ImageView) v.findViewById(R.id.imgDelete);

            // The choice is made once per inflated view, so a later change to IsDelete affects
            // only rows inflated after it.
            if (permission.IsDelete) {
                imgDelete.setVisibility(View.VISIBLE);
            } else {
                imgDelete.setVisibility(View.GONE);
            }
        }
    }
}
