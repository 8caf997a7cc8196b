/*
 * Displays a mutable list of speech types, each with a name and minimum and maximum minutes, in a
 * RecyclerView, and lets each row delete its own entry. A delete shrinks the shared list in place
 * and refills it with five defaults if it becomes empty. It then saves the list as JSON under the
 * "speech_type_list" preference and redraws every row. The list is held by reference, so the
 * caller sees each change.
 */
package com.cynonia.hemanth.tmtimer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;

public class SpeechTypesAdapter extends RecyclerView.Adapter<SpeechTypesAdapter.CustomViewHolder> {

    /**
     * Not copied, so removals and refills made here change the caller's list as well.
     */
    private List<SpeechType> speechTypeList;
    private Context mContext;

    class CustomViewHolder extends RecyclerView.ViewHolder {

        protected TextView name;
        protected TextView min;
        protected TextView max;
        protected ImageButton delete;


        public CustomViewHolder(View view) {
            super(view);
            this.name = view.findViewById(R.id.name);
            this.min = view.findViewById(R.id.min);
            this.max = view.findViewById(R.id.max);
            this.delete = view.findViewById(R.id.delete);
        }
    }

    public SpeechTypesAdapter(Context context, List<SpeechType> speechTypeList) {
        this.speechTypeList = speechTypeList;
        this.mContext = context;
    }


    /**
     * The position comes from the row binding. Removing the last remaining entry leaves size 0,
     * which loads the defaults before saving.
     */
    private void deleteItem(int position, View v) {
        // The name is read before the remove so the toast shows the entry being deleted.
        Toast.makeText(mContext, "Deleting " + speechTypeList.get(position).getName(), Toast.LENGTH_SHORT).show();
        speechTypeList.remove(position);

        // The refill means the list is never saved or shown empty. Each default carries its
        // limits, e.g. Ice Breaker runs 4 to 6 minutes.
        if (speechTypeList.size() == 0) {
            speechTypeList.add(new SpeechType("Table Topics", 1, 2));
            speechTypeList.add(new SpeechType("Evaluation", 2, 3));
            speechTypeList.add(new SpeechType("Ice Breaker", 4, 6));
            speechTypeList.add(new SpeechType("Prepared Speech", 5, 7));
            speechTypeList.add(new SpeechType("Custom", 5, 7));
            Toast.makeText(mContext, "Speech list emptied, hence added the default list.", Toast.LENGTH_SHORT).show();
        }

        // The whole list, including any refilled defaults, is written over the stored value, so
        // the deletion persists.
        String json = new Gson().toJson(speechTypeList);
        SharedPreferenceHelper.setSharedPreference(mContext, "speech_type_list", json);

        // A full refresh rebinds every row, so each delete listener is reset with its row's new
        // position.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return speechTypeList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder viewHolder, int position) {

        viewHolder.name.setText(speechTypeList.get(position).getName());
        // Shows the stored number followed by " min", e.g. 5 becomes "5 min".
        viewHolder.min.setText(speechTypeList.get(position).getMin() + " min");
        viewHolder.max.setText(speechTypeList.get(position).getMax() + " min");

        viewHolder.delete.setOnClickListener(v -> {
            deleteItem(position, v);
        });
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With attachToRoot false, RecyclerView attaches the card itself, but the parent's layout
        // params still apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout_speech_type, viewGroup, false);
        return new CustomViewHolder(view);
    }
}
