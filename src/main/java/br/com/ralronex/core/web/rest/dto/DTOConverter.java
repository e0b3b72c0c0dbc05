package br.com.ralronex.core.web.rest.dto;

/**
 * Converts between an entity {@code E} and its REST DTO {@code D}.
 */
public interface DTOConverter<E, D> {

    /**
     * Fills {@code existing} (or a new entity when it is null) from the DTO and returns it.
     */
    E from(D dto, E existing);

    /**
     * Builds the DTO of the entity.
     */
    D to(E entity);
}
