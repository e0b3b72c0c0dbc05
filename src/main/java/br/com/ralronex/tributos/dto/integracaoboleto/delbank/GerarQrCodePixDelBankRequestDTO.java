/*
 * Turns a Bloqueto and optional CNAB240 charge parameters into a JSON request DTO for a Pix QR
 * code charge. `from` sets a fresh correlation id, the amount, the due date, the seconds left
 * until that date ends and a payer whose name and address are truncated to fixed lengths. It adds
 * a taxes block only when CNAB240 parameters are given, then checks the required fields. Discount,
 * interest and fine codes are each mapped from numeric ids to type strings; ISENTO marks a charge
 * that is left out of the taxes block.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.dto.integracaoboleto.delbank.enums.TaxesTypeDelbank;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Data;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Lombok generates accessors and a builder, and NON_NULL drops null fields from the JSON, so
 * taxes, address and unset charge types are simply absent.
 */
@Data
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GerarQrCodePixDelBankRequestDTO {

    /**
     * `from` fills this with a random UUID on every call, so two requests for the same boleto get
     * different ids.
     */
    private String correlationId;

    private BigDecimal amount;

    private LocalDate dueDate;

    /**
     * Seconds from the build moment to the last instant of dueDate, as computed by
     * calcularExpiresIn.
     */
    private Long expiresIn;

    private PayerDelBankDTO payer;

    private TaxesQrCodeDelbankDTO taxes;

    private String formatResponse;

    private String description;

    private String pixKey;

    private String additionalInformation;

    private static final String ISENTO = "ISENTO";

    private static final Long TIPO_SEM_DESCONTO = 0L;

    private static final Long TIPO_DESCONTO_FIXO = 1L;

    private static final Long TIPO_DESCONTO_PERCENTUAL = 2L;

    private static final Long TIPO_MULTA_ISENTO = 0L;

    private static final Long TIPO_MULTA_FIXO = 1L;

    private static final Long TIPO_MULTA_PERCENTUAL = 2L;

    /**
     * Unlike the fine and discount codes, the exempt interest code is 3, not 0.
     */
    private static final Long TIPO_JUROS_ISENTO = 3L;

    private static final Long TIPO_JUROS_FIXO = 1L;

    private static final Long TIPO_JUROS_PERCENTUAL = 2L;

    /**
     * The discount type strings are literals here, while the interest and fine type strings come
     * from TaxesTypeDelbank.
     */
    private static final String PERCENTUAL = "PERCENTAGE";

    private static final String FIXO = "FIXED_AMOUNT";

    public static final String PAYLOAD_AND_QRCODE = "PAYLOAD_AND_QRCODE";

    public static GerarQrCodePixDelBankRequestDTO from(Bloqueto bloqueto, ParametroCNAB240 parametroCNAB240) {

        // The bloqueto and its pessoa must be non-null, since both are dereferenced before any
        // validation.
        Pessoa pessoa = bloqueto.getPessoa();
        var enderecoPrincipal = pessoa.getEnderecoPrincipal();

        var dtoBuilder = GerarQrCodePixDelBankRequestDTO.builder()
                .correlationId(UUID.randomUUID().toString())
                .formatResponse(PAYLOAD_AND_QRCODE)
                .amount(bloqueto.getValorBloqueto())
                .dueDate(bloqueto.getDataVencimento())
                .expiresIn(calcularExpiresIn(bloqueto.getDataVencimento()))
                .payer(builderPayer(pessoa, enderecoPrincipal));

        // Null when parametroCNAB240 is null; the setter is then skipped and taxes stays out of
        // the JSON.
        var taxes = builderTaxes(bloqueto, parametroCNAB240);
        if (taxes != null) {
            dtoBuilder.taxes(taxes);
        }

        var dto = dtoBuilder.build();

        validarParametrosObrigatorios(dto);

        return dto;
    }

    // Seconds from now until the end of the due date, never negative
    public static long calcularExpiresIn(LocalDate dataVencimento) {
        // Uses the system clock and zone. LocalTime.MAX is 23:59:59.999999999 and until truncates,
        // so at 23:00:00 on the due date the result is 3599. Any moment after the due date gives
        // 0.
        return Math.max(0L, LocalDateTime.now().until(dataVencimento.atTime(LocalTime.MAX), ChronoUnit.SECONDS));
    }

    public static PayerDelBankDTO builderPayer(Pessoa pessoa, EnderecoPessoa enderecoPrincipal) {
        // StringUtils.substring is null-safe and caps the name at 40 characters. The document is
        // the unmasked CPF/CNPJ.
        return PayerDelBankDTO.builder()
                .name((StringUtils.substring(pessoa.getNome(), 0, 40)))
                .document(pessoa.getCnpjCpfSemMascara())
                .address(builderAddress(enderecoPrincipal))
                .build();
    }

    public static AddressDelBankDTO builderAddress(EnderecoPessoa enderecoPessoa) {

        // With no address, the payer is sent without one.
        if (enderecoPessoa == null) {
            return null;
        }

        // The city is capped at 50 characters. The CEP is left-padded to 8 digits, so 1310100
        // becomes "01310100", and a missing CEP becomes "00000000". uf and state both receive the
        // same federation unit. A missing city or logradouro yields empty strings.
        return AddressDelBankDTO.builder()
                .cityName(
                        Optional.ofNullable(enderecoPessoa.getCidade())
                                .map(Cidade::getDescricao)
                                .map(desc -> desc.length() > 50 ? desc.substring(0, 50) : desc)
                                .orElse(""))
                .zipCode(
                        Optional.ofNullable(enderecoPessoa.getCep())
                                .map(cep -> StringUtils.leftPad(cep.toString(), 8, "0"))
                                .orElse(StringUtils.leftPad("0", 8, "0")))
                .uf(
                        Optional.ofNullable(enderecoPessoa.getCidade())
                                .map(Cidade::getUnidadeFederacao)
                                .orElse(""))
                .state(
                        Optional.ofNullable(enderecoPessoa.getCidade())
                                .map(Cidade::getUnidadeFederacao)
                                .orElse(""))
                .street(
                        Optional.ofNullable(enderecoPessoa.getLogradouro())
                                .map(logradouro -> formatarStreet(logradouro.getTipoLogradouroDescricao(),
                                        logradouro.getDescricao(),
                                        enderecoPessoa.getNumero(),
                                        enderecoPessoa.getComplemento()))
                                .orElse(""))
                .build();
    }

    public static String formatarStreet(String tipoLogradouro,
                                        String descricaoLogradouro,
                                        String numero,
                                        String complemento) {
        // The number is cut to 15 characters and the complement to 30 before joining. Null parts
        // become empty, which leaves extra spaces in the joined string.
        String formatted = String.format("%s %s %s %s",
                Optional.ofNullable(tipoLogradouro).orElse(""),
                Optional.ofNullable(descricaoLogradouro).orElse(""),
                Optional.ofNullable(StringUtils.substring(numero, 0, 15)).orElse(""),
                Optional.ofNullable(StringUtils.substring(complemento, 0, 30)).orElse(""));

        // normalizeSpace trims and collapses those gaps before the 40-character cut, so "Rua",
        // "A", null, null gives "Rua A".
        return StringUtils.substring(StringUtils.normalizeSpace(formatted), 0, 40);
    }

    public static void validarParametrosObrigatorios(GerarQrCodePixDelBankRequestDTO dto) {
        // Validate.notNull throws IllegalArgumentException carrying the given message.
        Validate.notNull(dto);
        Validate.notNull(dto.getDueDate(), "A data de vencimento é obrigatório");
        Validate.notNull(dto.getAmount(), "O valor do Qrcode é obrigatório");
        Validate.notNull(dto.getCorrelationId(), "Identificador da cobrança é obrigatório");
    }

    private static TaxesQrCodeDelbankDTO builderTaxes(Bloqueto bloqueto, ParametroCNAB240 parametroCNAB240) {

        if (!Objects.nonNull(parametroCNAB240)) {
            return null;
        }

        // rebateType is set to null explicitly, so it is never serialized.
        var builder = TaxesQrCodeDelbankDTO.builder()
                .rebateType(null);

        // A discount is added only for codes 1 or 2. It is a single dated entry whose amount is
        // valorPercentualDesconto, whether the type is fixed or percentage.
        var discountType = getTipoDesconto(parametroCNAB240);
        if (!discountType.equalsIgnoreCase(ISENTO)) {
            builder.discountType(discountType).discountsDueDate(builderItensDueDate(parametroCNAB240, bloqueto));
        }

        var interestType = getTipoJuros(parametroCNAB240);
        if (!interestType.equalsIgnoreCase(ISENTO)) {
            // A null daily interest value is sent as zero rather than dropping the interest block.
            builder.interestType(interestType)
                    .interestAmount(Optional.ofNullable(parametroCNAB240.getValorJurosDiaTaxa())
                    .orElse(BigDecimal.ZERO));
        }

        var fineType = getTipoMulta(parametroCNAB240);
        if (!fineType.equalsIgnoreCase(ISENTO)) {
            // The fine amount comes from valorPercentualMulta for both fixed and percentage fines,
            // and defaults to zero.
            builder.fineType(fineType)
                    .fineAmount(Optional.ofNullable(parametroCNAB240.getValorPercentualMulta())
                    .orElse(BigDecimal.ZERO));
        }

        return builder.build();
    }

    private static List<DiscountQrCodeDelBankDTO> builderItensDueDate(ParametroCNAB240 parametrosCNAB240,
                                                                      Bloqueto boleto) {
        // Builds at most one entry. The filter empties the list when the boleto has no due date.
        return Stream.of(DiscountQrCodeDelBankDTO.builder()
                        .dueDate(boleto.getDataVencimento())
                        .amount(parametrosCNAB240.getValorPercentualDesconto())
                        .build())
                .filter(item -> item.getDueDate() != null)
                .collect(Collectors.toList());
    }

    private static String getTipoMulta(ParametroCNAB240 parametrosCNAB240) {
        // A null parameter set, a null code or id 0 all mean no fine.
        if (parametrosCNAB240 == null
                || parametrosCNAB240.getCodigoMulta() == null
                || TIPO_MULTA_ISENTO.equals(parametrosCNAB240.getCodigoMulta().getId())) {
            return ISENTO;
        }

        // Id 1 maps to the fixed-amount type and id 2 to percentage; any other id also falls back
        // to ISENTO.
        Long codigoMulta = parametrosCNAB240.getCodigoMulta().getId();
        if (TIPO_MULTA_FIXO.equals(codigoMulta)) {
            return TaxesTypeDelbank.FIXED_AMOUNT.getValue();
        } else if (TIPO_MULTA_PERCENTUAL.equals(codigoMulta)) {
            return TaxesTypeDelbank.PERCENTAGE.getValue();
        } else {
            return ISENTO;
        }
    }

    private static String getTipoJuros(ParametroCNAB240 parametrosCNAB240) {
        // Here id 3 means exempt. Id 0 still ends as ISENTO, through the final else branch.
        if (parametrosCNAB240 == null
                || parametrosCNAB240.getCodigoJuros() == null
                || TIPO_JUROS_ISENTO.equals(parametrosCNAB240.getCodigoJuros().getId())) {
            return ISENTO;
        }

        Long codigoJuros = parametrosCNAB240.getCodigoJuros().getId();
        // Ids 1 and 2 map to the per-day fixed and per-day percentage interest types.
        if (TIPO_JUROS_FIXO.equals(codigoJuros)) {
            return TaxesTypeDelbank.TIPO_JUROS_FIXO_QRCODE_DIA.getValue();
        } else if (TIPO_JUROS_PERCENTUAL.equals(codigoJuros)) {
            return TaxesTypeDelbank.TIPO_JUROS_PERCENTAGEM_QRCODE_DIA.getValue();
        } else {
            return ISENTO;
        }
    }

    private static String getTipoDesconto(ParametroCNAB240 parametrosCNAB240) {

        // Id 0 or a missing code means no discount.
        if (parametrosCNAB240 == null
                || parametrosCNAB240.getCodigoDesconto() == null
                || TIPO_SEM_DESCONTO.equals(parametrosCNAB240.getCodigoDesconto().getId())) {
            return ISENTO;
        }

        Long codigoDesconto = parametrosCNAB240.getCodigoDesconto().getId();
        // Id 1 maps to FIXED_AMOUNT and id 2 to PERCENTAGE; unknown ids give ISENTO and omit the
        // discount.
        if (TIPO_DESCONTO_FIXO.equals(codigoDesconto)) {
            return FIXO;
        } else if (TIPO_DESCONTO_PERCENTUAL.equals(codigoDesconto)) {
            return PERCENTUAL;
        } else {
            return ISENTO;
        }
    }
}
