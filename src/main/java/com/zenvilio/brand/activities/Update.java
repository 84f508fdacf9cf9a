/*
 * Blocking screen that asks the user to update. The button opens Noti with an "UPDATE" extra of
 * "TRUE", a long press on the image closes the screen with result -1, and the back key ends the
 * whole app process.
 */
package com.zenvilio.brand.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zenvilio.brand.R;
import com.zenvilio.brand.support.Noti;

public class Update extends AppCompatActivity {

    Button updateButton;
    ImageView updateImage;

    @Override
    public void onBackPressed() {
        // The task is moved to the background and the process is killed, so back does not return
        // to the screen below.
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

       updateImage = (ImageView) findViewById(R.id.update_image);
        updateButton = (Button) findViewById(R.id.update_button);
        updateImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // -1 equals Activity.RESULT_OK.
                setResult(-1);
                finish();
                return true;
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent z = new Intent(Update.this, Noti.class);
                z.putExtra("UPDATE", "TRUE");
                startActivity(z);
            }
        });
    }
}
