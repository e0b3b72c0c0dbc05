/*
 * Builds the JSON request body for issuing a bank slip (boleto) from a Bloqueto and its CNAB240
 * parameters. The from method reads the slip, its payer and the payer's main address, and fills
 * each field through a static helper. Discount, late fine and late-payment interest come from the
 * CNAB240 parameters and are left null when the parameters are missing or their code means none.
 * Jackson's NON_NULL setting then omits those null fields from the JSON.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoDesconto;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoJuros;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoMulta;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;

/**
 * Lombok generates accessors, a public builder and both constructors; the from factory uses the
 * builder.
 */
@Data
@Builder(access = AccessLevel.PUBLIC)
@NoArgsConstructor(access = AccessLevel.PUBLIC)
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EmissaoBoletoDelBankDTO {

  /**
   * Set to BANKSLIP_PIX only when the agreement's boletoHibridoComPix is Boolean.TRUE; null or
   * false gives BANKSLIP.
   */
  private String type;

  /**
   * A new random UUID is generated on every call to from, so building twice for the same slip
   * gives two different ids.
   */
  private String correlationId;

  private String yourNumber;

  private String dueDate;

  private String voidDate;

  private BigDecimal amount;

  private PayerDelBankDTO payer;

  private FinalBeneficiaryDelBankDTO finalBeneficiary;

  private DiscountDelBankDTO discount;

  private LateFineDelBankDTO lateFine;

  private LatePaymentDelBankDTO latePayment;

  private static final String BANKSLIP_PIX = "BANKSLIP_PIX";

  private static final String BANKSLIP = "BANKSLIP";

  private static final String ISENTO = "ISENTO";

  /**
   * This discount value is compared against the code's id in builderDiscount, while tipoDesconto
   * compares its values against the code's codigo.
   */
  private static final Long TIPO_SEM_DESCONTO = 0L;

  private static final Long TIPO_DESCONTO_FIXO = 1L;

  private static final Long TIPO_DESCONTO_PERCENTUAL = 2L;

  private static final Long TIPO_SEM_MULTA = 0L;
  private static final Long TIPO_MULTA_FIXO = 1L;
  private static final Long TIPO_MULTA_PERCENTUAL = 2L;

  /**
   * Here the exempt value is 3, not 0 as for discount and fine; builderLatePayment compares it
   * against the interest code's id.
   */
  private static final Long TIPO_JUROS_ISENTO = 3L;
  private static final Long TIPO_JUROS_FIXO = 1L;
  private static final Long TIPO_JUROS_PERCENTUAL = 2L;

  private static final String PERCENTUAL = "Percentage";
  private static final String FIXO = "Fixed";

  private static final String DATETIMEFORMATTER_ANO_MES_DIA = "yyyy-MM-dd";

  public static EmissaoBoletoDelBankDTO from(
      Bloqueto boleto, ParametroCNAB240 parametrosCNAB240) {

    // The slip must have a person. A missing main address reaches builderAddress as null, and the
    // payer is then built with a null address.
    Pessoa pessoa = boleto.getPessoa();
    EnderecoPessoa endereco = pessoa.getEnderecoPrincipal();

    return EmissaoBoletoDelBankDTO.builder()
        .type(Boolean.TRUE.equals(boleto.getModeloBloqueto().getConvenio().getBoletoHibridoComPix()) ? BANKSLIP_PIX : BANKSLIP)
        .dueDate(formataData(boleto.getDataVencimento(), DATETIMEFORMATTER_ANO_MES_DIA))
        .voidDate(builderVoidDate(boleto.getDataVencimento(), parametrosCNAB240))
        .amount(boleto.getValorBloqueto())
        .correlationId(UUID.randomUUID().toString())
        .yourNumber(boleto.getNossoNumero())
        .payer(builderPayer(pessoa, endereco))
        .finalBeneficiary(builderFinalBeneficiary(boleto))
        .discount(builderDiscount(parametrosCNAB240, boleto))
        .lateFine(builderLateFine(parametrosCNAB240, boleto))
        .latePayment(builderLatePayment(parametrosCNAB240, boleto))
        .build();
  }

  // Data de baixa: vencimento mais os dias de baixa/devolução, no mínimo 1 dia
  private static String builderVoidDate(LocalDate dataVencimento, ParametroCNAB240 parametrosCNAB240) {
    // Values of 1 or less, or a null value, fall back to 1 day. For example, 5 gives the due date
    // plus 5 days, and 0 gives the due date plus 1 day.
    var diasBaixa = (parametrosCNAB240 != null
        && parametrosCNAB240.getDiasBaixaDevolucao() != null
        && parametrosCNAB240.getDiasBaixaDevolucao().longValue() > 1L)
        ? parametrosCNAB240.getDiasBaixaDevolucao().longValue()
        : 1L;
    // The due date must be non-null, since plusDays is called on it.
    return formataData(dataVencimento.plusDays(diasBaixa), DATETIMEFORMATTER_ANO_MES_DIA);
  }

  /**
   * StringUtils.substring returns names shorter than 40 characters unchanged, and a null name as
   * null.
   */
  public static PayerDelBankDTO builderPayer(Pessoa pessoa, EnderecoPessoa enderecoPessoa) {
    return PayerDelBankDTO.builder()
        .name(org.apache.commons.lang.StringUtils.substring(pessoa.getNome(), 0, 40))
        .document(pessoa.getCnpjCpfSemMascara())
        .address(builderAddress(enderecoPessoa))
        .build();
  }

  public static FinalBeneficiaryDelBankDTO builderFinalBeneficiary(Bloqueto bloqueto) {
    // Forces the lazy-loaded slip model to load before its agreement and registering entity are
    // read below.
    Hibernate.initialize(bloqueto.getModeloBloqueto());
    return FinalBeneficiaryDelBankDTO.builder()
        .name(StringUtils.substring(
            bloqueto.getModeloBloqueto().getConvenio().getEntidadeRegistro().getNome(),
            0, 40))
        .document(bloqueto.getModeloBloqueto().getConvenio().getEntidadeRegistro().getCnpj())

        .address(null)
        .build();

  }

  public static AddressDelBankDTO builderAddress(
      EnderecoPessoa enderecoPessoa) {
    // A null address yields a null address DTO rather than a DTO with empty fields.
    if (Objects.nonNull(enderecoPessoa)) {
      // The CEP is left-padded with zeros to 8 characters, so 1310100 becomes "01310100" and a
      // missing CEP becomes "00000000". A missing number becomes "000". The state comes from the
      // address's federation unit first, then from the city's, and otherwise is empty.
      return AddressDelBankDTO.builder()
          .zipCode(Optional.ofNullable(enderecoPessoa.getCep())
              .map(cep -> StringUtils.leftPad(cep.toString(), 8, '0'))
              .orElse(StringUtils.leftPad("0", 8, '0')))
          .publicPlace(
              Optional.ofNullable(enderecoPessoa.getLogradouro())
                  .map(logradouro -> getPublicPlace(logradouro.getTipoLogradouroDescricao(), logradouro.getDescricao(),
                      enderecoPessoa.getNumero(), enderecoPessoa.getComplemento()))
                  .orElse(""))
          .neighborhood(StringUtils.substring(
              Optional.ofNullable(enderecoPessoa.getBairro()).map(Bairro::getDescricao).orElse(""), 0, 15))
          .number(StringUtils.substring(
              Optional.ofNullable(enderecoPessoa.getNumero()).orElse("000"), 0, 15))
          .state(
              Optional.ofNullable(enderecoPessoa.getUnidadeFederacao()).map(UnidadeFederacao::getUnidadeFederacao)
                  .orElse(Optional.ofNullable(enderecoPessoa.getCidade()).map(Cidade::getUnidadeFederacao)
                      .orElse("")))
          .city(StringUtils.substring(
              Optional.ofNullable(enderecoPessoa.getCidade()).map(Cidade::getDescricao).orElse(""), 0,
              50))
          .build();
    }
    return null;
  }

  private static DiscountDelBankDTO builderDiscount(ParametroCNAB240 parametrosCNAB240, Bloqueto boleto) {

    // A present code with id 0 means no discount. A null id is not rejected here; it reaches
    // tipoDesconto, which turns it into ISENTO.
    if (parametrosCNAB240 == null || parametrosCNAB240.getCodigoDesconto() == null
        || TIPO_SEM_DESCONTO.equals(parametrosCNAB240.getCodigoDesconto().getId())) {
      return null;
    }

    // Any codigo other than 1 or 2 maps to ISENTO, which also drops the discount.
    var desconto = tipoDesconto(parametrosCNAB240.getCodigoDesconto());

    if (ISENTO.equalsIgnoreCase(desconto)) {
      return null;
    }

    return DiscountDelBankDTO.builder()
        .type(desconto)
        .items(builderItensDiscount(parametrosCNAB240, boleto))
        .build();
  }

  /**
   * Checks the id for null but chooses the type by codigo: 1 gives Fixed, 2 gives Percentage, and
   * anything else gives ISENTO.
   */
  public static String tipoDesconto(CNAB240CodigoDesconto desconto) {
    if (desconto == null || desconto.getId() == null) {
      return ISENTO;
    }
    var codigo = desconto.getCodigo();

    if (TIPO_DESCONTO_FIXO.equals(codigo)) {
      return FIXO;
    } else if (TIPO_DESCONTO_PERCENTUAL.equals(codigo)) {
      return PERCENTUAL;
    } else {
      return ISENTO;
    }
  }

  private static List<DiscountItemDelBankDTO> builderItensDiscount(ParametroCNAB240 parametrosCNAB240,
      Bloqueto boleto) {
    // Builds at most one item, dated on the due date, using the configured value or percentage. If
    // that value is null, the filter leaves an empty list, not a null one.
    return Stream.of(
        DiscountItemDelBankDTO.builder()
            .date(boleto.getDataVencimento())
            .amount(parametrosCNAB240.getValorPercentualDesconto())
            .build())
        .filter(item -> item.getAmount() != null)
        .collect(Collectors.toList());
  }

  private static LateFineDelBankDTO builderLateFine(ParametroCNAB240 parametrosCNAB240, Bloqueto boleto) {
    // Calls getId() on the fine code without a null check, so a code with a null id fails here
    // before reaching getTipoMulta.
    if (parametrosCNAB240 == null || parametrosCNAB240.getCodigoMulta() == null
        || parametrosCNAB240.getCodigoMulta().getId().equals(TIPO_SEM_MULTA)) {
      return null;
    }

    var tipoMulta = getTipoMulta(parametrosCNAB240.getCodigoMulta());

    if (ISENTO.equalsIgnoreCase(tipoMulta)) {
      return null;
    }

    // A missing fine value is sent as zero instead of dropping the fine.
    var valorMulta = Optional.ofNullable(parametrosCNAB240.getValorPercentualMulta()).orElse(BigDecimal.ZERO);

    // The fine applies from the day after the due date.
    return LateFineDelBankDTO.builder()
        .type(tipoMulta)
        .date(boleto.getDataVencimento().plusDays(1))
        .amount(valorMulta)
        .build();
  }

  /**
   * Maps by id: 1 gives Fixed, 2 gives Percentage, and anything else, including 0, gives ISENTO.
   */
  public static String getTipoMulta(CNAB240CodigoMulta multa) {
    if (multa == null || multa.getId() == null) {
      return ISENTO;
    }
    var id = multa.getId();
    if (TIPO_MULTA_FIXO.equals(id)) {
      return FIXO;
    } else if (TIPO_MULTA_PERCENTUAL.equals(id)) {
      return PERCENTUAL;
    } else {
      return ISENTO;
    }
  }

  private static LatePaymentDelBankDTO builderLatePayment(ParametroCNAB240 parametrosCNAB240, Bloqueto boleto) {
    // An interest code with id 3 means exempt. As with the fine, getId() is called without a null
    // check.
    if (parametrosCNAB240 == null || parametrosCNAB240.getCodigoJuros() == null ||
        parametrosCNAB240.getCodigoJuros().getId().equals(TIPO_JUROS_ISENTO))
      return null;

    var tipoJuros = getTipoJuros(parametrosCNAB240.getCodigoJuros());

    if (ISENTO.equalsIgnoreCase(tipoJuros))
      return null;

    // The daily interest rate or value defaults to zero when it is not configured.
    var valorJuros = Optional.ofNullable(parametrosCNAB240.getValorJurosDiaTaxa()).orElse(BigDecimal.ZERO);

    // Interest starts accruing on the day after the due date.
    return LatePaymentDelBankDTO.builder()
        .type(tipoJuros)
        .date(boleto.getDataVencimento().plusDays(1))
        .amount(valorJuros)
        .build();
  }

  /**
   * An id of 3 falls into the else branch and returns ISENTO, just like unknown ids.
   */
  public static String getTipoJuros(CNAB240CodigoJuros juros) {
    if (juros == null || juros.getId() == null) {
      return ISENTO;
    }
    var codigoJuros = juros.getId();
    if (TIPO_JUROS_FIXO.equals(codigoJuros)) {
      return FIXO;
    } else if (TIPO_JUROS_PERCENTUAL.equals(codigoJuros)) {
      return PERCENTUAL;
    } else {
      return ISENTO;
    }
  }

  public static String getPublicPlace(String tipoLogradouro, String descricaoLogradouro, String numero,
      String complemento) {
    // Each null part becomes empty, and normalizeSpace then trims and collapses the leftover
    // spaces. For example, "RUA", "A", null, null formats as "RUA A  " and becomes "RUA A", which
    // is then cut to 150 characters.
    String formatted = String.format("%s %s %s %s",
        Optional.ofNullable(tipoLogradouro).orElse(""),
        Optional.ofNullable(descricaoLogradouro).orElse(""),
        Optional.ofNullable(numero).orElse(""),
        Optional.ofNullable(complemento).orElse(""));
    return org.apache.commons.lang.StringUtils.substring(StringUtils.normalizeSpace(formatted), 0, 150);
  }

  public static String formataData(LocalDate dataVencimento, String formato) {
    // Builds a new formatter on each call. A null date throws instead of returning null.
    return dataVencimento.format(DateTimeFormatter.ofPattern(formato));
  }

}
