/*
 * Shows one time label on a timeline, formatted as 24-hour hours, minutes and seconds, and places
 * it horizontally by a left margin inside a RelativeLayout parent. The stored Date also gives tick
 * views a natural ordering by time.
 */
package com.tellelin.android.player.timeline;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.responda113.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeTickView extends RelativeLayout implements Comparable <TimeTickView>{

    /**
     * Shared by every instance; for example a time of 9:05:03 PM prints as 21:05:03.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

    Date time;

    TextView timeTV;

    RelativeLayout.LayoutParams lp;

    public TimeTickView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.timeline_timetick_view,this,true);

        timeTV = (TextView) findViewById(R.id.timeline_timetick_TV);

        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void setTime (Date time){
        this.time = time;
        timeTV.setText(dateFormat.format(time));
    }

    public void setTime (long time){
        setTime(new Date(time));
    }

    /**
     * Reuses the params object made in the constructor, so only the margin changes and the size
     * stays WRAP_CONTENT.
     */
    public void setPosition(int leftMargin){
        lp.leftMargin = leftMargin;
        setLayoutParams(lp);
    }

    public Date getTime() {
        return time;
    }

    @Override
    public int compareTo(@NonNull TimeTickView timeTickView) {
        // Orders by epoch milliseconds; both views need a time set first, since getTime() is
        // dereferenced.
        return Long.compare(getTime().getTime(), timeTickView.getTime().getTime());
    }
}
