/*
 * Builds a caução view from its entity and its linked property registrations, copying only the
 * entity's non-null fields and mapping each registration link, in order, to an item DTO. The two
 * list fields start empty, so a new instance has no registrations and nothing marked for removal.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.Caucao;
import br.com.ralronex.tributos.domain.TipoCaucao;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioCaucao;
import br.com.ralronex.tributos.dto.caucao.CaucaoCadastroItemDTO;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;

@Data
public class CaucaoDTO {

    private Long id;
    private Long caucao;
    private List<CaucaoCadastroItemDTO> cadastros = new ArrayList<>();
    private Ato motivo;
    private String numeroAlvara;
    private String observacao;
    private LocalDate dataInclusao;
    /**
     * Has no default, unlike the other lists, so it stays null when the entity has no types.
     */
    private List<TipoCaucao> tiposCaucao;
    /**
     * The from method never fills this list, so it is still empty after mapping.
     */
    private List<Long> cadastrosParaExclusao = new ArrayList<>();

    /**
     * Expects a non-null entity and list.
     */
    public static CaucaoDTO from(final Caucao caucao,
                                 final List<CadastroImobiliarioCaucao> cadastroImobiliarioCaucaos) {

        final var caucaoDTO = new CaucaoDTO();

        // The entity's text motivo becomes the observacao; its ato becomes the motivo
        Optional.ofNullable(caucao.getId()).ifPresent(caucaoDTO::setId);
        Optional.ofNullable(caucao.getCaucao()).ifPresent(caucaoDTO::setCaucao);
        Optional.ofNullable(caucao.getMotivo()).ifPresent(caucaoDTO::setObservacao);
        Optional.ofNullable(caucao.getNumeroAlvara()).ifPresent(caucaoDTO::setNumeroAlvara);
        Optional.ofNullable(caucao.getDataInclusao()).ifPresent(caucaoDTO::setDataInclusao);
        Optional.ofNullable(caucao.getTiposCaucao()).ifPresent(caucaoDTO::setTiposCaucao);
        Optional.ofNullable(caucao.getAto()).ifPresent(caucaoDTO::setMotivo);

        // Replaces the default mutable list with the unmodifiable list from toList, so adding to
        // getCadastros afterwards throws UnsupportedOperationException.
        caucaoDTO.setCadastros(cadastroImobiliarioCaucaos
                .stream()
                .map(CaucaoCadastroItemDTO::from)
                .toList());

        return caucaoDTO;
    }

}
