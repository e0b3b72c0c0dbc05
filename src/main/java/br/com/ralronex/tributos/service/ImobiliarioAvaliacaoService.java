package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.projection.ImobiliarioAvaliacaoProjection;

/**
 * Reads the data of a single imobiliário evaluation by its id.
 */
public interface ImobiliarioAvaliacaoService {

    /**
     * Identifica a avaliação do imobiliário com base no id da avaliação informado.
     *
     * @param idAvaliacao id da avaliação do imobiliário.
     * @return Projection com os dados da avaliação.
     */
    ImobiliarioAvaliacaoProjection imobiliarioAvaliacao(Long idAvaliacao);
}
