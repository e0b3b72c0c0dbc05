/*
 * Flattens either an adquirente or an alienante into one read-only view, so both kinds of
 * participant can be shown through the same fields. Each static from overload copies the entity's
 * values through the Lombok builder. The two coded fields, regimeBens and
 * motivoNaoIdentificacaoNi, become their description text, or "-" when the entity has none.
 */
package br.com.ralronex.tributos.dto.integracaocartorio;

import br.com.ralronex.tributos.domain.integracaocartorio.IntegracaoCartorioAdquirente;
import br.com.ralronex.tributos.domain.integracaocartorio.IntegracaoCartorioAlienante;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class IntegracaoCartorioParticipanteViewDTO {

    private Long id;
    private String ni;
    private BigDecimal participacao;
    /**
     * Holds the description text of the entity's regimeBens rather than the object itself; when
     * built through either from method it is set to "-" if the entity's value is null.
     */
    private String regimeBens;
    private Boolean indicadorConjuge;
    private String cpfConjuge;
    private Boolean indicadorEstrangeiro;
    private Boolean indicadorEspolio;
    /**
     * Filled like regimeBens: the entity's description text, or "-" when the entity has no value.
     */
    private String motivoNaoIdentificacaoNi;

    /**
     * The null checks stop getDescricao from being called on null; every other value, including
     * null Booleans, is copied unchanged. Example: an adquirente with no regimeBens gives
     * regimeBens "-".
     */
    public static IntegracaoCartorioParticipanteViewDTO from(IntegracaoCartorioAdquirente adquirente) {
        return IntegracaoCartorioParticipanteViewDTO.builder()
                .id(adquirente.getId())
                .ni(adquirente.getNi())
                .participacao(adquirente.getParticipacao())
                .regimeBens(adquirente.getRegimeBens() != null ? adquirente.getRegimeBens().getDescricao() : "-")
                .indicadorConjuge(adquirente.getIndicadorConjuge())
                .cpfConjuge(adquirente.getCpfConjuge())
                .indicadorEstrangeiro(adquirente.getIndicadorEstrangeiro())
                .indicadorEspolio(adquirente.getIndicadorEspolio())
                .motivoNaoIdentificacaoNi(adquirente.getMotivoNaoIdentificacaoNi() != null ? adquirente.getMotivoNaoIdentificacaoNi().getDescricao() : "-")
                .build();
    }

    /**
     * Maps the alienante field for field in the same way as the adquirente overload, so the two
     * must be kept in step for both views to match.
     */
    public static IntegracaoCartorioParticipanteViewDTO from(IntegracaoCartorioAlienante alienante) {
        return IntegracaoCartorioParticipanteViewDTO.builder()
                .id(alienante.getId())
                .ni(alienante.getNi())
                .participacao(alienante.getParticipacao())
                .regimeBens(alienante.getRegimeBens() != null ? alienante.getRegimeBens().getDescricao() : "-")
                .indicadorConjuge(alienante.getIndicadorConjuge())
                .cpfConjuge(alienante.getCpfConjuge())
                .indicadorEstrangeiro(alienante.getIndicadorEstrangeiro())
                .indicadorEspolio(alienante.getIndicadorEspolio())
                .motivoNaoIdentificacaoNi(alienante.getMotivoNaoIdentificacaoNi() != null ? alienante.getMotivoNaoIdentificacaoNi().getDescricao() : "-")
                .build();
    }
}
