/*
 * Exposes the inherited CrudService operations for ModeloResposta as a Spring service, without
 * adding methods of its own.
 */
package br.com.ralronex.tributos.service.integracaogeomais;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ModeloResposta;

import org.springframework.stereotype.Service;

@Service
public class ModeloRespostaGeomaisService extends CrudService<ModeloResposta, Long> {
}
