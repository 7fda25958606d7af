/*
 * Binds a list of order documents, each a map with Date, DocName and Id, to rows that show the
 * date and name on alternating backgrounds. The edit icon hands the row position to the hosting
 * Search activity. The delete icon opens Delete_Dialog, which removes the row from the list on
 * completion, and it is visible only when the supplied permission allows deletion.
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

public class OrderDocument_List_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    Permission permission;
    /**
     * The owning file's id, passed to Delete_Dialog together with each document's Id.
     */
    String sFileID = "";

    public OrderDocument_List_Adapter(Activity activity, ArrayList<HashMap<String, String>> data
            , Permission permission,String sFileID) {
        this.activity = activity;
        // The list is held by reference, so the removal in the delete callback also changes the
        // caller's list.
        this.data = data;
        this.permission = permission;
        this.sFileID = sFileID;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the row's map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        MyHolderView holder;
        // Rows are recycled: a holder is created once per inflated view and kept in its tag, so
        // the lookups and the delete-permission check run only at creation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.orderdocument_adptr, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);

        } else {
            holder = (MyHolderView) convertView.getTag();
        }
        final HashMap<String, String> mData = data.get(position);
        holder.txtDate.setText(ConvertDate.yyTOdd2(mData.get("Date")));
        holder.txtDocumentName.setText(mData.get("DocName"));

        // Even positions get clr_Header and odd ones clrWhite, so rows 0 and 2 share a colour. The
        // colour is set on every bind because a recycled view keeps the previous row's colour.
        if ((position % 2) == 0) {
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clr_Header));
        } else {
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clrWhite));
        }

        // The listener is replaced on each bind so a recycled row reports its current position.
        // The cast means the hosting activity has to be a Search instance.
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Search) activity).editOrder(position);
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On completion the row at the captured position is removed and the list is
                // redrawn.
                final Delete_Dialog pDialog = new Delete_Dialog(activity, "odoc", sFileID, mData.get("Id"), new Delete_Dialog.onSelectListener() {
                    @Override
                    public void onDone() {
                        data.remove(position);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                pDialog.show();

            }
        });


        return convertView;
    }

    class MyHolderView {
        TextView txtDate, txtDocumentName;
        ImageView imgEdit, imgDelete;
        LinearLayout layAdptr;

        MyHolderView(View row) {
            txtDate = row.findViewById(R.id.txtDate);
            txtDocumentName = row.findViewById(R.id.txtDocumentName);
            layAdptr = row.findViewById(R.id.layAdptr);
            imgEdit = row.findViewById(R.id.imgEdit);
            imgDelete = row.findViewById(R.id.imgDelete);
            if (permission.IsDelete) {
                imgDelete.setVisibility(View.VISIBLE);
            } else {
                imgDelete.setVisibility(View.GONE);
            }
        }
    }
}
