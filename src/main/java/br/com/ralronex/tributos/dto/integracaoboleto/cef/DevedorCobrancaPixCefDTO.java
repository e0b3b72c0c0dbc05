/*
 * Debtor identity and address, held entirely as strings and serialized by Jackson without null
 * fields.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.cef;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class DevedorCobrancaPixCefDTO {
    /**
     * Both cpf and cnpj exist. Because of NON_NULL, setting only one keeps the other out of the
     * output.
     */
    private String cpf;
    private String cnpj;
    private String nome;
    private String email;
    private String logradouro;
    private String cidade;
    private String uf;
    private String cep;
}
