/*
 * Shows a searchable list of maps in a dialog and hands the tapped map back to onSelectListener.
 * Each edit of the search box calls callSearchDialog, which runs SearchDialogAsync to copy the
 * matching maps into a new searchDataArrayList. It then installs a fresh DynamicList_Adapter over
 * that list. The flags isSearchingDialog and isPendingDialog allow one search at a time and merge
 * edits made during it into a single follow-up search. Cancel or a row tap calls the listener and
 * closes the dialog.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.HashMap;

public class DynamicListDialog extends Dialog {
    public Activity mActivity;
    TextView txtDTitle;
    CardView crdDCancel;
    EditText edDSearch;
    ListView listViewD;

    ArrayList<HashMap<String, String>> dataArrayList = new ArrayList<>();
    ArrayList<HashMap<String, String>> searchDataArrayList = new ArrayList<>();

    SearchDialogAsync searchDialogAsync;
    boolean isPendingDialog = false;
    boolean isSearchingDialog = false;
    String sTitle;
    String key1;
    String key2;

    private onSelectListener onSelectListener;

    /**
     * dataList is kept by reference and only read here. key1 or key2 may be "" to keep that line
     * of every row hidden.
     */
    public DynamicListDialog(Activity activity, String title, ArrayList<HashMap<String, String>> dataList, String key1, String key2, onSelectListener onselectlistener) {
        super(activity, R.style.MYDIALOG);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        this.mActivity = activity;
        this.sTitle = title;
        this.dataArrayList = dataList;
        this.key1 = key1;
        this.key2 = key2;
        this.onSelectListener = onselectlistener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_list_dialog);

        txtDTitle = (TextView) findViewById(R.id.txtDTitle);
        crdDCancel = (CardView) findViewById(R.id.crdDCancel);
        edDSearch = (EditText) findViewById(R.id.edDSearch);
        listViewD = (ListView) findViewById(R.id.listViewD);

        txtDTitle.setText(sTitle);

        // This instance is never executed; it only gives callSearchDialog a non-null task to check
        // on its first call.
        searchDialogAsync = new SearchDialogAsync();
        edDSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                callSearchDialog();
            }
        });

        listViewD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the filtered list held by the adapter that showed the row,
                // not dataArrayList.
                onSelectListener.onSelect(((DynamicList_Adapter) parent.getAdapter()).data.get(position));
                dismiss();
            }
        });

        crdDCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectListener.onCancel();
                dismiss();
            }
        });

        // Fills the list once on open; with an empty search box every row matches.
        callSearchDialog();
    }

    /**
     * Called on the main thread from the text watcher, onCreate and onPostExecute. If no search is
     * running, it marks one as running, clears any pending request and starts a new task.
     * Otherwise it only sets isPendingDialog. So typing "abc" quickly during one search gives
     * exactly one more search, which reads the final text in its onPreExecute.
     */
    public void callSearchDialog() {
        if (!isSearchingDialog) {
            isSearchingDialog = true;
            isPendingDialog = false;
            if (!searchDialogAsync.isCancelled()) {
                searchDialogAsync.cancel(true);
            }
            searchDialogAsync = new SearchDialogAsync();
            searchDialogAsync.execute();
        } else {
            isPendingDialog = true;
        }
    }

    private class SearchDialogAsync extends AsyncTask<Void, Void, Void> {
        String sSearch = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list is made for each search instead of clearing the old one, so the adapter
            // still on screen keeps its own list unchanged while the background loop fills this
            // one.
            searchDataArrayList = new ArrayList<>();
            // The query is read here on the main thread so that doInBackground never touches the
            // EditText.
            sSearch = edDSearch.getText().toString().toLowerCase();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < dataArrayList.size(); i++) {
                HashMap<String, String> hmData = dataArrayList.get(i);

                // Matching runs on the whole map's text form, so keys count as well as values.
                // With a row {Type=Civil}, the query "type" matches. An empty query matches every
                // row.
                if (hmData.toString().toLowerCase().contains(sSearch) || sSearch.equals("")) {
                    searchDataArrayList.add(hmData);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            final DynamicList_Adapter adapter = new DynamicList_Adapter(mActivity, searchDataArrayList);
            adapter.notifyDataSetChanged();
            listViewD.setAdapter(adapter);

            // Cleared before the pending check so that the follow-up callSearchDialog starts a
            // task instead of queuing itself again.
            isSearchingDialog = false;

            if (isPendingDialog) {
                isPendingDialog = false;
                callSearchDialog();
            }
        }
    }

    /**
     * Shows up to two text lines per map, read under the dialog's key1 and key2. getItem returns
     * the position, not the map, so the click handler reads data directly.
     */
    public class DynamicList_Adapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        private LayoutInflater inflater = null;

        public DynamicList_Adapter(Activity a, ArrayList<HashMap<String, String>> list) {
            activity = a;
            data = list;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolderView holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dynamic_list_adapter, null);
                holder = new MyHolderView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MyHolderView) convertView.getTag();
            }

            HashMap<String, String> hmData = new HashMap<>();
            hmData = data.get(position);

            String value1 = "";
            String value2 = "";
            try {
                // A missing key gives null, and "" + null is the text "null", which is why the
                // checks below also hide "null". For example, if key1 is "Phone" and the map has
                // no such key, value1 becomes "null" and txt1 is hidden.
                if(!key1.equals("")){
                    value1 = "" + hmData.get(key1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if(!key2.equals("")){
                    value2 = "" + hmData.get(key2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each line is hidden when its key is "" or its value is empty or "null" in any case.
            // Both branches are needed so that a recycled row does not keep showing old text.
            if (!value1.equals("") && !value1.toLowerCase().equals("null")) {
                holder.txt1.setText(value1);
                holder.txt1.setVisibility(View.VISIBLE);
            } else {
                holder.txt1.setVisibility(View.GONE);
            }
            if (!value2.equals("") && !value2.toLowerCase().equals("null")) {
                holder.txt2.setText(value2);
                holder.txt2.setVisibility(View.VISIBLE);
            } else {
                holder.txt2.setVisibility(View.GONE);
            }

            return convertView;
        }

        class MyHolderView {
            TextView txt1, txt2;

            MyHolderView(View v) {
                txt1 = (TextView) v.findViewById(R.id.txt1);
                txt2 = (TextView) v.findViewById(R.id.txt2);
            }
        }
    }

    public interface onSelectListener {
        /**
         * Gets the map object from dataList itself, because the filtered lists hold the same
         * references rather than copies.
         */
        public void onSelect(HashMap<String, String> item);

        public void onCancel();
    }
}
