/*
 * Two-column query projection pairing a Long id with a description string.
 */
package br.com.ralronex.tributos.repository.projections;

public interface CartorioProtestoRemessaProjection {
    Long getProtestoId();
    String getCartorioDescricao();
}
