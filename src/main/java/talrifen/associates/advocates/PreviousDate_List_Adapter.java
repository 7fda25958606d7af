/*
 * Binds each previous-date row map to a list item showing its converted date and transaction text
 * on alternating backgrounds, reusing views through MyHolderView kept in each item's tag. The
 * delete icon, shown only when the given permission has IsDelete, opens Delete_Dialog for the
 * row's Id under page predate and file sFileID. When that dialog reports done, the row is removed
 * from the shared list and the list is redrawn.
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

public class PreviousDate_List_Adapter extends BaseAdapter {
    private Activity activity;
    /**
     * Same list object the activity holds, so removals here change the activity's rows too.
     */
    private ArrayList<HashMap<String, String>> data;
    Permission permission;
    /**
     * Held per instance. Each constructor sets it from its own
     * activity.
     */
    private LayoutInflater inflater = null;
    String sFileID = "";


    public PreviousDate_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d, Permission permission,String sFileID) {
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
     * Returns the position itself, not the row map; rows are read from data directly.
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
            vi = inflater.inflate(R.layout.previous_date_list_adpter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();

        }
        final HashMap<String, String> mData;
        mData = data.get(position);

        String mDate = mData.get(PreviousDateList.Key_PreviousDate);

        holder.txtDate.setText(ConvertDate.yyTOdd2(mDate));
        holder.txtTransaction.setText(mData.get(PreviousDateList.Key_TransactionText));

        // Even positions get the header colour and odd ones white, so rows 0, 2 and 4 share one
        // shade.
        if(position%2 == 0){
            holder.lay.setBackgroundColor(activity.getResources().getColor(R.color.clr_Header));
        }else{
            holder.lay.setBackgroundColor(activity.getResources().getColor(R.color.clrWhite));
        }


        // Set on every bind so a recycled view deletes the row it now shows, not the one it was
        // first bound to.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Delete_Dialog dialog = new Delete_Dialog(activity, "predate", sFileID, mData.get(PreviousDateList.Key_PreviousId), new Delete_Dialog.onSelectListener() {
                    @Override
                    public void onDone() {

                        // Removes by the position captured at bind time, then redraws so later
                        // rows move up and recolour.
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
        TextView txtDate,txtTransaction;
        LinearLayout lay;
        ImageView imgDelete;
        MyHolderView(View v){
            txtDate=(TextView)v.findViewById(R.id.txtDate);
            txtTransaction=(TextView)v.findViewById(R.id.txtTransaction);
            lay=(LinearLayout) v.findViewById(R.id.lay);
            imgDelete=(ImageView) v.findViewById(R.id.imgDelete);
            // Set once per holder; all holders of one adapter share the same permission, so reused
            // views stay correct.
            if (permission.IsDelete){
                imgDelete.setVisibility(View.VISIBLE);
            } else {
                imgDelete.setVisibility(View.GONE);
            }
        }
    }
}
