/*
 * Binds a shared list of string maps, one per row, to a row layout showing a name, a round image
 * loaded by Picasso and a count badge. Each row view is inflated once, and its child views are
 * cached in a holder stored as the view's tag, so recycled views skip the lookups.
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

import com.squareup.picasso.Picasso;
import com.utils.RoundedTransformation;

import java.util.ArrayList;
import java.util.HashMap;

public class User_List_Chat_Adapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

    public User_List_Chat_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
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



    /**
     * A recycled view is reused with its tagged holder. Concatenating with an empty string turns a
     * missing key into the text "null", which the checks below blank out. So a row with no Counter
     * ends up with an empty, hidden badge.
     */
    public View getView(final int position, View vi, ViewGroup parent) {
        MyHolderView holder = null;

        if (vi == null){
            vi = inflater.inflate(R.layout.user_list_chat_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        }
        else{
            holder = (MyHolderView)vi.getTag();
        }

        HashMap<String, String> list = new HashMap<>();
        list = data.get(position);

        String Name = "" + list.get("Name");
        String Counter = "" + list.get("Counter");
        String ImagePath = "" + list.get("ImagePath");

        if (Name.toLowerCase().equals("null")) {
            Name = "";
        }
        if (Counter.toLowerCase().equals("null")) {
            Counter = "";
        }

        holder.txtName.setText(Name);
        holder.txtCount.setText(Counter);


        // Only a non-empty count other than "0" shows the badge. For example, "3" is shown, while
        // "0" or a missing value sets GONE so the badge takes no space.
        if (!Counter.equals("") && !Counter.equals("null") && !Counter.equals("0")) {
            holder.txtCount.setVisibility(View.VISIBLE);
        } else {
            holder.txtCount.setVisibility(View.GONE);
        }


        String strImage = com.utils.URLString.server("https://www.lawfirm-office.example") + ImagePath;
        // Spaces in the stored path are escaped as %20; the same user drawable shows while loading
        // and on failure.
        strImage = strImage.replace(" ", "%20");

        Picasso.get()
                .load(strImage)
                .transform(new RoundedTransformation(100, 0))
                .centerCrop()
                .fit()
                .placeholder(R.drawable.user)
                .error(R.drawable.user)
                .into(holder.img);


        return vi;
    }

    class MyHolderView {
        ImageView img;
        TextView txtName;
        TextView txtCount;

        MyHolderView(View v) {
            img = (ImageView)v.findViewById(R.id.img);
            txtName = (TextView)v.findViewById(R.id.txtName);
            txtCount = (TextView)v.findViewById(R.id.txtCount);
        }
    }

}
