/*
 * Spring Data repository for Feriado, queried by calendar date.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Feriado;

import java.time.LocalDate;

import org.springframework.stereotype.Repository;

@Repository
public interface FeriadoRepository extends CrudRepository<Feriado, Long> {

    /**
     * Returns null when no holiday falls on that date.
     */
    Feriado findByData(LocalDate data);

    /**
     * Runs an existence check only, without loading the entity.
     */
    boolean existsByData(LocalDate data);
}
