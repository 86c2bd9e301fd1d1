/*
 * A dislike reason that may hold a nested list of finer reasons, forming a two-level tree. The
 * selection flag is kept per word and changes only through its setter.
 */
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

/** A dislike reason of an ad, with optional second-level options. */
public class FilterWord {
    private String id;
    private String name;
    private boolean isSelected;
    /**
     * Null until the first addOption, so getOptions returns null rather than an empty list for a
     * word without options.
     */
    private List<FilterWord> options;

    public FilterWord() {
    }

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        this.isSelected = selected;
    }

    public List<FilterWord> getOptions() {
        return options;
    }

    public void addOption(FilterWord option) {
        if (options == null) {
            options = new ArrayList<>();
        }
        options.add(option);
    }

    /**
     * True only after at least one option was added.
     */
    public boolean hasSecondOptions() {
        return options != null && !options.isEmpty();
    }

    /** Valid when it has an id and a name. */
    public boolean isValid() {
        // Empty strings count as missing, so FilterWord("", "x") is invalid.
        return id != null && id.length() > 0 && name != null && name.length() > 0;
    }
}
