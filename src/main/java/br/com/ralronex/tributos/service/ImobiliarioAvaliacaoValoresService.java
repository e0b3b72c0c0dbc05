package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.ValoresAvaliacaoImobiliarioDTO;
import br.com.ralronex.tributos.params.ImobiliarioSegmentoParams;

import java.util.List;
import java.util.Map;

/**
 * Both calcularValoresAvaliacao overloads take Long arguments in different orders. The single one
 * takes idAvaliacao then exercicio, while the batch one takes exercicio first and then the id
 * list. Check argument order when calling.
 */
public interface ImobiliarioAvaliacaoValoresService {

    /**
     * Obtém valores relacionados a avaliação específica informada.
     * @param idAvaliacao Identificação da avaliação.
     * @param exercicio Exercício.
     * @return dados de valores relacionados a avaliação.
     */
    ValoresAvaliacaoImobiliarioDTO calcularValoresAvaliacao(Long idAvaliacao, Long exercicio);

    /**
     * Obtém valores relacionados a avaliação segmentando por múltiplas avaliações informadas.
     * @param idsAvaliacao Identificações da avaliação.
     * @param exercicio Exercício.
     * @return Map contendo dados de valores relacionados a avaliação indexado por seu id de avaliação.
     */
    Map<Long, ValoresAvaliacaoImobiliarioDTO> calcularValoresAvaliacao(Long exercicio, List<Long> idsAvaliacao);

    /**
     * Calcula valores relacionados a avaliação sem definir uma, segmentando através dos parâmetros informados.
     * @param imobiliarioSegmentoParams Parâmetros referente a função para definir os segmentos.
     * @return dados de valores relacionados a avaliação segmentada.
     */
    ValoresAvaliacaoImobiliarioDTO calcularValoresSegmento(ImobiliarioSegmentoParams imobiliarioSegmentoParams);
}
