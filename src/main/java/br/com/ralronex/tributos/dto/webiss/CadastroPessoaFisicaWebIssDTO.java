/*
 * Builds the individual-person registration payload from a CadastroMobiliario and a correspondence
 * address. Because of NON_NULL inclusion, null fields are left out of the JSON. The static from
 * method is the only conversion path, and it passes the e-mail, phone and address lists to the
 * matching WebIss DTO factories.
 */
package br.com.ralronex.tributos.dto.webiss;

import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.EnderecoCorrespondenciaDTO;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
@AllArgsConstructor
public class CadastroPessoaFisicaWebIssDTO {
  @JsonProperty("CPF")
  private String cpf;

  @JsonProperty("Nome")
  private String nome;

  @JsonProperty("DataNascimento")
  private LocalDate dataNascimento;

  @JsonProperty("Enderecos")
  private List<EnderecoWebIssDTO> enderecos;

  @JsonProperty("Telefones")
  private List<TelefoneWebIssDTO> telefones;

  @JsonProperty("Emails")
  private List<EmailWebIssDTO> emails;

  public static CadastroPessoaFisicaWebIssDTO from(
    CadastroMobiliario cadastroMobiliario, EnderecoCorrespondenciaDTO enderecoCorrespondencia) {
    // Every person field is read through getPessoa(), so a registration without a person throws a
    // NullPointerException here. The CPF is copied from getCnpjCpf() with no check on what kind of
    // document it holds.
    return CadastroPessoaFisicaWebIssDTO.builder()
      .cpf(cadastroMobiliario.getPessoa().getCnpjCpf())
      .nome(cadastroMobiliario.getPessoa().getNome())
      .dataNascimento(cadastroMobiliario.getPessoa().getDataNascimento())
      .emails(EmailWebIssDTO.from(cadastroMobiliario.getPessoa()))
      .enderecos(EnderecoWebIssDTO.fromEnderecoAndEnderecoCorrespondencia(
        cadastroMobiliario, enderecoCorrespondencia))
      .telefones(TelefoneWebIssDTO.from(cadastroMobiliario.getPessoa()))
      .build();
  }
}
