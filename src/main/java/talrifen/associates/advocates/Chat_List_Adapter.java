/*
 * Shows chat messages, one row per map, and chooses a side for each row. A message whose "UID"
 * equals the UID given to the constructor is shown on the right, and any other on the left. On
 * either side a delete icon appears when the role name is "admin" (any case) or the chat
 * permission allows delete. Tapping it calls callDelete with the row position on the owning
 * activity, cast to chat. Rows are recycled through a MyHolderView stored in the view's tag.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class Chat_List_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Held per instance, set from the adapter's own activity.
     */
    private LayoutInflater inflater = null;
    /**
     * UID is the current user's id, compared with each message's UID to choose a side. RoleName is
     * compared with "admin" ignoring case.
     */
    String UID = "", RoleName = "";
    Permission permissionChat;

    public Chat_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d, String uid, String roleName) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UID = uid;
        RoleName = roleName;
        // The chat permission is read once, here. A later change is not seen until a new adapter
        // is made.
        permissionChat = Permission.check(a, Permission.p_chatmaster);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int i) {
        // Returns the position itself, not the row map. Callers needing the data must index the
        // list they passed in.
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder = null;
        // A null convertView gets a new row and holder. A recycled one reuses its holder, so
        // findViewById runs only once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolderView) convertView.getTag();
        }

        final HashMap<String, String> mapData = data.get(position);

        // "" + null gives "null", so the checks below turn both missing keys and literal "null"
        // strings into empty text.
        String pDate = "" + mapData.get("PostDate");
        String LastTime = "" + mapData.get("LastTime");
        String Username = "" + mapData.get("Username");
        // This local hides the field, so the comparison below reads the adapter's own value
        // through this.UID.
        String UID = "" + mapData.get("UID");
        String ChatMessage = "" + mapData.get("ChatMessage");

        if (ChatMessage.toLowerCase().equals("null"))
            ChatMessage = "";
        if (pDate.toLowerCase().equals("null"))
            pDate = "";
        if (LastTime.toLowerCase().equals("null"))
            LastTime = "";
        if (Username.toLowerCase().equals("null"))
            Username = "";
        if (UID.toLowerCase().equals("null"))
            UID = "";

        // own messages are shown on the right, others on the left
        if (UID.equals(this.UID)) {
            holder.layLeft.setVisibility(View.GONE);
            holder.layRight.setVisibility(View.VISIBLE);
            holder.txtRDate.setText(ConvertDate.yyTOdd2(pDate) + " " + LastTime);
            holder.txtRMSG.setText(ChatMessage);
            holder.txtREmail.setText(Username);
            // Hidden first because a recycled row may still show the icon from a message that
            // allowed delete.
            holder.imgRClose.setVisibility(View.GONE);
            if (RoleName.toLowerCase().equals("admin") || permissionChat.IsDelete) {
                holder.imgRClose.setVisibility(View.VISIBLE);
                // The listener holds this row's position. Each bind sets a new one, so a recycled
                // row does not delete its former message.
                holder.imgRClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((chat) activity).callDelete(position);
                    }
                });
            }


        } else {
            holder.layLeft.setVisibility(View.VISIBLE);
            holder.layRight.setVisibility(View.GONE);
            holder.txtLDate.setText(ConvertDate.yyTOdd2(pDate) + " " + LastTime);
            holder.txtLMSG.setText(ChatMessage);
            holder.txtLEmail.setText(Username);
            holder.imgLClose.setVisibility(View.GONE);
            if (RoleName.toLowerCase().equals("admin") || permissionChat.IsDelete) {
                holder.imgLClose.setVisibility(View.VISIBLE);
                holder.imgLClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((chat) activity).callDelete(position);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Holds one row's views. Both the left and right sets exist in every row, and getView shows
     * one set and hides the other.
     */
    class MyHolderView {
        TextView txtLDate, txtRDate, txtLMSG, txtRMSG, txtREmail, txtLEmail;
        RelativeLayout layLeft, layRight;
        ImageView imgRClose, imgLClose;

        public MyHolderView(View view) {
            txtLDate = (TextView) view.findViewById(R.id.txtLDate);
            txtLMSG = (TextView) view.findViewById(R.id.txtLMSG);
            txtRDate = (TextView) view.findViewById(R.id.txtRDate);
            txtRMSG = (TextView) view.findViewById(R.id.txtRMSG);
            txtLEmail = (TextView) view.findViewById(R.id.txtLEmail);
            txtREmail = (TextView) view.findViewById(R.id.txtREmail);
            layLeft = (RelativeLayout) view.findViewById(R.id.layLeft);
            layRight = (RelativeLayout) view.findViewById(R.id.layRight);
            imgLClose = view.findViewById(R.id.imgLClose);
            imgRClose = view.findViewById(R.id.imgRClose);
        }
    }
}
