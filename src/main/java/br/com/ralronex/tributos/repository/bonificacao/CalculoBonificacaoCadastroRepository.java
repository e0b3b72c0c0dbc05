/*
 * Repository for the per-cadastro rows of a bonus calculation. It lists a calculo's rows in a
 * fixed order, filters them by status, and pages them through a JPA Specification.
 */
package br.com.ralronex.tributos.repository.bonificacao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.bonificacao.CalculoBonificacaoCadastro;
import br.com.ralronex.tributos.enums.StatusCalculoBonificacao;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CalculoBonificacaoCadastroRepository extends CrudRepository<CalculoBonificacaoCadastro, Long> {

    /**
     * Sorted by tipoCadastro, then cadastroGeral, so the rows of one calculo come grouped by
     * cadastro type.
     */
    @Query("SELECT c FROM CalculoBonificacaoCadastro c WHERE c.calculo.id = :calculoId ORDER BY c.tipoCadastro ASC, c.cadastroGeral ASC")
    List<CalculoBonificacaoCadastro> findByCalculoIdOrderByTipoCadastroAscCadastroGeralAsc(@Param("calculoId") Long calculoId);

    /**
     * Returns an empty list when no row of the calculo has the given status.
     */
    @Query("SELECT c FROM CalculoBonificacaoCadastro c WHERE c.calculo.id = :calculoId AND c.status = :status")
    List<CalculoBonificacaoCadastro> findByCalculoIdAndStatus(@Param("calculoId") Long calculoId, @Param("status") StatusCalculoBonificacao status);

    /**
     * Redeclares the inherited Specification query typed to this entity. Filtering, sorting and
     * paging come from the spec and pageable passed in.
     */
    @Override
    Page<CalculoBonificacaoCadastro> findAll(Specification<CalculoBonificacaoCadastro> spec, Pageable pageable);
}
