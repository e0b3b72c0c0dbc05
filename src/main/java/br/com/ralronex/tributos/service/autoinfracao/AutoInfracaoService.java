/*
 * Handles the life of an auto de infração on top of CrudService: creating it, editing it,
 * generating its debt, linking it to a contencioso, recording the contencioso's outcome, and
 * cancelling it. The id-based operations load the auto first and throw EloValidationException when
 * it is absent. Each state change sets situacao and dataSituacao, appends an AutoInfracaoHistorico
 * built by createHistorico, and persists through save(auto, null). Debt work goes to
 * AutoInfracaoDebitoService. Each new Debito becomes the current debito and idDebito and is also
 * appended to debitos. An auto in CANCELADO is refused by update, validaAlteracaoValores,
 * vincularContencioso and a second cancellation.
 */
package br.com.ralronex.tributos.service.autoinfracao;

import static br.com.ralronex.tributos.util.ContenciosoUtils.isDeferido;
import static br.com.ralronex.tributos.util.DateUtils.localDateTimeToHoraFormatoBrasileiro;
import static java.lang.Boolean.FALSE;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracao;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracaoDebito;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracaoHistorico;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracaoHistoricoId;
import br.com.ralronex.tributos.domain.projeto.Projeto;
import br.com.ralronex.tributos.domain.projeto.ProjetoPK;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.autoinfracao.AutoInfracaoCancelamentoDTO;
import br.com.ralronex.tributos.dto.autoinfracao.AutoInfracaoDTO;
import br.com.ralronex.tributos.enums.autoinfracao.SituacaoAutoInfracao;
import br.com.ralronex.tributos.enums.autoinfracao.SituacaoRecursoAdministrativo;
import br.com.ralronex.tributos.repository.autoinfracao.AutoInfracaoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.MotivoDeducaoService;
import br.com.ralronex.tributos.service.contencioso.ContenciosoHistoricoService;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;
import br.com.ralronex.tributos.service.exception.projeto.ProjetoNotFoundException;
import br.com.ralronex.tributos.service.projeto.ProjetoService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Optional;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AutoInfracaoService extends CrudService<AutoInfracao, Long> {
    /**
     * Supplies a contencioso's history for two uses: findDto shows it, and
     * contenciosoCancelouDebito passes it to isDeferido.
     */
    private final ContenciosoHistoricoService contenciosoHistoricoService;
    private final CadastroGeralService cadastroGeralService;
    private final MotivoDeducaoService motivoDeducaoService;
    private final AutoInfracaoDebitoService autoInfracaoDebitoService;
    private final AutoInfracaoRepository autoInfracaoRepository;
    private final ProjetoService projetoService;
    private final ContextService contextService;

    /**
     * Builds the DTO from the entity and attaches the contencioso history only when a contencioso
     * is linked; otherwise historicoContencioso keeps whatever AutoInfracaoDTO.from set.
     */
    public AutoInfracaoDTO findDto(Long id) {
        AutoInfracao autoInfracao = findById(id).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar auto de infração com o id %d.", id)));
        AutoInfracaoDTO dto = AutoInfracaoDTO.from(autoInfracao);
        if (nonNull(autoInfracao.getContencioso())) {
            dto.setHistoricoContencioso(contenciosoHistoricoService.findByContenciosoId(autoInfracao.getContencioso().getId()));
        }
        return dto;
    }

    /**
     * Creates a new auto. The cadastro geral must exist or CadastroNaoEncontradoException is
     * thrown, and a null project id is allowed. Both are resolved before conversion, so a bad
     * reference fails before anything is built. The setters below run after toEntity, so entidade,
     * dates, situacao NORMAL and usuario replace any values the DTO carried.
     */
    public AutoInfracao save(AutoInfracaoDTO dto) {
        CadastroGeral cadastroGeral = resolveCadastroGeral(dto.getCadastroGeral());
        Projeto projeto = resolveProjeto(dto.getIdProjeto());
        AutoInfracao auto = dto.toEntity();

        // compareTo is used rather than equals so that a scale such as 0.00 still counts as zero
        // and is rejected, as is any negative total.
        if (auto.getValorTotal().compareTo(BigDecimal.ZERO) <= 0) throw new EloValidationException("O valor total do auto deve ser maior que zero.");

        auto.setEntidade(contextService.getEntidadePrincipal());
        auto.setData(LocalDate.now());
        auto.setDataSituacao(LocalDateTime.now());
        auto.setSituacao(SituacaoAutoInfracao.NORMAL);
        // A new auto starts with no administrative appeal state set.
        auto.setSituacaoRecursoAdministrativo1(null);
        auto.setSituacaoRecursoAdministrativo2(null);
        auto.setUsuario(SecurityUtils.getUserAise());
        auto.setCadastroGeral(cadastroGeral);
        // Pessoa is taken from the resolved cadastro, not from the DTO, so the two always refer to
        // the same record.
        auto.setPessoa(cadastroGeral.getPessoa());
        auto.setProjeto(projeto);

        // Records the initial NORMAL state as the auto's first history entry.
        AutoInfracaoHistorico historico = createHistorico(auto, SituacaoAutoInfracao.NORMAL);
        auto.getHistoricos().add(historico);

        return save(auto, null);
    }

    /**
     * If the auto has a debt and the DTO changes the debt values, the old debt is cancelled with
     * the given motivo de dedução. A new debt is then generated, and the auto moves to REVISADO
     * with a matching history entry. Otherwise the edit is saved without touching the debt,
     * situacao or history.
     */
    public AutoInfracao update(Long idAuto, AutoInfracaoDTO dto) {
        AutoInfracao autoInfracao = findById(idAuto).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar auto de infração com o id %d.", idAuto)));

        if (SituacaoAutoInfracao.CANCELADO.equals(autoInfracao.getSituacao())) throw new EloValidationException(String.format("Não é possível editar o auto de infração %d/%d pois ele já foi cancelado.", autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));

        // Evaluated before the DTO is applied to the entity, so alterouValoresDebito compares
        // against the values as stored and not the incoming ones.
        boolean deveCancelarDebitoAnterior = nonNull(autoInfracao.getDebito()) && dto.alterouValoresDebito(autoInfracao);
        autoInfracao = dto.toEntity(autoInfracao);

        if (deveCancelarDebitoAnterior) {
            // The motivo is required only in this branch; an edit that leaves the debt values
            // alone needs none.
            if (isNull(dto.getMotivoDeducaoAlteracaoDebito())) throw new EloValidationException(String.format("Não é possível editar o auto de infração %d/%d pois é necessário informar o motivo de dedução ao alterar os valores um auto com débito gerado.", autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));

            MotivoDeducao motivoEstorno = resolveMotivoDeducao(dto.getMotivoDeducaoAlteracaoDebito());
            // Cancels the old debt before generating the replacement; null is passed where
            // cancelarAutoInfracao passes the observação.
            autoInfracaoDebitoService.cancelarDebitoAutoInfracao(autoInfracao, motivoEstorno, null);

            // Passes FALSE here, whereas gerarDebito(Long) derives the flag from the contencioso
            // history.
            Debito debito = autoInfracaoDebitoService.gerarDebito(autoInfracao, Boolean.FALSE);

            autoInfracao.setDebito(debito);
            autoInfracao.setIdDebito(debito.getId());
            autoInfracao.getDebitos().add(new AutoInfracaoDebito(autoInfracao, debito));

            autoInfracao.setSituacao(SituacaoAutoInfracao.REVISADO);
            autoInfracao.setDataSituacao(LocalDateTime.now());
            autoInfracao.getHistoricos().add(createHistorico(autoInfracao, SituacaoAutoInfracao.REVISADO));
        }

        return save(autoInfracao, null);
    }

    /**
     * Builds a history entry but does not attach it; every caller adds it to historicos itself.
     * Only the sequencia part of the composite id is set here. Hora is derived from the same
     * timestamp as data, so the two fields always agree.
     */
    private AutoInfracaoHistorico createHistorico(AutoInfracao auto, SituacaoAutoInfracao situacao) {
        AutoInfracaoHistoricoId id = new AutoInfracaoHistoricoId();
        id.setSequencia(auto.getProximaSequenciaHistorico());

        AutoInfracaoHistorico historico = new AutoInfracaoHistorico();
        historico.setId(id);
        historico.setAutoInfracao(auto);
        historico.setData(LocalDateTime.now());
        historico.setSituacao(situacao);
        historico.setUsuario(SecurityUtils.getUserAise());
        historico.setHora(localDateTimeToHoraFormatoBrasileiro(historico.getData()));

        return historico;
    }

    /**
     * Looks up by tipo de cadastro and code; when nothing matches, CadastroNaoEncontradoException
     * carries both keys.
     */
    private CadastroGeral resolveCadastroGeral(CadastroGeralResumidoDTO cadastroResumido) {
        return cadastroGeralService.findByTipoCadastroAndCadastroGeral(cadastroResumido.getTipoCadastro(), cadastroResumido.getCadastroGeral())
            .orElseThrow(() -> new CadastroNaoEncontradoException(cadastroResumido.getTipoCadastro(), cadastroResumido.getCadastroGeral()));
    }

    /**
     * A null id means the auto has no project. A non-null id that is not found raises
     * ProjetoNotFoundException instead of being ignored.
     */
    private Projeto resolveProjeto(ProjetoPK id) {
        if (isNull(id)) return null;
        return projetoService.findById(id).orElseThrow(() -> new ProjetoNotFoundException(id));
    }

    /**
     * Generates a debt without changing situacao or history. The flag is the negation of
     * contenciosoCancelouDebito. For example, with no contencioso that helper returns false, so
     * true is passed.
     */
    public AutoInfracao gerarDebito(Long idAuto) {
        AutoInfracao autoInfracao = findById(idAuto).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar auto de infração com o id %d.", idAuto)));

        Debito debito = autoInfracaoDebitoService.gerarDebito(autoInfracao, !contenciosoCancelouDebito(autoInfracao));
        autoInfracao.setDebito(debito);
        autoInfracao.setIdDebito(debito.getId());
        autoInfracao.getDebitos().add(new AutoInfracaoDebito(autoInfracao, debito));

        return save(autoInfracao, null);
    }

    /**
     * Moves the auto that owns idOldDebito to idNewDebito. A null old id, or no auto for it, does
     * nothing. JPA getReference returns a proxy without loading the Debito row, so idNewDebito has
     * to exist when the change is flushed.
     */
    public void addNewDebitoWithEntityManager(Long idOldDebito, Long idNewDebito) {
        if (isNull(idOldDebito)) return;

        findByDebito(idOldDebito).ifPresent(autoInfracao -> {
            Debito debito = getEm().getReference(Debito.class, idNewDebito);
            autoInfracao.setDebito(debito);
            autoInfracao.setIdDebito(idNewDebito);
            autoInfracao.getDebitos().add(new AutoInfracaoDebito(autoInfracao, debito));

            save(autoInfracao, null);
        });
    }

    /**
     * With no contencioso the answer is false. Otherwise isDeferido is evaluated over the
     * contencioso's full history.
     */
    private boolean contenciosoCancelouDebito(AutoInfracao autoInfracao) {
        if (isNull(autoInfracao.getContencioso())) return FALSE;
        return isDeferido(contenciosoHistoricoService.findByContenciosoId(autoInfracao.getContencioso().getId()));
    }

    /**
     * Refuses autos that are already CANCELADO or whose situacao isRecurso. The motivo is resolved
     * before anything changes, so an unknown motivo aborts without cancelling the debt. The debt
     * is cancelled only when one is set. The process data from the DTO is then stored along with a
     * CANCELADO history entry.
     */
    public AutoInfracao cancelarAutoInfracao(Long id, AutoInfracaoCancelamentoDTO cancelamentoDTO) {
        AutoInfracao autoInfracao = findById(id).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar auto de infração com o id %d.", id)));

        if (SituacaoAutoInfracao.CANCELADO.equals(autoInfracao.getSituacao())) throw new EloValidationException(String.format("Não é possível cancelar o auto de infração %d/%d pois ele já foi cancelado.", autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));
        if (autoInfracao.getSituacao().isRecurso()) throw new EloValidationException(String.format("Não é possível cancelar o auto de infração %d/%d pois ele se encontra em recurso administrativo.", autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));

        MotivoDeducao motivoCancelamento = resolveMotivoDeducao(cancelamentoDTO.getMotivoCancelamento());
        if (nonNull(autoInfracao.getDebito())) {
            autoInfracaoDebitoService.cancelarDebitoAutoInfracao(autoInfracao, motivoCancelamento, cancelamentoDTO.getObservacao());
        }

        autoInfracao.setSituacao(SituacaoAutoInfracao.CANCELADO);
        autoInfracao.setDataSituacao(LocalDateTime.now());

        autoInfracao.setIdProcessoCancelamento(cancelamentoDTO.getNumeroProcesso());
        autoInfracao.setExercicioCancelamento(cancelamentoDTO.getExercicioProcesso());
        autoInfracao.setMotivoCancelamento(motivoCancelamento);
        autoInfracao.setObservacaoCancelamento(cancelamentoDTO.getObservacao());
        autoInfracao.setProcessoSeiCancelamento(cancelamentoDTO.getProcessoSei());

        autoInfracao.getHistoricos().add(createHistorico(autoInfracao, SituacaoAutoInfracao.CANCELADO));

        return save(autoInfracao, null);
    }

    /**
     * An unknown id raises EloValidationException with the id in the message.
     */
    private MotivoDeducao resolveMotivoDeducao(Long motivoDeducao) {
        return motivoDeducaoService.findById(motivoDeducao).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o motivo dedução %d.", motivoDeducao)));
    }

    /**
     * Runs the same test update uses to decide whether a motivo de dedução is required, but
     * changes nothing. An auto in CANCELADO still throws here, as it does in update.
     */
    public Boolean validaAlteracaoValores(Long idAuto, @Valid AutoInfracaoDTO dto) {
        AutoInfracao autoInfracao = findById(idAuto).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar auto de infração com o id %d.", idAuto)));
        if (SituacaoAutoInfracao.CANCELADO.equals(autoInfracao.getSituacao())) throw new EloValidationException(String.format("Não é possível editar o auto de infração %d/%d pois ele já foi cancelado.", autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));

        return nonNull(autoInfracao.getDebito()) && dto.alterouValoresDebito(autoInfracao);
    }

    /**
     * Instância 2 maps to RECURSO_ADMINISTRATIVO_2; every other value, including 3 or higher, maps
     * to RECURSO_ADMINISTRATIVO_1.
     */
    private void setSituacaoAutoInfracaoByInstancia(Contencioso contencioso, AutoInfracao autoInfracao) {
        if (contencioso.getInstancia() == 2) {
            autoInfracao.setSituacao(SituacaoAutoInfracao.RECURSO_ADMINISTRATIVO_2);
        } else {
            autoInfracao.setSituacao(SituacaoAutoInfracao.RECURSO_ADMINISTRATIVO_1);
        }
    }

    /**
     * Uses the same instância mapping as setSituacaoAutoInfracaoByInstancia, so the history entry
     * matches the situacao just set.
     */
    private void setSituacaoHistoricoAutoIngracaoByInstancia(Contencioso contencioso, AutoInfracao autoInfracao) {
        if (contencioso.getInstancia() == 2) {
            autoInfracao.getHistoricos().add(createHistorico(autoInfracao, SituacaoAutoInfracao.RECURSO_ADMINISTRATIVO_2));
        } else {
            autoInfracao.getHistoricos().add(createHistorico(autoInfracao, SituacaoAutoInfracao.RECURSO_ADMINISTRATIVO_1));
        }
    }

    /**
     * Links the contencioso to an auto not in CANCELADO and moves the auto into the appeal
     * situacao for its instância. Situacao is set before the history entry is created, so both
     * record the same state.
     */
    public AutoInfracao vincularContencioso(Long idAutoInfracao, Contencioso contencioso) {
        AutoInfracao autoInfracao = findById(idAutoInfracao).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar auto de infração com o id %d.", idAutoInfracao)));

        if (SituacaoAutoInfracao.CANCELADO.equals(autoInfracao.getSituacao())) throw new EloValidationException(String.format("Não é possível vincular o contencioso ao auto %d/%d pois ele já foi cancelado.", autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));

        autoInfracao.setContencioso(contencioso);
        setSituacaoAutoInfracaoByInstancia(contencioso, autoInfracao);
        autoInfracao.setDataSituacao(LocalDateTime.now());
        setSituacaoHistoricoAutoIngracaoByInstancia(contencioso, autoInfracao);

        return save(autoInfracao, null);
    }

    /**
     * Returns empty when no auto is linked to the contencioso. Otherwise the parecer is written to
     * the appeal state matching the instância, and the auto goes back to NORMAL.
     */
    public Optional<AutoInfracao> atualizarAutoAposExararContencioso(Contencioso contenciosoSaved, SituacaoContenciosoDebito parecer, Boolean cancelouDebito) {
        // As with the situacao mapping, instância 2 writes recurso 2 and any other value writes
        // recurso 1. The parecer is converted through SituacaoRecursoAdministrativo.from.
        return findByContencioso(contenciosoSaved).map(autoInfracao -> {
            if (contenciosoSaved.getInstancia() == 2) {
                autoInfracao.setSituacaoRecursoAdministrativo2(SituacaoRecursoAdministrativo.from(parecer));
            } else {
                autoInfracao.setSituacaoRecursoAdministrativo1(SituacaoRecursoAdministrativo.from(parecer));
            }
            autoInfracao.setDataSituacao(LocalDateTime.now());
            autoInfracao.setSituacao(SituacaoAutoInfracao.NORMAL);
            autoInfracao.getHistoricos().add(createHistorico(autoInfracao, SituacaoAutoInfracao.NORMAL));

            // Only the current debito is cleared; idDebito and the debitos collection keep their
            // values.
            if (cancelouDebito) autoInfracao.setDebito(null);

            return save(autoInfracao, null);
        });
    }

    /**
     * Delegates to the repository and is empty when no auto references that debt id.
     */
    public Optional<AutoInfracao> findByDebito(Long idDebito) {
        return autoInfracaoRepository.findByDebito(idDebito);
    }

    /**
     * Delegates to the repository; atualizarAutoAposExararContencioso relies on it being empty
     * when nothing is linked.
     */
    public Optional<AutoInfracao> findByContencioso(Contencioso contencioso) {
        return autoInfracaoRepository.findByContencioso(contencioso);
    }
}
