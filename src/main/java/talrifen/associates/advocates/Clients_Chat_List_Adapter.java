/*
 * Binds each chat message map to a row that holds both a left and a right bubble, showing only one
 * of them per message. getView reuses rows through a view holder kept in the row's tag, reads six
 * string fields from the map at that position, clears any that read "null", and picks the side
 * from the length of the SID field. Delete icons appear only for the admin and legal coordinator
 * roles. Delete and attachment taps pass the row position back to the hosting Client_Chat
 * activity, which owns the list and acts on it.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class Clients_Chat_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Held per instance, set from the adapter's own activity.
     */
    private LayoutInflater inflater = null;

    /**
     * Both values are set at construction; RoleName is compared in getView, in any letter case,
     * against the two roles allowed to delete.
     */
    String UID = "", RoleName = "";

    /**
     * The activity must be a Client_Chat, since every click handler this adapter installs casts it
     * to that type; the list reference is stored as given, so later changes to it show after
     * notifyDataSetChanged.
     */
    public Clients_Chat_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d, String uid, String roleName) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UID = uid;
        RoleName = roleName;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the message map, so a row's data has to be read from
     * the list by index.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        MyHolderView holder;

        // A fresh row is inflated with a null parent and gets a holder stored as its tag; a
        // recycled row reuses that tag, so every visibility and listener below is set again on
        // each bind so no state from the previous message carries over.
        if (vi == null) {
            vi = inflater.inflate(R.layout.clients_chat_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map = data.get(position);

        // Concatenating with "" turns a missing key into the text "null", which the checks below
        // then clear; for example a map with no Attachment key ends with an empty strAttachment,
        // and the attachment area is hidden.
        String strChatMessage = "" + map.get("ChatMessage");
        String strAttachment = "" + map.get("Attachment");
        String strPostDate = "" + map.get("PostDate");
        String strUserName = "" + map.get("UserName");
        String strLastTime = "" + map.get("LastTime");
        String strSID = "" + map.get("SID");

        if (strLastTime.toLowerCase().equals("null")) {
            strLastTime = "";
        }
        if (strChatMessage.toLowerCase().equals("null")) {
            strChatMessage = "";
        }
        if (strAttachment.toLowerCase().equals("null")) {
            strAttachment = "";
        }
        if (strPostDate.toLowerCase().equals("null")) {
            strPostDate = "";
        }
        if (strUserName.toLowerCase().equals("null")) {
            strUserName = "";
        }
        if (strSID.toLowerCase().equals("null")) {
            strSID = "";
        }


        Log.e("RoleName", "-" + RoleName);
        // A 10-character SID marks a message shown on the left side; all others go on the right
        if (strSID.length() != 10) {
            holder.layLeft.setVisibility(View.GONE);
            holder.layRight.setVisibility(View.VISIBLE);

            // The label is the converted PostDate, a space, then LastTime; with both empty it
            // holds just a single space.
            holder.txtRDate.setText(ConvertDate.yyTOdd2(strPostDate) + " " + strLastTime);
            holder.txtRMSG.setText(strChatMessage);
            holder.txtREmail.setText(strUserName);

            // Hidden first because a recycled row may still show the icon from an earlier bind; it
            // is shown and given a delete handler only when RoleName is admin or legal
            // coordinator.
            holder.imgRClose.setVisibility(View.GONE);
            if (RoleName.toLowerCase().equals("admin") || RoleName.toLowerCase().equals("legal coordinator")) {
                holder.imgRClose.setVisibility(View.VISIBLE);
                // The listener captures this bind's position, so a recycled row reports the
                // message it now displays.
                holder.imgRClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Client_Chat) activity).callDelete(position);
                    }
                });
            }

            // A message with only an attachment collapses the text view, so the bubble holds just
            // the attachment area.
            if (!strChatMessage.equals("")) {
                holder.txtRMSG.setVisibility(View.VISIBLE);
            } else {
                holder.txtRMSG.setVisibility(View.GONE);
            }
            if (!strAttachment.equals("")) {
                holder.layRAttachment.setVisibility(View.VISIBLE);
                holder.layRAttachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Client_Chat) activity).callDownload(position);
                    }
                });
            } else {
                holder.layRAttachment.setVisibility(View.GONE);
            }
        } else {
            // The left-side branch follows the right-side one using the left bubble's views, with
            // the same role, empty-text and attachment rules.
            holder.layLeft.setVisibility(View.VISIBLE);
            holder.layRight.setVisibility(View.GONE);

            holder.txtLDate.setText(ConvertDate.yyTOdd2(strPostDate) + " " + strLastTime);
            holder.txtLMSG.setText(strChatMessage);
            holder.txtLEmail.setText(strUserName);

            holder.imgLClose.setVisibility(View.GONE);
            if (RoleName.toLowerCase().equals("admin") || RoleName.toLowerCase().equals("legal coordinator")) {
                holder.imgLClose.setVisibility(View.VISIBLE);
                holder.imgLClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Client_Chat) activity).callDelete(position);
                    }
                });
            }

            if (!strChatMessage.equals("")) {
                holder.txtLMSG.setVisibility(View.VISIBLE);
            } else {
                holder.txtLMSG.setVisibility(View.GONE);
            }
            if (!strAttachment.equals("")) {
                holder.layLAttachment.setVisibility(View.VISIBLE);
                holder.layLAttachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Client_Chat) activity).callDownload(position);
                    }
                });
            } else {
                holder.layLAttachment.setVisibility(View.GONE);
            }
        }
        return vi;
    }

    /**
     * Caches the view lookups for both bubbles once per inflated row, so rebinding a recycled row
     * needs no findViewById calls.
     */
    class MyHolderView {

        TextView txtLDate, txtLMSG, txtRDate, txtRMSG, txtLEmail, txtREmail;
        RelativeLayout layLeft, layRight;

        ImageView imgLClose, imgRClose;
        LinearLayout layLAttachment, layRAttachment;

        MyHolderView(View vi) {
            txtLDate = (TextView) vi.findViewById(R.id.txtLDate);
            txtLMSG = (TextView) vi.findViewById(R.id.txtLMSG);
            txtRDate = (TextView) vi.findViewById(R.id.txtRDate);
            txtRMSG = (TextView) vi.findViewById(R.id.txtRMSG);
            txtLEmail = (TextView) vi.findViewById(R.id.txtLEmail);
            txtREmail = (TextView) vi.findViewById(R.id.txtREmail);
            layLeft = (RelativeLayout) vi.findViewById(R.id.layLeft);
            layRight = (RelativeLayout) vi.findViewById(R.id.layRight);

            imgLClose = (ImageView) vi.findViewById(R.id.imgLClose);
            imgRClose = (ImageView) vi.findViewById(R.id.imgRClose);

            layLAttachment = (LinearLayout) vi.findViewById(R.id.layLAttachment);
            layRAttachment = (LinearLayout) vi.findViewById(R.id.layRAttachment);
        }
    }
}
