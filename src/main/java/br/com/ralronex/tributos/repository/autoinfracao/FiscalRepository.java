/*
 * Repository for Fiscal records. Its conflict checks keep a fiscal code, or a person, unique
 * within one tipoFiscal, and a query proposes the next code for a tipoFiscal.
 */
package br.com.ralronex.tributos.repository.autoinfracao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.autoinfracao.Fiscal;

import javax.validation.constraints.NotNull;

import org.springframework.data.jpa.repository.Query;

public interface FiscalRepository extends CrudRepository<Fiscal, Long> {
    /**
     * With a null id every matching row counts, as for a new record. With an id, that row is
     * excluded, so an update does not conflict with itself.
     */
    @Query("select case when count(f) > 0 then true else false end "
            + " from Fiscal f "
            + " where (:id is null or f.id != :id) "
            + " and f.tipoFiscal = :tipoFiscal "
            + " and f.fiscal = :fiscal ")
    boolean existsComConflito(Long id, @NotNull Long tipoFiscal, @NotNull Long fiscal);

    @Query("select case when count(f) > 0 then true else false end "
            + " from Fiscal f "
            + " where (:id is null or f.id != :id) "
            + " and f.pessoa = :pessoa "
            + " and f.tipoFiscal = :tipoFiscal ")
    boolean existsComConflitoPessoa(Long id, @NotNull Long tipoFiscal, @NotNull Pessoa pessoa);

    boolean existsByTipoFiscal(Long tipoFiscal);

    /**
     * Returns the highest code in the tipoFiscal plus one, or 1 when that type has no rows. For
     * example, codes 3 and 7 give 8.
     */
    @Query("select coalesce(max(f.fiscal), 0) + 1 "
            + " from Fiscal f "
            + " where f.tipoFiscal = :tipoFiscal")
    Long getNextCodigoFiscal(@NotNull Long tipoFiscal);
}
