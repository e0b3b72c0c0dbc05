/*
 * Creates, edits, rules on and reopens a contencioso, a case that groups débitos and their
 * parcelas. Each flow loads or builds the Contencioso entity and moves the situation of the
 * matching DebitoParcela records through situacaoParcelaService and debitoParcelaService. It then
 * saves the entity and hands it to the history, cadastro memory, auto and observation services.
 * Creation saves once to get the generated id, stamps that id into the keys of new débitos and
 * parcelas, and saves again. Searches with an RSQL filter are made distinct.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.ContenciosoAto;
import br.com.ralronex.tributos.domain.ContenciosoAtoId;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.ContenciosoDebitoID;
import br.com.ralronex.tributos.domain.ContenciosoDebitoParcela;
import br.com.ralronex.tributos.domain.ContenciosoDebitoParcelaId;
import br.com.ralronex.tributos.domain.ContenciosoSituacaoContenciosoEnum;
import br.com.ralronex.tributos.domain.ContenciosoSituacaoEnum;
import br.com.ralronex.tributos.domain.DebitoObservacao;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitosExararDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitosResponseDTO;
import br.com.ralronex.tributos.repository.ContenciosoRepository;
import br.com.ralronex.tributos.service.contencioso.AcaoExararCancelarDebito;
import br.com.ralronex.tributos.service.contencioso.AcaoExararFactory;
import br.com.ralronex.tributos.service.contencioso.AcaoExararManterDebito;
import br.com.ralronex.tributos.service.contencioso.ContenciosoAutoInfracaoService;
import br.com.ralronex.tributos.service.contencioso.ContenciosoHistoricoService;
import br.com.ralronex.tributos.service.memoria.MemoriaCadastroService;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.openl.util.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * Lombok generates a constructor taking every field, so Spring injects all collaborators through
 * it, including the final debitoObservacaoService.
 */
@Service
@AllArgsConstructor
public class ContenciosoService extends CrudService<Contencioso, Long> {

    private ContenciosoRepository contenciosoRepository;
    private SituacaoParcelaService situacaoParcelaService;
    private DebitoParcelaService debitoParcelaService;
    private DebitoService debitoService;
    private CadastroGeralService cadastroGeralService;
    private MemoriaCadastroService memoriaCadastroService;
    private AcaoExararFactory acaoExararFactory;
    private ContenciosoHistoricoService contenciosoHistoricoService;
    private ContenciosoAutoInfracaoService contenciosoAutoInfracaoService;
    private final DebitoObservacaoService debitoObservacaoService;

    /**
     * Ruling that cancels débitos. The action for the given parecer comes from the factory, and
     * the action applies the ruling and returns the saved entity. History, the auto update (flag
     * true here, false in exararManterDebitos) and the débito observations then run on that
     * result, in that order.
     */
    public Contencioso exarar(ContenciosoDebitosExararDTO dto, Long id) {
        validarSeExisteParecerista(dto);
        final AcaoExararCancelarDebito acaoExarar = acaoExararFactory.getExararCancelarDebito(dto.getParecer());
        // An unknown id fails with a validation error that names the id, before any change is
        // made.
        final Contencioso contencioso = Optional.ofNullable(findOne(id))
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o contencioso com o id %d", id)));
        // This may store null when the parecer is DESISTENCIA, because validarSeExisteParecerista
        // lets that case through without a parecerista.
        contencioso.setParecerista(dto.getParecerista());
        final Contencioso contenciosoSaved = acaoExarar.exararCancelarDebito(dto, contencioso);
        contenciosoHistoricoService.createAndSaveHistoricoExarar(contenciosoSaved, dto.getParecer(), dto.getMotivoParecer(), dto.getMotivoDeducao());
        contenciosoAutoInfracaoService.atualizarAutoAposExararContencioso(contenciosoSaved, dto.getParecer(), true);
        salvarObservacoesParecerContencioso(dto, contencioso);
        return contenciosoSaved;
    }

    /**
     * Same sequence as exarar, but uses the keep-débitos action from the factory and passes false
     * to the auto update.
     */
    public Contencioso exararManterDebitos(ContenciosoDebitosExararDTO dto, Long id) {
        validarSeExisteParecerista(dto);
        AcaoExararManterDebito acaoExarar = acaoExararFactory.getExararManterDebito(dto.getParecer());
        Contencioso contencioso = Optional.ofNullable(findOne(id))
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o contencioso com o id %d", id)));
        contencioso.setParecerista(dto.getParecerista());
        Contencioso contenciosoSaved = acaoExarar.exararManterDebito(dto, contencioso);
        contenciosoHistoricoService.createAndSaveHistoricoExarar(contenciosoSaved, dto.getParecer(), dto.getMotivoParecer(), dto.getMotivoDeducao());
        contenciosoAutoInfracaoService.atualizarAutoAposExararContencioso(contenciosoSaved, dto.getParecer(), false);
        salvarObservacoesParecerContencioso(dto, contencioso);
        return contenciosoSaved;
    }

    /**
     * DESISTENCIA is the only parecer allowed without a parecerista. Any other parecer with a null
     * parecerista is rejected before anything is loaded or changed.
     */
    private void validarSeExisteParecerista(final ContenciosoDebitosExararDTO dto){
        if (SituacaoContenciosoDebito.DESISTENCIA.equals(dto.getParecer())) {
            return;
        }

        if (Objects.isNull(dto.getParecerista())) {
            throw new EloValidationException("O parecerista não foi informado.");
        }
    }

    /**
     * Also used for edits: createContencioso loads the existing entity when the dto carries an id.
     * Cadastro memory is generated with flag false, and the history entry records the dto's
     * parecer and motivoDeducao.
     */
    public Contencioso create(final ContenciosoDebitosResponseDTO dto) {

        // createContencioso has already saved once to get the id. This save persists the débitos,
        // parcelas and atos it changed after that first save.
        final Contencioso contenciosoSaved = contenciosoRepository.save(createContencioso(dto));
        memoriaCadastroService.generateAndAssociarMemoriaCadastro(contenciosoSaved, false);
        contenciosoHistoricoService.createAndSaveHistorico(contenciosoSaved, dto.getParecer(), dto.getMotivoDeducao());

        return contenciosoSaved;
    }

    private Contencioso createContencioso(final ContenciosoDebitosResponseDTO dto) {
        // A null dto id means a new contencioso. Otherwise the stored one is loaded and updated in
        // place.
        final Contencioso contencioso = Objects.isNull(dto.getId()) ? new Contencioso() : findOne(dto.getId());
        // Rejected before any lookup or write, which also keeps validateCadastrosIguais from
        // reading the first element of an empty list.
        if (dto.getDebitos().isEmpty()) {
            throw new EloValidationException("Contencioso deve possuir pelo menos um débito");
        }

        // When all debts belong to the same cadastro, it becomes the contencioso's cadastro
        if (validateCadastrosIguais(getListCadastrosDebitos(dto))) {
            // The first débito's key is used because all débitos share the cadastro. Example:
            // cadastros [7, 7, 7] trigger the lookup, while [7, 8] skip it and leave the dto's
            // cadastroGeral as it was. If the lookup finds nothing, the dto is also left
            // unchanged.
            final Optional<CadastroGeral> cadastroGeral = cadastroGeralService.findByTipoCadastroAndCadastroGeral(
                dto.getDebitos().get(0).getId().getTipoCadastro(), dto.getDebitos().get(0).getId().getCadastroGeral());
            if (cadastroGeral.isPresent()) {
                dto.setCadastroGeral(cadastroGeral.get());
            }
        }

        Contencioso.from(dto, contencioso);
        // The first save assigns the id that updateIdContenciosoDebitos and
        // createNewContenciosoAto copy into composite keys.
        final Contencioso entidadeSalva = contenciosoRepository.save(contencioso);
        // Order matters here. New dto débitos are first added to the entity, then débitos missing
        // from the dto are removed with their parcelas restored. Only the débitos that remain get
        // their open parcelas moved.
        updateIdContenciosoDebitos(dto, contencioso, entidadeSalva);
        updateSituacaoAntigaDebito(dto, contencioso);
        updateSituacaoparcela(contencioso);
        updateFundamentoLegal(dto, contencioso);
        salvarObservacoesCriacaoContencioso(dto, contencioso);
        return contencioso;
    }

    /**
     * Rebuilds the list of linked atos from the dto. Existing links, keyed by fundamento legal id,
     * are reused, and atos missing from the dto are dropped. Collectors.toMap throws
     * IllegalStateException if two existing links share a fundamento legal id.
     */
    private void updateFundamentoLegal(ContenciosoDebitosResponseDTO dto, Contencioso contencioso) {
        Map<Long, ContenciosoAto> atosExistentes = contencioso.getContenciosoAtos()
            .stream()
            .collect(Collectors.toMap(contenciosoAto -> contenciosoAto.getId().getFundamentoLegal(), contenciosoAto -> contenciosoAto));

        // Reuses already linked acts and ignores repeated ones
        Map<Long, ContenciosoAto> atosNaoDuplicados = new HashMap<>();
        for (Ato ato : dto.getContenciosoAtos()) {
            if (!atosNaoDuplicados.containsKey(ato.getId())) {
                // Deduplication is keyed by ato.getId(), while the existing-link lookup uses
                // ato.getIdAto(). getOrDefault evaluates createNewContenciosoAto on every pass,
                // but the new object is kept only when no link exists. Example: dto atos A, A, B
                // with B already linked gives a new link for A and the existing one for B.
                atosNaoDuplicados.put(ato.getId(), atosExistentes.getOrDefault(ato.getIdAto(), createNewContenciosoAto(contencioso, ato)));
            }
        }
        // Replaces the whole collection, so links not present in the dto are no longer referenced
        // by the entity.
        contencioso.setContenciosoAtos(Lists.newArrayList(atosNaoDuplicados.values()));
    }

    /**
     * The composite key combines the contencioso id, the ato's entidade id and its idAto. For a
     * new contencioso the id is only present after the first save.
     */
    private ContenciosoAto createNewContenciosoAto(Contencioso contencioso, Ato novoAto) {
        ContenciosoAto novoContenciosoAto = new ContenciosoAto();
        ContenciosoAtoId novoId = new ContenciosoAtoId();
        novoId.setIdContencioso(contencioso.getId());
        novoId.setEntidade(novoAto.getEntidade().getId());
        novoId.setFundamentoLegal(novoAto.getIdAto());
        novoContenciosoAto.setId(novoId);
        novoContenciosoAto.setContencioso(contencioso);
        novoContenciosoAto.setFundamentoLegal(novoAto);
        return novoContenciosoAto;
    }

    /**
     * Drops every entity débito that ContenciosoDebito.equals cannot match in the dto. Each of its
     * parcelas has its DebitoParcela situation restored first. Iterator.remove is used so the list
     * can shrink while it is being walked.
     */
    private void updateSituacaoAntigaDebito(ContenciosoDebitosResponseDTO dto, Contencioso contencioso) {
        final Iterator<ContenciosoDebito> contenciosoDebitoIterator = contencioso.getDebitos().iterator();
        while (contenciosoDebitoIterator.hasNext()) {
            final ContenciosoDebito contenciosoDebito = contenciosoDebitoIterator.next();
            if (!dto.getDebitos().contains(contenciosoDebito)) {
                contenciosoDebito.getParcelas().forEach(this::updateSituacaoparcelaAntiga);
                contenciosoDebitoIterator.remove();
            }
        }
    }

    /**
     * Second-instance opening. The stored contencioso must be ENCERRADO (compared by value). The
     * dto is applied, the data is refreshed from the auto, and at least one débito must have an
     * eligible parcela, otherwise a validation error is thrown. The entity is then saved, and
     * memory and history are written.
     */
    private Contencioso abrirSegundaInstancia(final ContenciosoDebitosResponseDTO dto) {

        Contencioso contencioso = findOne(dto.getId());

        if (!contencioso.getSituacao().getValue().equals(ContenciosoSituacaoEnum.ENCERRADO.getValue())) {
            throw new EloValidationException("O contencioso precisa estar encerrado para abrir uma nova instância");
        }

        Contencioso.from(dto, contencioso);
        // The auto service returns the contencioso that the rest of the flow continues with, so
        // the local reference is replaced.
        contencioso = atualizaContenciosoComDadosDoAutoDaInfracao(contencioso);
        changeDebitoAndParcelasSeElegiveis(contencioso);

        Contencioso salvo = contenciosoRepository.save(contencioso);
        memoriaCadastroService.generateAndAssociarMemoriaCadastro(salvo, false);
        contenciosoHistoricoService.createAndSaveHistorico(salvo, dto.getParecer(), dto.getMotivoDeducao());
        return salvo;
    }

    private void changeDebitoAndParcelasSeElegiveis(final Contencioso contencioso) {
        final boolean temDebitoElegivel = processarDebitos(contencioso);

        if (!temDebitoElegivel) {
            throw new EloValidationException("Nenhum débito é elegível para Segunda Instância!");
        }
    }

    /**
     * A débito qualifies when at least one of its parcelas is open for contencioso. It is then set
     * to AGUARDANDOPARECER, its eligible parcelas are moved and it is linked to the auto. Débitos
     * with no eligible parcela keep their situation. AtomicBoolean lets the lambda record that any
     * débito qualified.
     */
    private boolean processarDebitos(Contencioso contencioso) {
        AtomicBoolean temDebitoElegivel = new AtomicBoolean(false);

        contencioso.getDebitos().forEach(debito -> {
            List<ContenciosoDebitoParcela> parcelasElegiveis = getParcelasElegiveis(debito);

            if (!parcelasElegiveis.isEmpty()) {
                debito.setSituacao(SituacaoContenciosoDebito.AGUARDANDOPARECER);
                parcelasElegiveis.forEach(parcela -> updateParcelasElegiveis(parcela, contencioso));
                vincularContenciosoComAuto(contencioso, debito);
                temDebitoElegivel.set(true);
            }
        });

        return temDebitoElegivel.get();
    }

    private void updateParcelasElegiveis(ContenciosoDebitoParcela parcela, Contencioso contencioso) {
        // The parcela's situacaoAtual becomes the RECURSO_ADMINISTRATIVO result for its stored
        // situacaoDebito, independent of the SUB_JUDICE check applied to the DebitoParcela below.
        final SituacaoParcela novaSituacao = generateSituacaoParcelaRA(parcela);
        parcela.setSituacaoAtual(novaSituacao);
        updateDebitoParcela(parcela, contencioso);
    }

    /**
     * Eligibility is judged on the current DebitoParcela record, not on the snapshot held by the
     * parcela. Each check is a lookup, and it throws if the record is missing.
     */
    private List<ContenciosoDebitoParcela> getParcelasElegiveis(ContenciosoDebito debito) {
        return debito.getParcelas().stream()
                .filter(this::isParcelaAbertaParaContencioso)
                .toList();
    }

    private void updateDebitoParcela(ContenciosoDebitoParcela parcela, Contencioso contencioso) {
        final DebitoParcela debitoParcela = buscarDebitoParcela(parcela);
        SituacaoParcela novaSituacao = generateSituacaoParcela(contencioso, parcela);
        // Must run before the next line, because it stores the DebitoParcela situation as it stood
        // before this change.
        parcela.setSituacaoFimPrimeiraInstancia(debitoParcela.getSituacaoDebito());
        debitoParcela.setSituacaoDebito(novaSituacao);
        debitoParcela.setDataSituacao(LocalDate.now());

        // The DebitoParcela is written immediately, once per parcela, with the entity save coming
        // later.
        debitoParcelaService.save(debitoParcela, null);
    }

    /**
     * Dto débitos not yet on the entity get the saved contencioso id in their own key and in each
     * parcela key, get a computed situacaoAtual, and are added and linked to their Debito and the
     * auto. Débitos already present are reconciled parcela by parcela instead.
     */
    private Contencioso updateIdContenciosoDebitos(final ContenciosoDebitosResponseDTO dto, final Contencioso contencioso, final Contencioso entidadeSalva) {
        dto.getDebitos().forEach(e -> {
            if (!contencioso.getDebitos().contains(e)) {
                e.getParcelas().forEach(contenciosoDebitoParcela -> {
                    contenciosoDebitoParcela.getId().setId(entidadeSalva.getId());
                    definirSituacaoAtualParcelaNova(contenciosoDebitoParcela);
                });
                e.getId().setIdContencioso(entidadeSalva.getId());
                vinculandoConteciosoComDebito(contencioso, e);
                vincularContenciosoComAuto(contencioso, e);
            } else {
                reconciliarParcelasDebitoExistente(contencioso, entidadeSalva, e);
            }
        });
        return contencioso;
    }

    /**
     * Example: a parcela whose situacaoDebito type is ABERTO gets the RECURSO_ADMINISTRATIVO
     * result. Any other type keeps situacaoDebito unchanged as situacaoAtual.
     */
    private void definirSituacaoAtualParcelaNova(ContenciosoDebitoParcela contenciosoDebitoParcela) {
        if (contenciosoDebitoParcela.getSituacaoDebito().getTipoSituacaoParcela().equals(TipoSituacaoParcela.ABERTO)) {
            contenciosoDebitoParcela.setSituacaoAtual(generateSituacaoParcelaRA(contenciosoDebitoParcela));
        } else {
            contenciosoDebitoParcela.setSituacaoAtual(contenciosoDebitoParcela.getSituacaoDebito());
        }
    }

    /**
     * Merges parcela numbers between the dto débito and the stored one. Example: stored {1, 2, 3}
     * and dto {2, 3, 4} adds 4, restores parcela 1's DebitoParcela situation and removes 1. An
     * empty dto parcela list returns early and leaves the stored parcelas as they are.
     */
    private void reconciliarParcelasDebitoExistente(final Contencioso contencioso, final Contencioso entidadeSalva, final ContenciosoDebito debitoDto) {
        ContenciosoDebito debitoExistente = contencioso.getDebitos().stream()
            .filter(debito -> debito.equals(debitoDto))
            .findFirst()
            .orElse(null);

        if (Objects.isNull(debitoExistente)) {
            return;
        }

        if (debitoDto.getParcelas().isEmpty()) {
            return;
        }

        Set<Long> parcelasDto = debitoDto.getParcelas().stream()
            .map(parcela -> parcela.getId().getParcela())
            .collect(Collectors.toSet());

        Set<Long> parcelasExistentes = debitoExistente.getParcelas().stream()
            .map(parcela -> parcela.getId().getParcela())
            .collect(Collectors.toSet());

        debitoDto.getParcelas().stream()
            .filter(parcela -> !parcelasExistentes.contains(parcela.getId().getParcela()))
            .forEach(parcelaNova -> {
                parcelaNova.getId().setId(entidadeSalva.getId());
                definirSituacaoAtualParcelaNova(parcelaNova);
                debitoExistente.getParcelas().add(parcelaNova);
            });


        // Computed after the additions. Added parcelas are in parcelasDto, so they are never
        // picked for removal.
        List<ContenciosoDebitoParcela> parcelasRemovidas = debitoExistente.getParcelas().stream()
            .filter(parcela -> !parcelasDto.contains(parcela.getId().getParcela()))
            .collect(Collectors.toList());

        parcelasRemovidas.forEach(this::updateSituacaoparcelaAntiga);

        debitoExistente.getParcelas().removeAll(parcelasRemovidas);
    }

    private void vincularContenciosoComAuto(final Contencioso contencioso, final ContenciosoDebito debito) {
        contenciosoAutoInfracaoService.vincularContenciosoComAuto(contencioso, debito);
    }

    /**
     * Adds the débito to the entity, then attaches the Debito found by the six-part composite key.
     * If no Debito is found, getDebito keeps whatever it already held when the back-reference is
     * set below.
     */
    private void vinculandoConteciosoComDebito(final Contencioso contencioso, final ContenciosoDebito debito) {
        contencioso.getDebitos().add(debito);
        debitoService.findByCompositeKey(debito.getId().getEntidade(),
                debito.getId().getExercicio(),
                debito.getId().getTipoCadastro().getValue(),
                debito.getId().getCadastroGeral(),
                debito.getId().getDivida(),
                debito.getId().getSubDivida()).ifPresent(debito::setDebito);
        debito.getDebito().setContencioso(contencioso);
    }

    private SituacaoParcela generateSituacaoParcelaRA(final ContenciosoDebitoParcela contenciosoDebitoParcela) {
        // RA stands for the RECURSO_ADMINISTRATIVO event applied to the parcela's stored
        // situacaoDebito.
        return situacaoParcelaService.getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum.RECURSO_ADMINISTRATIVO, contenciosoDebitoParcela.getSituacaoDebito());
    }

    private SituacaoParcela generateSituacaoParcela(final Contencioso contencioso, final ContenciosoDebitoParcela debitoParcela) {
        // A SUB_JUDICE contencioso applies the SUBJUDICE event. Every other situation applies
        // RECURSO_ADMINISTRATIVO.
        if (contencioso.getSituacaoContencioso().equals(ContenciosoSituacaoContenciosoEnum.SUB_JUDICE)) {
            return situacaoParcelaService.getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum.SUBJUDICE, debitoParcela.getSituacaoDebito());
        }
        return situacaoParcelaService.getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum.RECURSO_ADMINISTRATIVO, debitoParcela.getSituacaoDebito());
    }

    private SituacaoParcela generateSituacaoAntiga(final ContenciosoDebitoParcela contenciosoDebitoParcela) {
        // The event is looked up from the id of the parcela's stored situacaoDebito and then
        // applied to its situacaoAtual.
        final TipoEventoSituacaoParcelaEnum situacao = TipoEventoSituacaoParcelaEnum.fromValue(contenciosoDebitoParcela.getSituacaoDebito().getId());
        return situacaoParcelaService.getNovaSituacaoParcela(situacao, contenciosoDebitoParcela.getSituacaoAtual());
    }

    private boolean validateCadastrosIguais(final List<Long> list) {
        // True when every cadastro equals the first one. The list must be non-empty, since get(0)
        // throws on an empty list.
        return list.stream().allMatch(list.get(0)::equals);
    }

    /**
     * For every débito and parcela on the entity, only DebitoParcela records whose type is ABERTO
     * are moved, stamped with today's date and saved. Records that are missing or in another
     * situation are skipped without error.
     */
    private void updateSituacaoparcela(final Contencioso contencioso) {
        contencioso.getDebitos().forEach(debito -> debito.getParcelas().forEach(parcela -> {
            final Optional<DebitoParcela> debitoParcela = debitoParcelaService.findByDebitoParcela(debito.getId().getEntidade(),
                    debito.getId().getExercicio(),
                    debito.getId().getTipoCadastro().getValue(),
                    debito.getId().getCadastroGeral(),
                    debito.getId().getDivida(),
                    debito.getId().getSubDivida(),
                    parcela.getId().getParcela());
            debitoParcela.ifPresent(e -> {
                if (e.getSituacaoDebito().getTipoSituacaoParcela() == TipoSituacaoParcela.ABERTO) {
                    final SituacaoParcela novaSituacao = generateSituacaoParcela(contencioso, parcela);
                    e.setSituacaoDebito(novaSituacao);
                    e.setDataSituacao(LocalDate.now());
                    debitoParcelaService.save(e, null);
                }
            });

        }));
    }

    /**
     * Restores a parcela leaving the contencioso, but only when its situacaoAtual type is
     * RECURSO_ADMINISTRATIVO. Parcelas in other situations, and parcelas without a DebitoParcela
     * record, are left untouched.
     */
    private void updateSituacaoparcelaAntiga(ContenciosoDebitoParcela parcela) {
        Optional<DebitoParcela> debitoParcela = debitoParcelaService
                .findByDebitoParcela(parcela.getId().getEntidade(), parcela.getId().getExercicio(),
                        parcela.getId().getTipoCadastro().getValue(), parcela.getId().getCadastroGeral(),
                        parcela.getId().getDivida(), parcela.getId().getSubDivida(), parcela.getId().getParcela());

        debitoParcela.ifPresent(e -> {
            if (parcela.getSituacaoAtual().getTipoSituacaoParcela() == TipoSituacaoParcela.RECURSO_ADMINISTRATIVO) {
                final SituacaoParcela novaSituacao = generateSituacaoAntiga(parcela);
                e.setSituacaoDebito(novaSituacao);
                e.setDataSituacao(LocalDate.now());
                debitoParcelaService.save(debitoParcela.get(), null);
            }
        });
    }

    /**
     * Keeps dto order and duplicates, so validateCadastrosIguais sees one entry per débito.
     */
    private List<Long> getListCadastrosDebitos(final ContenciosoDebitosResponseDTO contencioso) {
        final List<Long> cadastroGeralList = contencioso.getDebitos().stream()
                .map(ContenciosoDebito::getId)
                .map(ContenciosoDebitoID::getCadastroGeral)
            .collect(Collectors.toList());
        return cadastroGeralList;
    }

    /**
     * Regenerates memory with flag true, unlike create and reopening which pass false, and saves
     * the entity returned by the memory service.
     */
    public void generateCadastroMemoriaByIdContencioso(final Long id) {
        final Contencioso contencioso = contenciosoRepository.findOne(id);
        final Contencioso contenciosoWithMemoria = memoriaCadastroService.generateAndAssociarMemoriaCadastro(contencioso, true);
        contenciosoRepository.save(contenciosoWithMemoria);
    }

    public Contencioso editContencioso(ContenciosoDebitosResponseDTO contenciosoDebitosResponseDTO) {
        // Only a situacao exactly equal to the ENCERRADO value is blocked. A blank or null
        // situacao falls through to create.
        if (!StringUtils.isBlank(contenciosoDebitosResponseDTO.getSituacao()) && contenciosoDebitosResponseDTO.getSituacao()
                .equals(ContenciosoSituacaoEnum.ENCERRADO.getValue())) {
            throw new EloValidationException("Contencioso Encerrado não pode ser editado");
        }

        return create(contenciosoDebitosResponseDTO);
    }

    public Contencioso reabrir(final ContenciosoDebitosResponseDTO contenciosoDebitosResponseDTO) {
        // The dto is first converted by atualizarParaSegundaInstancia, and the result drives the
        // ENCERRADO check and every update that follows.
        return abrirSegundaInstancia(ContenciosoDebitosResponseDTO.atualizarParaSegundaInstancia(contenciosoDebitosResponseDTO));
    }

    private boolean isParcelaAbertaParaContencioso(ContenciosoDebitoParcela parcela) {
        DebitoParcela debitoParcela = buscarDebitoParcela(parcela);
        // Delegates the decision to isAbertoParaContencioso on the situation type of the current
        // DebitoParcela.
        return debitoParcela.getSituacaoDebito().getTipoSituacaoParcela().isAbertoParaContencioso();
    }

    @Override
    public Page<Contencioso> findByRsql(String search, Pageable pageable) {
        // With no filter the parent's query is used unchanged. With a filter, distinct is set, so
        // joins across collections in the RSQL expression do not repeat a contencioso in the page.
        if (StringUtils.isBlank(search)) {
            return super.findByRsql(search, pageable);
        }

        // The intersection cast makes the lambda serializable. The RSQL specification is built
        // inside it, each time a query is created.
        Specification<Contencioso> specification = (Specification<Contencioso> & Serializable)
            (root, query, cb) -> {
                query.distinct(true);
                final Specification<Contencioso> rsqlSpec = RsqlUtils.createSpecFrom(getEm(), search);
                return rsqlSpec.toPredicate(root, query, cb);
            };

        return contenciosoRepository.findAll(specification, pageable);
    }

    /**
     * A second-instance contencioso can never be reopened. Otherwise any INDEFERIDO débito is
     * enough. Failing that, any parcela open for contencioso is enough, with débitos whose parcela
     * list is null skipped. Each parcela check looks up its DebitoParcela and throws if it is
     * missing.
     */
    public boolean isPossivelReabrir(final Long id) {
        final Contencioso contencioso = contenciosoRepository.findOne(id);

        if (contencioso.getInstancia() == 2L) {
            return false;
        }

        List<ContenciosoDebito> contenciosoDebitos = contencioso.getDebitos();

        boolean temDebitoIndeferido = contenciosoDebitos.stream()
                .anyMatch(debito -> debito.getSituacao() == SituacaoContenciosoDebito.INDEFERIDO);

        if (temDebitoIndeferido) {
            return true;
        }

        return contenciosoDebitos.stream()
                .filter(debito -> debito.getParcelas() != null)
                .flatMap(debito -> debito.getParcelas().stream())
                .anyMatch(this::isParcelaAbertaParaContencioso);
    }

    /**
     * The error message includes the composite key's string form to identify the missing parcela.
     */
    private DebitoParcela buscarDebitoParcela(ContenciosoDebitoParcela parcela) {
        ContenciosoDebitoParcelaId id = parcela.getId();
        return debitoParcelaService.findByDebitoParcela(
                        id.getEntidade(),
                        id.getExercicio(),
                        id.getTipoCadastro().getValue(),
                        id.getCadastroGeral(),
                        id.getDivida(),
                        id.getSubDivida(),
                        id.getParcela())
                .orElseThrow(() -> new EloValidationException("Parcela não encontrada: " + id));
    }

    private Contencioso atualizaContenciosoComDadosDoAutoDaInfracao(final Contencioso contencioso) {
        return contenciosoAutoInfracaoService.atualizaContenciosoComDadosDoAutoDaInfracao(contencioso);
    }

    private void salvarObservacoesCriacaoContencioso(final ContenciosoDebitosResponseDTO dto, final Contencioso contencioso) {
        debitoObservacaoService.saveAll(gerarObservacoesFromContenciosoDebito(dto, contencioso));
    }

    /**
     * One observation per dto débito that has a linked Debito. Example: contenciosoId 15 with a
     * blank observacao gives "Adicionado ao contencioso: 15 / " followed by the exercicio and ".".
     */
    private List<DebitoObservacao> gerarObservacoesFromContenciosoDebito(final ContenciosoDebitosResponseDTO dto, final Contencioso contencioso) {
        return dto.getDebitos().stream()
            .filter(e -> !Objects.isNull(e.getDebito()))
            .map(contenciosoDebito -> debitoObservacaoService.gerarDebitoObservacao(
                DebitoIdDTO.from(contenciosoDebito.getDebito()),
                String.format("Adicionado ao contencioso: %s / %s%s", contencioso.getContenciosoId(), contencioso.getExercicio(), criarStringParaObservacao(contencioso.getObservacao()))
            ))
            .toList();
    }

    private void salvarObservacoesParecerContencioso(final ContenciosoDebitosExararDTO dto, final Contencioso contencioso) {
        debitoObservacaoService.saveAll(gerarObservacoesFromContenciosoDebitosExarar(dto, contencioso));
    }

    private List<DebitoObservacao> gerarObservacoesFromContenciosoDebitosExarar(final ContenciosoDebitosExararDTO dto, final Contencioso contencioso) {
        // Built from the entity's débitos rather than the dto's, and prefixed by the parecer
        // description. The motivoParecer is appended through criarStringParaObservacao.
        return contencioso.getDebitos().stream()
            .filter(e -> !Objects.isNull(e.getDebito()))
            .map(contenciosoDebito -> {
                final String descricaoObservacao = String.format(
                    "%s no contencioso: %s / %s%s",
                    dto.getParecer().getDescricao(),
                    contencioso.getContenciosoId(),
                    contencioso.getExercicio(),
                    criarStringParaObservacao(dto.getMotivoParecer())
                );

                return debitoObservacaoService.gerarDebitoObservacao(DebitoIdDTO.from(contenciosoDebito.getDebito()), descricaoObservacao);
            })
            .toList();
    }

    /**
     * Ends the sentence when the value is blank. Example: "abc" becomes ". abc", while null or
     * spaces become ".".
     */
    private String criarStringParaObservacao(final String valor) {
        return StringUtils.isBlank(valor) ? "." : ". " + valor;
    }
}
