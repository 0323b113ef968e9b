package ru.priridex.cesarconnect.model;

/**
 * Interface for identifiable entities
 */
public interface Identifiable {
    /**
     * Identifier of the entity. HistoryItem returns its generated database id.
     */
    public long getId();
}
