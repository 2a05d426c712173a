/*
 * Walks the user through four pages of gesture instructions, each with a title, description,
 * gesture image and button label. The button advances one page per press. countShowcase is the
 * page index shared by onCreate and onClick: it starts at 0, each click raises it, and
 * changeShowcase renders the matching page. A press on the last page turns the showcase preference
 * off through PTZManager and closes the activity.
 */
package com.tellelin.android.ptz;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.responda113.android.R;

public class PTZGestureShowcaseActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView ptzShowcaseTitle;
    private TextView ptzShowcaseDescription;
    private ImageView ptzShowcaseGestureImage;
    private Button ptzShowcaseButton;
    /**
     * Page index that starts at 0 and only increases, so pages are never revisited.
     */
    private int countShowcase;
    private PTZManager ptzManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptz_showcase);
        ptzManager = PTZManager.getInstance(getApplicationContext());

        ptzShowcaseTitle = (TextView) findViewById(R.id.ptzShowcaseTitle);
        ptzShowcaseDescription = (TextView) findViewById(R.id.ptzShowcaseDescription);
        ptzShowcaseGestureImage = (ImageView) findViewById(R.id.ptzShowcaseImageGesture);
        ptzShowcaseButton = (Button) findViewById(R.id.ptzShowcaseButton);
        ptzShowcaseButton.setOnClickListener(this);
        // Renders page 0 immediately.
        changeShowcase();
    }

    @Override
    public void onClick(View view) {

        countShowcase++;
        changeShowcase();
    }

    private void changeShowcase() {
        // Values above 4 match no case and change nothing.
        switch(countShowcase) {
            case 0:
                ptzShowcaseTitle.setText(R.string.ptz_showcase_center_title);
                ptzShowcaseDescription.setText(R.string.ptz_showcase_center_description);
                ptzShowcaseGestureImage.setImageResource(R.drawable.ic_double_tap);
                ptzShowcaseButton.setText(R.string.ptz_showcase_next_button);
                break;
            case 1:
                ptzShowcaseTitle.setText(R.string.ptz_showcase_pantilt_title);
                ptzShowcaseDescription.setText(R.string.ptz_showcase_pantilt_description);
                ptzShowcaseGestureImage.setImageResource(R.drawable.ic_swipe);
                ptzShowcaseButton.setText(R.string.ptz_showcase_next_button);
                break;
            case 2:
                ptzShowcaseTitle.setText(R.string.ptz_showcase_zoom_title);
                ptzShowcaseDescription.setText(R.string.ptz_showcase_zoom_description);
                ptzShowcaseGestureImage.setImageResource(R.drawable.ic_spread);
                ptzShowcaseButton.setText(R.string.ptz_showcase_next_button);
                break;
            case 3:
                ptzShowcaseTitle.setText(R.string.ptz_showcase_zoomout_title);
                ptzShowcaseDescription.setText(R.string.ptz_showcase_zoomout_description);
                ptzShowcaseGestureImage.setImageResource(R.drawable.ic_pinch);
                // The last page gets a close label, and the next press reaches case 4.
                ptzShowcaseButton.setText(R.string.ptz_showcase_close_button);
                break;
            case 4:
                // Only this step disables the showcase. Leaving any other way keeps the preference
                // on, so the next addPTZGestureDetector launches it again.
                ptzManager.setDisplayShowcaseEnabled(getApplicationContext(), false);
                finish();
                break;
        }
    }
}
