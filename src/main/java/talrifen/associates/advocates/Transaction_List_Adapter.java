/*
 * Binds each transaction row map to a list row showing its converted date and text, with
 * alternating background colours and a delete icon shown only when permission.IsDelete is set.
 * Rows reuse views through a MyHolderView kept in the view tag. Deleting goes through
 * Delete_Dialog with the file id and the row's Id; when it reports done, the row is removed from
 * the list given to the constructor, which TransactionList also indexes, and the list is redrawn.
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

public class Transaction_List_Adapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    String sFileID = "";
    private Activity activity;
    /**
     * The caller's list itself, not a copy, so removals here change the activity's list too.
     */
    private ArrayList<HashMap<String, String>> data;
    Permission permission;

    public Transaction_List_Adapter(Activity a,
                              ArrayList<HashMap<String, String>> arrayList, Permission permission, String fileID) {
        activity = a;
        data = arrayList;
        this.permission = permission;
        sFileID = fileID;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the row map; row data is read from the list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView holder;
        // A recycled view already carries its holder in the tag, so inflating and view lookups
        // happen only for new views.
        if (vi == null) {
            vi = inflater.inflate(R.layout.transaction_list_adpter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else
            holder = (MyHolderView) vi.getTag();

        final HashMap<String, String> mData = data.get(position);

        holder.txtDate.setText(ConvertDate.yyTOdd2(mData.get(TransactionList.Key_TransactionDate)));
        holder.txtTransaction.setText(mData.get(TransactionList.Key_TransactionText));
        // Even positions get clr_Header and odd ones clrWhite, so rows 0, 2 and 4 share one
        // colour.
        if (position % 2 == 0) {
            holder.lay.setBackgroundColor(activity.getResources().getColor(R.color.clr_Header));
        } else {
            holder.lay.setBackgroundColor(activity.getResources().getColor(R.color.clrWhite));
        }

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // position is captured when the row is bound; after a deletion
                // notifyDataSetChanged rebinds the visible rows, so later delete taps use the
                // updated indices.
                Delete_Dialog deleteDialog = new Delete_Dialog(activity, "transaction", sFileID, mData.get("Id"), new Delete_Dialog.onSelectListener() {
                    @Override
                    public void onDone() {
                        data.remove(position);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                deleteDialog.show();

            }
        });

        return vi;
    }

    class MyHolderView {
        TextView txtDate, txtTransaction;
        LinearLayout lay;
        ImageView imgDelete;

        MyHolderView(View v) {
            txtDate = v.findViewById(R.id.txtDate);
            txtTransaction = v.findViewById(R.id.txtTransaction);
            lay = v.findViewById(R.id.lay);
            imgDelete = v.findViewById(R.id.imgDelete);
            // Visibility is set once when the holder is created, so a recycled row keeps the
            // setting it was made with.
            if (permission.IsDelete) {
                imgDelete.setVisibility(View.VISIBLE);
            } else {
                imgDelete.setVisibility(View.GONE);
            }
        }
    }

}
