/*
 * Spring service that answers a paged citizen-registry search for mobile clients. It hands the
 * filter and paging request straight to the repository and returns the page of DTOs unchanged,
 * keeping no state between calls.
 */
package br.com.ralronex.tributos.service.mobile;

import br.com.ralronex.tributos.dto.itbi.CadastroGeralCidadaoFiltroDTO;
import br.com.ralronex.tributos.dto.itbi.CadastroGeralCidadaoMobileDTO;
import br.com.ralronex.tributos.repository.mobile.CadastroGeralCidadaoRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CadastroGeralCidadaoMobileService {

    private final CadastroGeralCidadaoRepository cadastroGeralCidadaoRepository;

    public Page<CadastroGeralCidadaoMobileDTO> getCadastrosCidadao(CadastroGeralCidadaoFiltroDTO filtro,
                                                                    Pageable pageable) {

        return cadastroGeralCidadaoRepository.getCadastrosCidadao(filtro, pageable);
    }
}
