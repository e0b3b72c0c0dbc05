/*
 * Persistence access for BoletimImobiliarioTerreno entities keyed by Long, plus a list lookup by
 * cadastro imobiliario id.
 */
package br.com.ralronex.tributos.repository.imobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioTerreno;

import java.util.List;

public interface BoletimImobiliarioTerrenoRepository extends CrudRepository<BoletimImobiliarioTerreno, Long> {

    /**
     * Returns an empty list when nothing matches.
     */
    List<BoletimImobiliarioTerreno> findByIdCadastroImobiliario(Long idCadastroImobiliario);

}
