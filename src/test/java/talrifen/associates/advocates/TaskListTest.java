package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.utils.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class TaskListTest extends ScreenTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Passing a null convertView makes the adapter inflate a new row bound to its current data. A
     * view taken before a change would show stale text.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static Map<String, String> task(Iterable<Map<String, String>> rows, String title) {
        return task(rows, "Title", title);
    }

    /**
     * Returns the first row whose column equals value, or null if none does; value.equals
     * tolerates rows missing the column.
     */
    private static Map<String, String> task(Iterable<Map<String, String>> rows, String column, String value) {
        for (Map<String, String> r : rows) {
            if (value.equals(r.get(column))) {
                return r;
            }
        }
        return null;
    }

    /** TaskList as the task badge opens it (MenuData, CasesList), once its General list is shown. */
    private Activity openTasks(int rows) throws Exception {
        loggedInAs("admin");
        Intent open = new Intent(app, TaskList.class).putExtra("ISD", "1").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity a = Robolectric.buildActivity(TaskList.class, open).setup().get();
        ListView list = a.findViewById(R.id.listTask);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return a;
    }

    private static void toggle(Activity a) {
        // Clicking the switch flips the list between General and Legal, as the header text checks
        // in the first test show.
        a.findViewById(R.id.laySwitch).performClick();
    }

    @Test
    public void listShowsGeneralAndLegalTasksAndClearsBadge() throws Exception {
        // Sets a nonzero local badge count first, so that seeing it reach 0 proves opening the
        // list cleared it.
        MySession.setCount(app, "4", "TaskCount");
        Activity a = openTasks(2);
        ListView list = a.findViewById(R.id.listTask);
        assertEquals("General Task", text(a.getWindow().getDecorView(), R.id.txtTT));
        View done = row(list, 0);
        assertEquals("Renew the office lease", text(done, R.id.txtTask));
        assertEquals("Yes", text(done, R.id.txtComplete));
        // Dates are shown day-month-year with dashes.
        assertEquals("02-03-2024", text(done, R.id.txtCreatedDate));
        assertEquals("04-03-2024", text(done, R.id.txtCompletedDate));
        assertEquals("No", text(row(list, 1), R.id.txtComplete));
        badgeCleared(a, "1", "TaskCount");

        toggle(a);
        assertEquals("Legal Task", text(a.getWindow().getDecorView(), R.id.txtTT));
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("File the rejoinder in C-101", text(row(list, 0), R.id.txtTask));
    }

    @Test
    public void addTaskNeedsDetailsAndShowsOnTheNextOpening() throws Exception {
        Activity a = openTasks(2);
        a.findViewById(R.id.imgAddTask).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Saving with no details stays in the dialog and only shows the warning toast.
        add.findViewById(R.id.laySave).performClick();
        assertEquals("Please Enter Task Details.", ShadowToast.getTextOfLatestToast());

        ((Spinner) add.findViewById(R.id.spnType)).setSelection(1);
        ((EditText) add.findViewById(R.id.edDetails)).setText("Draft the written statement");
        add.findViewById(R.id.laySave).performClick();
        waitUntil(() -> "Task Successfully Added".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isShowing());
        Map<String, String> saved = task(server.rows("Tasks"), "Draft the written statement");
        assertEquals("Legal", saved.get("Type"));
        assertEquals("false", saved.get("Completed"));
        // The new task is tied to the logged-in user: admin's UID 1 and user name.
        assertEquals("1", saved.get("UID"));
        assertEquals("admin", saved.get("UserName"));

        // Reopening still shows two General tasks because the new task is Legal; it appears as the
        // second Legal row after the toggle.
        Activity again = openTasks(2);
        ListView list = again.findViewById(R.id.listTask);
        toggle(again);
        waitUntil(() -> list.getAdapter().getCount() == 2
                && "Draft the written statement".equals(text(row(list, 1), R.id.txtTask)));
    }

    @Test
    public void tickingATaskMarksItDoneThenUndone() throws Exception {
        Activity a = openTasks(2);
        ListView list = a.findViewById(R.id.listTask);
        assertEquals("Order stationery", text(row(list, 1), R.id.txtTask));

        // Each click on the tick area flips Completed on the server and the row's Yes/No text.
        row(list, 1).findViewById(R.id.layCompleteClick).performClick();
        waitUntil(() -> "Task Successfully Updated".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> stored = task(server.rows("Tasks"), "Order stationery");
        assertEquals("true", stored.get("Completed"));
        assertEquals("admin", stored.get("CompletedBy"));
        assertEquals("Yes", text(row(list, 1), R.id.txtComplete));

        // Clears the earlier toast, or the next wait would pass at once on the first update's
        // identical message.
        ShadowToast.reset();
        row(list, 1).findViewById(R.id.layCompleteClick).performClick();
        waitUntil(() -> "Task Successfully Updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("false", task(server.rows("Tasks"), "Order stationery").get("Completed"));
        assertEquals("No", text(row(list, 1), R.id.txtComplete));
        // The store holds the same 4 tasks after both ticks, so neither update added a row.
        assertEquals(4, server.rows("Tasks").size());
    }
}
