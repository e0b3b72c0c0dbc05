/*
 * Provides CrudService operations for Feriado entities, plus a helper that returns every holiday
 * from the inherited repository, unfiltered and unpaged.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Feriado;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class FeriadoService extends CrudService<Feriado, Long> {

    public List<Feriado> findAllFeriados() {
        return getCrudRepository().findAll();
    }
}
