/*
 * Generates one debit for a record. It finds the collection guide configured for the pair of tax
 * and entry origin, then hands the record data and that guide to GerarDebitoWebIssService. No
 * boleto or payment is recorded here.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.webiss.CamposDebitoWebIssDTO;
import br.com.ralronex.tributos.repository.webiss.WebIssTributoOrigemRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
@RequiredArgsConstructor
public class ProcessarArquivo312WebIssService {

    private final GerarDebitoWebIssService gerarDebitoWebIssService;

    private final WebIssTributoOrigemRepository webIssTributoOrigemRepository;

    /**
     * REQUIRES_NEW runs each call in its own transaction, so a failure rolls back only this
     * record's debit. A missing tax/origin pair fails with EloValidationException before anything
     * is generated.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public DebitoIdDTO gerarDebito(CadastroGeralResumidoDTO cadastro, CamposDebitoWebIssDTO campos) {
        var tributoConfig = webIssTributoOrigemRepository.findByTributoAndOrigem(campos.getTributoId(), campos.getOrigemLancamento())
                .orElseThrow(() -> new EloValidationException(String.format("Tributo %s e Origem %s não possui guia de recolhimento configurada", campos.getTributoId(), campos.getOrigemLancamento())));
        return gerarDebitoWebIssService.gerar(cadastro, campos, tributoConfig.getGuiaRecolhimento());
    }
}
