/*
 * Binds contact maps to rows showing name, mobile and email, reusing rows through a view holder
 * kept in each row's tag. Each row's call icon passes its position back to the hosting
 * ContactList, which dials that contact.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Contact_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    /**
     * The activity must be a ContactList, since the call icon's handler casts it to that type when
     * tapped.
     */
    public Contact_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        MyHolderView holder;

        if (vi == null) {
            vi = inflater.inflate(R.layout.contact_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map = data.get(position);

        // A missing key becomes the text "null" and is then cleared, so a contact with no Email
        // shows just the "Email: " label.
        String strName = "" + map.get("Name");
        String strMobile = "" + map.get("Mobile");
        String strEmail = "" + map.get("Email");

        if (strName.toLowerCase().equals("null")) {
            strName = "";
        }
        if (strMobile.toLowerCase().equals("null")) {
            strMobile = "";
        }
        if (strEmail.toLowerCase().equals("null")) {
            strEmail = "";
        }

        holder.txt1.setText(strName);
        holder.txt2.setText("Mobile: " + strMobile);
        holder.txt3.setText("Email: " + strEmail);

        // Reattached on every bind so a recycled row reports its current position, which
        // ContactList resolves against its filtered list.
        holder.imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContactList) activity).ClickCall(position);
            }
        });

        return vi;
    }

    class MyHolderView {

        TextView txt1, txt2, txt3, txt4;
        ImageView imgCall;

        MyHolderView(View vi) {

            imgCall = (ImageView) vi.findViewById(R.id.imgCall);
            txt1 = (TextView) vi.findViewById(R.id.txt1);
            txt2 = (TextView) vi.findViewById(R.id.txt2);
            txt3 = (TextView) vi.findViewById(R.id.txt3);
            txt4 = (TextView) vi.findViewById(R.id.txt4);

            // The fourth text view is never filled by this adapter, so it is hidden once when the
            // holder is built.
            txt4.setVisibility(View.GONE);
        }
    }
}
