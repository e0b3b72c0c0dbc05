/*
 * Generates Banco do Brasil BBPay credit-card payment links for a boleto and checks the status of
 * those payments, as the IntegracaoCartaoCredito implementation for the Banco do Brasil bank code.
 * Both bank calls follow the same path: fetch the certificate through BbUtilsService, build the
 * URL, send the request with the CARTAO_CREDITO token operation, and map the JSON reply to a DTO.
 * Once its try block is entered, each call fills an IntegracaoBoletoPixLog with the URL, method,
 * request, response and error text. The finally block then saves that log in a separate
 * transaction, whether the call succeeded or failed.
 */
package br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil;

import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.LinkPagamentoCartaoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.CertificadoBBDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.ConsultaPagamentoUnicoBBPayResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.PagamentoGuiaCartaoBBPayRequestDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.PagamentoGuiaCartaoBBPayResponseDTO;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoCartaoCredito;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

@Service
@RequiredArgsConstructor
@Slf4j
public class IntegracaoCartaoCreditoBBService implements IntegracaoCartaoCredito {

    private static final String URL_BBPAY_ARRECADACAO_PAGAMENTO_CARTAO = "/pagamentos/guia/cartao";
    private static final String URL_BBPAY_ARRECADACAO_PAGAMENTOS = "/pagamentos";
    private static final String PARAM_CODIGO_SOLICITACAO = "codigoSolicitacao";

    private final BbUtilsService bbUtilsService;
    private final ObjectMapper mapper;
    private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
    private final PlatformTransactionManager transactionManager;
    /**
     * Built once with PROPAGATION_REQUIRES_NEW, so each log save suspends any caller transaction
     * and commits on its own. A caller that rolls back after the rethrown exception does not undo
     * the log.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    private final BloquetoService bloquetoService;
    private final DebitoParcelaService debitoParcelaService;

    @Override
    public Long getCodigoBanco() {
        return Banco.CODIGO_BANCO_BRASIL;
    }

    @Override
    public LinkPagamentoCartaoDTO gerarLinkPagamento(Bloqueto boleto) {
        // The log is created before any bank work so the finally block always has a record to
        // save, stamped with the boleto id and the start time.
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.GERA_LINK_CARTAO);
        integracaoBoletoPixLog.setBloqueto(boleto.getId());
        integracaoBoletoPixLog.setDataIntegracao(LocalDateTime.now());

        // These two steps run outside the try, so an exception here propagates unchanged and no
        // log record is saved.
        CertificadoBBDTO certificadoBBDTO = bbUtilsService.buscarCertificadoBB();
        PagamentoGuiaCartaoBBPayRequestDTO requestDTO = PagamentoGuiaCartaoBBPayRequestDTO.from(boleto, boleto.getCodigoBarras());

        try {
            String url = bbUtilsService.montarUrlBbPayArrecadacao(URL_BBPAY_ARRECADACAO_PAGAMENTO_CARTAO, null);
            integracaoBoletoPixLog.setUrlRequest(url);
            integracaoBoletoPixLog.setHttpMethod(HttpMethod.POST);
            // The request JSON is recorded before the call so the log keeps it even if the request
            // fails.
            integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestDTO));

            JsonNode responseNode = bbUtilsService.executarRequisicaoBB(
                    HttpMethod.POST,
                    url,
                    requestDTO,
                    certificadoBBDTO,
                    IntegracaoTokenOperation.CARTAO_CREDITO,
                    bbUtilsService.montarOauthBBPayArrecadacao()
            );
            // The raw response is stored before mapping, so if treeToValue fails the log still
            // holds what the bank returned. The mapping error reaches the generic handler and
            // becomes a 500.
            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(responseNode));

            PagamentoGuiaCartaoBBPayResponseDTO response = mapper.treeToValue(responseNode, PagamentoGuiaCartaoBBPayResponseDTO.class);
            return new LinkPagamentoCartaoDTO(response.getCodigoSolicitacao(), response.getLinkCartao());
        } catch (RestException e) {
            // BBPay error details are turned into text, stored as the log's error and appended to
            // the message, and the new RestException keeps the original HTTP status. As a sibling
            // catch clause, this throw is not re-caught by the Exception handler below.
            String descricaoErros = bbUtilsService.tratarErrosBBPay(e);
            integracaoBoletoPixLog.setJsonResponse(e.getMessage());
            integracaoBoletoPixLog.setDescricaoErro(descricaoErros);
            throw new RestException(
                    e.getStatus(),
                    "Erro ao gerar o link de pagamento por cartão de crédito no Banco do Brasil: " + descricaoErros,
                    e
            );
        } catch (Exception e) {
            // Any other failure, such as JSON serialization, is logged and rethrown as a 500 with
            // the original message.
            log.error("Erro ao gerar o link de pagamento por cartão de crédito para o boleto {}", boleto.getId(), e);
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        } finally {
            // Runs after either catch has filled the error fields, so the saved log reflects the
            // outcome before the exception leaves the method.
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    @Override
    public boolean isIntegracaoAtiva(Bloqueto boleto) {
        // The boleto is not consulted; the result depends only on whether BBPay collection is
        // configured.
        return bbUtilsService.isBbPayArrecadacaoConfigurado();
    }

    @Override
    public ConsultaPixResponseDTO consultarPagamento(Bloqueto boleto) {
        String codigoSolicitacao = boleto.getCodigoSolicitacaoCartao();

        // Without a request code there is nothing to query, so both null and empty codes fail
        // validation before any bank call.
        if (StringUtils.isEmpty(codigoSolicitacao)) {
            throw new EloValidationException("Não foi encontrado o código de solicitação do pagamento por cartão para o boleto informado.");
        }

        // A boleto already marked paid is answered locally without calling the bank; a null
        // getPago counts as not paid.
        if (Boolean.TRUE.equals(boleto.getPago())) {
            return montarPagamentoCartaoJaConfirmado(codigoSolicitacao);
        }

        return consultarPagamentoCartaoPorCodigoSolicitacao(codigoSolicitacao);
    }

    /**
     * Reuses the Pix query DTO: the card request code goes into txid, and both pago and
     * pagamentoEncontrado are set to the SIM flag.
     */
    private ConsultaPixResponseDTO montarPagamentoCartaoJaConfirmado(String codigoSolicitacao) {
        ConsultaPixResponseDTO pagamento = new ConsultaPixResponseDTO();
        pagamento.setTxid(codigoSolicitacao);
        pagamento.setPago(SimNao.SIM.getSigla());
        pagamento.setPagamentoEncontrado(SimNao.SIM.getSigla());
        return pagamento;
    }

    private ConsultaPixResponseDTO consultarPagamentoCartaoPorCodigoSolicitacao(String codigoSolicitacao) {
        // Unlike link generation, this log gets no boleto id or date; the request code is recorded
        // as txid inside the try.
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.CONSULTA_PAGAMENTO_CARTAO);

        try {
            integracaoBoletoPixLog.setTxid(codigoSolicitacao);
            CertificadoBBDTO certificadoBBDTO = bbUtilsService.buscarCertificadoBB();
            Map<String, Object> queryMap = new HashMap<>();
            queryMap.put(PARAM_CODIGO_SOLICITACAO, codigoSolicitacao);
            // Example: code ABC is placed in the query map under codigoSolicitacao, so the
            // payments path is queried for that single request.
            String url = bbUtilsService.montarUrlBbPayArrecadacao(URL_BBPAY_ARRECADACAO_PAGAMENTOS, queryMap);
            integracaoBoletoPixLog.setUrlRequest(url);
            integracaoBoletoPixLog.setHttpMethod(HttpMethod.GET);

            // GET sends no body, hence the null request argument.
            JsonNode response = bbUtilsService.executarRequisicaoBB(
                    HttpMethod.GET,
                    url,
                    null,
                    certificadoBBDTO,
                    IntegracaoTokenOperation.CARTAO_CREDITO,
                    bbUtilsService.montarOauthBBPayArrecadacao());
            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));

            ConsultaPagamentoUnicoBBPayResponseDTO responseDTO = mapper.treeToValue(
                    response,
                    ConsultaPagamentoUnicoBBPayResponseDTO.class
            );

            return responseDTO.toConsultaPixResponseDTO();
        } catch (RestException e) {
            // Same error handling as link generation, with a query-specific message.
            String descricaoErros = bbUtilsService.tratarErrosBBPay(e);
            integracaoBoletoPixLog.setJsonResponse(e.getMessage());
            integracaoBoletoPixLog.setDescricaoErro(descricaoErros);
            throw new RestException(
                    e.getStatus(),
                    "Erro ao consultar o pagamento por cartão de crédito no Banco do Brasil: " + descricaoErros,
                    e
            );
        } catch (Exception e) {
            log.error("Erro ao consultar o pagamento por cartão de crédito. codigoSolicitacao: {}", codigoSolicitacao, e);
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        } finally {
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    // Grava o log em transação própria; falhas na gravação são apenas registradas
    private void salvarIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager, transactionDefinition);
        try {
            // The save result is discarded. An exception from the save or commit is only logged,
            // so it never replaces the exception the caller's finally block is propagating.
            transactionTemplate.execute(status -> integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

}
