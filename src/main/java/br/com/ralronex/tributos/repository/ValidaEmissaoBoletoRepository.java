/*
 * Read-only query interface over DebitoParcelaTributo. It extends the bare Spring Data Repository,
 * so the one JPQL query below is all it exposes, with no save or delete methods.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoDTO;
import br.com.ralronex.tributos.enums.SituacaoSolicitacaoAprovacaoEnum;
import br.com.ralronex.tributos.enums.TipoAprovacaoEnum;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;
import org.springframework.data.repository.query.Param;

public interface ValidaEmissaoBoletoRepository extends Repository<DebitoParcelaTributo, Long> {

    /**
     * Narrows the given ids to the parcels linked to at least one
     * SolicitacaoAprovacaoCancelamentoItem whose request has the given situacao and tipoAprovacao.
     * Each match is built directly as a DebitoParcelaTributoDTO by the constructor expression, so
     * no entity is loaded. For ids 1, 2 and 3 where only 2 has such a request, one DTO comes back,
     * and because the check is an EXISTS, a parcel with several matching items still appears once.
     */
    @Query("select new br.com.ralronex.tributos.dto.DebitoParcelaTributoDTO("
            + " dpt.entidade, dpt.exercicio, dpt.tipoCadastro, dpt.cadastroGeral, dpt.divida, dpt.subDivida, dpt.parcela, dpt.tributo)"
            + " from DebitoParcelaTributo dpt "
            + " where dpt.id in :ids "
            + "   and exists ("
            + "       select 1 from SolicitacaoAprovacaoCancelamentoItem item "
            + "       join item.solicitacaoAprovacao sa "
            + "       where item.idDebitoParcelaTributo = dpt.id "
            + "         and sa.situacao = :situacao "
            + "         and sa.tipoAprovacao = :tipoAprovacao)")
    List<DebitoParcelaTributoDTO> findDebitoComSolicitacaoAprovacaoEmAberto(@Param("ids") List<Long> ids,
                                                                            @Param("situacao") SituacaoSolicitacaoAprovacaoEnum situacao,
                                                                            @Param("tipoAprovacao") TipoAprovacaoEnum tipoAprovacao);
}
