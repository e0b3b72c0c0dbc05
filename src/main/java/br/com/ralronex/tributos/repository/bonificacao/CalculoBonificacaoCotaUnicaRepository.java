/*
 * Repository for bonus calculation runs. It lists the runs of one entidade and exercicio, newest
 * first, and pages runs through a Specification.
 */
package br.com.ralronex.tributos.repository.bonificacao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.bonificacao.CalculoBonificacaoCotaUnica;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Repository;

@Repository
public interface CalculoBonificacaoCotaUnicaRepository extends CrudRepository<CalculoBonificacaoCotaUnica, Long> {

    /**
     * Derived query ordered by dataCalculo descending, so element 0 is the latest run when the
     * list is not empty.
     */
    List<CalculoBonificacaoCotaUnica> findByEntidadeAndExercicioOrderByDataCalculoDesc(Long entidade, Long exercicio);

    @Override
    Page<CalculoBonificacaoCotaUnica> findAll(Specification<CalculoBonificacaoCotaUnica> spec, Pageable pageable);
}
