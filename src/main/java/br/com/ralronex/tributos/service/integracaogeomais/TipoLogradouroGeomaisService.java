/*
 * Plain CRUD bean for TipoLogradouro with Long ids, and all of its behaviour comes from the
 * inherited CrudService.
 */
package br.com.ralronex.tributos.service.integracaogeomais;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoLogradouro;

import org.springframework.stereotype.Service;

@Service
public class TipoLogradouroGeomaisService extends CrudService<TipoLogradouro, Long> {

}
