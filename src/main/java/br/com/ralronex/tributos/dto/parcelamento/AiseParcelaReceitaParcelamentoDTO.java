package br.com.ralronex.tributos.dto.parcelamento;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One receita of one installment of a debt offered for an installment plan, as the AISE web service returns it
 * (lower-case JSON names, like AiseDebitoParcelamentoDTO).
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class AiseParcelaReceitaParcelamentoDTO {

    @JsonProperty("iddebito")
    private Long idDebito;

    @JsonProperty("parcela")
    private Long parcela;

    @JsonProperty("datavencimento")
    private LocalDate dataVencimento;

    @JsonProperty("receita")
    private String receita;

    @JsonProperty("receita_descr")
    private String receitaDescricao;

    /**
     * ClassificacaoTributo code (P, J, M, C or F).
     */
    @JsonProperty("classificacaotributo")
    private String classificacaoTributo;

    /**
     * SituacaoLegal value.
     */
    @JsonProperty("situacaolegal")
    private Integer situacaoLegal;

    @JsonProperty("cda")
    private Long cda;

    @JsonProperty("exerciciocda")
    private Long exercicioCda;

    @JsonProperty("valor")
    private BigDecimal valor = BigDecimal.ZERO;

    @JsonProperty("valorjuros")
    private BigDecimal valorJuros = BigDecimal.ZERO;

    @JsonProperty("valormulta")
    private BigDecimal valorMulta = BigDecimal.ZERO;

    @JsonProperty("valorcorrecao")
    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    @JsonProperty("valordesconto")
    private BigDecimal valorDesconto = BigDecimal.ZERO;

    @JsonProperty("valoracrescimos")
    private BigDecimal valorAcrescimos = BigDecimal.ZERO;

    @JsonProperty("valoravista")
    private BigDecimal valorAVista = BigDecimal.ZERO;

}
