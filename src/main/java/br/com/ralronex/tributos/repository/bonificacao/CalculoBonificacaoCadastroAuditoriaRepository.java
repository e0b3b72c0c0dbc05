/*
 * Reads the audit trail of CalculoBonificacaoCadastro changes, newest dataAlteracao first, either
 * for one cadastro or for all cadastros of one calculo.
 */
package br.com.ralronex.tributos.repository.bonificacao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.bonificacao.CalculoBonificacaoCadastroAuditoria;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CalculoBonificacaoCadastroAuditoriaRepository extends CrudRepository<CalculoBonificacaoCadastroAuditoria, Long> {

    /**
     * Filters through the cadastro association's id. Rows with equal dataAlteracao have no defined
     * order among themselves.
     */
    @Query("SELECT a FROM CalculoBonificacaoCadastroAuditoria a WHERE a.cadastro.id = :cadastroId ORDER BY a.dataAlteracao DESC")
    List<CalculoBonificacaoCadastroAuditoria> findByCadastroIdOrderByDataAlteracaoDesc(@Param("cadastroId") Long cadastroId);

    /**
     * Same ordering as the cadastro lookup, but collects every audit row of the calculo across all
     * its cadastros.
     */
    @Query("SELECT a FROM CalculoBonificacaoCadastroAuditoria a WHERE a.calculo.id = :calculoId ORDER BY a.dataAlteracao DESC")
    List<CalculoBonificacaoCadastroAuditoria> findByCalculoIdOrderByDataAlteracaoDesc(@Param("calculoId") Long calculoId);
}
