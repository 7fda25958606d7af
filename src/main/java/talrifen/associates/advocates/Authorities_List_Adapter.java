/*
 * Shows a list of authority entries, each a string map, as rows with year, volume, journal and
 * page, and lets the user delete one. Row views are recycled through a holder kept in the view
 * tag. A delete tap opens Delete_Dialog with the row's Id and the constructor's file id; on onDone
 * the row is removed from the list and the list redraws.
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

import java.util.ArrayList;
import java.util.HashMap;

public class Authorities_List_Adapter extends BaseAdapter
{

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	Permission permission;
	String sFileID = "";

	public Authorities_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d,
									Permission permission, String sFileID)
	{
		activity = a;
		// The list is held by reference, so removing a row in the delete callback also changes the
		// caller's list.
		data = d;
		this.permission = permission;
		this.sFileID = sFileID;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the row map, so callers that want the row's data must index
		// the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View vi, ViewGroup parent)
	{
		MyHolderView holderView = null;

		if (vi == null)
		{
			vi = inflater.inflate(R.layout.authorities_adptr, null);
			holderView = new MyHolderView(vi);
			vi.setTag(holderView);
		}
		else
		{
			holderView = (MyHolderView) vi.getTag();
		}

		final HashMap<String, String> mData = data.get(position);

		holderView.txtYear.setText(mData.get("Year"));

		holderView.txtVolume.setText(mData.get("Volume"));

		holderView.txtJournal.setText(mData.get("JounralName"));

		holderView.txtPage.setText(mData.get("Page"));

		// Even positions (0, 2, 4 and so on) get the header colour and odd ones get white. Both
		// branches set a colour, so a recycled view never keeps the previous row's stripe.
		if (position % 2 == 0)
			holderView.layAdptr.setBackgroundColor(activity.getResources().getColor(
					R.color.clr_Header));
		else
			holderView.layAdptr.setBackgroundColor(activity.getResources()
											   .getColor(R.color.clrWhite));

		// The listener is set again on every bind, so it captures this row's map and position
		// rather than those of the row the recycled view showed before.
		holderView.imgDelete.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				new Delete_Dialog(activity, "authorities", sFileID, mData.get("Id"),
								  new Delete_Dialog.onSelectListener()
								  {

									  @Override
									  public void onDone()
									  {
										  data.remove(position);
										  notifyDataSetChanged();
									  }

									  @Override
									  public void onCancel()
									  {
									  }
								  }).show();
			}
		});

		return vi;
	}

	class MyHolderView
	{
		TextView txtYear, txtVolume, txtJournal, txtPage;
		TextView txtAll;
		LinearLayout layAdptr;
		ImageView imgDelete;

		MyHolderView(View v)
		{
			txtYear = (TextView) v.findViewById(R.id.txtYear);
			txtVolume = (TextView) v.findViewById(R.id.txtVolume);
			txtJournal = (TextView) v.findViewById(R.id.txtJournal);
			txtPage = (TextView) v.findViewById(R.id.txtPage);
			layAdptr = (LinearLayout) v.findViewById(R.id.layAdptr);
			imgDelete = (ImageView) v.findViewById(R.id.imgDelete);

			// Delete visibility is decided once, when the row is inflated, from the permission
			// passed to the adapter.
			if (permission.IsDelete)
			{
				imgDelete.setVisibility(View.VISIBLE);
			}
			else
			{
				imgDelete.setVisibility(View.GONE);
			}

		}
	}

}
