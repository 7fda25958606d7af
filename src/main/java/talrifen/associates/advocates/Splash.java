/*
 * Launch screen that registers itself in TempData, shows a year-range label, and then hands off to
 * MainActivity. Each onStart checks the storage-write and phone-state permissions. If both are
 * granted, it calls callStart right away; if not, it asks for the permissions and callStart runs
 * from the result callback instead. After a one-second delay, callStart creates the download
 * directory, opens MainActivity and finishes the splash.
 */
package talrifen.associates.advocates;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.ConvertDate;
import com.utils.MyIntent;
import com.utils.URLString;

import java.io.File;

public class Splash extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		TempData.Activity_Array.add(Splash.this);
		TextView txtYear=(TextView)findViewById(R.id.txtYear);

		// The label is "1932 - ", then the current year from ConvertDate, then a trailing ">".
		String strText="1932 - "+ ConvertDate.getCurrentYear()+">";
		txtYear.setText(strText);
	}

	/**
	 * Waits 1000 ms, then makes sure the URLString.strDownload2 directory exists. A failure while
	 * creating it is only printed, so navigation to MainActivity still happens. Passing 0, 0 to
	 * overridePendingTransition turns off the exit animation.
	 */
	public void callStart() {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							File f=new File(URLString.strDownload2);
							if(!f.exists()){
								f.mkdirs();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						MyIntent.Goto(Splash.this,MainActivity.class);
						finish();
						overridePendingTransition(0, 0);
					}
				});
			}
		}, 1000);
	}

	/**
	 * When checkPermission returns false, it has already shown the request dialog, and the flow
	 * continues in onRequestPermissionsResult.
	 */
	public void Check(){
		if(checkPermission()){
			callStart();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Check();

	}

	public boolean checkPermission(){
		// Below API 23, permissions are granted at install time, so the method returns true
		// without asking.
		if (Build.VERSION.SDK_INT >= 23) {
			// A failed permission lookup counts as granted
			boolean flgCheckStorage=true,flgCheckPhoneState = true;
			int CheckSelfPermissionStorage= 0,CheckSelfPermissionPhoneState=0;

			try {
				CheckSelfPermissionStorage= checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (CheckSelfPermissionStorage != PackageManager.PERMISSION_GRANTED) {
					flgCheckStorage = false;
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			try {
				CheckSelfPermissionPhoneState= checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
				if (CheckSelfPermissionPhoneState != PackageManager.PERMISSION_GRANTED) {
					flgCheckPhoneState = false;
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			// Only two permissions are checked, but the request asks for four under request code
			// 7. The method returns false whenever it asks, so callStart is not called twice from
			// the same start.
			if (!flgCheckStorage || !flgCheckPhoneState) {
				requestPermissions(new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.MANAGE_DOCUMENTS,
						Manifest.permission.READ_PHONE_STATE},
						7);
			}

			if (flgCheckStorage && flgCheckPhoneState) {
				return true;
			}else{
				return false;
			}
		}else{
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The request code and results are ignored. The splash moves on to the main screen whether
		// or not the permissions were granted.
		callStart();
	}
}
