/*
 * Handles one record that needs a debit, a boleto and a payment settled in a given lot, in that
 * order. The guide comes from the configuration found by tax id, the debit is generated, a boleto
 * is built for that debit, and the boleto is settled into the lot using the record's file
 * sequence.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.webiss.CamposDebitoWebIssDTO;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.repository.webiss.WebIssTributoRepository;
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
public class ProcessarArquivo334WebIssService {

    private final GerarDebitoWebIssService gerarDebitoWebIssService;

    private final GerarBoletoWebIssService gerarBoletoWebIssService;

    private final LotePagamentoWebIssService lotePagamentoWebIssService;

    private final WebIssTributoRepository webIssTributoRepository;

    /**
     * Runs in its own transaction (REQUIRES_NEW, when called through the Spring proxy) while the
     * caller's transaction is suspended. A failure rolls back this record's debit, boleto and
     * settlement together. Boleto and settlement are skipped when no debit id comes back, and that
     * case ends in DEBITO_NAO_GERADO.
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
     * The configuration is looked up by tax id only; the entry origin plays no part here.
     */
    private DebitoIdDTO  gerarDebito(CadastroGeralResumidoDTO cadastro, CamposDebitoWebIssDTO campos) {
        var tributoConfig = webIssTributoRepository.findByTributo(campos.getTributoId());
        return gerarDebitoWebIssService.gerar(cadastro, campos, tributoConfig.getGuiaRecolhimento());
    }

    private Bloqueto gerarBoleto(CamposDebitoWebIssDTO campos, DebitoIdDTO debitoId){
        var bloqueto = gerarBoletoWebIssService.gerarBoleto(campos, debitoId);
        log.debug("Bloqueto gerado: {}", bloqueto);
        return bloqueto;
    }

    /**
     * The record's file sequence is passed on as the sequence of the settlement within the lot.
     */
    private void realizarBaixa(Bloqueto bloqueto, PagamentoLote pagamentoLote, Long sequenciaLote){
        lotePagamentoWebIssService.baixaDebitosEBoletos(bloqueto, pagamentoLote, sequenciaLote);
    }

}
