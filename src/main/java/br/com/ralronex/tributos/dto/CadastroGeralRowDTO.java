/*
 * Flattens a CadastroGeral entity into a row: it copies the id, type and cadastroGeral number,
 * then lifts the CPF/CNPJ and name from the linked pessoa.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.util.Optional;

import lombok.Data;

@Data
public class CadastroGeralRowDTO {

  private Long id;
  private TipoCadastro tipoCadastro;
  private Long cadastroGeral;
  private String cnpjCpf;
  private String pessoaNome;

  public static CadastroGeralRowDTO from(CadastroGeral cadastroGeral) {
    CadastroGeralRowDTO dto = new CadastroGeralRowDTO();

    dto.setId(cadastroGeral.getId());
    dto.setTipoCadastro(cadastroGeral.getTipoCadastro());
    dto.setCadastroGeral(cadastroGeral.getCadastroGeral());

    // When pessoa is null, cnpjCpf and pessoaNome stay null instead of failing. The cadastroGeral
    // argument itself must not be null.
    Optional.ofNullable(cadastroGeral.getPessoa()).ifPresent(pessoa -> {
      dto.setCnpjCpf(pessoa.getCnpjCpf());
      dto.setPessoaNome(pessoa.getNome());
    });

    return dto;
  }
}
