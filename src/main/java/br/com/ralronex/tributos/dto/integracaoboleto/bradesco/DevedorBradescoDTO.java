/*
 * Carries a debtor's name, address and tax numbers as plain strings; null fields are dropped from
 * the JSON, so filling only cpf or cnpj sends just that one.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DevedorBradescoDTO {

    private String uf;
    private String cidade;
    private String logradouro;
    private String cnpj;
    private String cpf;
    private String nome;
    private String cep;
}
