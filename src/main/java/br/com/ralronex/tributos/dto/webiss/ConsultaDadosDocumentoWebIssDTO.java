/*
 * Carries either physical-person or legal-person document data parsed from JSON, and ignores any
 * other properties.
 */
package br.com.ralronex.tributos.dto.webiss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConsultaDadosDocumentoWebIssDTO {

    /**
     * The Java field names differ from the JSON keys. Nothing stops both fields being set, or both
     * being null.
     */
    @JsonProperty(value = "PessoaFisica")
    private CadastroPessoaFisicaWebIssDTO pessoaFisicaWebIssDTO;

    @JsonProperty(value = "PessoaJuridica")
    private CadastroPessoaJuridicaWebIssDTO pessoaJuridicaWebIssDTO;

}
