/*
 * Carries the payer's data for a Pix charge. Null fields are left out of the JSON, and Bean
 * Validation rejects a null or empty street, city, state or postal code; the other fields are
 * optional.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DevedorCobrancaPixSicoob {

    private String email;
    @NotEmpty(message = "O logradouro da pessoa deve ser informada")
    private String logradouro;
    @NotEmpty(message = "A cidade da pessoa deve ser informada")
    private String cidade;
    @NotEmpty(message = "A UF da pessoa deve ser informada")
    private String uf;
    @NotEmpty(message = "O CEP da pessoa deve ser informada")
    private String cep;
    /**
     * CPF and CNPJ are not checked against each other, so either, both or neither may be set.
     */
    private String cpf;
    private String cnpj;
    private String nome;
}
