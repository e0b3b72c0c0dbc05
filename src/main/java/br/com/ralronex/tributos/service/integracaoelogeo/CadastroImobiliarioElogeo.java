/*
 * Defines the real-estate register operations exposed to the geo integration: a paged listing with
 * a field selection, lookup by register number, RSQL search, saving from an incoming DTO, and an
 * existence check. Every read returns the integration DTOs rather than entities.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralExistsElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralPostElogeoDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CadastroImobiliarioElogeo {
    Page<CadastroGeralElogeoDTO> findAllElogeoDTO(Pageable pageable, String fields);
    CadastroGeralElogeoDTO findByCadastroGeralElogeoDTO(Long cadastro);
    Page<CadastroGeralElogeoDTO> findByRSQL(String search, Pageable pageable);
    CadastroGeralElogeoDTO saveElogeoDTO(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, Boolean replicarInscricao, Long numeroJunta);
    CadastroGeralExistsElogeoDTO exists(Long cadastro);


}
