/*
 * Declares the rural register operations offered to the eloGeo integration: a paged search driven
 * by a search string, a lookup by general register code, saving from a post payload, and an
 * existence check.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroRuralElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroRuralExistsElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroRuralPostElogeoDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CadastroRuralElogeo {

    Page<CadastroRuralElogeoDTO> findAllElogeoDTO(Pageable page, String search);

    CadastroRuralElogeoDTO findByCadastroGeralElogeoDTO(Long cadastroGeral);

    CadastroRuralElogeoDTO saveElogeoDTO(CadastroRuralPostElogeoDTO cadastroRuralPostEloGeoDTO, Boolean novoCadastro, Long cadastroGeral);

    CadastroRuralExistsElogeoDTO exists(Long cadastroGeral);
}
