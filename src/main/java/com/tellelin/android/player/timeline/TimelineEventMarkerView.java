/*
 * Builds a marker for one recorded event: a rectangle stacked above an upside-down triangle, both
 * as wide as the marker width dimension. The marker lives in a RelativeLayout parent, with its top
 * margin fixed at construction and its left margin set later from a pixel position so that it is
 * centred there. The event itself is only held for callers to read back.
 */
package com.tellelin.android.player.timeline;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.responda113.android.R;
import com.tellelin.android.data.RecordEventDTO;

public class TimelineEventMarkerView extends LinearLayout {
    private RecordEventDTO recordEvent;

    private RelativeLayout.LayoutParams lpLL;

    public TimelineEventMarkerView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        // Add the rectangle view
        View rectangle = new View(context);
        rectangle.setBackgroundResource(R.drawable.event_marker_rectangle);
        LinearLayout.LayoutParams lpRV = new LinearLayout.LayoutParams((int)(context.getResources().getDimension(R.dimen.timeline_event_marker_width)),
                (int)(context.getResources().getDimension(R.dimen.timeline_event_marker_rectangle_height)));
        rectangle.setLayoutParams(lpRV);

        // Add the triangle view
        View triangle = new View(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(context.getResources().getDimension(R.dimen.timeline_event_marker_width)),
                (int)(context.getResources().getDimension(R.dimen.timeline_event_marker_width)));
        triangle.setBackgroundResource(R.drawable.event_marker_triangle);
        // Turns the triangle drawable upside down beneath the rectangle.
        triangle.setRotation(180);
        triangle.setLayoutParams(lp);

        // In a vertical LinearLayout the order of addView sets the stacking, so the rectangle is
        // on top and the triangle below it.
        addView(rectangle);
        addView(triangle);

        // Place the marker so that its bottom ends at the vertical middle of the timeline
        lpLL = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // For example, a timeline height of 60 px and a marker height of 20 px give 30 - 20 = 10
        // px; the int cast truncates any fraction.
        lpLL.topMargin = (int) ((context.getResources().getDimension(R.dimen.timeline_height) / 2) - context.getResources().getDimension(R.dimen.timeline_event_marker_height));
        setLayoutParams(lpLL);
    }

    public void setStartPosition(float leftMarginPX){
        // Subtracts half the marker width so the marker is centred on the given x; for example x =
        // 100.0 and a width of 16 px give round(92.0) = 92.
        lpLL.leftMargin = Math.round(leftMarginPX - getResources().getDimension(R.dimen.timeline_event_marker_width)/2);
        setLayoutParams(lpLL);
    }

    public RecordEventDTO getRecordEvent() {
        return recordEvent;
    }

    public void setRecordEvent(RecordEventDTO recordEvent) {
        this.recordEvent = recordEvent;
    }
}
