/*
 * CRUD repository for ConfigHonorario that adds a lookup of the configuration for one exercicio.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ConfigHonorario;

import java.util.Optional;

public interface ConfigHonorarioRepository extends CrudRepository<ConfigHonorario, Long> {

    /**
     * Empty Optional when that exercicio has no honorario configuration.
     */
    Optional<ConfigHonorario> findByExercicio(Long exercicio);
}
