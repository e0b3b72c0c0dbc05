/*
 * Holds one debt row as a Jackson-bound bean. Lombok's @Data generates the accessors, equals,
 * hashCode and toString, and each @JsonProperty binds a lowercase JSON key to its camelCase field.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.domain.TipoCadastro;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class ParcelamentoPassivelQuitacaoDebitoDTO {

    private Integer entidade;
    private Integer exercicio;
    @JsonProperty("tipocadastro")
    private TipoCadastro tipoCadastro;
    @JsonProperty("cadastrogeral")
    private Long cadastroGeral;
    @JsonProperty("guiarecolhimento")
    private Integer guiaRecolhimento;
    @JsonProperty("subdivida")
    private Integer subDivida;
    @JsonProperty("iddebito")
    private Long idDebito;
    @JsonProperty("pessoa")
    private Long pessoa;
    @JsonProperty("valor")
    private Double valor;
    /**
     * The value fields are boxed Doubles, so a key missing from the JSON leaves its field null
     * rather than zero.
     */
    @JsonProperty("valordesconto")
    private Double valorDesconto;
    @JsonProperty("valorsemdesconto")
    private Double valorSemDesconto;
    @JsonProperty("idparcelamento")
    private Long idParcelamento;
    @JsonProperty("anocontrato")
    private Long anoContrato;
    @JsonProperty("numerocontrato")
    private Long numeroContrato;
}
