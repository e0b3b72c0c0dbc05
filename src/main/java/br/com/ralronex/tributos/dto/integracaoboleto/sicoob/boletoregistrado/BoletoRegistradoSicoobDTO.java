/*
 * Builds the JSON request body for registering a boleto with the Sicoob API from a Bloqueto and
 * its CNAB240 parameters. The static from method fills every field, calling setCamposVersaoApi
 * first to choose which field of each version pair to fill (numeroContrato or numeroCliente,
 * especieDocumento or codigoEspecieDocumento, modalidade or codigoModalidade). All dates pass
 * through getDataHoraFormatado, whose output format depends on the same isApiV2 flag. Because of
 * JsonInclude NON_NULL, the unfilled field of each pair and any unset optional data is left out of
 * the JSON.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob.boletoregistrado;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoCarteira;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoEspecieTitulo;
import br.com.ralronex.tributos.domain.cnab240.CNAB240EmissaoBloqueto;
import br.com.ralronex.tributos.domain.cnab240.CNAB240EntregaBloqueto;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.enums.cnab240.EspecieDocumento;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;

/**
 * Lombok generates the getters and setters that from and the builders use, and Jackson serializes
 * through them.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BoletoRegistradoSicoobDTO {

    /**
     * Sent as codigoCadastrarPIX: COM_PIX when the convenio's boletoHibridoComPix is exactly TRUE,
     * otherwise SEM_PIX, so a null flag also gives SEM_PIX.
     */
    private static final Long COM_PIX = 1L;
    private static final Long SEM_PIX = 2L;
    /**
     * These defaults are written first, and from only replaces them when the matching CNAB240
     * parameter is present and differs from them. ISENTO_JUROS, NAO_PROTESTAR and NAO_NEGATIVAR
     * share the value 3.
     */
    private static final Long SEM_DESCONTO = 0L;
    private static final Long ISENTO_MULTA = 0L;
    private static final Long ISENTO_JUROS = 3L;
    private static final Long NAO_PROTESTAR = 3L;
    private static final Long NAO_NEGATIVAR = 3L;
    /**
     * For v2 a date is sent as midnight with its zone offset, shaped like
     * 2000-01-01T00:00:00-03:00. For v3 only the date part is sent.
     */
    private static final String FORMATO_DATAHORA_V2 = "yyyy-MM-dd'T'HH:mm:ssXXX";
    private static final String FORMATO_DATAHORA_V3 = "yyyy-MM-dd";
    private static final String API_V2 = "v2";
    private static final String API_V3 = "v3";
    private static final String ZONE_ID = "America/Sao_Paulo";

    private Long numeroContrato;
    private Long numeroCliente;
    private Long modalidade;
    private Long codigoModalidade;
    private Long numeroContaCorrente;
    private String especieDocumento;
    private String codigoEspecieDocumento;
    private String dataEmissao;
    private Long nossoNumero;
    private String seuNumero;
    private String identificacaoBoletoEmpresa;
    private Long identificacaoEmissaoBoleto;
    private Long identificacaoDistribuicaoBoleto;
    /**
     * The amount fields start at zero rather than null, so NON_NULL still serializes them as 0
     * when no discount, fine or interest applies.
     */
    private BigDecimal valor = BigDecimal.ZERO;
    private String dataVencimento;
    private String dataLimitePagamento;
    private Long tipoDesconto;
    private String dataPrimeiroDesconto;
    private BigDecimal valorPrimeiroDesconto = BigDecimal.ZERO;
    private String dataSegundoDesconto;
    private BigDecimal valorSegundoDesconto = BigDecimal.ZERO;
    private String dataTerceiroDesconto;
    private BigDecimal valorTerceiroDesconto = BigDecimal.ZERO;
    private Long tipoMulta;
    private String dataMulta;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private Long tipoJurosMora;
    private String dataJurosMora;
    private BigDecimal valorJurosMora = BigDecimal.ZERO;
    private Long numeroParcela;
    private Long codigoNegativacao;
    private Long numeroDiasNegativacao;
    private Long codigoProtesto;
    private Long numeroDiasProtesto;
    private PagadorBoletoRegistradoSicoobDTO pagador;
    private Boolean gerarPdf;
    private Long codigoCadastrarPIX;
    private String qrCode;
    private String linhaDigitavel;
    private String codigoBarras;


    /**
     * Each Long.valueOf in this method throws NumberFormatException when the trimmed text is not
     * numeric. A null Bloqueto date reaching getDataHoraFormatado throws NullPointerException.
     */
    public static BoletoRegistradoSicoobDTO from(Bloqueto boleto, ParametroCNAB240 parametroCNAB240, boolean isApiV2) {
        var dto = new BoletoRegistradoSicoobDTO();
        setCamposVersaoApi(dto, boleto, parametroCNAB240, isApiV2);
        dto.setNumeroContaCorrente(Long.valueOf(boleto.getModeloBloqueto().getConvenio().getContaBancaria().getConta().trim()));
        // The issue date is the current date on the JVM's default clock, not taken from the
        // Bloqueto.
        dto.setDataEmissao(getDataHoraFormatado(LocalDate.now(), isApiV2));
        // The check digit is appended before parsing, so "0012" with digit "3" becomes 123 and the
        // leading zeros are dropped.
        dto.setNossoNumero(Long.valueOf(boleto.getNossoNumero().concat(boleto.getDvNossoNumero().trim())));
        dto.setSeuNumero(boleto.getNossoNumero());
        dto.setIdentificacaoBoletoEmpresa(boleto.getNossoNumero());
        // Emission and distribution codes are set only when both the parameter and its code are
        // non-null. Otherwise the fields stay null and are omitted.
        Optional.ofNullable(parametroCNAB240.getCodigoEmissaoBloqueto())
                .map(CNAB240EmissaoBloqueto::getCodigo)
                .ifPresent(dto::setIdentificacaoEmissaoBoleto);

        Optional.ofNullable(parametroCNAB240.getCodigoEntregaBloqueto())
                .map(CNAB240EntregaBloqueto::getCodigo)
                .ifPresent(dto::setIdentificacaoDistribuicaoBoleto);

        dto.setValor(boleto.getValorBloqueto());
        dto.setDataVencimento(getDataHoraFormatado(boleto.getDataVencimento(), isApiV2));
        dto.setDataLimitePagamento(getDataHoraFormatado(boleto.getDataLimitePagamento(), isApiV2));
        dto.setNumeroParcela(1L);
        dto.setGerarPdf(Boolean.FALSE);
        dto.setCodigoCadastrarPIX(Boolean.TRUE.equals(boleto.getModeloBloqueto().getConvenio().getBoletoHibridoComPix()) ? COM_PIX : SEM_PIX);

        dto.setPagador(PagadorBoletoRegistradoSicoobDTO.from(boleto));
        // The three discount blocks each overwrite tipoDesconto, so the last active one wins. With
        // the first and third active, tipoDesconto carries the third code. Every active discount
        // is dated on the due date.
        dto.setTipoDesconto(SEM_DESCONTO);
        if (Objects.nonNull(parametroCNAB240.getCodigoDesconto()) && !SEM_DESCONTO.equals(parametroCNAB240.getCodigoDesconto().getCodigo())) {
            dto.setTipoDesconto(parametroCNAB240.getCodigoDesconto().getCodigo());
            dto.setDataPrimeiroDesconto(getDataHoraFormatado(boleto.getDataVencimento(), isApiV2));
            dto.setValorPrimeiroDesconto(parametroCNAB240.getValorPercentualDesconto());
        }
        if (Objects.nonNull(parametroCNAB240.getCodigoDesconto2()) && !SEM_DESCONTO.equals(parametroCNAB240.getCodigoDesconto2().getCodigo())) {
            dto.setTipoDesconto(parametroCNAB240.getCodigoDesconto2().getCodigo());
            dto.setDataSegundoDesconto(getDataHoraFormatado(boleto.getDataVencimento(), isApiV2));
            dto.setValorSegundoDesconto(parametroCNAB240.getValorPercentualDesconto2());
        }

        if (Objects.nonNull(parametroCNAB240.getCodigoDesconto3()) && !SEM_DESCONTO.equals(parametroCNAB240.getCodigoDesconto3().getCodigo())) {
            dto.setTipoDesconto(parametroCNAB240.getCodigoDesconto3().getCodigo());
            dto.setDataTerceiroDesconto(getDataHoraFormatado(boleto.getDataVencimento(), isApiV2));
            dto.setValorTerceiroDesconto(parametroCNAB240.getValorPercentualDesconto3());
        }

        dto.setTipoMulta(ISENTO_MULTA);
        // Unlike the discount and protest checks, fine and interest compare the sentinel against
        // getId, not getCodigo.
        if (Objects.nonNull(parametroCNAB240.getCodigoMulta()) && !ISENTO_MULTA.equals(parametroCNAB240.getCodigoMulta().getId())) {
            // The value sent as tipoMulta is the entity id, and the amount is taken from the
            // percentage field and applied from the due date.
            dto.setTipoMulta(parametroCNAB240.getCodigoMulta().getId());
            dto.setValorMulta(parametroCNAB240.getValorPercentualMulta());
            dto.setDataMulta(getDataHoraFormatado(boleto.getDataVencimento(), isApiV2));
        }

        dto.setTipoJurosMora(ISENTO_JUROS);
        // Interest, when active, uses the daily rate field and starts on the due date. Otherwise
        // the ISENTO_JUROS default stays and no date is sent.
        if (Objects.nonNull(parametroCNAB240.getCodigoJuros()) && !ISENTO_JUROS.equals(parametroCNAB240.getCodigoJuros().getId())) {
            dto.setTipoJurosMora(parametroCNAB240.getCodigoJuros().getId());
            dto.setValorJurosMora(parametroCNAB240.getValorJurosDiaTaxa());
            dto.setDataJurosMora(getDataHoraFormatado(boleto.getDataVencimento(), isApiV2));
        }

        dto.setCodigoProtesto(NAO_PROTESTAR);
        dto.setCodigoNegativacao(NAO_NEGATIVAR);
        // One protest parameter drives both protest and negativação: the same code and day count
        // are copied into both pairs. With no active protest the day counts stay null and are
        // omitted.
        if (Objects.nonNull(parametroCNAB240.getCodigoProtesto()) && !NAO_PROTESTAR.equals(parametroCNAB240.getCodigoProtesto().getCodigo())) {
            dto.setCodigoProtesto(parametroCNAB240.getCodigoProtesto().getCodigo());
            dto.setCodigoNegativacao(parametroCNAB240.getCodigoProtesto().getCodigo());
            dto.setNumeroDiasNegativacao(parametroCNAB240.getDiasProtesto());
            dto.setNumeroDiasProtesto(parametroCNAB240.getDiasProtesto());
        }

        return dto;
    }

    /**
     * The date is placed at the start of the day in the America/Sao_Paulo zone so that the v2
     * pattern's XXX has an offset to print. The v3 pattern ignores the time and the zone.
     */
    public static String getDataHoraFormatado(LocalDate dataHora, boolean isApiV2) {
        return dataHora.atStartOfDay().atZone(ZoneId.of(ZONE_ID)).format(isApiV2 ? DateTimeFormatter.ofPattern(FORMATO_DATAHORA_V2) : DateTimeFormatter.ofPattern(FORMATO_DATAHORA_V3));
    }

    /**
     * The three builders write disjoint fields, so their order does not matter. Each one chooses
     * the v2 or v3 field name for the same value.
     */
    public static void setCamposVersaoApi(BoletoRegistradoSicoobDTO dto, Bloqueto boleto, ParametroCNAB240 parametroCNAB240, boolean isApiV2) {
        builderCedente(dto, boleto, isApiV2);
        builderEspecieDocumento(dto, parametroCNAB240, isApiV2);
        builderCarteira(dto, parametroCNAB240, isApiV2);
    }

    private static void builderCedente(BoletoRegistradoSicoobDTO dto, Bloqueto boleto, boolean isApiV2) {
        // The cedente code must be non-null and numeric after trimming. Leading zeros are lost in
        // the conversion to Long.
        var codigoCedente = Long.valueOf(boleto.getModeloBloqueto().getConvenio().getCodigoCedente().trim());
        if (isApiV2) {
            dto.setNumeroContrato(codigoCedente);
        } else {
            dto.setNumeroCliente(codigoCedente);
        }
    }

    private static void builderEspecieDocumento(BoletoRegistradoSicoobDTO dto, ParametroCNAB240 parametroCNAB240, boolean isApiV2) {
        // If the parameter, its species id or the fromValues result is null, the Optional turns
        // empty and neither field is set. The code sent is the CNAB code of the EspecieDocumento.
        Optional.ofNullable(parametroCNAB240.getIdEspecieTitulo())
                .map(CNAB240CodigoEspecieTitulo::getIdEspecie)
                .map(EspecieDocumento::fromValues)
                .map(EspecieDocumento::getCodigoCnab)
                .ifPresent(codigo -> {
                    if (isApiV2) {
                        dto.setEspecieDocumento(codigo);
                    } else {
                        dto.setCodigoEspecieDocumento(codigo);
                    }
                });
    }

    private static void builderCarteira(BoletoRegistradoSicoobDTO dto, ParametroCNAB240 parametroCNAB240, boolean isApiV2) {
        // The carteira code goes to modalidade for v2 and codigoModalidade for v3. A missing
        // carteira leaves both fields out.
        Optional.ofNullable(parametroCNAB240.getCodigoCarteira())
                .map(CNAB240CodigoCarteira::getCodigo)
                .ifPresent(carteira -> {
                    if (isApiV2) {
                        dto.setModalidade(carteira);
                    } else {
                        dto.setCodigoModalidade(carteira);
                    }
                });
    }

}
