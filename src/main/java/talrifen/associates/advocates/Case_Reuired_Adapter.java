/*
 * Fills the caserequired_adptr row layout from a list of string maps, one map per case, for an
 * Android list view. The constructor stores the activity, the list reference and a layout
 * inflater. getView inflates a row and caches its children in a ViewHolder only when no recycled
 * view is offered, then writes all seven texts and picks a background by the parity of the
 * position.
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

public class Case_Reuired_Adapter extends BaseAdapter {

	private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Held per instance, set from the adapter's own activity.
     */
    private LayoutInflater inflater=null;
    
	
	public Case_Reuired_Adapter(Activity a, ArrayList<HashMap<String, String>> data) {
		 activity = a;
	        this.data=data;
	        inflater = (LayoutInflater)a.getSystemService(
	Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Reads the list size on every call, so a null list throws, and items added to the caller's
	 * list appear once the list view refreshes.
	 */
	@Override
	public int getCount() {
		return data.size();
	}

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
	       
	       // The first use of a view inflates it and caches its children in a tag; recycled views
	       // read that tag back instead of searching again.
	       if(convertView==null){
	    	   

	             vi = inflater.inflate(R.layout.caserequired_adptr, null);
	          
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
	       // Each text is set on every call so no value from the view's previous row survives. The
	       // dates go through ConvertDate.yyTOdd2, and the client name is read from Name1.
	       row = data.get(position);

	       // Setting all values in listview
	       holder.txtNextDate.setText(ConvertDate.yyTOdd2(row.get("NextDate")));  
	       holder.txtFileNo.setText(row.get("FileNo"));
	       holder.txtPreviesDate.setText(ConvertDate.yyTOdd2(row.get("PriviousDate")));
	       holder.txtCaseType.setText(row.get("CaseType"));
	      holder.txtCaseNo.setText(row.get("CaseNo"));
	      holder.txtYear.setText(row.get("CaseYear"));
	      holder.txtClient.setText(row.get("Name1"));

	        // Position 2 gives remainder 0 and gets clr_Header, while position 3 gets clrWhite.
	        // Setting a colour in both branches clears any stripe left on a reused view.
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
