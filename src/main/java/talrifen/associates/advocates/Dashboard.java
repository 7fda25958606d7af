/*
 * Serves only to forward to the case list, passing an ISD extra of "1"; because it finishes in
 * onCreate, pressing back from the case list does not return here.
 */
package talrifen.associates.advocates;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Dashboard extends AppCompatActivity {

    TextView txtTitle;
    LinearLayout layCL,
            layGoSearch;
    ImageView imgSearch,
            imgCaseSearch;
    EditText edSearch;

    boolean isSearch = false;

    String s = "";

    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(Dashboard.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        // Opens the case list straight away and closes this screen
        Intent intent = new Intent(getApplicationContext(), CasesList.class);
        Bundle bundle = new Bundle();
        bundle.putString("ISD", "1");
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Back is handled only when MenuData.isBack() allows it; otherwise the press is consumed and
     * nothing happens.
     */
    @Override
    public void onBackPressed() {
        if (MenuData.isBack()) {
            super.onBackPressed();
        }
    }
}
