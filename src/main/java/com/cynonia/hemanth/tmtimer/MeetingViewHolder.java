/*
 * Caches the views of one meeting card: name, location, start and end times, a status line, and
 * the layouts wrapping the two time rows, which an adapter can show or hide as whole rows.
 */
package com.cynonia.hemanth.tmtimer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class MeetingViewHolder extends RecyclerView.ViewHolder {
    protected TextView meetingName;
    protected TextView meetingLocation;
    protected TextView startTime;
    protected TextView endTime;
    protected TextView meetingStatus;
    protected LinearLayout cardLinearLayout;
    protected LinearLayout startTimeLinearLayout;
    protected LinearLayout endTimeLinearLayout;

    /**
     * Looks each view up once per inflated card; a field stays null when the layout used lacks its
     * id.
     */
    public MeetingViewHolder(View itemView) {
        super (itemView);
        meetingName = itemView.findViewById(R.id.meeting_name);
        meetingLocation = itemView.findViewById(R.id.meeting_location);
        startTime = itemView.findViewById(R.id.start_time);
        endTime = itemView.findViewById(R.id.end_time);
        meetingStatus = itemView.findViewById(R.id.meeting_status);
        cardLinearLayout = itemView.findViewById(R.id.card_linear_layout);
        startTimeLinearLayout = itemView.findViewById(R.id.linearLayout_start_time);
        endTimeLinearLayout = itemView.findViewById(R.id.linearLayout_end_time);
    }
}
