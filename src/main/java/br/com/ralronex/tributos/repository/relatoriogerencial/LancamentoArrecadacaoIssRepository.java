/*
 * Lists monthly collected amounts by tipoCadastro and guiaRecolhimento from
 * ArrecadacaoAnualMesDivida for one exercicio and mes, projected directly into DTOs.
 */
package br.com.ralronex.tributos.repository.relatoriogerencial;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnualMesDivida;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnualMesDividaId;
import br.com.ralronex.tributos.dto.relatoriogerencial.ArrecadacaoAnualMesDividaDTO;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface LancamentoArrecadacaoIssRepository
        extends CrudRepository<ArrecadacaoAnualMesDivida, ArrecadacaoAnualMesDividaId> {

    /**
     * Filters only on exercicio and mes, so rows of every entidade for that month come back
     * together. Rows are sorted by tipoCadastro, then guiaRecolhimento, and the list is empty when
     * nothing matches.
     */
    @Query("SELECT new br.com.ralronex.tributos.dto.relatoriogerencial.ArrecadacaoAnualMesDividaDTO("
            + "a.id.entidade, a.id.exercicio, a.id.mes, a.id.tipoCadastro, a.id.guiaRecolhimento, a.valorArrecadado) "
            + "FROM ArrecadacaoAnualMesDivida a "
            + "WHERE a.id.exercicio = :exercicio "
            + "AND a.id.mes = :mes "
            + "ORDER BY a.id.tipoCadastro, a.id.guiaRecolhimento")
    List<ArrecadacaoAnualMesDividaDTO> findResumoArredacaoAnualMesDivida(
            @Param("exercicio") Long exercicio,
            @Param("mes") Long mes);

}
