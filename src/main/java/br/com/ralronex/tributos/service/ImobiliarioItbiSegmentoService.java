/*
 * Declares loading the ImobiliarioItbiSegmento list for one ITBI id and exercício.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.ImobiliarioItbiSegmento;

import java.util.List;

public interface ImobiliarioItbiSegmentoService {
    List<ImobiliarioItbiSegmento> loadSegmentos(Long itbiId, Long exercicio);
}
