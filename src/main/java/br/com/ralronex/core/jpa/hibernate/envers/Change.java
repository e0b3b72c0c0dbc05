package br.com.ralronex.core.jpa.hibernate.envers;

/**
 * One changed value between two revisions of an entity: the field path (later replaced by its
 * caption), the values before and after as text, and the kind of change.
 */
public class Change {

    public static final String TYPE_ADDED = "Adicionado";

    public static final String TYPE_CHANGED = "Alterado";

    public static final String TYPE_REMOVED = "Removido";

    private String field;

    private String before;

    private String after;

    private String type;

    public Change() {
    }

    public Change(String field, String before, String after, String type) {
        this.field = field;
        this.before = before;
        this.after = after;
        this.type = type;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getBefore() {
        return before;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type + " " + field + ": " + before + " -> " + after;
    }
}
