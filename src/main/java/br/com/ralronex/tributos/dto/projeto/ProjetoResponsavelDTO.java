/*
 * Converts a project-responsible record into a flat, Lombok-built transfer object. It copies the
 * four parts of the composite key and maps each optional association to its own DTO or display
 * string, leaving null where the association is absent.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.Profissional;
import br.com.ralronex.tributos.domain.ProfissionalProfissao;
import br.com.ralronex.tributos.domain.projeto.ProjetoResponsavel;
import br.com.ralronex.tributos.domain.projeto.SisObraProfissao;

import java.util.Optional;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ProjetoResponsavelDTO {

  private Long entidade;

  private Long exercicio;

  private Long projeto;

  private Long sequencia;

  private ProjetoTipoResponsavelDTO tipo;

  /**
   * Carries the person together with the professional card number; null whenever the entity has no
   * person.
   */
  private ProjetoPessoaDTO responsavel;

  /**
   * Holds only the display description of the SisObra profession.
   */
  private String profissaoSisobra;

  private Boolean enviaSisobra;

  /**
   * Needs a non-null argument and id. The card number comes from the professional's main
   * profession; if either is missing, null is passed while the person is still mapped.
   */
  public static ProjetoResponsavelDTO from(ProjetoResponsavel projetoResponsavel) {
    return ProjetoResponsavelDTO.builder()
        .entidade(projetoResponsavel.getId().getEntidade())
        .exercicio(projetoResponsavel.getId().getExercicio())
        .projeto(projetoResponsavel.getId().getProjeto())
        .sequencia(projetoResponsavel.getId().getSequencia())
        .tipo(Optional.ofNullable(projetoResponsavel.getTipoResponsavel())
            .map(ProjetoTipoResponsavelDTO::from)
            .orElse(null))
        .responsavel(Optional.ofNullable(projetoResponsavel.getPessoa())
            .map(pessoa -> ProjetoPessoaDTO.from(pessoa, Optional.ofNullable(projetoResponsavel.getProfissional())
                .map(Profissional::getProfissaoPrincipal)
                .map(ProfissionalProfissao::getNumeroCarteiraProfissional)
                .orElse(null)))
            .orElse(null))
        .profissaoSisobra(Optional.ofNullable(projetoResponsavel.getProfissaoSisobra())
            .map(SisObraProfissao::getDescricaoExibicao)
            .orElse(null))
        .enviaSisobra(projetoResponsavel.getEnviaSisobra())
        .build();

  }

}
