/*
 * Builds a flat, read-only summary of one CIB batch from either a query projection or a loaded
 * LoteCib entity, and exposes the status description and colour through its situacao enum. The two
 * factory methods fill different sets of fields.
 */
package br.com.ralronex.tributos.dto.lotecib;

import br.com.ralronex.tributos.domain.lotecib.LoteCib;
import br.com.ralronex.tributos.enums.lotecib.SituacaoLoteCib;

import java.time.LocalDate;

import lombok.Builder;

@Builder
public record LoteCibResumoDTO(
        Long id,
        String filtro,
        LocalDate dataSimulacao,
        String usuarioSimulacao,
        LocalDate dataExclusao,
        String usuarioExclusao,
        SituacaoLoteCib situacao,
        Long qtdeItens,
        Long qtdeAptos,
        Long qtdePendentes,
        Long qtdeEnviados,
        Long qtdeErroEnvio,
        LocalDate dataEnvio,
        String usuarioEnvio
) {

    /**
     * Copies every field straight across. The status text is turned into the enum with valueOf, so
     * it must exactly match a constant name; any other text throws IllegalArgumentException, and
     * null throws NullPointerException.
     */
    public static LoteCibResumoDTO from(LoteCibResumoProjection projection) {
        return LoteCibResumoDTO.builder()
                .id(projection.getId())
                .filtro(projection.getFiltro())
                .dataSimulacao(projection.getDataSimulacao())
                .usuarioSimulacao(projection.getUsuarioSimulacao())
                .dataExclusao(projection.getDataExclusao())
                .usuarioExclusao(projection.getUsuarioExclusao())
                .situacao(SituacaoLoteCib.valueOf(projection.getSituacao()))
                .qtdeItens(projection.getQtdeItens())
                .qtdeAptos(projection.getQtdeAptos())
                .qtdePendentes(projection.getQtdePendentes())
                .qtdeEnviados(projection.getQtdeEnviados())
                .qtdeErroEnvio(projection.getQtdeErroEnvio())
                .dataEnvio(projection.getDataEnvio())
                .usuarioEnvio(projection.getUsuarioEnvio())
                .build();
    }

    /**
     * Only the identity, filter, simulation, exclusion and status fields are set. qtdeItens is the
     * size of the item list, so a batch with 3 items gives 3. The other counts and the send date
     * and user stay null, and getItens must not be null.
     */
    public static LoteCibResumoDTO from(LoteCib loteCib) {
        return LoteCibResumoDTO.builder()
                .id(loteCib.getId())
                .filtro(loteCib.getFiltro())
                .dataSimulacao(loteCib.getDataSimulacao())
                .usuarioSimulacao(loteCib.getUsuarioSimulacao())
                .dataExclusao(loteCib.getDataExclusao())
                .usuarioExclusao(loteCib.getUsuarioExclusao())
                .situacao(loteCib.getSituacao())
                .qtdeItens((long) loteCib.getItens().size())
                .build();
    }

    /**
     * Both getters delegate to the enum, so they throw NullPointerException when situacao is null.
     */
    public String getDescricaoSituacao() {
        return situacao.getDescricao();
    }

    public String getCorSituacao() {
        return situacao.getCor();
    }
}
