/*
 * CRUD service for the project work types, keyed by Long, that validateTipoObra requires on a
 * project; it adds no fields or behaviour beyond CrudService.
 */
package br.com.ralronex.tributos.service.projeto;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.projeto.TipoObra;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.stereotype.Service;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@Service
@NoArgsConstructor
public class TipoObraService extends CrudService<TipoObra, Long> {

}
