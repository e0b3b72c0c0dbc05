/*
 * Flattens one per-CNPJ event record into a Lombok data object for output. The static factory
 * copies the sequence from the entity's id, along with the CNPJ, effect date and event
 * description, and takes the event type from the linked event.
 */
package br.com.ralronex.tributos.dto.supersimples.evento;

import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesArquivoEventoCnpj;
import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesEvento;
import br.com.ralronex.tributos.enums.supersimples.evento.TipoEventoSuperSimples;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class SuperSimplesArquivoEventoItemDTO {

    private Long sequencia;

    private String cnpj;

    private LocalDate dataEfeito;

    private TipoEventoSuperSimples tipoEvento;

    private String evento;

    public static SuperSimplesArquivoEventoItemDTO from(final SuperSimplesArquivoEventoCnpj entity) {
        final SuperSimplesArquivoEventoItemDTO dto = new SuperSimplesArquivoEventoItemDTO();
        // The id is dereferenced directly, so an entity with a null id throws a
        // NullPointerException here.
        dto.sequencia = entity.getId().getSequencia();
        dto.cnpj = entity.getCnpj();
        dto.dataEfeito = entity.getDataEfeito();
        dto.evento = entity.getDescricaoEvento();
        // The linked event may be absent; the Optional chain then leaves tipoEvento null instead
        // of throwing.
        dto.tipoEvento = Optional.ofNullable(entity.getEvento())
                .map(SuperSimplesEvento::getTipoEvento)
                .orElse(null);
        return dto;
    }
}
