package br.com.ralronex.core.domain.support;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * Contract of every persistent entity: an identifier of type {@code ID} and whether the entity has
 * not been stored yet.
 */
public interface EloEntity<ID extends Serializable> {

    /**
     * The identifier. Declared as Serializable so that an entity may expose its key under a wider
     * type; implementations usually narrow it to {@code ID}.
     */
    Serializable getId();

    void setId(ID id);

    /**
     * True while the entity has no identifier, i.e. it has not been stored yet. Entities with
     * composite or partly generated keys override it.
     */
    @JsonIgnore
    default boolean isNew() {
        return getId() == null;
    }
}
