/*
 * Kinds of relationship, each with a lowercase id; STRANGER and FRIEND are the auto-managed ones.
 */
package com.TallaRen.entity.ai.social;

public enum RelationshipType {
    STRANGER("stranger"),
    FRIEND("friend"),
    ROMANTIC("romantic"),
    SPOUSE("spouse"),
    PARENT_CHILD("parent_child");

    private final String id;

    RelationshipType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Matches the id or the constant name ignoring case, so "parent_child" and "PARENT_CHILD" both
     * work; "lover" maps to ROMANTIC, and null, blank or unknown text gives STRANGER.
     */
    public static RelationshipType fromString(String value) {
        if (value == null || value.isBlank()) return STRANGER;
        for (RelationshipType type : values()) {
            if (type.id.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) return type;
        }
        if ("lover".equalsIgnoreCase(value)) return ROMANTIC;
        return STRANGER;
    }

    public boolean isAutoManaged() {
        return this == STRANGER || this == FRIEND;
    }
}
