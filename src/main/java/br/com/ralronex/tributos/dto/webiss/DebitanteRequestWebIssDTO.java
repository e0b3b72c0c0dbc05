/*
 * Identifies a debtor in a boleto query by document and registration number, and ignores unknown
 * JSON properties.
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
public class DebitanteRequestWebIssDTO {

    /**
     * Both fields stay as the strings received. Nothing here checks their format or requires
     * either one.
     */
    @JsonProperty(value = "Documento")
    private String documento;

    @JsonProperty(value = "Inscricao")
    private String inscricao;
}
