/*
 * Caches the views of one meeting template card so a RecyclerView adapter can bind a template's
 * name and location and wire its start, edit and delete buttons and the card's long press without
 * repeated lookups.
 */
package com.cynonia.hemanth.tmtimer;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class MeetingTemplateViewHolder extends RecyclerView.ViewHolder {
    protected TextView meetingTemplateName;
    protected TextView meetingTemplateLocation;
    protected Button meetingTemplateStart;
    protected Button meetingTemplateEdit;
    protected Button meetingTemplateDelete;
    protected LinearLayout cardLinearLayout;

    /**
     * Each lookup runs once per inflated card; a field stays null when the card layout lacks its
     * id.
     */
    public MeetingTemplateViewHolder(View itemView) {
        super (itemView);
        meetingTemplateName = itemView.findViewById(R.id.meeting_template_name);
        meetingTemplateLocation = itemView.findViewById(R.id.meeting_template_location);
        meetingTemplateStart = itemView.findViewById(R.id.meeting_template_start);
        meetingTemplateEdit = itemView.findViewById(R.id.meeting_template_edit);
        meetingTemplateDelete = itemView.findViewById(R.id.meeting_template_delete);
        cardLinearLayout = itemView.findViewById(R.id.card_linear_layout);
    }
}
