/*
 * Provides the inherited CrudService operations for HorarioEspecial entities keyed by Long, with
 * no methods of its own.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.HorarioEspecial;

import org.springframework.stereotype.Service;

@Service
public class HorarioEspecialService extends CrudService<HorarioEspecial, Long> {
    
}
