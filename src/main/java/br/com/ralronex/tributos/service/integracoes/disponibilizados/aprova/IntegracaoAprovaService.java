/*
 * Serves the Aprova integration with two operations. The first is a paged search over real-estate
 * records filtered by an RSQL string, with each record mapped to an Aprova response DTO. The
 * second is fee generation, which is handed straight to the new-request service.
 */
package br.com.ralronex.tributos.service.integracoes.disponibilizados.aprova;

import br.com.ralronex.tributos.dto.integracoes.disponibilizados.NovoRequerimentoResponse;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.aprova.DadosCadastraisAprovaResponse;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.aprova.GeracaoTaxaAprovaRequest;
import br.com.ralronex.tributos.service.CadastroImobiliarioService;
import br.com.ralronex.tributos.service.integracoes.disponibilizados.requerimento.IntegracaoNovoRequerimentoService;
import br.com.ralronex.tributos.util.integracao.disponibilizados.aprova.AprovaMapper;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class IntegracaoAprovaService {

    private final CadastroImobiliarioService cadastroImobiliarioService;
    private final IntegracaoNovoRequerimentoService integracaoNovoRequerimentoService;

    public Page<DadosCadastraisAprovaResponse> findByRSQL(String rsql, Pageable pageable) {
        // Page.map converts only the content through AprovaMapper and keeps the paging data, such
        // as total elements, page number and size, from the original query.
        return cadastroImobiliarioService.findByRsql(rsql, pageable)
                .map(AprovaMapper::mapImobiliarioIntoDadosCadastraisAprovaResponse);
    }

    public NovoRequerimentoResponse gerarTaxa(GeracaoTaxaAprovaRequest request) {
        // The Aprova request goes unchanged to novoRequerimento, and that service's response is
        // returned as is.
        return integracaoNovoRequerimentoService.novoRequerimento(request);
    }
}
