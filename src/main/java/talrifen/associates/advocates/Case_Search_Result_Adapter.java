/*
 * Displays case search results in an Android list view, binding each row map to the
 * casesearch_result_adptr layout. The constructor holds the activity for colour lookups, the
 * caller's list and an inflater. For each visible position, getView reuses or inflates a row,
 * keeps its nine text views and container in a ViewHolder tag, copies the matching map values in
 * without conversion, and stripes the background by position.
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

import java.util.ArrayList;
import java.util.HashMap;

public class Case_Search_Result_Adapter extends BaseAdapter {

	private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Held per instance, set from the adapter's own activity.
     */
    private LayoutInflater inflater=null;
    
	
	public Case_Search_Result_Adapter(Activity a, ArrayList<HashMap<String, String>> data) {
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
	 * Gives back the position rather than the row map; the row's values are only reachable through
	 * the list given to the constructor.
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
	       
	       // A new row is inflated only when the list view has none to recycle, and its child
	       // lookups are saved in the tag so each later bind is a plain field read.
	       if(convertView==null){
	    	   

	             vi = inflater.inflate(R.layout.casesearch_result_adptr, null);
	          
	              holder=new ViewHolder();
	              holder.txtFileNo=(TextView)vi.findViewById(R.id.txtFileNo);
	              holder.txtCaseType=(TextView)vi.findViewById(R.id.txtCaseType);
	              holder.txtCaseNo=(TextView)vi.findViewById(R.id.txtCaseNo);
	              holder.txtYear=(TextView)vi.findViewById(R.id.txtYear);
	              holder.txtDistrict=(TextView)vi.findViewById(R.id.txtDistrict);
	              holder.txtStage=(TextView)vi.findViewById(R.id.txtStage);
	              holder.txtPaperReceivedDate=(TextView)vi.findViewById(R.id.txtPaperReceivedDate);
	              holder.txtClient=(TextView)vi.findViewById(R.id.txtClient);
	              holder.txtMobile=(TextView)vi.findViewById(R.id.txtMobile);
	              holder.layAdptr=(LinearLayout)vi.findViewById(R.id.layAdptr);

	             
	              vi.setTag(holder);
	       }
	       else
	             holder=(ViewHolder)vi.getTag();
	       
	       HashMap<String, String> row;
	       row = new HashMap<String, String>();
	       // All nine fields are written on every call so recycled rows show no stale text. Values
	       // are shown exactly as stored, including the Date key in the paper-received field, and
	       // a key missing from the map yields null.
	       row = data.get(position);

	       // Setting all values in listview
	       holder.txtFileNo.setText(row.get("FileNo"));
	       holder.txtCaseType.setText(row.get("CaseType"));
	       holder.txtCaseNo.setText(row.get("CaseNo"));
	      holder.txtYear.setText(row.get("CaseYear"));
	      holder.txtDistrict.setText(row.get("District"));
	      holder.txtStage.setText(row.get("StageName"));
	      holder.txtPaperReceivedDate.setText(row.get("Date"));
	      holder.txtClient.setText(row.get("Name"));
	      holder.txtMobile.setText(row.get("MobileNo"));

	        // Even positions take clr_Header and odd ones clrWhite, for example 0, 1, 2 give
	        // header, white, header. Both colours are set so recycling cannot carry a stripe over.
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
	
    /**
     * Caches the views found in one inflated row and travels with it as its tag.
     */
    class ViewHolder
    { 
        TextView txtFileNo,txtCaseType,txtCaseNo,txtYear,txtDistrict,
        txtStage,txtPaperReceivedDate,txtClient,txtMobile;
        LinearLayout layAdptr;
    } 
}
