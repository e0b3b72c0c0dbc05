package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloRespostaElogeoDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Read contract for resposta models used by the Elogeo integration: a paged listing and a lookup
 * by id.
 */
public interface RespostaElogeoService {
    /**
     * @param pageable para paginação da busca
     * @return Page<ModeloRespostaElogeoDTO>.
     */
    Page<ModeloRespostaElogeoDTO> findAllResposta(Pageable pageable);

    /**
     *
     * @param id Identificador da Resposta dos Campos
     * @return ModeloRespostaElogeoDTO
     */
    ModeloRespostaElogeoDTO findRespostaById(Long id);
}
