/*
 * Holds direct references to one speech card's views so an adapter can fill them without repeated
 * lookups. These are the speaker, type, timing and status texts, the start, edit and delete
 * buttons, a background image and the card's layout.
 */
package com.cynonia.hemanth.tmtimer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SpeechViewHolder extends RecyclerView.ViewHolder {

    protected TextView speakerName;
    protected TextView speechType;
    protected TextView timing;
    protected TextView speechStatus;
    protected Button start;
    protected Button edit;
    protected Button delete;
    protected ImageView colorBG;
    protected LinearLayout cardLinearLayout;

    /**
     * Each lookup runs once per inflated card. Any id missing from the layout leaves its field
     * null.
     */
    public SpeechViewHolder(View view) {
        super(view);

        this.speakerName = view.findViewById(R.id.speaker_name);
        this.speechType = view.findViewById(R.id.speech_type);
        this.timing = view.findViewById(R.id.timing);
        this.speechStatus = view.findViewById(R.id.speech_status);

        this.start = view.findViewById(R.id.start_view);
        this.edit = view.findViewById(R.id.edit);
        this.delete = view.findViewById(R.id.delete);
        this.colorBG = view.findViewById(R.id.colorBG);
        this.cardLinearLayout = view.findViewById(R.id.card_linear_layout);

    }
}
