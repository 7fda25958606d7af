/*
 * Binds pending case rows, each a string map keyed by column name, to the casepanding_adptr layout
 * for an Android list view. The constructor stores the activity, the list and an inflater. getView
 * inflates and caches a row's child views only for a fresh view, reuses the cached holder
 * otherwise, then sets all seven texts and chooses a striped background.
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

public class Case_panding_Adapter extends BaseAdapter {

	private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Held per instance, set from the adapter's own activity.
     */
    private LayoutInflater inflater=null;
    
	
	public Case_panding_Adapter(Activity a, ArrayList<HashMap<String, String>> data) {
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
	 * The position is returned as the item, so selection handlers must index the caller's list
	 * themselves to get the map.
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
	       
	       // The tag holds the ViewHolder, which is why the else branch can cast it back. This
	       // works only for views this adapter inflated itself.
	       if(convertView==null){
	    	   

	             vi = inflater.inflate(R.layout.casepanding_adptr, null);
	          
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
	       // Every text is reset for this position because a reused view shows its earlier row
	       // until overwritten. Next and previous dates are passed through ConvertDate.yyTOdd2,
	       // and the client is read from Name1.
	       row = data.get(position);

	       // Setting all values in listview
	       holder.txtNextDate.setText(ConvertDate.yyTOdd2(row.get("NextDate")));  
	       holder.txtFileNo.setText(row.get("FileNo"));
	       holder.txtPreviesDate.setText(ConvertDate.yyTOdd2(row.get("PriviousDate")));
	       holder.txtCaseType.setText(row.get("CaseType"));
	      holder.txtCaseNo.setText(row.get("CaseNo"));
	      holder.txtYear.setText(row.get("CaseYear"));
	      holder.txtClient.setText(row.get("Name1"));

	        // Odd positions use clrWhite and even ones use clr_Header; row 4 is clr_Header and row
	        // 5 is clrWhite. Both branches assign a colour so a recycled view never keeps the
	        // wrong one.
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
