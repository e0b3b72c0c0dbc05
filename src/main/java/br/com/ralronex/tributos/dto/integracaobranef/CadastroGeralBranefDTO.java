/*
 * Builds the flat record sent to the Branef integration from a CadastroGeral, using the from
 * factory as its only entry point. It first copies the shared identity fields and the main
 * contact's data. It then branches on the runtime type: a CadastroMobiliario adds company names,
 * activity, area, CNAEs and legal nature, while any other registration only gets the person's
 * name. The address is built last from the whole registration. Source values that are absent leave
 * the matching field null.
 */
package br.com.ralronex.tributos.dto.integracaobranef;

import static java.util.Optional.ofNullable;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.NaturezaJuridica;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.CadastroGeralRowDTO;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class CadastroGeralBranefDTO extends CadastroGeralRowDTO {

  private String enderecoCompleto;
  private String razaoSocial;
  private String nomeFantasia;
  private String email;
  private String telefoneResidencial;
  private String telefoneComercial;
  private String telefoneFax;
  private String telefoneCelular;
  private BigDecimal areaTotalUtilizada;
  private List<CnaeBranefDTO> cnaes;
  private RegimeFiscalBranefDTO regimeFiscal;
  private Long codigoNaturezaJuridica;
  private String naturezaJuridica;
  private EnderecoCadastroBranefDTO endereco;
  private List<PessoaContratoSocialBranefDTO> contratoSocial;
  private String atividadePrincipal;
  private AlvaraLicencaSanitariaBranefDTO alvaraLicencaSanitaria;

  /**
   * The argument itself must not be null because it is dereferenced right away; every nested value
   * is checked with ofNullable, so a missing Pessoa or contact just leaves those fields null.
   */
  public static CadastroGeralBranefDTO from(CadastroGeral cadastroGeral) {
    CadastroGeralBranefDTO dto = new CadastroGeralBranefDTO();

    dto.setId(cadastroGeral.getId());
    dto.setTipoCadastro(cadastroGeral.getTipoCadastro());
    dto.setCadastroGeral(cadastroGeral.getCadastroGeral());
    ofNullable(cadastroGeral.getPessoa())
        .ifPresent(pessoa -> dto.setCnpjCpf(pessoa.getCnpjCpf()));
    ofNullable(cadastroGeral.getEnderecoFormatado()).ifPresent(dto::setEnderecoCompleto);
    // If the Pessoa or its main contact is null, all five contact fields stay null together, since
    // they are only set inside this single block.
    ofNullable(cadastroGeral.getPessoa())
        .map(Pessoa::getContatoPrincipal)
        .ifPresent(
            contatoPrincipal -> {
              dto.setEmail(contatoPrincipal.getEmail());
              dto.setTelefoneResidencial(contatoPrincipal.getTelefoneResidencial());
              dto.setTelefoneComercial(contatoPrincipal.getTelefoneComercial());
              dto.setTelefoneFax(contatoPrincipal.getTelefoneFax());
              dto.setTelefoneCelular(contatoPrincipal.getTelefoneCelular());
            });
    // The pattern match both tests the type and binds the cast variable; the Pessoa name goes to
    // razaoSocial here but to pessoaNome in the else branch.
    if (cadastroGeral instanceof CadastroMobiliario cadastroMobiliario) {
      ofNullable(cadastroGeral.getPessoa())
          .map(Pessoa::getNome)
          .ifPresent(dto::setRazaoSocial);
      ofNullable(cadastroGeral.getPessoa())
          .map(Pessoa::getNomeFantasia)
          .ifPresent(dto::setNomeFantasia);
      ofNullable(cadastroMobiliario.getAtividadePrincipal())
          .ifPresent(dto::setAtividadePrincipal);
      dto.setAreaTotalUtilizada(cadastroMobiliario.getAreaUtilizada());
      // CnaeBranefDTO.from turns a null CNAE list into an empty one, so cnaes is never null for a
      // mobiliário registration, but it stays null for every other type.
      dto.setCnaes(
          CnaeBranefDTO.from(cadastroMobiliario.getCadastroMobiliarioCnaes()));
      // The legal nature's id and description are read in two separate chains, so a null
      // NaturezaJuridica leaves both fields null.
      ofNullable(cadastroMobiliario.getNaturezaJuridica())
        .map(NaturezaJuridica::getId)
        .ifPresent(dto::setCodigoNaturezaJuridica);
      ofNullable(cadastroMobiliario.getNaturezaJuridica())
        .map(NaturezaJuridica::getDescricao)
        .ifPresent(dto::setNaturezaJuridica);
    } else {
      ofNullable(cadastroGeral.getPessoa())
          .map(Pessoa::getNome)
          .ifPresent(dto::setPessoaNome);
    }
    dto.setEndereco(EnderecoCadastroBranefDTO.from(cadastroGeral));
    return dto;
  }
}
