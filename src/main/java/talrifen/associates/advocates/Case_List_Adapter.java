/*
 * Shows case rows, each a map from column name to string, in an Android list view using the
 * caselist_adptr layout. The constructor keeps the activity, the caller's list and an inflater.
 * getView inflates a row only when no recycled view is offered, caches the row's child views in a
 * ViewHolder tag, then refills every text and sets a striped background.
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

import java.util.ArrayList;
import java.util.HashMap;

public class Case_List_Adapter extends BaseAdapter {

	private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Held per instance, set from the adapter's own activity.
     */
    private LayoutInflater inflater=null;
    
	
	public Case_List_Adapter(Activity a, ArrayList<HashMap<String, String>> data) {
		 activity = a;
	        this.data=data;
	        inflater = (LayoutInflater)a.getSystemService(
	Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the row map, so callers read row values from their own
	 * list.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View vi=convertView;
	       ViewHolder holder;
	       
	       // With no recycled view, the layout is inflated and each child is looked up once; the
	       // holder is stored as the tag so later reuse skips findViewById.
	       if(convertView==null){
	    	   

	             vi = inflater.inflate(R.layout.caselist_adptr, null);
	          
	              holder=new ViewHolder();
	              holder.txtNextDate=(TextView)vi.findViewById(R.id.txtNextDate);
	              holder.txtFileNo=(TextView)vi.findViewById(R.id.txtFileNo);
	              holder.txtPreviesDate=(TextView)vi.findViewById(R.id.txtPreviesDate);
	              holder.txtCaseType=(TextView)vi.findViewById(R.id.txtCaseType);
	              holder.txtCaseNo=(TextView)vi.findViewById(R.id.txtCaseNo);
	              holder.txtYear=(TextView)vi.findViewById(R.id.txtYear);
	              holder.txtClient=(TextView)vi.findViewById(R.id.txtClient);
	              holder.layAdptr=(LinearLayout)vi.findViewById(R.id.layAdptr);

	             
	              vi.setTag(holder);
	       }
	       else
	             holder=(ViewHolder)vi.getTag();
	       
	       HashMap<String, String> row;
	       row = new HashMap<String, String>();
	       // Every field is rewritten on each call because a recycled view still holds its last
	       // row's text. Both dates pass through ConvertDate.yyTOdd2, and the client comes from
	       // the Name key.
	       row = data.get(position);

	       // Setting all values in listview
	       holder.txtNextDate.setText(ConvertDate.yyTOdd2(row.get("NextDate")));  
	       holder.txtFileNo.setText(row.get("FileNo"));
	       holder.txtPreviesDate.setText(ConvertDate.yyTOdd2(row.get("PriviousDate")));
	       holder.txtCaseType.setText(row.get("CaseType"));
	      holder.txtCaseNo.setText(row.get("CaseNo"));
	      holder.txtYear.setText(row.get("CaseYear"));
	      holder.txtClient.setText(row.get("Name"));

	        // Odd positions get clrWhite and even ones get clr_Header, so rows 0 and 1 show
	        // clr_Header then clrWhite. Both branches set a colour so a reused view never keeps
	        // its old stripe.
	        if (position%2!=0)
	         {
	             holder.layAdptr.setBackgroundColor(
	              activity.getResources().getColor(R.color.clrWhite));
	         } else
	         {
	             holder.layAdptr.setBackgroundColor(
	              activity.getResources().getColor(R.color.clr_Header));
	         }
	      
	       
	       return vi;
	}
	
    class ViewHolder
    { 
        TextView txtNextDate,txtFileNo,txtPreviesDate,txtCaseType,txtCaseNo,txtYear,txtClient;
        LinearLayout layAdptr;
    } 
}
