/*
 * Draws one recording as a white bar of fixed height, centred vertically in its RelativeLayout
 * parent. Its left edge and width are set in pixels from outside, and the record is only held for
 * callers.
 */
package com.tellelin.android.player.timeline;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.responda113.android.R;
import com.tellelin.android.data.RecordDTO;

public class TimelineRecordView extends View {

    private RecordDTO record;

    private RelativeLayout.LayoutParams lp;

    public TimelineRecordView(Context context) {
        super(context);

        setBackgroundColor(getResources().getColor(R.color.white_100));

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.height = (int)context.getResources().getDimension(R.dimen.timeline_record_height);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);

        setLayoutParams(lp);
    }

    public void setStartPosition(float leftMarginPX){
        // Rounded to the nearest pixel, so 12.5 becomes 13.
        lp.leftMargin = Math.round(leftMarginPX);
        setLayoutParams(lp);
    }

    public void setWidth (float widthPX){
        // Replaces the WRAP_CONTENT width from the constructor, so the bar's length is set only by
        // this call.
        lp.width = Math.round(widthPX);
        setLayoutParams(lp);
    }

    public RecordDTO getRecord() {
        return record;
    }

    public void setRecord(RecordDTO record) {
        this.record = record;
    }
}
