/*
 * CRUD service for civil-construction item types keyed by Long, relying wholly on inherited
 * CrudService behaviour.
 */
package br.com.ralronex.tributos.service.projeto;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.projeto.TipoItemConstrucaoCivil;

import org.springframework.stereotype.Service;

@Service
public class TipoItemConstrucaoCivilService extends CrudService<TipoItemConstrucaoCivil, Long> {
}
