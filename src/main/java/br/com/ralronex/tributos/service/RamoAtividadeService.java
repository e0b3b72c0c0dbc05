/*
 * Exposes the inherited CrudService operations for RamoAtividade entities keyed by Long, with no
 * additions.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.RamoAtividade;

import org.springframework.stereotype.Service;

@Service
public class RamoAtividadeService extends CrudService<RamoAtividade, Long> {

}
