/*
 * Persistence access for CadastroImobiliarioTestadaGenericaExercicio entities, with one lookup per
 * parent and exercicio.
 */
package br.com.ralronex.tributos.repository.imobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestadaGenericaExercicio;

import java.util.Optional;

public interface CadastroImobiliarioTestadaGenericaExercicioRepository extends CrudRepository<CadastroImobiliarioTestadaGenericaExercicio, Long> {

    /**
     * Matches the parent testada generica id together with the exercicio, passed as ano; the
     * Optional is empty when that pair has no record.
     */
    Optional<CadastroImobiliarioTestadaGenericaExercicio> findByTestadaGenericaIdAndExercicio(Long paramId, Long ano);
}
