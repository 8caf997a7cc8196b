/*
 * Caches the views of one speech-template card, so an adapter can set the speaker name and speech
 * type and attach edit and delete handlers without looking views up again.
 */
package com.cynonia.hemanth.tmtimer;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SpeechTemplateViewHolder extends RecyclerView.ViewHolder {

    protected TextView speakerName;
    protected TextView speechType;
    protected LinearLayout cardLinearLayout;
    protected Button edit, delete;

    public SpeechTemplateViewHolder(View view) {
        super(view);
        speakerName = view.findViewById(R.id.speaker_name);
        speechType = view.findViewById(R.id.speech_type);
        edit = view.findViewById(R.id.edit);
        delete = view.findViewById(R.id.delete);
        cardLinearLayout = view.findViewById(R.id.card_linear_layout);
    }
}
