package br.com.ralronex.tributos.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Lombok generates accessors, equals and hashCode; the other keys bind by exact field name.
 */
@Data
public class GerarDebitoResponseDTO {

    // Atributos do response do client request
    private Long exercicio;
    /**
     * Wrapper Long keeps a key missing from the response as null rather than zero.
     */
    private Long idDebito;
    private Long cadastroGeral;
    private Long guiaRecolhimento;
    private Long parcela;
    private Long tipoCadastro;
    private Long entidade;
    // A notacao abaixo permite que o json seja desserializado corretamente
    // a partir da chave "subdivida"
    @JsonProperty("subdivida")
    private Long subDivida;


}
