/*
 * Identifies a Pix charge's debtor by CPF or CNPJ, name and address. Fields left null are omitted
 * when Jackson serializes it, so an unset cpf or cnpj does not appear in the JSON.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicredi;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DevedorPixSicrediDTO {

  private String cpf;
  private String cnpj;
  private String nome;
  private String logradouro;
  private String cidade;
  private String uf;
  private String cep;
}
