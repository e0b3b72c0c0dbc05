/*
 * Builds the BBPay charge request from a bloqueto, its CNAB240 fine and interest parameters, and
 * an integration DTO that carries split receivers. The static factory from first checks the
 * required links. It then fills the general, debtor, due-date, payment-method and split sections,
 * using the static helpers for fine, interest, address text, payment methods and receivers. Lombok
 * generates the accessors, builder, equality and toString. The only shared state is the static
 * formatters and the single-payment flag, which is read into each request.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoJuros;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoMulta;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.dto.enums.FormaPagamentoSolicitacao;
import br.com.ralronex.tributos.dto.enums.TipoValorBoleto;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.enums.TipoRecebedor;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.enums.TipoValorRepasse;
import br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil.BbUtilsService;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang.StringUtils;

@Getter
@Setter
@EqualsAndHashCode
@Builder
@ToString
public class SolicitacaoBBPayRequestDTO {

  /**
   * Copied into geral.pagamentoUnico of every request that from builds.
   */
  private static Boolean PAGAMENTO_UNICO = true;

  /**
   * Date-only pattern: four-digit year, month and day joined by hyphens. Used for vencimento.data
   * and for the first discount's dataLimite.
   */
  private static final DateTimeFormatter DATETIMEFORMATTER_ANO_MES_DIA = DateTimeFormatter.ofPattern("yyyy-MM-dd");

  /**
   * 'Z' is a quoted literal, so the local date-time is printed unchanged with a Z appended and no
   * zone conversion is done.
   */
  private static final DateTimeFormatter DATETIMEFORMATTER_ANO_MES_DIA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

  private GeralBBPayDTO geral;
  private DevedorBBPayDTO devedor;
  private VencimentoBBPayDTO vencimento;
  private List<FormaPagamentoBBPayDTO> formasPagamento;

  /**
   * Stays null when the integration DTO has no receivers or an empty list.
   */
  private RepasseBBPayDTO repasse;

  /**
   * Gera o objeto de envio para solicitacao na BBPay
   * @param integracaoSolicitacaoBBPay Integracao
   * @param boleto Boleto
   * @param parametroCNAB240BB Parametros de multa e juros
   * @return SolicitacaoBBPayRequestDTO
   */
  public static SolicitacaoBBPayRequestDTO from(IntegracaoSolicitacaoBBPayDTO integracaoSolicitacaoBBPay, Bloqueto boleto, ParametroCNAB240 parametroCNAB240BB) {

    // The checks run in this order: bloqueto, modelo, convenio, pessoa. The first missing link
    // throws EloValidationException, whose message carries the boleto ID, before any builder runs.
    Optional.ofNullable(boleto).orElseThrow(() -> new EloValidationException("Não foi informado o bloqueto da solicitação"));

    Optional.ofNullable(boleto.getModeloBloqueto()).orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado um modelo de bloqueto para o boleto de ID: %s", boleto.getId())));

    Convenio convenio = Optional.ofNullable(boleto.getModeloBloqueto().getConvenio()).orElseThrow(() -> new EloValidationException(String.format("Dados de convênio não encontrado para o boleto de ID: %s", boleto.getId())));

    Pessoa pessoa = Optional.ofNullable(boleto.getPessoa()).orElseThrow(() -> new EloValidationException(String.format("Pessoa não encontrada para o boleto de ID: %s", boleto.getId())));

    // The address may be null. The debtor fields below then become null, and the address text
    // becomes an empty string through montarEndereco.
    EnderecoPessoa endereco = Optional.ofNullable(pessoa)
        .map(Pessoa::getEnderecoPrincipal)
        .orElse(null);

    // integracaoSolicitacaoBBPay and parametroCNAB240BB must be non-null, since both are
    // dereferenced. numeroConvenio is parsed with Long.valueOf, which throws NumberFormatException
    // on non-numeric text. The limit timestamp uses 23:59:59 of the limit date. tipoDocumento
    // comes from the unmasked CNPJ/CPF through BbUtilsService and throws if that yields null. uf
    // falls back to the city's UF when the address has none. The due date is required. descontos
    // is sent empty. repasse is built only from a non-empty receiver list.
    return SolicitacaoBBPayRequestDTO.builder()
        .geral(GeralBBPayDTO.builder()
            .numeroConvenio(Optional.ofNullable(convenio.getNumeroConvenio()).map(Long::valueOf).orElse(null))
            .pagamentoUnico(PAGAMENTO_UNICO)
            .timestampLimiteSolicitacao(Objects.nonNull(boleto.getDataLimitePagamento()) ? boleto.getDataLimitePagamento().atTime(23, 59, 59).format(DATETIMEFORMATTER_ANO_MES_DIA_HORA) : null)
            .valorSolicitacao(boleto.getValorBloqueto())
            .descricaoSolicitacao("Cobrança BBPAY")
            .codigoConciliacaoSolicitacao(boleto.getNossoNumero())
            .urlRetorno(null)
            .build())
        .devedor(DevedorBBPayDTO.builder()
            .tipoDocumento(Optional.ofNullable(pessoa)
                .map(Pessoa::getCnpjCpfSemMascara)
                .map(BbUtilsService::retornarCodigoDocumento)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possivel identificar o tipo de documento da pessoa : %s", pessoa.getId()))))
            .numeroDocumento(pessoa.getCnpjCpfSemMascara())
            .cep(Optional.ofNullable(endereco).map(EnderecoPessoa::getCep).orElse(null))
            .endereco(SolicitacaoBBPayRequestDTO.montarEndereco(endereco))
            .bairro(Optional.ofNullable(endereco).map(EnderecoPessoa::getBairro).map(Bairro::getDescricao).orElse(null))
            .cidade(Optional.ofNullable(endereco).map(EnderecoPessoa::getCidade).map(Cidade::getDescricao).orElse(null))
            .uf(Optional.ofNullable(endereco)
                .map(EnderecoPessoa::getUnidadeFederacao)
                .map(UnidadeFederacao::getUnidadeFederacao)
                .orElse(Optional.ofNullable(endereco)
                    .map(EnderecoPessoa::getCidade)
                    .map(Cidade::getUnidadeFederacao)
                    .orElse(null)))
            .build())
        .vencimento(VencimentoBBPayDTO.builder()
            .data(Optional.ofNullable(boleto.getDataVencimento())
                .map(dataVencimento -> dataVencimento.format(DATETIMEFORMATTER_ANO_MES_DIA))
                .orElseThrow(() -> new EloValidationException(String.format("Não foi informada a data de vencimento para o boleto de ID : %s", boleto.getId()))))
            .multaPercentual(montarMulta(parametroCNAB240BB))
            .jurosPercentual(montarJuros(parametroCNAB240BB))
            .descontos(new ArrayList<>())
            .build())
        .formasPagamento(criarFormasPagamento())
        .repasse(Optional.ofNullable(integracaoSolicitacaoBBPay.getRepasses())
                     .filter(repasses -> !repasses.isEmpty())
                     .map(repasses -> RepasseBBPayDTO.builder()
                         .tipoValorRepasse(TipoValorRepasse.getDescricaoEnum(integracaoSolicitacaoBBPay.getTipoValorRepasse()))
                         .recebedores(montarRepasseRecebedores(repasses))
                         .build())
                     .orElse(null))
        .build();
  }

  /**
   * Cálculo da multa (somente percentual)
   *
   * @param parametrosCNAB240BB
   * ParametroCNAB240.valorPercentualMulta
   */
  public static BigDecimal montarMulta(ParametroCNAB240 parametrosCNAB240BB) {
    // A missing codigoMulta becomes 0, which falls through to a zero fine below.
    Long tipoMulta = Optional.ofNullable(parametrosCNAB240BB.getCodigoMulta())
        .map(CNAB240CodigoMulta::getId)
        .orElse(0L);

    // A fixed-value code is rejected, because only a percentage fine is accepted here.
    if (TipoValorBoleto.VALOR.getValue().equals(tipoMulta)) {
      throw new EloValidationException("Para o BBPAY a multa deve ser do tipo percentual");
    }

    // The configured percentage is returned only when the code equals PERCENTUAL. With code 0
    // (absent) or any other non-VALOR code, the result is BigDecimal zero.
    return (tipoMulta > 0L && (TipoValorBoleto.PERCENTUAL.getValue().equals(tipoMulta)) ? parametrosCNAB240BB.getValorPercentualMulta() : new BigDecimal(0));
  }

  /**
   * Cálculo do Juros
   *
   * @param parametrosCNAB240BB
   */
  public static BigDecimal montarJuros(ParametroCNAB240 parametrosCNAB240BB) {
    // A missing codigoJuros becomes 0, which yields zero interest below.
    Long tipoJuros = Optional.ofNullable(parametrosCNAB240BB.getCodigoJuros())
        .map(CNAB240CodigoJuros::getId)
        .orElse(0L);

    // As with the fine, a fixed-value interest code stops the request with EloValidationException.
    if (TipoValorBoleto.VALOR.getValue().equals(tipoJuros)) {
      throw new EloValidationException("Para o BBPAY o tipo de juros deve ser do tipo percentual");
    }

    // With a PERCENTUAL code the daily rate valorJurosDiaTaxa is returned. Otherwise the result is
    // zero.
    return (tipoJuros > 0L && (TipoValorBoleto.PERCENTUAL.getValue().equals(tipoJuros)) ? parametrosCNAB240BB.getValorJurosDiaTaxa() : new BigDecimal(0));
  }

  /**
   * Maps each integration receiver one-to-one and in order. tipoRecebedor is converted through
   * TipoRecebedor.getDescricaoEnum, and identifier and value are copied as they are. The list must
   * be non-null; from only calls this with a non-empty list.
   */
  public static List<RepasseReceboresRequestBBPayDTO> montarRepasseRecebedores(List<RepasseReceboresBBPayDTO> repasseRecebores) {
    return repasseRecebores.stream().map(repasse -> RepasseReceboresRequestBBPayDTO.builder()
        .identificadorRecebedor(repasse.getIdentificadorRecebedor())
        .tipoRecebedor(TipoRecebedor.getDescricaoEnum(repasse.getTipoRecebedor()))
        .valorRepasse(repasse.getValorRepasse())
        .build()).collect(Collectors.toList());
  }

  /**
   * Always two entries, PIX then BOLETO, each with one installment. Arrays.asList returns a
   * fixed-size list, so add or remove on it throws UnsupportedOperationException.
   */
  public static List<FormaPagamentoBBPayDTO> criarFormasPagamento() {
    return Arrays.asList(
        FormaPagamentoBBPayDTO.builder()
        .codigoTipoPagamento(FormaPagamentoSolicitacao.PIX.getValue())
        .quantidadeParcelas(1L)
        .build(),
        FormaPagamentoBBPayDTO.builder()
        .codigoTipoPagamento(FormaPagamentoSolicitacao.BOLETO.getValue())
        .quantidadeParcelas(1L)
        .build());
  }

  /**
   * Cálculo dos Descontos
   * ParametroCNAB240.valorPercentualDesconto, valorPercentualDesconto2 e valorPercentualDesconto3
   * Somente o primeiro tem data limite (Data Vencimento)
   *
   * @param parametrosCNAB240BB
   * @param boleto
   */
  public static List<DescontoBBPayDTO> montarDesconto(ParametroCNAB240 parametrosCNAB240BB, Bloqueto boleto) {
    // Always yields three entries in order. Only the first carries a dataLimite, equal to the
    // formatted due date. boleto.getDataVencimento must be non-null here, or format throws
    // NullPointerException. Null discount values pass through as null valorFixo.
    List<DescontoBBPayDTO> listaDescontos = new ArrayList<>();

    listaDescontos.add(builderDesconto(parametrosCNAB240BB.getValorPercentualDesconto(),
        boleto.getDataVencimento().format(DATETIMEFORMATTER_ANO_MES_DIA)));
    listaDescontos.add(builderDesconto(parametrosCNAB240BB.getValorPercentualDesconto2(), null));
    listaDescontos.add(builderDesconto(parametrosCNAB240BB.getValorPercentualDesconto3(), null));

    return listaDescontos;
  }

  /**
   * Shared by the three discount slots. A null dataLimite leaves that entry without a limit date.
   */
  private static DescontoBBPayDTO builderDesconto(BigDecimal valorDesconto, String dataLimite) {
    return DescontoBBPayDTO.builder()
        .valorFixo(valorDesconto)
        .dataLimite(dataLimite)
        .build();
  }

  /**
   * Joins logradouro type, logradouro description, number and complement with single spaces. Any
   * missing part becomes an empty string. normalizeSpace then trims and collapses repeated spaces.
   * For example, type "Rua", description "A", a null number and a null complement give "Rua A"
   * rather than "Rua A  ".
   */
  public static String montarEndereco(EnderecoPessoa enderecoPessoa) {
    if (Objects.nonNull(enderecoPessoa)) {
      String logradouroTipo = Optional.ofNullable(enderecoPessoa.getLogradouro())
          .map(Logradouro::getTipoLogradouroDescricao)
          .orElse("");
      String logradouroDescricao = Optional.ofNullable(enderecoPessoa.getLogradouro())
          .map(Logradouro::getDescricao)
          .orElse("");
      String numero = Optional.ofNullable(enderecoPessoa.getNumero()).orElse("");

      return StringUtils.normalizeSpace(String.format("%s %s %s %s", logradouroTipo, logradouroDescricao, numero, Optional.ofNullable(enderecoPessoa.getComplemento()).orElse("")));
    }

    // A null address gives an empty string rather than null.
    return "";
  }

}
