/*
 * Lombok holder for a Pix debtor's identity and address; Jackson leaves null fields out when
 * serializing.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.itau;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DevedorPixItau {
    /**
     * Both cpf and cnpj exist, so leaving one null drops it from the JSON.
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
