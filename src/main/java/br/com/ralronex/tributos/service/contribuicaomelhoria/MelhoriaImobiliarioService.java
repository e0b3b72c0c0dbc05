/*
 * Spring service for MelhoriaImobiliario entities keyed by MelhoriaImobiliarioId; it declares no
 * members, so all its behaviour comes from CrudService.
 */
package br.com.ralronex.tributos.service.contribuicaomelhoria;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.MelhoriaImobiliario;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.MelhoriaImobiliarioId;

import org.springframework.stereotype.Service;

@Service
public class MelhoriaImobiliarioService extends CrudService<MelhoriaImobiliario, MelhoriaImobiliarioId> {

}
