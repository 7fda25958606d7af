/*
 * Binds each ledger map of the statement list to a row showing the voucher date, number, bill and
 * file numbers, voucher, opposite account, credit and debit amounts, running balance and
 * narration. Views are recycled through a MyHolderView kept in the row's tag. Amounts pass through
 * getFloat, and only the running balance carries a Cr or Db suffix, taken from AcClCrDb. Rows
 * alternate background colour by position.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Account_Statement_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Held per instance, set from the adapter's own activity.
     */
    private LayoutInflater inflater = null;
    DecimalFormat decimalFormat = new DecimalFormat("##.##");

    public Account_Statement_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Counts the list passed to the constructor, not any later list the activity assigns.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * The position is returned in place of the row map.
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
        // A row is inflated only when no recycled view is offered; otherwise its tagged holder is
        // reused.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.account_statement_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }
        HashMap<String, String> mapA = new HashMap<>();
        mapA = data.get(position);

        String AcClCrDb = "" + mapA.get(Acccount_Statement.Key_AcClCrDb);

        // Text that contains cr in any case gives Cr. Anything else gives Db, including a missing
        // value that becomes the text null.
        String sP = AcClCrDb.toLowerCase().contains("cr") ? "Cr" : "Db";

        // The voucher date passes through ConvertDate.yyTOdd2 before display, while the other text
        // fields are set straight from the map.
        holder.txtDate.setText(ConvertDate.yyTOdd2(mapA.get(Acccount_Statement.Key_Vch_date)));
        holder.txtNo.setText(mapA.get(Acccount_Statement.Key_Vch_no));
        holder.txtBillNo.setText(mapA.get(Acccount_Statement.Key_Docno));
        holder.txtFileNo.setText(mapA.get(Acccount_Statement.Key_FileNo));
        holder.txtVoucher.setText(mapA.get(Acccount_Statement.Key_Voucher));
        holder.txtOppAccountName.setText(mapA.get(Acccount_Statement.Key_OppAccountName));

        // Credit and debit amounts get no suffix; only the balance below does.
        holder.txtCrAmt.setText("" + getFloat(mapA.get(Acccount_Statement.Key_Cramt)));
        holder.txtDbAmt.setText("" + getFloat(mapA.get(Acccount_Statement.Key_Dbamt)));
        holder.txtClosingBal.setText("" + getFloat(mapA.get(Acccount_Statement.Key_AcClBl))+" "+sP);
        holder.txtNote.setText(mapA.get(Acccount_Statement.Key_Narration));

        // Both colours must be set because a recycled row keeps its old background. Even positions
        // get clr_Header and odd ones clrWhite.
        if (position % 2 == 0) {
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clr_Header));
        } else {
            holder.layAdptr.setBackgroundColor(activity.getResources().getColor(R.color.clrWhite));
        }
        return vi;
    }

    /**
     * Missing or non-numeric amounts print as 0. Otherwise 1500.5 prints as 1500.5, and 99.999
     * rounds to 100.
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

    /**
     * Holds the row's views so getView looks them up once per inflated row rather than on every
     * bind.
     */
    class MyHolderView {
        TextView txtDate, txtNo, txtBillNo, txtFileNo, txtVoucher, txtOppAccountName,
                txtCrAmt, txtDbAmt, txtClosingBal, txtNote;
        LinearLayout layAdptr;

        MyHolderView(View v) {
            txtDate = (TextView) v.findViewById(R.id.txtDate);
            txtNo = (TextView) v.findViewById(R.id.txtNo);
            txtBillNo = (TextView) v.findViewById(R.id.txtBillNo);
            txtFileNo = (TextView) v.findViewById(R.id.txtFileNo);
            txtVoucher = (TextView) v.findViewById(R.id.txtVoucher);
            txtOppAccountName = (TextView) v.findViewById(R.id.txtOppAccountName);

            txtCrAmt = (TextView) v.findViewById(R.id.txtCrAmt);
            txtDbAmt = (TextView) v.findViewById(R.id.txtDbAmt);
            txtClosingBal = (TextView) v.findViewById(R.id.txtClosingBal);
            txtNote = (TextView) v.findViewById(R.id.txtNote);
            layAdptr = (LinearLayout) v.findViewById(R.id.layAdptr);
        }
    }
}
