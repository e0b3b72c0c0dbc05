/*
 * Builds a record from a GrupoCredencialConvenio, taking its name(), its label and its items each
 * mapped through ItemCredencialDTO.from.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.GrupoCredencialConvenio;

import java.util.List;
import java.util.stream.Collectors;

public record GrupoCredencialConvenioDTO(String grupo, String label, List<ItemCredencialDTO> parametros) {

    /**
     * Items keep the order getItens yields them, and a null grupo throws NullPointerException on
     * name().
     */
    public static GrupoCredencialConvenioDTO from(GrupoCredencialConvenio grupo) {
        return new GrupoCredencialConvenioDTO(
                grupo.name(),
                grupo.getLabel(),
                grupo.getItens()
                        .stream()
                        .map(ItemCredencialDTO::from)
                        .collect(Collectors.toList())
        );
    }
}
