/*
 * Binds each account map of the register list to a row showing the name and the opening,
 * transaction and closing amounts, each followed by Cr or Db. Rows are recycled through a
 * MyHolderView stored as the view's tag. Amounts go through getFloat for two-decimal formatting,
 * and rows alternate background colour by position.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Account_Register_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Held per instance, set from the adapter's own activity.
     */
    private LayoutInflater inflater = null;
    DecimalFormat decimalFormat = new DecimalFormat("##.##");

    public Account_Register_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Counts the list given to the constructor, so an activity that later assigns a new list to
     * its own field does not change this count.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row map; callers read the map from their own list, as
     * Acccount_Register does with DataArray.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView holder;
        // A row is inflated only when there is no view to recycle; the holder saves the
        // findViewById lookups when a row is reused.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.account_register_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }
        HashMap<String, String> mapA = new HashMap<>();
        mapA = data.get(position);

        String OpenignCrDb = "" + mapA.get(Acccount_Register.Key_OpenignCrDb);
        String TranscationCrDb = "" + mapA.get(Acccount_Register.Key_TranscationCrDb);
        String ClosingCrDb = "" + mapA.get(Acccount_Register.Key_ClosingCrDb);

        // A suffix is Cr when its CrDb text contains cr in any case and Db otherwise, so a missing
        // value, which becomes the text null, shows Db.
        String sO = OpenignCrDb.toLowerCase().contains("cr") ? "Cr" : "Db";
        String sT = TranscationCrDb.toLowerCase().contains("cr") ? "Cr" : "Db";
        String sC = ClosingCrDb.toLowerCase().contains("cr") ? "Cr" : "Db";

        holder.txtName.setText(mapA.get(Acccount_Register.Key_Name));
        holder.txtOpening.setText("" + getFloat(mapA.get(Acccount_Register.Key_Opening))+" "+sO);
        holder.txtTransaction.setText("" + getFloat(mapA.get(Acccount_Register.Key_Transcation))+" "+sT);
        holder.txtClosing.setText("" + getFloat(mapA.get(Acccount_Register.Key_Closing))+" "+sC);

        // Both branches set a colour because a recycled row keeps the colour of its earlier
        // position. Even positions get clr_Header and odd ones clrWhite.
        if (position % 2 == 0) {
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clr_Header));
        } else {
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clrWhite));
        }
        return vi;
    }

    /**
     * Missing or unparseable amounts become 0. Others keep at most two decimals, so 250.456 prints
     * as 250.46 and 100.0 as 100.
     */
    public String getFloat(String s) {
        double f = 0d;
        try {
            f = Double.parseDouble(s);
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
            f = 0d;
        }
        return decimalFormat.format(f);
    }

    class MyHolderView {
        TextView txtName, txtOpening, txtTransaction, txtClosing;
        LinearLayout layAdptr;

        MyHolderView(View v) {
            txtName = (TextView) v.findViewById(R.id.txtName);
            txtOpening = (TextView) v.findViewById(R.id.txtOpening);
            txtTransaction = (TextView) v.findViewById(R.id.txtTransaction);
            txtClosing = (TextView) v.findViewById(R.id.txtClosing);
            layAdptr = (LinearLayout) v.findViewById(R.id.layAdptr);
        }
    }
}
