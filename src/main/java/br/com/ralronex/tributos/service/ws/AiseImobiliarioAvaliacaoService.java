package br.com.ralronex.tributos.service.ws;

import br.com.ralronex.tributos.dto.ValoresAvaliacaoImobiliarioDTO;
import br.com.ralronex.tributos.params.ImobiliarioSegmentoParams;

/**
 * Valuation of a property (cadastro imobiliário) and of one of its segments by the AISE web
 * service.
 */
public interface AiseImobiliarioAvaliacaoService {

    ValoresAvaliacaoImobiliarioDTO calcularValoresAvaliacao(Long tipoCadastro, Long cadastroGeral);

    ValoresAvaliacaoImobiliarioDTO calcularValoresSegmento(ImobiliarioSegmentoParams segmento);
}
