/*
 * Mutable holder for a document type and number, a postal code and address parts, plus optional
 * contact fields; Lombok supplies the builder, constructors, accessors, equality and toString.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@NoArgsConstructor
@Getter
@Setter
@AllArgsConstructor
@Builder
public class DevedorBBPayDTO {

    private Long tipoDocumento;
    private String numeroDocumento;
    /**
     * As a Long, this field loses any leading zero, so 01310100 is stored as 1310100.
     */
    private Long cep;
    private String endereco;
    private String bairro;
    private String cidade;
    private String uf;
    /**
     * When Jackson serializes this object, this field and the three below are left out of the JSON
     * if null, while the unannotated fields above are written as explicit nulls.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String email;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long dddTelefone;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long telefone;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long cpfRepresentanteEmpresa;
}
