/*
 * Binds each blog row map from Blog_Activity to a recycled row view that shows the title, the
 * short detail and an optional server image, and routes the download, share and delete icons back
 * to the hosting Blog_Activity by row position. The list is kept by reference, so changes the
 * activity makes to it appear after notifyDataSetChanged, and the delete icon's visibility comes
 * from the Permission passed in.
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

import java.util.ArrayList;
import java.util.HashMap;

public class Blog_List_Adapter extends BaseAdapter {

    /**
     * Held per instance, set from the adapter's own activity.
     */
    private LayoutInflater inflater = null;
    private Activity activity;
    /**
     * The same list object Blog_Activity holds at construction time, not a copy, so removals there
     * shrink getCount here.
     */
    private ArrayList<HashMap<String, String>> data;
    Permission p_addBlog;

    public Blog_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d, Permission p) {
        activity = a;
        data = d;
        p_addBlog = p;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position rather than the row map; row data is read from the list by index.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder;
        // A view is inflated only when no recycled view is offered; the holder caches the child
        // lookups on the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.blog_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> item_list = new HashMap<>();
        item_list = data.get(position);

        String Name = "" + item_list.get(Blog_Activity.Key_Name);
        String Detail = "" + item_list.get(Blog_Activity.Key_Detail);
        String ShortDetail = "" + item_list.get(Blog_Activity.Key_ShortDetail);
        String ImgPath = "" + item_list.get(Blog_Activity.Key_ImagePath);
        String PdfPath = "" + item_list.get(Blog_Activity.Key_PdfPath);

        // The "" + prefix above turns a missing key into "null", which is blanked here, e.g. a row
        // without a Name shows an empty title.
        Name = Name.equals("null") ? "" : Name;
        ShortDetail = ShortDetail.equals("null") ? "" : ShortDetail;
        ImgPath = ImgPath.equals("null") ? "" : ImgPath;
        PdfPath = PdfPath.equals("null") ? "" : PdfPath;

        holder.txtTitle.setText(Name);
        holder.txtDetails.setText(ShortDetail);

        if (!ImgPath.equals("") && !ImgPath.toLowerCase().equals("null")) {
            // Only spaces are encoded before the path is appended to the server base.
            ImgPath  = ImgPath.replace(" ", "%20");
            String ImgURl = com.utils.URLString.server("https://www.lawoffice.example") + ImgPath;
            // Picasso loads asynchronously into the recycled ImageView, and fit() sizes the
            // request to the view's bounds.
            Picasso.get().load(ImgURl).centerCrop().fit().into(holder.img);
            holder.img.setVisibility(View.VISIBLE);
        } else {
            holder.img.setVisibility(View.GONE);
        }

        // Visibility is set in both branches because a recycled row may still show the icon from
        // an earlier item.
        if (PdfPath.equals("")) {
            holder.imgDownload.setVisibility(View.GONE);
        } else {
            holder.imgDownload.setVisibility(View.VISIBLE);
            // Listeners are reassigned on every bind so a recycled row acts on its current
            // position; the cast requires the host activity to be a Blog_Activity.
            holder.imgDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Blog_Activity)activity).callDownload(position);
                }
            });
        }

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Blog_Activity)activity).callShare(position);
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Blog_Activity)activity).callDelete(position);
            }
        });


        return convertView;
    }

    class MyHolderView {

        TextView txtTitle, txtDetails;
        ImageView img, imgDownload, imgShare, imgDelete;

        MyHolderView(View v){
            txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            txtDetails = (TextView) v.findViewById(R.id.txtDetails);
            img = (ImageView) v.findViewById(R.id.img);
            imgDownload = (ImageView) v.findViewById(R.id.imgDownload);
            imgShare = (ImageView) v.findViewById(R.id.imgShare);
            imgDelete = (ImageView) v.findViewById(R.id.imgDelete);

            // Checked once per inflated view; the permission is the same for every row, so
            // recycled rows need no update.
            if(p_addBlog.IsDelete){
                imgDelete.setVisibility(View.VISIBLE);
            }else{
                imgDelete.setVisibility(View.GONE);
            }
        }

    }

}
