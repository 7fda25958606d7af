/*
 * Shows one row per map with its "PRNumber" value, on alternating background colours, with a
 * delete icon visible only when Permission.IsDelete is true. The same layout serves two kinds of
 * rows, chosen by isPetitioner. Deleting sends "pno" when it is true and "rno" otherwise to
 * Delete_Dialog, along with the file ID and the row's "Id". On onDone the row leaves the caller's
 * list and the view refreshes.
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

import java.util.ArrayList;
import java.util.HashMap;

public class List_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    boolean isPetitioner = false;
    Permission permission;
    String sFileID = "";

    public List_Adapter(Activity a, ArrayList<HashMap<String, String>> d, boolean _isPetitioner, Permission _permission, String _sFileID) {
        activity = a;
        data = d;
        isPetitioner = _isPetitioner;
        permission = _permission;
        sFileID = _sFileID;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        View vi = convertView;
        MyHolderView holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.petitioner_adpter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        final HashMap<String, String> mData = data.get(position);

        holder.txtAdpter.setText(mData.get("PRNumber"));
        // Even positions get clr_Header and odd ones clrWhite. This is reset on every bind because
        // recycled rows change position.
        if (position % 2 == 0) {
            holder.layAdpter.setBackgroundColor(activity.getResources().getColor(R.color.clr_Header));
        } else {
            holder.layAdpter.setBackgroundColor(activity.getResources().getColor(R.color.clrWhite));
        }

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sId = "";
                // The kind passed to Delete_Dialog comes from isPetitioner, which is set only in
                // the constructor.
                if (isPetitioner) {
                    sId = "pno";
                } else {
                    sId = "rno";
                }
                Delete_Dialog dialog = new Delete_Dialog(activity, sId, sFileID, mData.get("Id")
                        , new Delete_Dialog.onSelectListener() {
                    @Override
                    public void onDone() {
                        // Removes by the position captured when this row was bound. The list is
                        // the caller's object, so it shrinks there too, and notifyDataSetChanged
                        // shifts later rows down by one.
                        data.remove(position);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        });


        return vi;
    }

    class MyHolderView {
        TextView txtAdpter;
        LinearLayout layAdpter;
        ImageView imgDelete;

        MyHolderView(View v) {
            txtAdpter = (TextView) v.findViewById(R.id.txtAdpter);
            layAdpter = (LinearLayout) v.findViewById(R.id.layAdpter);
            imgDelete = (ImageView) v.findViewById(R.id.imgDelete);
            // Checked once when the row is inflated, so recycled rows keep the visibility chosen
            // here.
            if (permission.IsDelete) {

                imgDelete.setVisibility(View.VISIBLE);
            } else {
                imgDelete.setVisibility(View.GONE);
            }


        }
    }
}
