/*
 * Builds a flat, read-only summary of a LoteNegativacao from one of two sources. The first is a
 * query projection that also carries counts and totals. The second is the entity itself, which
 * supplies only the lifecycle dates and users, situacao, convenio and filtro. Both factories go
 * through the Lombok builder. The two extra getters expose the description and colour held by the
 * situacao enum.
 */
package br.com.ralronex.tributos.dto.lotenegativacao;

import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacao;
import br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Builder;

/**
 * Lombok generates the builder that both factories use; any component not set on it stays null,
 * which is how the entity factory leaves the counts and totals empty.
 */
@Builder
public record LoteNegativacaoResumoDTO(Long id,
                                       String filtro,
                                       LocalDate dataSimulacao,
                                       String usuarioSimulacao,
                                       LocalDate dataGeracaoNegativacao,
                                       String usuarioGeracaoNegativacao,
                                       LocalDate dataRegistroNegativacao,
                                       String usuarioRegistroNegativacao,
                                       LocalDate dataExclusaoRegistroNegativacao,
                                       String usuarioExclusaoRegistroNegativacao,
                                       LocalDate dataExclusaoLote,
                                       String usuarioExclusaoLote,
                                       SituacaoLoteNegativacao situacao,
                                       Long idConvenioNegativacao,
                                       String convenioNegativacao,
                                       Long qtdeRegistros,
                                       Long qtdeNegativacoes,
                                       BigDecimal valorTotalLote,
                                       BigDecimal valorTotalNegativacoes) {

    /**
     * Copies each projection value straight across and converts only situacao, using Enum.valueOf.
     * The stored text must equal a SituacaoLoteNegativacao constant name exactly, case included.
     * Otherwise IllegalArgumentException is thrown, and a null situacao throws
     * NullPointerException.
     */
    public static LoteNegativacaoResumoDTO from(final LoteNegativacaoResumoProjection projection) {
        return LoteNegativacaoResumoDTO.builder()
                .id(projection.getId())
                .filtro(projection.getFiltro())
                .dataSimulacao(projection.getDataSimulacao())
                .usuarioSimulacao(projection.getUsuarioSimulacao())
                .dataGeracaoNegativacao(projection.getDataGeracaoNegativacao())
                .usuarioGeracaoNegativacao(projection.getUsuarioGeracaoNegativacao())
                .dataRegistroNegativacao(projection.getDataRegistroNegativacao())
                .usuarioRegistroNegativacao(projection.getUsuarioRegistroNegativacao())
                .dataExclusaoRegistroNegativacao(projection.getDataExclusaoRegistroNegativacao())
                .usuarioExclusaoRegistroNegativacao(projection.getUsuarioExclusaoRegistroNegativacao())
                .dataExclusaoLote(projection.getDataExclusaoLote())
                .usuarioExclusaoLote(projection.getUsuarioExclusaoLote())
                .situacao(SituacaoLoteNegativacao.valueOf(projection.getSituacao()))
                .idConvenioNegativacao(projection.getIdConvenioNegativacao())
                .convenioNegativacao(projection.getConvenioNegativacao())
                .qtdeRegistros(projection.getQtdeRegistros())
                .qtdeNegativacoes(projection.getQtdeNegativacoes())
                .valorTotalLote(projection.getValorTotalLote())
                .valorTotalNegativacoes(projection.getValorTotalNegativacoes())
                .build();
    }

    /**
     * Never sets qtdeRegistros, qtdeNegativacoes, valorTotalLote or valorTotalNegativacoes, so
     * they stay null on this path. getConvenioNegativacao() must not return null, because both its
     * id and its descricao are read from it.
     */
    public static LoteNegativacaoResumoDTO from(LoteNegativacao loteNegativacao) {
        return LoteNegativacaoResumoDTO.builder()
                .id(loteNegativacao.getId())
                .dataSimulacao(loteNegativacao.getDataSimulacao())
                .usuarioSimulacao(loteNegativacao.getUsuarioSimulacao())
                .dataGeracaoNegativacao(loteNegativacao.getDataGeracaoNegativacao())
                .usuarioGeracaoNegativacao(loteNegativacao.getUsuarioGeracaoNegativacao())
                .dataRegistroNegativacao(loteNegativacao.getDataRegistroNegativacao())
                .usuarioRegistroNegativacao(loteNegativacao.getUsuarioRegistroNegativacao())
                .dataExclusaoRegistroNegativacao(loteNegativacao.getDataExclusaoRegistroNegativacao())
                .usuarioExclusaoRegistroNegativacao(loteNegativacao.getUsuarioExclusaoRegistroNegativacao())
                .dataExclusaoLote(loteNegativacao.getDataExclusaoLote())
                .usuarioExclusaoLote(loteNegativacao.getUsuarioExclusaoLote())
                .situacao(loteNegativacao.getSituacao())
                .idConvenioNegativacao(loteNegativacao.getConvenioNegativacao().getId())
                .convenioNegativacao(loteNegativacao.getConvenioNegativacao().getDescricao())
                .filtro(loteNegativacao.getFiltro())
                .build();
    }

    /**
     * Derived from situacao; throws NullPointerException when situacao is null, which can happen
     * if the builder was used without setting it.
     */
    public String getDescricaoSituacao() {
        return situacao.getDescricao();
    }

    /**
     * Same delegation as getDescricaoSituacao, but reads the colour kept on the enum constant
     * instead.
     */
    public String getCorSituacao() {
        return situacao.getCor();
    }

}
