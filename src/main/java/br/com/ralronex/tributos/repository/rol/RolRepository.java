/*
 * Repository for Rol records keyed by Long, with one added lookup by idTarefaAssincronaExecucao.
 */
package br.com.ralronex.tributos.repository.rol;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.rol.Rol;

import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface RolRepository extends CrudRepository<Rol, Long> {

    /**
     * Empty when no rol carries this value.
     */
    Optional<Rol> findByIdTarefaAssincronaExecucao(Long idTarefaAssincronaExecucao);
}
