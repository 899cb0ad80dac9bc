package app.calroren.republicdayphotoframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ads.AdConsentChecker;

/**
 * Asks the user to start, with the choice of personalised or non-personalised ads. The choice is
 * kept, the ad settings load as on the splash screen, and the main screen opens.
 */
public class AskUserToStartActivity extends Activity {

    AdConsentChecker adHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_user_to_start);
        adHelper = new AdConsentChecker(this);

        // The personalised button passes false, because the flag records non-personalised ads.
        findViewById(R.id.btn_personalized).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(false);
            }
        });
        findViewById(R.id.btn_non_personalized).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(true);
            }
        });
    }

    private void start(boolean nonPersonalized) {
        // The choice is saved before the settings load and the main screen opens, so the next
        // screen finds it made. finish keeps this screen off the back stack.
        adHelper.saveChoice(nonPersonalized);
        Global.loadAdSettings(getPackageName());
        startActivity(new Intent(this, MainOptionChoiceActivity.class));
        finish();
    }
}
