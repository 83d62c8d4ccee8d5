/*
 * If an app model already exists this activity closes at once; otherwise it launches
 * SplashActivity.
 */
package net.meltario.weightscalentep.activity;

import android.content.Intent;
import android.os.Bundle;

import net.meltario.core.CoreActivity;

public class USBEventActivity extends CoreActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getAppModel() != null)
            finish();
        else {
            Intent i = new Intent(this, SplashActivity.class);
            startActivity(i);
        }
    }
}
