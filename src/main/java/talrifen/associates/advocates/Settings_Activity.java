/*
 * Shows one mute checkbox for each of eight notification categories plus a master checkbox, and
 * keeps the boxes in sync with the mute flags that MySession stores under a string key per
 * category. onCreate first reads every flag to set the boxes, and only then attaches the
 * listeners. From then on, each category box writes its own flag whenever its state changes. The
 * master box does not write anything itself: it checks or clears the eight category boxes, and
 * their listeners save the new values. MenuData supplies the menu on each start and decides
 * whether the back press goes through.
 */
package talrifen.associates.advocates;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.MySession;

public class Settings_Activity extends AppCompatActivity {

	/**
	 * chkNotification is the master box; the other eight each stand for one category, and a
	 * checked box means that category is muted.
	 */
	CheckBox chkNotification,chkAppointment,chkReminders,chkInternalChat,chkBlog,chkClientChat,chkTask,chkFollowup,chkLog;

	@Override
	 public void onStart() {
		// Runs on every start, not only the first, so MenuData.GetMenu is called again each time
		// this screen returns to the foreground.
		super.onStart();
		MenuData.GetMenu(Settings_Activity.this);
	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);

		chkNotification = (CheckBox) findViewById(R.id.chkNotification);
		chkAppointment = (CheckBox) findViewById(R.id.chkAppointment);
		chkReminders = (CheckBox) findViewById(R.id.chkReminders);
		chkInternalChat = (CheckBox) findViewById(R.id.chkInternalChat);
		chkBlog = (CheckBox) findViewById(R.id.chkBlog);
		chkClientChat = (CheckBox) findViewById(R.id.chkClientChat);
		chkTask = (CheckBox) findViewById(R.id.chkTask);
		chkFollowup = (CheckBox) findViewById(R.id.chkFollowup);
		chkLog = (CheckBox) findViewById(R.id.chkLog);
		// The master checkbox is checked only when every category is muted
		boolean flg = true;

		// Each key read here must match the key written by the same box's listener below, or the
		// box will show one flag while saving another.
		if (MySession.getIsMuteNotification(getApplicationContext(), "Appointment")) {
			chkAppointment.setChecked(true);
		} else {
			flg = false;
		}
		if (MySession.getIsMuteNotification(getApplicationContext(), "Reminders")) {
			chkReminders.setChecked(true);
		} else {
			flg = false;
		}
		if (MySession.getIsMuteNotification(getApplicationContext(), "InternalChat")) {
			chkInternalChat.setChecked(true);
		} else {
			flg = false;
		}
		if (MySession.getIsMuteNotification(getApplicationContext(), "Blog")) {
			chkBlog.setChecked(true);
		} else {
			flg = false;
		}
		if (MySession.getIsMuteNotification(getApplicationContext(), "ClientChat")) {
			chkClientChat.setChecked(true);
		} else {
			flg = false;
		}
		if (MySession.getIsMuteNotification(getApplicationContext(), "Task")) {
			chkTask.setChecked(true);
		} else {
			flg = false;
		}
		if (MySession.getIsMuteNotification(getApplicationContext(), "Followup")) {
			chkFollowup.setChecked(true);
		} else {
			flg = false;
		}
		if (MySession.getIsMuteNotification(getApplicationContext(), "Log")) {
			chkLog.setChecked(true);
		} else {
			flg = false;
		}

		// For example, if all eight reads return true, flg stays true and the master box is
		// checked; if only "Blog" returns false, flg becomes false and the master box stays clear.
		if(flg) {
			chkNotification.setChecked(true);
		}

		// Adds this screen to the shared TempData activity list.
		TempData.Activity_Array.add(Settings_Activity.this);

		// The listeners are attached only after the saved states are applied, so loading does not
		// fire them or write the same values back, and checking the master box above does not
		// cascade. Android calls a listener only when setChecked actually changes the state, so
		// boxes already in the target state write nothing here.
		chkNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					chkAppointment.setChecked(true);
					chkReminders.setChecked(true);
					chkInternalChat.setChecked(true);
					chkBlog.setChecked(true);
					chkClientChat.setChecked(true);
					chkTask.setChecked(true);
					chkFollowup.setChecked(true);
					chkLog.setChecked(true);
				} else {
					chkAppointment.setChecked(false);
					chkReminders.setChecked(false);
					chkInternalChat.setChecked(false);
					chkBlog.setChecked(false);
					chkClientChat.setChecked(false);
					chkTask.setChecked(false);
					chkFollowup.setChecked(false);
					chkLog.setChecked(false);
				}
			}

		});

		// Saves "1" when the box is checked (muted) and "0" when it is cleared, under the key
		// "Appointment". The seven listeners below follow the same pattern, each with its own key.
		chkAppointment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					MySession.setIsMuteNotification(getApplicationContext(), "1", "Appointment");
				} else {
					MySession.setIsMuteNotification(getApplicationContext(), "0", "Appointment");
				}
			}

		});

		chkReminders.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					MySession.setIsMuteNotification(getApplicationContext(), "1", "Reminders");
				} else {
					MySession.setIsMuteNotification(getApplicationContext(), "0", "Reminders");
				}
			}

		});

		chkInternalChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					MySession.setIsMuteNotification(getApplicationContext(), "1", "InternalChat");
				} else {
					MySession.setIsMuteNotification(getApplicationContext(), "0", "InternalChat");
				}
			}

		});

		chkBlog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					MySession.setIsMuteNotification(getApplicationContext(), "1", "Blog");
				} else {
					MySession.setIsMuteNotification(getApplicationContext(), "0", "Blog");
				}
			}

		});

		chkClientChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					MySession.setIsMuteNotification(getApplicationContext(), "1", "ClientChat");
				} else {
					MySession.setIsMuteNotification(getApplicationContext(), "0", "ClientChat");
				}
			}

		});

		chkTask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					MySession.setIsMuteNotification(getApplicationContext(), "1", "Task");
				} else {
					MySession.setIsMuteNotification(getApplicationContext(), "0", "Task");
				}
			}

		});

		chkFollowup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					MySession.setIsMuteNotification(getApplicationContext(), "1", "Followup");
				} else {
					MySession.setIsMuteNotification(getApplicationContext(), "0", "Followup");
				}
			}

		});

		chkLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					MySession.setIsMuteNotification(getApplicationContext(), "1", "Log");
				} else {
					MySession.setIsMuteNotification(getApplicationContext(), "0", "Log");
				}
			}

		});


	}

	@Override
	public void onBackPressed() {
		// The press is dropped unless MenuData.isBack() returns true, so this screen can stay
		// open.
		if (MenuData.isBack()) {
			super.onBackPressed();
		}
	}
}
