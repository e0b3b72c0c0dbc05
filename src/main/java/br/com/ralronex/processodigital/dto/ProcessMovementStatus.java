/*
 * Lists the kinds of process movement, each tied to an icon class string returned by getIcon; the
 * constants hold quoted, comma-separated name lists for embedding in query text.
 */
package br.com.ralronex.processodigital.dto;

public enum ProcessMovementStatus {
    NORMAL("fa-file-text"), SIGN_REQUEST("fa-pencil-square-o"), STEP_MOVE("fa-angle-double-right"),
    TASK_COMPLETED("fa-check"), STATUS_CHANGED("fa-flag"), ARCHIVED("fa-archive"),
    /**
     * READED has an empty icon, and all three archive kinds share the same icon.
     */
    REOPENED("fa-folder-open"), ARCHIVED_AUTOMATIC("fa-archive"), ARCHIVED_ALL("fa-archive"), READED(""), STOPPED("fa-pause-circle"), CANCELED("fa-ban"),
    INTEGRATION("fa-plug");

    private final String icon;

    /**
     * These entries match the enum names exactly, so renaming a constant means updating these
     * strings too.
     */
    public static final String QF_GET_STATUS_ALLOWS_CHANGE_SECTORS = "'NORMAL', 'STEP_MOVE', 'TASK_COMPLETED', 'REOPENED'";
    public static final String QF_GET_STATUS_ARCHIVING_FOR_ALL_SECTORS = "'ARCHIVED_AUTOMATIC', 'ARCHIVED_ALL'";
    /**
     * A superset of the list above that adds plain ARCHIVED.
     */
    public static final String QF_GET_STATUS_ARCHIVING = "'ARCHIVED', 'ARCHIVED_AUTOMATIC', 'ARCHIVED_ALL'";

    ProcessMovementStatus(final String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }
}
