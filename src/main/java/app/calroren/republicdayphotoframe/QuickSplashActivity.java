/*
 * Acts as the launch screen and gates the app on camera, read storage and write storage
 * permissions. When all three are held, it loads ad settings if consent allows, waits one second,
 * opens AskUserToStartActivity and finishes. Otherwise it requests the permissions, and
 * onRequestPermissionsResult runs the same steps once all are granted, asks again, or closes.
 */
package app.calroren.republicdayphotoframe;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import ads.AdConsentChecker;

public class QuickSplashActivity extends AppCompatActivity {

    AdConsentChecker adHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            adHelper = new AdConsentChecker(this);

            // Ad settings are loaded before the next screen opens, so later screens can read
            // Global.adSettings.
            if (hasPermissions()) {
                if (adHelper.canShowAds()) {
                    Global.loadAdSettings(getPackageName());
                }
                // Blocks onCreate for 1000 ms before moving to the next screen.
                Thread.sleep(1000);
                Intent intent = new Intent(QuickSplashActivity.this, AskUserToStartActivity.class);
                startActivity(intent);
                finish();
            } else {
                requestPermissions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestPermissions() {
        // The three permissions are requested in this order under request code 1. grantResults in
        // the callback follow the same order.
        ActivityCompat.requestPermissions(this, new String[]{
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Indexes 0, 1 and 2 map to camera, read storage and write storage, as ordered in
        // requestPermissions.
        if (requestCode == 1 && grantResults.length > 0) {
            boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean ReadExternalStoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean WriteExternalStoragePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

            if (CameraPermission && ReadExternalStoragePermission && WriteExternalStoragePermission) {
                try {

                    if (adHelper.canShowAds()) {
                        Global.loadAdSettings(getPackageName());
                    }
                    Thread.sleep(1000);
                    Intent intent = new Intent(getApplicationContext(), AskUserToStartActivity.class);
                    startActivity(intent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(QuickSplashActivity.this, "Permission Not Granted", Toast.LENGTH_LONG).show();
                // Asks again at once while the system still shows its dialog for a denied
                // permission. Once it stops showing it, asking would only repeat the denial, so
                // the splash screen closes.
                boolean canAskAgain = false;
                // Any denied permission whose rationale may still be shown makes a new request
                // worthwhile. For example, if camera is denied but can be asked again, the request
                // repeats. If every denied permission was marked never ask again, the loop leaves
                // false.
                for (int i = 0; i < permissions.length; i++) {
                    canAskAgain |= grantResults[i] != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                }
                if (canAskAgain) {
                    requestPermissions();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * True only when all three permissions are granted; the application context is used for each
     * check.
     */
    public boolean hasPermissions() {
        int res1 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA);
        int res2 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int res3 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (res1 == PackageManager.PERMISSION_GRANTED) && (res2 == PackageManager.PERMISSION_GRANTED) && res3 == PackageManager.PERMISSION_GRANTED;
    }
}
