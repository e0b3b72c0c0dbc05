/*
 * Spring service for Quadricula records keyed by a String id that adds two checks to the inherited
 * CRUD behaviour. Deletion is refused while cadastro imobiliário records still reference the
 * quadricula, and saveQuadricula refuses an id that already exists. Both error messages use the
 * label read from the inscrição cadastral configuration, not a fixed word.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Quadricula;

import java.util.Objects;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class QuadriculaService extends CrudService<Quadricula, String> {

  private final CadastroImobiliarioService cadastroImobiliarioService;

  private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;

  public QuadriculaService(
      CadastroImobiliarioService cadastroImobiliarioService,
      ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService) {
    this.cadastroImobiliarioService = cadastroImobiliarioService;
    this.configuracaoInscricaoCadastralService = configuracaoInscricaoCadastralService;
  }

  @Override
  protected void beforeDelete(Quadricula entity, Authentication authentication) {
    // The inherited checks run first, so the link check below only runs if they pass.
    super.beforeDelete(entity, authentication);

    if (cadastroImobiliarioService.existsQuadriculaLocalizacao(entity.getId())) {
      throw new EloValidationException(
          String.format(
              "A %s possui vínculos com cadastros imobiliários",
              configuracaoInscricaoCadastralService
                  .getConfiguracao()
                  .getQuadricula()
                  .getDescricao()));
    }
  }

  public Quadricula saveQuadricula(Quadricula quadricula) {
    // findOne returns null when the id is absent, so any existing row makes this throw and
    // saveQuadricula only ever inserts, never overwrites.
    if (Objects.nonNull(getCrudRepository().findOne(quadricula.getId()))) {
      throw new EloValidationException(
          String.format(
              "%s %s já existe.",
              configuracaoInscricaoCadastralService.getConfiguracao().getQuadricula().getDescricao(),
              quadricula.getId()));
    }

    return getCrudRepository().save(quadricula);
  }
}
