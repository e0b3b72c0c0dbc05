/*
 * Wraps a credential item as a key/label pair, taking the key from the item's parameter value.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.GrupoCredencialConvenio;

public record ItemCredencialDTO(String chave, String label) {

    public static ItemCredencialDTO from(GrupoCredencialConvenio.ItemCredencial item) {
        return new ItemCredencialDTO(item.parametro().getValue(), item.label());
    }
}
