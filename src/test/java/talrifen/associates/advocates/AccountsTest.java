/*
 * Robolectric tests that drive the account register screen and the statement it opens, using the
 * base class's login, in-memory server rows and wait helpers. One test walks the type filter and
 * follows a party's balances from the register row into its ledger. Another checks that a user
 * without account rights gets a toast and the screen finishes. The last edits server rows before
 * the screen opens, to check that a large amount keeps its exact decimals.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class AccountsTest extends ScreenTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Builds a new row view with no recycled view, so each call reflects the adapter's current
        // data.
        return list.getAdapter().getView(position, null, list);
    }

    /** The drawer's account-register item starts the screen with a plain intent. */
    private Activity openRegister(String user) throws Exception {
        loggedInAs(user);
        return Robolectric.buildActivity(Acccount_Register.class, new Intent(app, Acccount_Register.class)).setup().get();
    }

    @Test
    public void registerListsEachAllowedTypeAndARowOpensItsLedger() throws Exception {
        Activity a = openRegister("admin");
        Spinner type = a.findViewById(R.id.spnType);
        ListView list = a.findViewById(R.id.listView);
        // Four spinner entries: position 0 lists all three accounts, and positions 1 to 3 each
        // narrow the list to one name.
        assertEquals(4, type.getAdapter().getCount());
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Entry 0 is only a placeholder so that indexes match spinner positions; the loop starts
        // at 1.
        String[] names = {"", "Ravi Mehta", "Sunita Rao", "Office Cash"};
        for (int i = 1; i < 4; i++) {
            settle();
            type.setSelection(i);
            // Copied into an effectively final local so the lambda can use it.
            int pos = i;
            waitUntil(() -> list.getAdapter().getCount() == 1 && names[pos].equals(text(row(list, 0), R.id.txtName)));
        }
        settle();
        // Back to the first type, whose single row is the party checked below.
        type.setSelection(1);
        waitUntil(() -> list.getAdapter().getCount() == 1 && "Ravi Mehta".equals(text(row(list, 0), R.id.txtName)));
        View party = row(list, 0);
        // An opening of 1500 debit less 2500.5 credit leaves 1000.5 credit, the closing expected
        // next.
        assertEquals("1500 Db", text(party, R.id.txtOpening));
        assertEquals("2500.5 Cr", text(party, R.id.txtTransaction));
        assertEquals("1000.5 Cr", text(party, R.id.txtClosing));

        // The click should start the statement screen, which is then built from that same intent
        // so it gets the extras the register sent.
        list.performItemClick(party, 0, 0);
        Intent ledger = shadowOf(a).getNextStartedActivity();
        assertEquals(Acccount_Statement.class.getName(), ledger.getComponent().getClassName());
        Activity s = Robolectric.buildActivity(Acccount_Statement.class, ledger).setup().get();
        assertEquals("Ravi Mehta", text(s.getWindow().getDecorView(), R.id.txtAccountName));
        assertEquals("Closing Bal.\n1000.5 Cr", text(s.getWindow().getDecorView(), R.id.txtClosingBalMain));
        ListView entries = s.findViewById(R.id.listView);
        waitUntil(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 2);
        // Row 1 is the receipt, and its running balance matches the register's closing of 1000.5
        // Cr.
        View receipt = row(entries, 1);
        assertEquals("01-03-2024", text(receipt, R.id.txtDate));
        assertEquals("Receipt", text(receipt, R.id.txtVoucher));
        assertEquals("2500.5", text(receipt, R.id.txtCrAmt));
        assertEquals("1000.5 Cr", text(receipt, R.id.txtClosingBal));
        assertEquals("Fee received", text(receipt, R.id.txtNote));
    }

    @Test
    public void userWithoutAccountRightsIsTurnedAway() throws Exception {
        Activity a = openRegister("clerk");
        assertEquals("You have no right to open this.", ShadowToast.getTextOfLatestToast());
        // The screen has called finish after showing the toast.
        assertTrue(a.isFinishing());
    }

    @Test
    public void ledgerShowsAnAmountInLakhsWithItsExactPaise() throws Exception {
        // Rows are edited before the screen opens, so its first load reads them; ClientId 11 is
        // the party that opens first in the list below.
        for (Map<String, String> r : server.rows("Accounts")) {
            if ("11".equals(r.get("ClientId"))) {
                r.put("Closing", "1234567.89");
            }
        }
        for (Map<String, String> r : server.rows("Ledger")) {
            if ("11".equals(r.get("ClientId")) && "R-7".equals(r.get("Vch_no"))) {
                r.put("Cramt", "1234567.89");
                r.put("AcClBl", "1234567.89");
            }
        }
        Activity a = openRegister("admin");
        ListView list = a.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Only the prefix is checked, so the amount must appear with all its digits, neither
        // rounded nor grouped, followed by a space and the side marker.
        assertTrue(text(row(list, 0), R.id.txtClosing).startsWith("1234567.89 "));
        list.performItemClick(row(list, 0), 0, 0);
        Activity s = Robolectric.buildActivity(Acccount_Statement.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Ravi Mehta", text(s.getWindow().getDecorView(), R.id.txtAccountName));
        // The header repeats the register's closing amount with the Cr side.
        assertEquals("Closing Bal.\n1234567.89 Cr", text(s.getWindow().getDecorView(), R.id.txtClosingBalMain));
        ListView entries = s.findViewById(R.id.listView);
        waitUntil(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 2);
        assertEquals("1234567.89", text(row(entries, 1), R.id.txtCrAmt));
        assertEquals("1234567.89 Cr", text(row(entries, 1), R.id.txtClosingBal));
    }
}
