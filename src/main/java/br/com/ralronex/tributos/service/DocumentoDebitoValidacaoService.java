/*
 * Enforces pending-debt rules before a document of a given type is issued for a registration. The
 * check is skipped for debt certificates, for types not flagged to check debts, for types with no
 * configured debt rules and for a null registration. Otherwise the configured payment guides are
 * split into blocking and warning groups, and each non-empty group is queried for the principal
 * entity. A debt in a blocking guide always stops issuance. A debt in a warning guide raises
 * DebitoPendenteAvisoException unless the caller passes confirmar=true, which gives a two-step
 * confirm-then-issue flow.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ComportamentoDebitoPendente;
import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.exception.DebitoPendenteAvisoException;
import br.com.ralronex.tributos.repository.DebitoRepository;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class DocumentoDebitoValidacaoService {

  /**
   * Built with Set.of, whose contains throws NullPointerException on null, so callers must check
   * for a null id first, as validar does.
   */
  private static final Set<Long> TIPOS_CERTIDAO_DEBITOS = Set.of(
      TipoDocumentoEnum.CERTIDAO_CADASTRO_MUNICIPAL.getCodigo(),
      TipoDocumentoEnum.CERTIDAO_CONTRIBUINTE.getCodigo()
  );

  private final DebitoRepository debitoRepository;
  private final ContextService contextService;

  public void validar(DocumentoTipo tipoDocumento, CadastroGeral cadastroGeral, boolean confirmar) {
    // Certidões de débitos não passam por esta validação
    if (tipoDocumento.getId() != null && TIPOS_CERTIDAO_DEBITOS.contains(tipoDocumento.getId())) {
      // The null id check has to come first, because contains(null) on this immutable set would
      // throw.
      return;
    }
    // Boolean.TRUE.equals treats a null flag as "do not check".
    if (!Boolean.TRUE.equals(tipoDocumento.getVerificaDebitoPendente())) {
      return;
    }
    if (tipoDocumento.getDividasValidacaoDebito().isEmpty()) {
      return;
    }
    if (cadastroGeral == null) {
      return;
    }

    Long entidade = contextService.getEntidadePrincipal();
    Long tipoCadastroVal = cadastroGeral.getTipoCadastro().getValue();
    Long cadastroGeralVal = cadastroGeral.getCadastroGeral();

    // true: guias que bloqueiam a emissão; false: guias que apenas geram aviso
    Map<Boolean, List<Long>> guiasPorComportamento = tipoDocumento.getDividasValidacaoDebito().stream()
        .collect(Collectors.partitioningBy(
            d -> ComportamentoDebitoPendente.BLOQUEIO.equals(d.getComportamento()),
            Collectors.mapping(d -> d.getGuiaRecolhimento(), Collectors.toList())
        ));

    // partitioningBy always fills both keys, so both lists are non-null even when one group has no
    // guides.
    List<Long> guiasBloquear = guiasPorComportamento.get(true);
    List<Long> guiasAvisar = guiasPorComportamento.get(false);

    // Blocking is checked first, so when both groups have debts the user is blocked rather than
    // warned.
    if (!guiasBloquear.isEmpty() && debitoRepository.existeDebitoPendenteParaGuias(
        entidade, tipoCadastroVal, cadastroGeralVal, guiasBloquear)) {
      throw new EloValidationException(
          "Não é possível emitir o documento, pois existem débitos pendentes. Regularize os débitos.");
    }

    // When confirmar is true the warning query is not run at all; the user has already
    // acknowledged the warning.
    if (!guiasAvisar.isEmpty() && !confirmar && debitoRepository.existeDebitoPendenteParaGuias(
        entidade, tipoCadastroVal, cadastroGeralVal, guiasAvisar)) {
      throw new DebitoPendenteAvisoException(
          "Existem débitos pendentes. Verifique antes de prosseguir com a emissão.");
    }
  }

}
