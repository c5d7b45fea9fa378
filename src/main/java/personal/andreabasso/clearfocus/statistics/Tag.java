/*
 * A per-name work-time total with a display colour, built up by the model's loader. Equality and
 * hash use the name alone, so list lookups merge sessions of the same tag regardless of colour or
 * time so far.
 */
package personal.andreabasso.clearfocus.statistics;

class Tag {
    private int color;
    private String name;
    private long totalWorkTime = 0;

    public Tag(String name) {
        this.name = name;
    }

    /**
     * Receives the stored session length, which is in milliseconds.
     */
    public void addWorkTime(long milliseconds) {
        this.totalWorkTime += milliseconds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Tag tag = (Tag) o;

        return name.equals(tag.name);
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public long getTotalWorkTime() {
        return totalWorkTime;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public void setColor(int color) {
        this.color = color;
    }
}
