/*
 * Binds scanned-document row maps, read by the keys Date, DocName and Id, to list items with
 * alternating backgrounds, reusing views through MyHolderView. The edit icon hands the row
 * position to the hosting activity's editScan, so the adapter must be created with a Search
 * activity. The delete icon, visible only with IsDelete permission, opens Delete_Dialog for page
 * sdoc and the row's Id, and on done removes the row from the shared list and redraws.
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

public class ScanDocument_List_Adapter extends BaseAdapter {
    private Activity activity;
    /**
     * Held by reference, so a delete here also removes the row from the caller's list.
     */
    private ArrayList<HashMap<String, String>> data;
    Permission permission;
    /**
     * Held per instance. Each constructor sets it with one from its
     * own activity.
     */
    private LayoutInflater inflater = null;
    String sFileID = "";


    public ScanDocument_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d, Permission permission,String sFileID) {
        activity = a;
        data = d;
        this.permission = permission;
        this.sFileID = sFileID;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return data.size();
    }

    /**
     * Gives back the position, not the row; rows are read from data.
     */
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
            vi = inflater.inflate(R.layout.scandocument_adptr, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();

        }
        final HashMap<String, String> mData;
        mData = data.get(position);

        String mDate = mData.get("Date");

        // The stored date is shown through ConvertDate.yyTOdd2, as in the previous-date list.
        holder.txtDate.setText(ConvertDate.yyTOdd2(mDate));

        holder.txtScanFileName.setText(mData.get("DocName"));

        // Row 0 and the other even rows use the header colour; odd rows are white.
        if(position%2 == 0){
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clr_Header));
        }else{
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clrWhite));
        }

        // The cast requires the host activity to be Search; any other host throws
        // ClassCastException on tap.
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Search) activity).editScan(position);

            }
        });
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Delete_Dialog dialog = new Delete_Dialog(activity, "sdoc", sFileID, mData.get("Id"), new Delete_Dialog.onSelectListener() {
                    @Override
                    public void onDone() {

                        // Deletes the row at the position bound when this listener was set and
                        // redraws, shifting later rows up.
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
    class MyHolderView{
        TextView txtDate,txtScanFileName;
        LinearLayout layAdptr;
        ImageView imgEdit,imgDelete;
        MyHolderView(View v){
            txtDate=(TextView)v.findViewById(R.id.txtDate);
            txtScanFileName=(TextView)v.findViewById(R.id.txtScanFileName);
            layAdptr=(LinearLayout)v.findViewById(R.id.layAdptr);
            imgEdit=(ImageView) v.findViewById(R.id.imgEdit);
            imgDelete=(ImageView) v.findViewById(R.id.imgDelete);
            // Visibility is fixed when the holder is made, since the permission does not change
            // within this adapter.
            if (permission.IsDelete){
                imgDelete.setVisibility(View.VISIBLE);
            } else {
                imgDelete.setVisibility(View.GONE);
            }
        }
    }
}
