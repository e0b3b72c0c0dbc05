/*
 * Gives MatrizECarta, keyed by Long, the inherited CrudService operations, including the findById
 * the export service uses.
 */
package br.com.ralronex.tributos.service.ecarta;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ecarta.MatrizECarta;

import org.springframework.stereotype.Service;

@Service
public class MatrizECartaService extends CrudService<MatrizECarta, Long> {
}
