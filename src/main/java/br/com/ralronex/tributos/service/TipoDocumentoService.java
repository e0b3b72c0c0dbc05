/*
 * Spring service that exposes TipoDocumento entities, keyed by Long ids, only through inherited
 * CrudService operations.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoDocumento;

import org.springframework.stereotype.Service;

@Service
public class TipoDocumentoService extends CrudService<TipoDocumento, Long> {

}
