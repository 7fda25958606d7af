/*
 * BaseAdapter that draws each map in the list it is given as a row with a title, a short HTML
 * detail, an optional thumbnail and an optional PDF download icon. Rows are recycled through a
 * view holder stored in each view's tag, so findViewById runs only when a row is first inflated.
 * The list is held by reference, so getCount follows its current size. The download icon calls
 * News.callDownload with the row position, so the activity passed in must be a News.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class News_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;


    public News_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        // Each adapter keeps its own inflater, taken from its activity.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position rather than the map; callers read the data from DataArray themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyHolderView holder;

        View vi = convertView;
        if (convertView == null) {

            vi = inflater.inflate(R.layout.news_list_adapter, null);

            holder = new MyHolderView(vi);
            // The holder is stored in the tag so that a recycled view can get it back below
            // without looking up its children again.
            vi.setTag(holder);

        } else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> map = new HashMap<>();
        map = data.get(position);

        String sTitle = "";
        sTitle = "" + map.get(News.Key_Title);

        String sDetail = "";
        sDetail = "" + map.get(News.Key_ShortDetail);

        String sImagePath = "";
        sImagePath = "" + map.get(News.Key_ImagePath);

        String sPdfPath = "";
        sPdfPath = "" + map.get(News.Key_PdfPath);

        // Each field is checked against the exact string "null", which covers both a missing key
        // and a JSON null.
        if (sDetail.equals("null")) {
            sDetail = "";
        }
        if (sTitle.equals("null")) {
            sTitle = "";
        }
        if (sImagePath.equals("null")) {
            sImagePath = "";
        }

        holder.txtTitle.setText(sTitle);
        holder.txtDetails.setText(Html.fromHtml("<html>" + sDetail + "</html>"));

        Log.e("ImagePath", "-" + sImagePath);
        if (!sImagePath.equals("")) {
            // Both branches set visibility because a recycled row may still carry the state of the
            // row it showed before.
            holder.img.setVisibility(View.VISIBLE);
            sImagePath = com.utils.URLString.server("https://www.lawoffice.example") + sImagePath;
            sImagePath = sImagePath.replace(" ", "%20");
            // fit with centerCrop scales the image to the ImageView's size and crops whatever
            // overflows.
            Picasso.get().load(sImagePath).centerCrop().fit().into(holder.img);
        } else {
            holder.img.setVisibility(View.GONE);
        }

        // A missing or null PDF path hides the icon.
        if (sPdfPath.equals("") || sPdfPath.equals("null")) {
            holder.imgDownload.setVisibility(View.GONE);
        } else {
            holder.imgDownload.setVisibility(View.VISIBLE);
            // The listener is set again on every bind so that it captures this row's position, not
            // the position of the row the view was recycled from.
            holder.imgDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((News) activity).callDownload(position);
                }
            });
        }

        return vi;
    }

    class MyHolderView {
        TextView txtTitle, txtDetails;
        ImageView img, imgDownload;

        /**
         * Looks up the four child views once, when a row is inflated.
         */
        MyHolderView(View v) {
            txtTitle = v.findViewById(R.id.txtTitle);
            txtDetails = v.findViewById(R.id.txtDetails);
            img = v.findViewById(R.id.img);
            imgDownload = v.findViewById(R.id.imgDownload);
        }
    }
}
