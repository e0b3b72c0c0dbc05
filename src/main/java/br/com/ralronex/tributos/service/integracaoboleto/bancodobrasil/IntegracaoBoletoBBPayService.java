package br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.CertificadoBBDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.ConsultaSolicitacaoBBPayResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.ConsultaSolicitacaoUnicaBBPayResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.IntegracaoSolicitacaoBBPayDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.PagamentoBBPayResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.SolicitacaoBBPayRequestDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.SolicitacaoResponseBBPayDTO;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.BoletoRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.service.BloquetoService;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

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

@Slf4j
@Service
@RequiredArgsConstructor
public class IntegracaoBoletoBBPayService {

  private final BoletoRepository bloquetoRepository;
  private final BloquetoService bloquetoService;
  private final ObjectMapper mapper;
  private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
  private final PlatformTransactionManager transactionManager;
  /**
   * REQUIRES_NEW makes every log save run and commit in its own transaction, so the log row
   * survives even when the caller's transaction rolls back after the exception is rethrown.
   */
  private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(
      TransactionDefinition.PROPAGATION_REQUIRES_NEW);
  private final BbUtilsService bbUtilsService;
  private final ConsultaPagamentoBBPayService consultaPagamentoBBPayService;

  private static final String URL_BBPAY_SOLICITACOES = "solicitacoes";
  public static final String PARAM_TOKEN_PAGINACAO = "tokenPaginacao";
  public static final String PARAM_DATA_PAGAMENTO = "dataPagamento";
  public static final String PARAM_NUMERO_CONVENIO = "numeroConvenio";
  public static final String PARAM_ITENS_POR_PAGINA = "itensPorPagina";

  /**
   * Método de criaçâo de uma solicitação de pagamento.
   *
   * @param integracaoSolicitacaoBBPay Requisição para a criação da solicitação.
   * @return Retorna a resposta da solicitação criada.
   */
  public SolicitacaoResponseBBPayDTO criarSolicitacao(
      IntegracaoSolicitacaoBBPayDTO integracaoSolicitacaoBBPay) {
    IntegracaoBoletoPixLog integracaoBoletoPixLog = iniciarLog();
    Bloqueto bloqueto = bloquetoService.findById(integracaoSolicitacaoBBPay.getIdBloqueto())
        .orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND, "Bloqueto não encontrado"));

    ParametroCNAB240 parametroCNAB240 = bbUtilsService.getParametroCnab240ByBanco();
    CertificadoBBDTO certificadoBBDTO = bbUtilsService.buscarCertificadoBB();

    SolicitacaoBBPayRequestDTO solicitacaoPagamentoDTO = SolicitacaoBBPayRequestDTO.from(
        integracaoSolicitacaoBBPay, bloqueto, parametroCNAB240);
    try {

      String urlSolicitacoes = montarUrlSolicitacao(null, null);

      // Set before the request so the log points to the bloqueto even when the call fails.
      integracaoBoletoPixLog.setBloqueto(integracaoSolicitacaoBBPay.getIdBloqueto());
      integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(solicitacaoPagamentoDTO));

      JsonNode responseSolicitacao = bbUtilsService.executarRequisicaoBB(HttpMethod.POST,
          urlSolicitacoes,
          solicitacaoPagamentoDTO,
          certificadoBBDTO,
          IntegracaoTokenOperation.BOLETO_HIBRIDO);

      SolicitacaoResponseBBPayDTO solicitacaoPagamentoResponse = mapper.treeToValue(
          responseSolicitacao, SolicitacaoResponseBBPayDTO.class);
      // Set only after conversion succeeds. A mapping failure leaves jsonResponse empty and only
      // descricaoErro is filled.
      integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(responseSolicitacao));

      // Runs after the solicitation already exists at BB. A non-RestException here is turned into
      // a 500 like any other failure in the try.
      atualizarDadosBloqueto(solicitacaoPagamentoResponse, bloqueto);
      return solicitacaoPagamentoResponse;
    } catch (RestException e) {
      // RestException keeps its original HTTP status with the BB error description appended. Any
      // other exception becomes a 500 below.
      String descricaoErros = bbUtilsService.tratarErrosBBPay(e);
      integracaoBoletoPixLog.setJsonResponse(e.getMessage());
      integracaoBoletoPixLog.setDescricaoErro(descricaoErros);

      throw new RestException(e.getStatus(),
          "Erro ao tentar criar uma solicitação. Erro na criação da solicitação: "
              + descricaoErros, e);
    } catch (Exception e) {
      log.error(
          "Erro ao criar solicitação na integração BBPay, solicitacao Descrição: {}",
          solicitacaoPagamentoDTO.getGeral().getDescricaoSolicitacao(),
          e);
      integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
      throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
    } finally {
      // Runs on success and on both failure paths. Failures before the try (bloqueto not found,
      // parameter or certificate lookup) leave a log that is built but never saved.
      salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
    }

  }

  /**
   * Método de listagem de solicitações de pagamento. O parâmetro numeroConvenio é obrigatório.
   *
   * @param queryMap chave e valor dos parametros/query que irão na url.
   * @return Retorna uma listagem de solicitações de pagamento para diversos parametros que foram
   * enviados.
   */
  public ConsultaSolicitacaoBBPayResponseDTO listarSolicitacoes(Map<String, Object> queryMap) {
    IntegracaoBoletoPixLog integracaoBoletoPixLog = iniciarLog();
    // Runs before the try, so a missing convenio returns 400 with no log row saved.
    Long numeroConvenio = validarParametroConvenio(queryMap);
    // Writes the parsed Long back into the caller's map, replacing for example the string "123"
    // with 123L. The map passed in must be mutable.
    queryMap.put(PARAM_NUMERO_CONVENIO, numeroConvenio);
    CertificadoBBDTO certificadoBBDTO = bbUtilsService.buscarCertificadoBB();
    try {
      String urlSolicitacoes = montarUrlSolicitacao(queryMap, null);

      JsonNode responseConsulta = bbUtilsService.executarRequisicaoBB(HttpMethod.GET,
          urlSolicitacoes,
          null,
          certificadoBBDTO,
          IntegracaoTokenOperation.BOLETO_HIBRIDO);
      integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(responseConsulta));
      return mapper.treeToValue(responseConsulta, ConsultaSolicitacaoBBPayResponseDTO.class);

    } catch (RestException e) {
      String descricaoErros = bbUtilsService.tratarErrosBBPay(e);

      integracaoBoletoPixLog.setJsonResponse(e.getMessage());
      integracaoBoletoPixLog.setDescricaoErro(descricaoErros);

      throw new RestException(e.getStatus(),
          "Erro ao tentar  recuperar solicitacao. Erro na busca da solicitacao: "
              + descricaoErros, e);
    } catch (Exception e) {
      log.error("Erro tentar listar as solicitações. ", e);
      integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
      throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
    } finally {
      salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
    }
  }

  /**
   * Método de busca de uma solicitação de pagamento pelo seu número.
   *
   * @param numeroSolicitacao Númeor de solicitação que deseja buscar.
   * @param numeroConvenio    Número do convênio fornecido pelo BB.
   * @return Retorna a solicitação de pagamento encontrada.
   */
  public ConsultaSolicitacaoUnicaBBPayResponseDTO buscarSolicitacao(Long numeroSolicitacao,
      Long numeroConvenio) {
    Map<String, Object> queryMap = new HashMap<>();
    IntegracaoBoletoPixLog integracaoBoletoPixLog = iniciarLog();
    CertificadoBBDTO certificadoBBDTO = bbUtilsService.buscarCertificadoBB();

    try {
      // numeroConvenio is sent as given, with none of the validation used by listarSolicitacoes.
      queryMap.put(PARAM_NUMERO_CONVENIO, numeroConvenio);
      String urlSolicitacoes = montarUrlSolicitacao(queryMap, numeroSolicitacao);

      JsonNode responseConsulta = bbUtilsService.executarRequisicaoBB(HttpMethod.GET,
          urlSolicitacoes,
          null,
          certificadoBBDTO,
          IntegracaoTokenOperation.BOLETO_HIBRIDO);
      integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(responseConsulta));
      return mapper.treeToValue(responseConsulta, ConsultaSolicitacaoUnicaBBPayResponseDTO.class);
    } catch (RestException e) {
      String descricaoErros = bbUtilsService.tratarErrosBBPay(e);

      integracaoBoletoPixLog.setJsonResponse(e.getMessage());
      integracaoBoletoPixLog.setDescricaoErro(descricaoErros);

      throw new RestException(e.getStatus(),
          "Erro ao tentar recuperar uma solicitação única. Erro: "
              + descricaoErros, e);
    } catch (Exception e) {
      log.error(
          "Erro na busca da solicitação na integração BBPay. {}",
          numeroSolicitacao,
          e);

      integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
      throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
    } finally {
      salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
    }

  }

  public void atualizarDadosBloqueto(SolicitacaoResponseBBPayDTO response, Bloqueto bloqueto) {

    // Either block may be missing from the response; the matching bloqueto fields then keep their
    // previous values.
    Optional.ofNullable(response.getInformacoesPix())
        .ifPresent(infoPix -> {
          bloqueto.setTextoQrCode(infoPix.getTextoQrCode());
          bloqueto.setTxidPix(infoPix.getTxId());
        });

    Optional.ofNullable(response.getInformacoesBoleto())
        .ifPresent(infoBoleto -> {
          bloqueto.setCodigoBarras(infoBoleto.getTextoCodigoBarras());
          // The linha digitavel is cut into five fields at 0-10, 10-21, 21-32, 32-33 and 33-47
          // (10, 11, 11, 1 and 14 characters). StringUtils.substring returns null for a null line
          // and clamps indices past the end, so a short line gives empty fields instead of an
          // exception.
          bloqueto.setCampo1(StringUtils.substring(infoBoleto.getLinhaDigitavel(), 0, 10));
          bloqueto.setCampo2(StringUtils.substring(infoBoleto.getLinhaDigitavel(), 10, 21));
          bloqueto.setCampo3(StringUtils.substring(infoBoleto.getLinhaDigitavel(), 21, 32));
          bloqueto.setCampo4(StringUtils.substring(infoBoleto.getLinhaDigitavel(), 32, 33));
          bloqueto.setCampo5(StringUtils.substring(infoBoleto.getLinhaDigitavel(), 33, 47));
        });

    // Saved even when the response carries neither PIX nor boleto data.
    bloquetoRepository.save(bloqueto);
  }

  private void salvarIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
    // A failed log save, also at commit, is only logged, so an error from the finally block never
    // replaces the exception or the result of the BB call.
    try {
      new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
    } catch (Exception e) {
      log.error(e.getMessage(), e);
    }
  }

  private IntegracaoBoletoPixLog iniciarLog() {
    // Returns a new log stamped with the current time; each call keeps it in a local variable.
    IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.SOLICITACAO_BBPAY);
    integracaoBoletoPixLog.setDataIntegracao(LocalDateTime.now());
    return integracaoBoletoPixLog;
  }

  /**
   * Null or empty gives 400. A non-numeric value throws NumberFormatException from Long.valueOf,
   * which is not converted here.
   */
  public Long validarParametroConvenio(Map<String, Object> queryMap) {
    return Optional.ofNullable(queryMap.get(PARAM_NUMERO_CONVENIO))
        .filter(value -> !value.toString().isEmpty())
        .map(value -> Long.valueOf(value.toString()))
        .orElseThrow(() ->
            new RestException(HttpStatus.BAD_REQUEST, "Parametro número do convênio não informado")
        );
  }

  /**
   * Obtém os PIX pagos na data informada, sem token de paginação.
   *
   * @param data              A data no formato LocalDate.
   * @param numeroConvenio    O numero do convênio em long.
   * @param itensPorPagina    A quantidade de registros por página em int.
   * @return Retorna uma lista de pagamento
   */
  public PagamentoBBPayResponseDTO getPixPagosBBPay(LocalDate data, Long numeroConvenio, int itensPorPagina) {
    // First page of the paginated query; equivalent to passing a null token.
    return getPixPagosBBPay(data, null, numeroConvenio, itensPorPagina);
  }

  /**
   * Obtém os PIX pagos por meio da integração com o serviço do Banco do Brasil (BBPay).
   *
   * @param data             A data no formato LocalDate.
   * @param tokenPaginacao   O token de paginação, em String; ignorado quando nulo.
   * @param numeroConvenio   O numero do convênio em long.
   * @param itensPorPagina   A quantidade de registros por página em int.
   * @return Um objeto `PagamentoBBPayResponseDTO` contendo os detalhes dos PIX pagos para a data especificada.
   */
  public PagamentoBBPayResponseDTO getPixPagosBBPay(LocalDate data, String tokenPaginacao, Long numeroConvenio, int itensPorPagina) {
    // LinkedHashMap keeps the query parameters in insertion order: data, convenio, itens, then the
    // optional token.
    Map<String, Object> queryMap = new LinkedHashMap<>();
    queryMap.put(PARAM_DATA_PAGAMENTO, data);
    queryMap.put(PARAM_NUMERO_CONVENIO, numeroConvenio);
    queryMap.put(PARAM_ITENS_POR_PAGINA, itensPorPagina);

    // The token is only added for later pages; the first page omits it.
    if (tokenPaginacao != null) {
      queryMap.put(PARAM_TOKEN_PAGINACAO, tokenPaginacao);
    }

    return consultaPagamentoBBPayService.listarPagamentos(queryMap);
  }


  public String montarUrlSolicitacao(Map<String, Object> queryMap, Long numeroSolicitacao) {
    // For example, 123 gives "solicitacoes/123", and null gives the collection path
    // "solicitacoes".
    String urlSolicitacao =
        numeroSolicitacao != null ? String.format("%s/%d", URL_BBPAY_SOLICITACOES,
            numeroSolicitacao) : URL_BBPAY_SOLICITACOES;

    return bbUtilsService.montarUrlBbPay(urlSolicitacao, queryMap);
  }
}
