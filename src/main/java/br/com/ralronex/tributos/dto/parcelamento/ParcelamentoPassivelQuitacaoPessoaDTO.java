/*
 * Holds one person's amounts as a Jackson bean with Lombok accessors; the unannotated pessoa, nome
 * and valor use their field names as JSON keys.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class ParcelamentoPassivelQuitacaoPessoaDTO {

    private Integer pessoa;
    @JsonProperty("cnpj_cpf")
    private String cnpjCpf;
    private String nome;
    private Double valor;
    @JsonProperty("valordesconto")
    private Double valorDesconto;
    @JsonProperty("valorsemdesconto")
    private Double valorSemDesconto;
}
