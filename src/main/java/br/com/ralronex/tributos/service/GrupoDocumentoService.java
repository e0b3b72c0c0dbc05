/*
 * Exposes the inherited CrudService operations for GrupoDocumento entities with Long ids, adding
 * nothing.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.GrupoDocumento;

import org.springframework.stereotype.Service;

@Service
public class GrupoDocumentoService extends CrudService<GrupoDocumento,Long> {
    
}
