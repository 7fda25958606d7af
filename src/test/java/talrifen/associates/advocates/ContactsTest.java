/*
 * Drives the contact list screen as a logged-in admin. It waits for the three rows and checks a
 * row's labels, then narrows the list by typing in the search box and clears it again. It then
 * opens a contact's detail dialog and taps a row's call icon. Each step waits on the list's child
 * count because the rows arrive after setup() returns, not during it.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Contacts: the list of storeA_GetContact, the filter, a contact's details and the call icon. */
public class ContactsTest extends ScreenTestBase {

    /**
     * Reads the name label of an on-screen row. getChildAt counts only laid-out children, so row
     * must be one of the rows currently shown.
     */
    private static String name(ListView lv, int row) {
        return ((TextView) lv.getChildAt(row).findViewById(R.id.txt1)).getText().toString();
    }

    @Test
    public void listFiltersAsYouTypeShowsDetailsAndDials() throws Exception {
        loggedInAs("admin");
        Activity a = Robolectric.buildActivity(ContactList.class, new Intent(app, ContactList.class)).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        // Asserting straight after setup() would see an empty list, because the rows are filled in
        // later.
        waitUntil(() -> lv.getChildCount() == 3);
        assertEquals("Asha Menon", name(lv, 0));
        assertEquals("Mobile: 9847000001", ((TextView) lv.getChildAt(0).findViewById(R.id.txt2)).getText().toString());
        assertEquals("Email: asha@menon.example", ((TextView) lv.getChildAt(0).findViewById(R.id.txt3)).getText().toString());

        ((EditText) a.findViewById(R.id.edSearchContact)).setText("kochi");
        // "kochi" matches two contacts although the second row's name lacks the word, so the
        // filter matches on more than the shown name.
        waitUntil(() -> lv.getChildCount() == 2);
        assertEquals("Court Typist Bureau", name(lv, 1));
        ((EditText) a.findViewById(R.id.edSearchContact)).setText("varma");
        waitUntil(() -> lv.getChildCount() == 1);
        assertEquals("Rahul Varma", name(lv, 0));
        ((EditText) a.findViewById(R.id.edSearchContact)).setText("");
        // Clearing the box brings back all three rows after the list was down to one, so the
        // filter starts from the full list each time instead of narrowing the rows on screen.
        waitUntil(() -> lv.getChildCount() == 3);

        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Name: Asha Menon\n\nCompany: Menon Notary\n\nMobile: 9847000001, 4842000001"
                        + "\n\nEmail: asha@menon.example\n\nAddress: 12 Court Road Near District Court"
                        + "\n\nCity: Kochi\n\nDistrict: Ernakulam\n\nPincode: 682011",
                ((TextView) d.findViewById(R.id.txt)).getText().toString());
        // laySave closes the detail dialog; the test checks only that it is no longer showing.
        d.findViewById(R.id.laySave).performClick();
        assertFalse(d.isShowing());

        // The call icon builds an ACTION_DIAL intent with the row's mobile as a tel: URI. The
        // dialer opens with the number filled in, and no call is placed.
        lv.getChildAt(1).findViewById(R.id.imgCall).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9847000002", dial.getDataString());
    }
}
