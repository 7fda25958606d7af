/*
 * Binds user rows to a list view, showing each row's Mobile and Username values and a marker image
 * only when IsSelected is "1". Row views are inflated once and reused through a view holder stored
 * in the view's tag.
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

public class User_List_Adapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    
    public User_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d)
    {
        activity = a;
        data = d;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public int getCount() {
        return data.size();
    }
    
    /**
     * Returns the position itself, not the row map.
     */
    public Object getItem(int position) {
        return position;
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView mHolder;
        // A row is inflated only when no recycled view is passed in; otherwise its holder comes
        // back from the tag.
        if(convertView == null){
            vi = inflater.inflate(R.layout.user_list_adptr, null);
            mHolder = new MyHolderView(vi);
            vi.setTag(mHolder);
        }
        else
            mHolder = (MyHolderView) vi.getTag();
        
            HashMap<String, String> map = new HashMap<String, String>();
            map = data.get(position);

            mHolder.txtMobile.setText(map.get("Mobile"));
            mHolder.txtName.setText(map.get("Username"));

            // Every row map must hold IsSelected; a missing value would make the equals call throw
            // a NullPointerException.
            if(map.get("IsSelected").equals("1")){
                mHolder.img.setVisibility(View.VISIBLE);
            }else {
                mHolder.img.setVisibility(View.GONE);
            }
        
        return vi;
    }

    /**
     * Caches the row's lookups of the two text views and the marker image.
     */
    class MyHolderView
    {
        TextView txtName,txtMobile;
        ImageView img;

        MyHolderView(View view) {
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtMobile = (TextView) view.findViewById(R.id.txtMobile);
            img = (ImageView) view.findViewById(R.id.img);
        }
    }
}
