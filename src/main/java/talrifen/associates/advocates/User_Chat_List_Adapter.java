/*
 * Binds chat message rows to a list view, drawing each message on the right when its sender ID
 * equals the UID given at construction and on the left otherwise. Each map value is read as a
 * string, and missing or "null" text is shown empty. A tapped attachment calls callDownload with
 * the row position on the hosting activity, which must therefore be an Internal_Chat. The adapter
 * also records which row layout currently shows each position, so anim can shake the row for a
 * position while it is on screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class User_Chat_List_Adapter extends BaseAdapter {
    /**
     * Maps a position to the row layout last bound to it. A recycled row view sits only under
     * the position it was last bound to.
     */
    HashMap<Integer, RelativeLayout> map = new HashMap<>();
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Held per instance, set from the adapter's own activity.
     */
    private LayoutInflater inflater = null;
    /**
     * Compared with each message's SID to choose the side; SID is not cleaned, so a missing SID
     * reads as "null" and goes to the left.
     */
    String UID = "";

    public User_Chat_List_Adapter(Activity activity, ArrayList<HashMap<String, String>> d, String sUID) {
        this.activity = activity;
        data = d;
        map = new HashMap<>();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UID = sUID;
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

    /**
     * Every value is read as "" plus the map value, so a missing key becomes the text "null",
     * which is then cleared in any letter case. For example, a row without Message gives "null",
     * then "", and the message text view is hidden.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final MyHolderView mHolder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.user_chat_list_adapter, null);
            mHolder = new MyHolderView(vi);
            vi.setTag(mHolder);
        } else
            mHolder = (MyHolderView) vi.getTag();

        HashMap<String, String> map = new HashMap<>();
        map = data.get(position);
        String sMessage = "" + map.get("Message");
        String sDate = "" + map.get("PostDate");
        String sTime = "" + map.get("LastTime");
        String sSenderName = "" + map.get("SenderUserName");
        String SID = "" + map.get("SID");
        String RID = "" + map.get("RID");
        String Attachment = "" + map.get("Attachment");

        if (sMessage.toLowerCase().equals("null")) {
            sMessage = "";
        }
        if (sDate.toLowerCase().equals("null")) {
            sDate = "";
        }
        if (sTime.toLowerCase().equals("null")) {
            sTime = "";
        }
        if (sSenderName.toLowerCase().equals("null")) {
            sSenderName = "";
        }
        if (Attachment.toLowerCase().equals("null")) {
            Attachment = "";
        }
        // Messages sent by the current user are shown on the right
        if (SID.equals(UID)) {
            mHolder.layLeft.setVisibility(View.GONE);
            mHolder.layRight.setVisibility(View.VISIBLE);
            // The date goes through ConvertDate.yyTOdd2 and is joined to the time by one space, so
            // both parts may be empty.
            mHolder.txtRDate.setText(ConvertDate.yyTOdd2(sDate) + " " + sTime);
            mHolder.txtRMSG.setText(sMessage);
            mHolder.txtREmail.setText(sSenderName);
            mHolder.imgRClose.setVisibility(View.GONE);

            if (!sMessage.equals("")) {
                mHolder.txtRMSG.setVisibility(View.VISIBLE);
            } else {
                mHolder.txtRMSG.setVisibility(View.GONE);
            }
            if (!Attachment.equals("")) {
                mHolder.layRAttachment.setVisibility(View.VISIBLE);
                // The listener is set again on each bind, so a recycled row always downloads for
                // the position it shows now.
                mHolder.layRAttachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Internal_Chat) activity).callDownload(position);
                    }
                });
            } else {
                mHolder.layRAttachment.setVisibility(View.GONE);
            }
        } else {
            mHolder.layLeft.setVisibility(View.VISIBLE);
            mHolder.layRight.setVisibility(View.GONE);
            mHolder.txtLDate.setText(ConvertDate.yyTOdd2(sDate) + " " + sTime);
            mHolder.txtLMSG.setText(sMessage);
            mHolder.txtLEmail.setText(sSenderName);
            mHolder.imgLClose.setVisibility(View.GONE);
            if (!sMessage.equals("")) {
                mHolder.txtLMSG.setVisibility(View.VISIBLE);
            } else {
                mHolder.txtLMSG.setVisibility(View.GONE);
            }

            if (!Attachment.equals("")) {
                mHolder.layLAttachment.setVisibility(View.VISIBLE);
                mHolder.layLAttachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Internal_Chat) activity).callDownload(position);
                    }
                });

            } else {
                mHolder.layLAttachment.setVisibility(View.GONE);
            }
        }
        // A recycled row layout may still be stored under its old position, so that entry is
        // removed before the new one is added. For example, a view moved from position 0 to 12
        // leaves only key 12, and anim(0) then finds nothing.
        this.map.values().remove(mHolder.layMain);
        this.map.put(position, mHolder.layMain);

        return vi;
    }

    /**
     * Does nothing for a position with no row stored; otherwise plays the Shake animation on that
     * row for 700 ms with one repeat.
     */
    public void anim(int pos) {
        RelativeLayout rowLayout = map.get(pos);
        if (rowLayout != null) {
            YoYo.with(Techniques.Shake).duration(700).repeat(1).playOn(rowLayout);
        }
    }

    /**
     * Holds the row's view lookups, with separate L and R views for the left and right layouts, so
     * findViewById runs only when a row is inflated.
     */
    class MyHolderView {
        RelativeLayout layMain, layLeft, layRight;
        LinearLayout layLAttachment, layRAttachment;
        TextView txtLDate, txtLMSG, txtRDate, txtRMSG, txtLEmail, txtREmail;
        ImageView imgLClose, imgRClose;

        MyHolderView(View view) {
            layMain = (RelativeLayout) view.findViewById(R.id.layMain);

            layLAttachment = (LinearLayout) view.findViewById(R.id.layLAttachment);
            layRAttachment = (LinearLayout) view.findViewById(R.id.layRAttachment);

            txtLDate = (TextView) view.findViewById(R.id.txtLDate);
            txtLMSG = (TextView) view.findViewById(R.id.txtLMSG);
            txtRDate = (TextView) view.findViewById(R.id.txtRDate);
            txtRMSG = (TextView) view.findViewById(R.id.txtRMSG);
            txtLEmail = (TextView) view.findViewById(R.id.txtLEmail);
            txtREmail = (TextView) view.findViewById(R.id.txtREmail);

            layLeft = (RelativeLayout) view.findViewById(R.id.layLeft);
            layRight = (RelativeLayout) view.findViewById(R.id.layRight);

            imgLClose = (ImageView) view.findViewById(R.id.imgLClose);
            imgRClose = (ImageView) view.findViewById(R.id.imgRClose);
        }
    }
}
