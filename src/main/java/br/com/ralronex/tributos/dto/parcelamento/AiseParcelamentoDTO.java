/*
 * Holds one installment agreement and its list of debts, exchanged as JSON. Jackson binds the
 * all-lowercase JSON keys to the camelCase fields through @JsonProperty, while fields without the
 * annotation use their own names as keys. Lombok's @Data supplies the getters, setters, equals,
 * hashCode and toString.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.domain.parcelamento.TipoParcelamento;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AiseParcelamentoDTO {
    private Integer entidade;

    private TipoParcelamento tipo;

    @JsonProperty("idparcelamento")
    private Long idParcelamento;

    @JsonProperty("anocontrato")
    private Integer anoContrato;

    @JsonProperty("numerocontrato")
    private Long numeroContrato;

    @JsonProperty("tipocadastro")
    private Integer tipoCadastro;

    @JsonProperty("cadastrogeral")
    private Long cadastroGeral;

    private Long requerente;

    @JsonProperty("numeroparcela")
    private Integer numeroParcela;

    @JsonProperty("anoprocessoprazo")
    private Integer anoProcessoPrazo;

    @JsonProperty("numeroprocessoprazo")
    private Integer numeroProcessoPrazo;

    /**
     * BigDecimal keeps the amounts as exact decimal values, avoiding binary floating-point
     * rounding.
     */
    @JsonProperty("valorentrada")
    private BigDecimal valorEntrada;

    @JsonProperty("valordemaisparcelas")
    private BigDecimal valorDemaisParcelas;

    /**
     * LocalDate carries only a calendar date, with no time or zone.
     */
    @JsonProperty("dataentrada")
    private LocalDate dataEntrada;

    @JsonProperty("dataparcelamento")
    private LocalDate dataParcelamento;

    @JsonProperty("datainclusao")
    private LocalDate dataInclusao;

    @JsonProperty("datacorrecao")
    private LocalDate dataCorrecao;

    private String usuario;

    private String observacao;

    private Boolean estornado;

    /**
     * Starts as an empty list, so a payload that omits debitos deserializes to an empty list
     * rather than null.
     */
    private List<AiseDebitoParcelamentoDTO> debitos = new ArrayList<>();
}
