/*
 * Shows interim rows: the date passed through ConvertDate.yyTOdd2, plus number, stage, year and
 * purpose, on alternating background colours. A delete icon appears only when the Permission
 * allows deletion. The icon opens a Delete_Dialog for the "interim" kind with the file ID and the
 * row's "Id". When the dialog reports onDone, the row is removed from the shared list and the list
 * redrawn. Rows are recycled through a MyHolderView tag.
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

public class Interim_List_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    Permission permission;
    String sFileID = "";

    public Interim_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d, Permission _p, String _sFileID) {
        activity = a;
        data = d;
        permission = _p;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.insterim_adptr, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        // Captured as final so the delete handler acts on the row bound in this call.
        final HashMap<String, String> mData = data.get(position);

        holder.txtInterimDate.setText(ConvertDate.yyTOdd2(mData.get("IDate")));
        holder.txtInterimNo.setText(mData.get("INo"));
        holder.txtInterimStage.setText(mData.get("StageName"));
        holder.txtYear.setText(mData.get("_Year"));
        holder.txtInterimPurpose.setText(mData.get("InterimPurpose"));

        // Even positions get clr_Header and odd ones clrWhite, so rows 0, 2 and 4 are tinted. It
        // is recomputed on every bind because a recycled row can show a different position.
        if (position % 2 == 0) {
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clr_Header));
        } else {
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clrWhite));
        }

        // A new listener replaces the old one on each bind, so a recycled row's icon deletes the
        // row it now shows.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Delete_Dialog dialog = new Delete_Dialog(activity, "interim", sFileID, mData.get("Id")
                       , new Delete_Dialog.onSelectListener() {
                    @Override
                    public void onDone() {

                        // data is the caller's own list object, so the removal shrinks it for the
                        // caller too. notifyDataSetChanged then rebinds rows with their new
                        // positions; deleting row 1 of 3 makes the old row 2 bind as row 1.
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
        TextView txtInterimDate, txtInterimNo, txtInterimStage, txtInterimPurpose, txtYear;
        LinearLayout layAdptr;
        ImageView imgDelete;

        MyHolderView(View v) {
            txtInterimDate = (TextView) v.findViewById(R.id.txtInterimDate);
            txtInterimNo = (TextView) v.findViewById(R.id.txtInterimNo);
            txtInterimStage = (TextView) v.findViewById(R.id.txtInterimStage);
            txtInterimPurpose = (TextView) v.findViewById(R.id.txtInterimPurpose);
            txtYear = (TextView) v.findViewById(R.id.txtYear);
            layAdptr = (LinearLayout) v.findViewById(R.id.layAdptr);
            imgDelete = (ImageView) v.findViewById(R.id.imgDelete);
            // Set once per inflated row, not on each bind, so recycled rows keep the visibility
            // chosen here.
            if (permission.IsDelete) {
                imgDelete.setVisibility(View.VISIBLE);
            } else {
                imgDelete.setVisibility(View.GONE);
            }
        }
    }
}
