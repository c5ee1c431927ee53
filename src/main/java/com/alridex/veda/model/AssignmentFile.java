/*
 * An immutable record of one attachment, set once in the constructor. Callers read back its
 * caption and the file's URL.
 */
package com.alridex.veda.model;

/** A file attached to a note: its caption, a name (may be empty) and the file's URL. */
public class AssignmentFile {
    private final String caption;
    private final String name;
    private final String file;

    public AssignmentFile(String caption, String name, String file) {
        this.caption = caption;
        this.name = name;
        this.file = file;
    }

    public String getCaption() {
        return caption;
    }

    public String getFile() {
        return file;
    }
}
