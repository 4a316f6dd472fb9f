/*
 * Describes one severity level shown in the app, with a level label, a title and a checked flag.
 * The nested LevelBuilder fills one instance through chained setters, and getSeverityLevels uses
 * it to make a fixed list of four levels.
 */
package com.fenlerio.sleekapp.model;

import java.util.ArrayList;

public class Severity {
    private String level;
    private String title;
    private boolean checked;

    /**
     * Builds the list of severity levels to display in the application
     * @return ArrayList
     */
    public static ArrayList<Severity> getSeverityLevels(){
        // Each call makes a new list of new objects, so checking an item in one list does not
        // affect lists from other calls; checked starts false for all four.
        ArrayList<Severity> levelArrayList = new ArrayList<>();
        levelArrayList.add(new Severity.LevelBuilder().setLevel("Level 1").setTitle("Information").getLevel());
        levelArrayList.add(new Severity.LevelBuilder().setLevel("Level 2").setTitle("Advisory").getLevel());
        levelArrayList.add(new Severity.LevelBuilder().setLevel("Level 3").setTitle("Warning").getLevel());
        levelArrayList.add(new Severity.LevelBuilder().setLevel("Level 4").setTitle("Emergency").getLevel());
        return levelArrayList;
    }

    /**
     * Wraps the single Severity created in its constructor. getLevel returns that same object, so
     * setters called after getLevel change it in place.
     */
    public static class LevelBuilder{
        private Severity mSeverity;

        public LevelBuilder() {
            mSeverity = new Severity();
        }

        public Severity getLevel() {
            return mSeverity;
        }

        public LevelBuilder setChecked(boolean checked) {
            mSeverity.setChecked(checked);
            return this;
        }

        public LevelBuilder setLevel(String level) {
            mSeverity.setLevel(level);
            return this;
        }

        public LevelBuilder setTitle(String title) {
            mSeverity.setTitle(title);
            return this;
        }
    }

    public String getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
