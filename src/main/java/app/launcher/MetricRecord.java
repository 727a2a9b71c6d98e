/*
 * Mutable record of an ordinal, level, score and rank. The score is stored as a double, but
 * getScore narrows it to float, so 0.1234567891 reads back as about 0.12345679.
 */
package app.launcher;

/**
 * Plain holder; label can be set but has no getter.
 */
public class MetricRecord {
    private int ordinal;
    private int level;
    private double score;
    private int rank;
    private String label;

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getScore() {
        return (float) score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
