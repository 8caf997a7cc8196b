package com.cynonia.hemanth.tmtimer;

/**
 * A named kind of speech with its time limits in whole minutes. The list of types is kept as Gson
 * JSON under the "speech_type_list" preference.
 */
public class SpeechType {
    private String name;
    private int min;
    private int max;

    /**
     * Empty constructor for filling through setters; the name starts null and the limits at 0.
     */
    public SpeechType() {
    }

    public SpeechType(String name, int min, int max) {
        this.name = name;
        this.min = min;
        this.max = max;
    }

    public String getName() {
        return name;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * The name alone, so a spinner shows it and getSelectedItem().toString() gives the type saved.
     */
    @Override
    public String toString() {
        return name;
    }
}
