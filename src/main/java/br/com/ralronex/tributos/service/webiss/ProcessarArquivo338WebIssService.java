/*
 * Runs the same debit, boleto and settlement sequence as for 334 records, but the collection guide
 * comes from the configuration for the pair of tax and entry origin. A missing pair stops the
 * record with EloValidationException before any debit exists. The steps must run in this order,
 * since the boleto needs the debit id and the settlement needs the boleto.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.webiss.CamposDebitoWebIssDTO;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.repository.webiss.WebIssTributoOrigemRepository;
import br.com.ralronex.tributos.service.exception.WebIssException;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
@RequiredArgsConstructor
public class ProcessarArquivo338WebIssService {

    private final GerarDebitoWebIssService gerarDebitoWebIssService;

    private final GerarBoletoWebIssService gerarBoletoWebIssService;

    private final LotePagamentoWebIssService lotePagamentoWebIssService;

    private final WebIssTributoOrigemRepository webIssTributoOrigemRepository;


    /**
     * Runs in its own transaction via REQUIRES_NEW. An exception from any step, including the
     * DEBITO_NAO_GERADO thrown when generation returns null, rolls back all of this record's work
     * without touching the caller's transaction. Boleto and settlement run only for a non-null
     * debit id.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public DebitoIdDTO  gerarDebitoAndBoletoAndPagamento(CadastroGeralResumidoDTO cadastro, CamposDebitoWebIssDTO camposDebitoWebIssDTO, PagamentoLote pagamentoLote) {
        var debitoIdDTO = gerarDebito(cadastro, camposDebitoWebIssDTO);
        if(Objects.nonNull(debitoIdDTO)) {
            var bloqueto = gerarBoleto(camposDebitoWebIssDTO,debitoIdDTO);
            realizarBaixa(bloqueto, pagamentoLote, camposDebitoWebIssDTO.getSequenciaArquivo());
        }

        if(Objects.isNull(debitoIdDTO)){
            throw new WebIssException(ExceptionWebIssEnum.DEBITO_NAO_GERADO);
        }

        return debitoIdDTO;
    }

    /**
     * Both values must match: tax 10 with origin 2 needs a row for exactly (10, 2), and a row for
     * (10, 1) does not count. The error message names both values.
     */
    private DebitoIdDTO  gerarDebito(CadastroGeralResumidoDTO cadastro, CamposDebitoWebIssDTO campos) {
        var tributoConfig = webIssTributoOrigemRepository.findByTributoAndOrigem(campos.getTributoId(), campos.getOrigemLancamento())
                .orElseThrow(() -> new EloValidationException(String.format("Tributo %s e Origem %s não possui guia de recolhimento configurada", campos.getTributoId(), campos.getOrigemLancamento())));
        return gerarDebitoWebIssService.gerar(cadastro, campos, tributoConfig.getGuiaRecolhimento());
    }

    private Bloqueto gerarBoleto(CamposDebitoWebIssDTO campos, DebitoIdDTO debitoId){
        var bloqueto = gerarBoletoWebIssService.gerarBoleto(campos, debitoId);
        log.debug("Bloqueto gerado: {}", bloqueto);
        return bloqueto;
    }

    /**
     * The record's file sequence becomes the sequence of the settlement inside the lot.
     */
    private void realizarBaixa(Bloqueto bloqueto, PagamentoLote pagamentoLote, Long sequenciaLote){
        lotePagamentoWebIssService.baixaDebitosEBoletos(bloqueto, pagamentoLote, sequenciaLote);
    }

}
