/*
 * Persistence access for BoletimImobiliarioSegmento entities, with a lookup and a bulk delete that
 * use the same idImobiliarioSegmento filter.
 */
package br.com.ralronex.tributos.repository.imobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioSegmento;

import java.util.List;

public interface BoletimImobiliarioSegmentoRepository extends CrudRepository<BoletimImobiliarioSegmento, Long> {

    List<BoletimImobiliarioSegmento> findByIdImobiliarioSegmento(Long idImobiliarioSegmento);

    /**
     * Removes every row with this id, which is the same set that findByIdImobiliarioSegmento
     * returns.
     */
    void deleteByIdImobiliarioSegmento(Long idImobiliarioSegmento);

}
