/*
 * Moves a chosen set of debt installments from their current registration to a destination
 * registration, and keeps the linked records in step. The two search methods mark the filter with
 * the reparcelling parameter and reject empty results. The main transfer loads the chosen
 * installments, groups them by their debt and validates them. For each debt it then picks a
 * subdivision number, generates a new debt, repoints the open certificate with its protest,
 * petition and lot records, repoints any instalment plan, writes history notes and marks the old
 * installments as transferred. A per-group subdivision counter is shared across the loop. Last
 * come the attachment upload, the external sync (exceptional mode only) and the save of the
 * transfer record.
 */
package br.com.ralronex.tributos.service.transferenciadebito;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.core.utils.ListUtils;
import br.com.ralronex.core.validation.EloViolation;
import br.com.ralronex.procuradoria.client.feign.EnviaPeticaoProcuradoriaFeignClient;
import br.com.ralronex.procuradoria.dto.AtualizaCadastroCertidaoDTO;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoObservacao;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaObservacao;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.domain.parcelamento.ParcelamentoDebitoOrigem;
import br.com.ralronex.tributos.domain.parcelamento.ParcelamentoReceitaEspelho;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.domain.transferenciadebito.TransferenciaDebito;
import br.com.ralronex.tributos.domain.transferenciadebito.TransferenciaDebitoItem;
import br.com.ralronex.tributos.dto.transferenciadebito.FiltroTDDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.transferenciadebito.TDDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.transferenciadebito.TDDebitosParcelasCheckedDTO;
import br.com.ralronex.tributos.dto.transferenciadebito.TranferirDebitoDTO;
import br.com.ralronex.tributos.params.NextSubdividaValueParams;
import br.com.ralronex.tributos.repository.DebitoParcelaRepository;
import br.com.ralronex.tributos.repository.ProtestoRemessaItemRepository;
import br.com.ralronex.tributos.repository.ProtestoRepository;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.parcelamento.ParcelamentoDebitoOrigemRepository;
import br.com.ralronex.tributos.repository.parcelamento.ParcelamentoReceitaEspelhoRepository;
import br.com.ralronex.tributos.repository.parcelamento.ParcelamentoRepository;
import br.com.ralronex.tributos.repository.transferenciadebito.TransferenciaDebitoParcelaRepository;
import br.com.ralronex.tributos.repository.transferenciadebito.TransferenciaDebitoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.DebitoObservacaoService;
import br.com.ralronex.tributos.service.DebitoParcelaObservacaoService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.GeraDebitoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.SituacaoParcelaService;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaItemService;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.domain.TipoArquivoEnum;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@AllArgsConstructor
public class TransferenciaDebitoService extends CrudService<TransferenciaDebito, Long> {

    private final ParametroGeralService parametroGeralService;
    private final DebitoService debitoService;
    private final GeraDebitoService geraDebitoService;
    private final DocumentoService documentoService;
    private final SituacaoParcelaService situacaoParcelaService;
    private final CadastroGeralService cadastroGeralService;
    private final DebitoObservacaoService debitoObservacaoService;
    private final DebitoParcelaObservacaoService debitoParcelaObservacaoService;
    private final DebitoParcelaRepository debitoParcelaRepository;
    private final ParcelamentoRepository parcelamentoRepository;
    private final ParcelamentoReceitaEspelhoRepository parcelamentoReceitaEspelhoRepository;
    private final ParcelamentoDebitoOrigemRepository parcelamentoDebitoOrigemRepository;
    private final TransferenciaDebitoRepository transferenciaDebitoRepository;
    private final TransferenciaDebitoParcelaRepository transferenciaDebitoParcelaRepository;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final ProtestoRepository protestoRepository;
    private final ProtestoRemessaItemRepository protestoRemessaItemRepository;
    private final ArquivoStorageFeignClient arquivoStorageFeignClient;
    private final LoteCdaItemService loteCdaItemService;
    /**
     * Held as an Optional so the service can start without this client bean; it is only required
     * when certificates must be synced.
     */
    private final Optional<EnviaPeticaoProcuradoriaFeignClient> procuradoriaFeignClient;

    /**
     * A group counter still holding this value has not had a subdivision assigned yet, so the next
     * non-ISS debt of that group asks DebitoService for a fresh number instead of incrementing.
     */
    private static final Long INITIAL_VALUE_NEW_SUB_DIVIDA = 0L;
    /**
     * Subdivisions for ISS homologado debts are looked up from this base plus the last two digits
     * of the old subdivision.
     */
    private static final Long SUBDIVIDA_ISS_HOMOLOGADO_BASE = 100L;

    /**
     * Arguments in order: registration type, registration code, exercise, debt code, subdivision.
     */
    private static final String DEBITO_VIOLATION = "Débito com cadastro: %d/%d, exercício: %d, dívida: %d, sub: %d";
    private static final String DEBITO_PARCELA_VIOLATION = "Parcela com cadastro: %d/%d, exercício: %d, dívida: %d, sub: %d, parcela: %d";
    /**
     * Arguments: exercise/debt/subdivision of the old debt, then old type/code, then destination
     * type/code.
     */
    private static final String DEBITO_OBSERVACAO = "Transferência do débito %d/%d/%d realizada do cadastro %d/%d para o cadastro %d/%d";
    private static final String DEBITO_PARCELA_OBSERVACAO = "Transferência da parcela %d do débito %d/%d/%d realizada do cadastro %d/%d para o cadastro %d/%d";
    /**
     * Database sequence that supplies the id of each new transfer record.
     */
    private static final String SEQUENCE_ID_TRANSFERENCIA = "s05idtransferencia";

    private static final String DEBITOS_PARCELAS_PARCELADOS_REPARCELADOS = "A Transferência de Débito não pode ser executada pois existe débito(s) parcelado(s) ou reparcelado(s)!";
    private static final String DEBITOS_PARCELAS_DIVIDA_ATIVA_OU_JUIZO = "Não é permitido realizar a transferência de débitos para cadastros de contribuintes diferentes quando existir débitos em Dívida Ativa ou Em Juizo. Verifique o(s) débito(s) informado(s) ou o cadastro de transferência!";
    private static final String DEBITOS_PARCELAS_NOT_FOUND = "Não foi possível encontrar os débitos/parcelas com o filtro informado! Verifique se os débitos/parcelas que deseja buscar estão em uma situação válida para a transferência.";
    private static final String EXCEPCIONAL_DESTINO_NAO_AVULSO = "A transferência excepcional de débitos em Dívida Ativa ou Em Juízo deve ter como destino um cadastro avulso.";
    private static final String EXCEPCIONAL_SEM_DEBITO_DIVIDA_ATIVA_OU_JUIZO = "Não há débitos em Dívida Ativa ou Em Juízo entre os selecionados para justificar a transferência excepcional.";
    private static final String TRANSFERENCIA_SEM_ANEXO = "A transferência não possui documento anexado.";
    private static final String ANEXO_SOMENTE_EXCEPCIONAL = "O anexo de documento só é permitido na transferência excepcional, com o fundamento legal informado.";
    private static final String PROCURADORIA_SYNC_ERRO = "Não foi possível atualizar o cadastro da(s) certidão(ões) na procuradoria e a transferência não foi concluída. Tente novamente mais tarde.";

    /**
     * The reparcelling parameter is copied into the filter before the query, so the repository
     * itself can include or exclude reparcelled debts. A page with no content raises the not-found
     * error, and so does a page requested past the last one.
     */
    public Page<TDDebitoParcelaDTO> findDebitosParcelas(FiltroTDDebitoParcelaDTO filtro, Pageable pageable) {
        filtro.setPermiteTransferirDebitosReparcelado(permiteTransferirDebitosReparcelado());
        Page<TDDebitoParcelaDTO> found = transferenciaDebitoParcelaRepository.findDebitosParcelas(filtro, pageable);
        validateAfterFindDebitosParcelas(found);

        return found;
    }

    /**
     * Same filter preparation as the paged search, but only the ids of all matches are returned,
     * for a select-all action; no match raises the not-found error.
     */
    public TDDebitosParcelasCheckedDTO findDebitosParcelasToCheckAll(FiltroTDDebitoParcelaDTO filtro) {
        filtro.setPermiteTransferirDebitosReparcelado(permiteTransferirDebitosReparcelado());
        List<Long> ids = transferenciaDebitoParcelaRepository.findDebitosParcelasToCheckAll(filtro);
        validateAfterFindDebitosParcelasToCheckAll(ids);

        TDDebitosParcelasCheckedDTO dto = new TDDebitosParcelasCheckedDTO();
        dto.setIds(ids);

        return dto;
    }

    /**
     * Plain transfer without an attachment; the null file passes the attachment check in any mode.
     */
    public TransferenciaDebito transferir(TranferirDebitoDTO dto) {
        return transferir(dto, null);
    }

    public TransferenciaDebito transferir(TranferirDebitoDTO dto, MultipartFile anexo) {
        // A transfer is exceptional when a legal ground with non-whitespace text is given. This
        // mode switches the validation rules, allows an attachment and enables the external
        // certificate sync.
        boolean excepcional = StringUtils.isNotBlank(dto.getFundamentoLegal());
        // Checked first, so a misplaced attachment fails before any lookup, sequence use or write.
        validateAnexoSomenteExcepcional(anexo, excepcional);
        CadastroGeral newCadastro = cadastroGeralService.findOne(dto.getIdCadastroDestino());
        List<DebitoParcela> allOldParcelas = debitoParcelaRepository.findByIdDebitoParcelaIn(dto.getIdsDebitosParcelas());
        // Debts are deduplicated through Debito equality, so three installments of one debt give
        // one entry.
        List<Debito> oldDebitos = getDistinctDebitosByParcelas(allOldParcelas);
        // All validation runs before the sequence value is taken and before any record is written.
        validateBeforeTransferir(newCadastro, oldDebitos, allOldParcelas, excepcional);

        Long idTransferencia = sequenceGeneratorRepository.getNextVal(SEQUENCE_ID_TRANSFERENCIA);
        // Keyed by exercise and debt code and shared across the loop, so debts of the same group
        // in the destination get consecutive subdivisions rather than the same one.
        HashMap<String, AtomicLong> newSubDividaByGrupo = new HashMap<>();

        // trimToNull stores the ground without surrounding whitespace, and stores null when none
        // was given.
        TransferenciaDebito transferencia = TransferenciaDebito.from(idTransferencia,
                                                                     dto.getObservacao(),
                                                                     StringUtils.trimToNull(dto.getFundamentoLegal()));
        List<AtualizaCadastroCertidaoDTO> cdasProcuradoria = new ArrayList<>();
        // A HashMap, so debts are visited in no guaranteed order, and the subdivision numbers
        // inside a group follow that visiting order.
        HashMap<Debito, List<DebitoParcela>> oldParcelasByDebito = groupParcelasByDebito(oldDebitos, allOldParcelas);
        // Looked up once and reused for every debt in the loop.
        SituacaoParcela situacaoTransferidoCadastro = findSituacaoTransferidoCadastro();

        oldParcelasByDebito.forEach((oldDebito, oldParcelas) -> {
            // The counter for this debt's group is created at the initial value on first use and
            // reused by later debts of the same group.
            AtomicLong newSubDivida = newSubDividaByGrupo.computeIfAbsent(getSubDividaGrupoKey(oldDebito), key -> new AtomicLong(INITIAL_VALUE_NEW_SUB_DIVIDA));

            iterateNewSubDivida(oldDebito, newCadastro, newSubDivida);
            Debito newDebito = geraDebito(newCadastro, newSubDivida.get(), oldDebito, oldParcelas);

            TransferenciaDebitoItem transferenciaDebitoItem = TransferenciaDebitoItem.from(transferencia, oldDebito, newDebito);

            // The certificate is found by the old debt's keys. Only certificates whose petitions
            // were already sent to the external service yield a sync entry.
            updateCda(oldDebito, newDebito).ifPresent(cdasProcuradoria::add);
            updateParcelamento(oldDebito, newDebito, transferenciaDebitoItem);
            updateObservacoesDebitoOrigem(newCadastro, oldDebito, oldParcelas);
            // Runs after the history notes, which read the old installment keys, and marks each
            // old installment with the transferred situation.
            updateSituacaoParcelasOrigemTransferidas(oldParcelas, situacaoTransferidoCadastro);
            transferencia.getDebitos().add(transferenciaDebitoItem);
        });

        // Uploaded after the loop, so every earlier step has run by the time the file is stored;
        // the returned file id is set on the transfer before it is saved.
        uploadAnexo(transferencia, anexo);

        // The external sync runs only in exceptional mode. If it fails, the exception stops the
        // method before the transfer record is saved.
        if (excepcional) {
            sincronizarCadastroCertidoesProcuradoria(cdasProcuradoria);
        }

        return transferenciaDebitoRepository.save(transferencia);
    }

    /**
     * Takes the lowest-id situation of the transferred-registration type.
     */
    private SituacaoParcela findSituacaoTransferidoCadastro() {
        return situacaoParcelaService.findFirstByTipoSituacaoParcelaOrderById(TipoSituacaoParcela.TRANSFERIDO_CADASTRO.getValue());
    }

    /**
     * Every installment of the debt gets the same situation, and they are persisted in one batch.
     */
    private void updateSituacaoParcelasOrigemTransferidas(List<DebitoParcela> parcelas, SituacaoParcela situacaoTransferidoCadastro) {
        parcelas.forEach(parcela -> parcela.setSituacaoDebito(situacaoTransferidoCadastro));
        debitoParcelaRepository.saveAll(parcelas);
    }

    /**
     * Sets the counter to this debt's new subdivision. ISS homologado debts always ask
     * DebitoService, using a base derived from the old subdivision. Other debts ask for the next
     * free value only when the group counter is still at its initial value, and otherwise take the
     * previous value plus one. Example: two non-ISS debts of exercise 2023, debt 10; if the
     * service answers 3 for the first, the second gets 4 with no further lookup.
     */
    protected void iterateNewSubDivida(Debito oldDebito, CadastroGeral newCadastro, AtomicLong newSubDivida) {
        if (isIssHomologado(oldDebito)) {
            newSubDivida.set(debitoService.getNextSubDividaIssHomologado(oldDebito.getEntidade(),
                                                                         oldDebito.getExercicio(),
                                                                         newCadastro.getTipoCadastro().getValue(),
                                                                         newCadastro.getCadastroGeral(),
                                                                         oldDebito.getDivida().getDivida(),
                                                                         getSubDividaBaseIssHomologado(oldDebito.getSubDivida())));
        } else if (INITIAL_VALUE_NEW_SUB_DIVIDA.equals(newSubDivida.get())) {
            newSubDivida.set(debitoService.getNextValueSubdivida(NextSubdividaValueParams.of(newCadastro.getTipoCadastro().getValue(),
                                                                                             newCadastro.getCadastroGeral(),
                                                                                             oldDebito.getExercicio(),
                                                                                             oldDebito.getDivida().getDivida())));
        } else {
            newSubDivida.set(newSubDivida.incrementAndGet());
        }
    }
    /**
     * Example: exercise 2023 and debt code 10 give the key "2023-10".
     */
    private String getSubDividaGrupoKey(Debito oldDebito) {
        return oldDebito.getExercicio() + "-" + oldDebito.getDivida().getDivida();
    }

    private boolean isIssHomologado(Debito oldDebito) {
        return TipoDivida.ISS_HOMOLOGADO.equals(oldDebito.getDivida().getTipoDivida());
    }

    /**
     * Keeps the last two digits of the old subdivision on top of the base: 237 becomes 100 + 37 =
     * 137, and 5 becomes 105.
     */
    private Long getSubDividaBaseIssHomologado(Long subDivida) {
        return SUBDIVIDA_ISS_HOMOLOGADO_BASE + (subDivida % 100);
    }

    /**
     * Each debt maps to the installments whose debt id matches its own; the map relies on Debito
     * equals and hashCode for its keys.
     */
    private HashMap<Debito, List<DebitoParcela>> groupParcelasByDebito(List<Debito> debitos, List<DebitoParcela> parcelas) {
        HashMap<Debito, List<DebitoParcela>> parcelasByDebito = new HashMap<>();
        debitos.forEach(debito -> {
            parcelasByDebito.put(debito, filterParcelasByDebito(debito, parcelas));
        });
        return parcelasByDebito;
    }

    /**
     * hasContent is false both for a query with no matches and for a page index beyond the
     * results.
     */
    private void validateAfterFindDebitosParcelas(Page<TDDebitoParcelaDTO> found) {
        if (!found.hasContent()) {
            throw new EloValidationException(DEBITOS_PARCELAS_NOT_FOUND);
        }
    }

    private void validateAfterFindDebitosParcelasToCheckAll(List<Long> ids) {
        // Comparing with Boolean.TRUE means a null answer from safeIsEmpty is treated as not
        // empty.
        if (Boolean.TRUE.equals(ListUtils.safeIsEmpty(ids))) {
            throw new EloValidationException(DEBITOS_PARCELAS_NOT_FOUND);
        }
    }

    /**
     * The reparcelling rule applies in both modes. In normal mode, installments in active debt or
     * in court are allowed only when every installment belongs to the destination's person. In
     * exceptional mode the destination must be a standalone (avulso) registration and at least one
     * selected installment must be in active debt or in court.
     */
    private void validateBeforeTransferir(CadastroGeral newCadastro, List<Debito> debitos, List<DebitoParcela> parcelas, boolean excepcional) {
        validatePermiteTransferirDebitosReparcelado(debitos);

        if (!excepcional) {
            validatePermiteTransferirParcelasDividaAtivaOuJuizo(newCadastro, parcelas);
            return;
        }

        if (!newCadastro.getTipoCadastro().isAvulso()) {
            throw new EloValidationException(EXCEPCIONAL_DESTINO_NAO_AVULSO);
        }

        validateExisteParcelaDividaAtivaOuJuizo(parcelas);
    }

    /**
     * Exceptional mode has to be justified by at least one installment in active debt or in court;
     * otherwise it is rejected.
     */
    private void validateExisteParcelaDividaAtivaOuJuizo(List<DebitoParcela> parcelas) {
        boolean nenhumaEmDividaAtivaOuJuizo = parcelas.stream().noneMatch(DebitoParcela::isEmDividaAtivaOrJuizo);

        if (nenhumaEmDividaAtivaOuJuizo) {
            throw new EloValidationException(EXCEPCIONAL_SEM_DEBITO_DIVIDA_ATIVA_OU_JUIZO);
        }
    }

    /**
     * Searches by the old debt's entity, exercise, registration, debt code and subdivision; the
     * caller treats a null result as no open certificate.
     */
    private Documento findCdaEmAberto(Debito debito) {
        return documentoService.findCdaEmAbertoByDebito(debito.getEntidade(),
                                               debito.getExercicio(),
                                               debito.getTipoCadastro(),
                                               debito.getCadastroGeralId(),
                                               debito.getDivida().getDivida(),
                                               debito.getSubDivida());
    }

    /**
     * When the parameter allows reparcelled debts, no check is made; otherwise any parcelled or
     * reparcelled debt blocks the transfer.
     */
    private void validatePermiteTransferirDebitosReparcelado(List<Debito> debitos) {
        if (permiteTransferirDebitosReparcelado()) {
            return;
        }

        validateExisteDebitoReparcelado(debitos);
    }

    /**
     * Read from the general parameters on every call, so a change takes effect on the next search
     * or transfer.
     */
    private boolean permiteTransferirDebitosReparcelado() {
        return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.PERMITE_TRANSFERIR_DEBITOS_REPARC);
    }

    /**
     * Every offending debt is listed as its own violation under one error message.
     */
    private void validateExisteDebitoReparcelado(List<Debito> debitos) {
        List<Debito> parceladosOuReparcelados = filterParceladosOuReparcelados(debitos);
        if (!parceladosOuReparcelados.isEmpty()) {
            List<EloViolation> violations = getDebitoViolations(parceladosOuReparcelados);
            throw new EloValidationException(DEBITOS_PARCELAS_PARCELADOS_REPARCELADOS, violations);
        }
    }

    private List<Debito> filterParceladosOuReparcelados(List<Debito> debitos) {
        return debitos.stream().filter(Debito::isParceladoOrReparcelado).collect(Collectors.toList());
    }

    private void validatePermiteTransferirParcelasDividaAtivaOuJuizo(CadastroGeral newCadastro, List<DebitoParcela> parcelas) {
        if (isTransferenciaParaOMesmoContribuinte(newCadastro, parcelas)) {
            return;
        }

        validateExisteParcelasDividaAtivaOuJuizo(parcelas);
    }

    /**
     * Compares the person of each selected installment with the destination's person.
     */
    private boolean isTransferenciaParaOMesmoContribuinte(CadastroGeral newCadastro, List<DebitoParcela> parcelas) {
        List<Pessoa> pessoasByDebitos = parcelas.stream().map(DebitoParcela::getPessoa).collect(Collectors.toList());

        return allPessoasMatchByCadastro(newCadastro, pessoasByDebitos);
    }

    private boolean allPessoasMatchByCadastro(CadastroGeral newCadastro, List<Pessoa> pessoasByDebitos) {
        // Objects.equals treats two null person ids as equal, and an empty list matches by
        // default, so in both cases the active-debt check is skipped.
        return pessoasByDebitos.stream().allMatch(pessoa -> Objects.equals(pessoa.getId(), newCadastro.getPessoa().getId()));
    }

    /**
     * Raises one error listing each installment in active debt or in court.
     */
    private void validateExisteParcelasDividaAtivaOuJuizo(List<DebitoParcela> parcelas) {
        List<DebitoParcela> emDividaAtivaOuEmJuizo = filterParcelasDividaAtivaOuJuizo(parcelas);
        if (!emDividaAtivaOuEmJuizo.isEmpty()) {
            List<EloViolation> violations = getDebitoParcelaViolations(emDividaAtivaOuEmJuizo);
            throw new EloValidationException(DEBITOS_PARCELAS_DIVIDA_ATIVA_OU_JUIZO, violations);
        }
    }

    private List<DebitoParcela> filterParcelasDividaAtivaOuJuizo(List<DebitoParcela> parcelas) {
        return parcelas.stream().filter(DebitoParcela::isEmDividaAtivaOrJuizo).collect(Collectors.toList());
    }

    private List<EloViolation> getDebitoViolations(List<Debito> debitos) {
        return debitos.stream().map(this::getDebitoViolation).collect(Collectors.toList());
    }

    /**
     * Registration code comes from the related registration entity, while the type comes from the
     * debt itself.
     */
    private EloViolation getDebitoViolation(Debito debito) {
        return new EloViolation(String.format(DEBITO_VIOLATION,
                                              debito.getTipoCadastro(),
                                              debito.getCadastroGeral().getCadastroGeral(),
                                              debito.getExercicio(),
                                              debito.getDivida().getDivida(),
                                              debito.getSubDivida()));
    }

    private List<EloViolation> getDebitoParcelaViolations(List<DebitoParcela> parcelas) {
        return parcelas.stream().map(this::getDebitoParcelaViolation).collect(Collectors.toList());
    }

    /**
     * Every value is taken from the installment's composite key, so the message shows the
     * installment's own registration and subdivision.
     */
    private EloViolation getDebitoParcelaViolation(DebitoParcela parcela) {
        return new EloViolation(String.format(DEBITO_PARCELA_VIOLATION,
                                              parcela.getId().getTipoCadastro(),
                                              parcela.getId().getCadastroGeral(),
                                              parcela.getId().getExercicio(),
                                              parcela.getId().getDivida(),
                                              parcela.getId().getSubDivida(),
                                              parcela.getId().getParcela()));
    }

    /**
     * Only the tax lines present on the selected installments are passed, so a partial selection
     * yields a new debt with just those lines.
     */
    private Debito geraDebito(CadastroGeral newCadastro, Long newSubDivida, Debito debito, List<DebitoParcela> parcelas) {
        List<DebitoTributo> tributos = filterTributosByDebito(debito, parcelas);
        return geraDebitoService.geraDebitoTransferencia(newCadastro, newSubDivida, debito, parcelas, tributos);
    }

    /**
     * Repoints the open certificate of the old debt, its items, any protest items, linked
     * petitions and lot items to the new debt and registration. A sync entry is returned only when
     * at least one linked petition is flagged as sent; with no open certificate nothing is
     * changed.
     */
    private Optional<AtualizaCadastroCertidaoDTO> updateCda(Debito oldDebito, Debito newDebito) {
        Documento cda = findCdaEmAberto(oldDebito);
        if (Objects.isNull(cda)) {
            return Optional.empty();
        }
        // Each active-debt item takes the new debt together with its registration type, code and
        // subdivision.
        cda.getDocumentoItemDividaAtivas().forEach(item -> {
            item.setDebito(newDebito);
            item.setTipoCadastro(newDebito.getTipoCadastro());
            item.setCadastroGeral(newDebito.getCadastroGeralId());
            item.setSubDivida(newDebito.getSubDivida());
        });
        // The header takes its type from the new debt's registration entity, while the items take
        // it from the debt.
        cda.setTipoCadastro(newDebito.getCadastroGeral().getTipoCadastro());
        cda.setCodigoCadastroGeral(newDebito.getCadastroGeralId());
        cda.setCadastroGeral(newDebito.getCadastroGeral());
        documentoService.update(cda);
        updateProtestoRemessaItens(cda, newDebito);
        List<Documento> peticoesVinculadas = updatePeticoesVinculadas(cda, newDebito);
        updateLoteCdaItensVinculados(cda, newDebito);
        // Boolean.TRUE.equals treats a null flag as not sent.
        boolean enviadaProcuradoria = peticoesVinculadas.stream().anyMatch(peticao -> Boolean.TRUE.equals(peticao.getEnviadoProcuradoria()));
        if (!enviadaProcuradoria) {
            return Optional.empty();
        }
        return Optional.of(createAtualizaCadastroCertidaoDTO(oldDebito, newDebito, cda));
    }

    /**
     * Each petition is saved one by one, and the list is returned so the caller can check the sent
     * flags.
     */
    private List<Documento> updatePeticoesVinculadas(Documento cda, Debito newDebito) {
        List<Documento> peticoes = documentoService.findPeticoesByCertidaoDividaAtiva(cda);
        peticoes.forEach(peticao -> {
            peticao.setTipoCadastro(newDebito.getCadastroGeral().getTipoCadastro());
            peticao.setCodigoCadastroGeral(newDebito.getCadastroGeralId());
            peticao.setCadastroGeral(newDebito.getCadastroGeral());
            documentoService.update(peticao);
        });
        return peticoes;
    }

    /**
     * Only the registration of each lot item is changed, and each is saved on its own.
     */
    private void updateLoteCdaItensVinculados(Documento cda, Debito newDebito) {
        loteCdaItemService.findByDocumento(cda).forEach(item -> {
            item.setCadastroGeral(newDebito.getCadastroGeral());
            loteCdaItemService.update(item);
        });
    }

    /**
     * With no protest for the certificate nothing happens; otherwise all its remittance items get
     * the new registration type and code and are saved in one batch.
     */
    private void updateProtestoRemessaItens(Documento cda, Debito newDebito) {
        protestoRepository.findByDocumento(cda).ifPresent(protesto -> {
            List<ProtestoRemessaItem> itens = protestoRemessaItemRepository.findByProtesto(protesto);
            itens.forEach(item -> {
                item.setTipoCadastro(newDebito.getTipoCadastro());
                item.setCadastroGeral(newDebito.getCadastroGeralId());
            });
            protestoRemessaItemRepository.saveAll(itens);
        });
    }

    /**
     * Carries both the previous and the new registration keys next to the certificate number and
     * exercise, so the remote side can find the certificate and move it.
     */
    private AtualizaCadastroCertidaoDTO createAtualizaCadastroCertidaoDTO(Debito oldDebito, Debito newDebito, Documento cda) {
        AtualizaCadastroCertidaoDTO dto = new AtualizaCadastroCertidaoDTO();
        dto.setDocumento(cda.getDocumento());
        dto.setExercicio(cda.getExercicio());
        dto.setTipoCadastroAnterior(oldDebito.getTipoCadastro());
        dto.setCadastroGeralAnterior(oldDebito.getCadastroGeralId());
        dto.setTipoCadastro(newDebito.getTipoCadastro());
        dto.setCadastroGeral(newDebito.getCadastroGeralId());
        return dto;
    }

    /**
     * An empty list makes no remote call and does not need the client. A missing client, or any
     * exception from the call, becomes a validation error; the remote cause is only logged.
     */
    private void sincronizarCadastroCertidoesProcuradoria(List<AtualizaCadastroCertidaoDTO> cdas) {
        if (cdas.isEmpty()) {
            return;
        }

        EnviaPeticaoProcuradoriaFeignClient client = procuradoriaFeignClient.orElseThrow(() -> new EloValidationException("Client da procuradoria não está disponível"));

        try {
            client.atualizarCadastroCertidao(cdas);
        } catch (Exception e) {
            log.error("Erro ao atualizar o cadastro das certidões na procuradoria", e);
            throw new EloValidationException(PROCURADORIA_SYNC_ERRO);
        }
    }

    private void validateAnexoSomenteExcepcional(MultipartFile anexo, boolean excepcional) {
        // Null or empty files are allowed in any mode; a file with content is allowed only in
        // exceptional mode.
        if (Objects.nonNull(anexo) && !anexo.isEmpty() && !excepcional) {
            throw new EloValidationException(ANEXO_SOMENTE_EXCEPCIONAL);
        }
    }

    private void uploadAnexo(TransferenciaDebito transferencia, MultipartFile anexo) {
        // Runs of whitespace in the file name become one underscore, so "nota fiscal  1.pdf" is
        // stored as "nota_fiscal_1.pdf"; a missing name stays null.
        if (!Objects.isNull(anexo) && !anexo.isEmpty()) {
            ArquivoDTO arquivoDTO = ArquivoDTO
                .builder()
                .usuario(SecurityUtils.getUserId())
                .tipo(TipoArquivoEnum.OUTROS)
                .modulo(Modulo.OXY_TRIBUTOS)
                .mimeType(anexo.getContentType())
                .nome(Optional.ofNullable(anexo.getOriginalFilename()).map(s -> s.replaceAll("\\s+", "_")).orElse(null))
                .build();
            transferencia.setIdArquivo(arquivoStorageFeignClient.createWithFile(arquivoDTO, anexo).getId());
        }
    }

    /**
     * Three lookups, each with its own error: the transfer, its file id, then the stored file. The
     * signed download URL of that file is returned.
     */
    public String getUrlAnexo(Long idTransferencia) {
        TransferenciaDebito transferencia = Optional
            .ofNullable(findOne(idTransferencia))
            .orElseThrow(() ->  new EloValidationException(String.format("Não foi encontrada a transferência de débito com o código %d", idTransferencia)));

        Long idArquivo = Optional
            .ofNullable(transferencia.getIdArquivo())
            .orElseThrow(() -> new EloValidationException(TRANSFERENCIA_SEM_ANEXO));

        ArquivoDTO arquivo = Optional
            .ofNullable(arquivoStorageFeignClient.findOne(idArquivo))
            .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado arquivo no Unico com o id %d", idArquivo)));

        return arquivoStorageFeignClient.getUrlDownload(arquivo.getFullPath(), arquivo.getNome()).getUrlAssinada();
    }

    /**
     * Only parcelled or reparcelled debts reach this path, which is possible only when the
     * parameter allows them. The plan is moved to the new registration, the old debt is swapped
     * for the new one by id in its debt list, the plan is linked to the transfer item, and its
     * mirror and origin rows are then repointed.
     */
    private void updateParcelamento(Debito oldDebito, Debito newDebito, TransferenciaDebitoItem transferenciaDebitoItem) {
        if (oldDebito.isParceladoOrReparcelado()) {
            Parcelamento parcelamento = parcelamentoRepository.findOne(oldDebito.getIdParcelamento());
            parcelamento.setCadastroGeral(newDebito.getCadastroGeral());
            parcelamento.getDebitos().removeIf(d -> d.getId().equals(oldDebito.getId()));
            parcelamento.getDebitos().add(newDebito);
            parcelamentoRepository.save(parcelamento);
            transferenciaDebitoItem.setParcelamento(parcelamento);
            updateAllParcelamentoReceitaEspelho(oldDebito, newDebito, parcelamento);
            updateAllParcelamentoDebitoOrigem(oldDebito, newDebito, parcelamento);
        }
    }

    private void updateAllParcelamentoReceitaEspelho(Debito oldDebito, Debito newDebito, Parcelamento parcelamento) {
        // Mirror rows whose new debt was the old debt now point to the debt created by this
        // transfer.
        List<ParcelamentoReceitaEspelho> espelhos = parcelamentoReceitaEspelhoRepository.findByParcelamentoAndDebitoNovo(parcelamento.getId(), oldDebito.getId());
        espelhos.forEach(espelho -> espelho.setDebitoNovo(newDebito));
        parcelamentoReceitaEspelhoRepository.saveAll(espelhos);
    }

    /**
     * Origin rows are rebuilt as copies that keep the original debt from each key and point to the
     * new debt; the old rows are deleted before the copies are saved.
     */
    private void updateAllParcelamentoDebitoOrigem(Debito oldDebito, Debito newDebito, Parcelamento parcelamento) {
        List<ParcelamentoDebitoOrigem> origens = parcelamentoDebitoOrigemRepository.findByParcelamentoAndDebitoNovo(parcelamento.getId(), oldDebito.getId());
        List<ParcelamentoDebitoOrigem> copies = new ArrayList<>();
        origens.forEach(origem -> {
            copies.add(origem.copy(parcelamento,origem.getId().getDebito(), newDebito));
        });
        parcelamentoDebitoOrigemRepository.deleteAll(origens);
        parcelamentoDebitoOrigemRepository.saveAll(copies);
    }

    /**
     * One note for the old debt and one per selected installment, each saved through its own
     * service.
     */
    private void updateObservacoesDebitoOrigem(CadastroGeral cadastro, Debito debito, List<DebitoParcela> parcelas) {
        updateObservacaoDebitoOrigem(cadastro, debito);
        updateObservacoesParcelasOrigem(cadastro, parcelas);
    }

    private void updateObservacaoDebitoOrigem(CadastroGeral cadastro, Debito debito) {
        DebitoObservacao observacao = createDebitoObservacao(cadastro, debito);
        debitoObservacaoService.save(observacao);
    }

    /**
     * Example: debt 2023/10/1 moved from registration 1/500 to 1/800 gives "Transferência do
     * débito 2023/10/1 realizada do cadastro 1/500 para o cadastro 1/800".
     */
    private DebitoObservacao createDebitoObservacao(CadastroGeral cadastro, Debito debito) {
        String observacao = String.format(DEBITO_OBSERVACAO,
                                          debito.getExercicio(),
                                          debito.getDivida().getDivida(),
                                          debito.getSubDivida(),
                                          debito.getTipoCadastro(),
                                          debito.getCadastroGeralId(),
                                          cadastro.getTipoCadastro().getValue(),
                                          cadastro.getCadastroGeral());
        return DebitoObservacao.from(debito, observacao);
    }

    private void updateObservacoesParcelasOrigem(CadastroGeral cadastro, List<DebitoParcela> parcelas) {
        List<DebitoParcelaObservacao> observacoes = createParcelaObservacoes(cadastro, parcelas);
        debitoParcelaObservacaoService.saveAll(observacoes);
    }

    private List<DebitoParcelaObservacao> createParcelaObservacoes(CadastroGeral cadastro, List<DebitoParcela> parcelas) {
        return parcelas.stream()
                       .map(parcela -> createParcelaObservacao(cadastro, parcela))
                       .collect(Collectors.toList());
    }

    /**
     * Values come from the installment's composite key, with the installment number first,
     * followed by the destination type and code.
     */
    private DebitoParcelaObservacao createParcelaObservacao(CadastroGeral cadastro, DebitoParcela parcela) {
        String observacao = String.format(DEBITO_PARCELA_OBSERVACAO,
                                          parcela.getId().getParcela(),
                                          parcela.getId().getExercicio(),
                                          parcela.getId().getDivida(),
                                          parcela.getId().getSubDivida(),
                                          parcela.getId().getTipoCadastro(),
                                          parcela.getId().getCadastroGeral(),
                                          cadastro.getTipoCadastro().getValue(),
                                          cadastro.getCadastroGeral());
        return DebitoParcelaObservacao.from(parcela, observacao);
    }

    /**
     * Order follows the first appearance of each debt among the installments.
     */
    private List<Debito> getDistinctDebitosByParcelas(List<DebitoParcela> parcelas) {
        return parcelas.stream()
                       .map(DebitoParcela::getDebito)
                       .distinct()
                       .collect(Collectors.toList());
    }

    /**
     * Matches on debt id with Objects.equals rather than on entity equality.
     */
    private List<DebitoParcela> filterParcelasByDebito(Debito debito, List<DebitoParcela> parcelas) {
        return parcelas.stream()
                       .filter(parcela -> Objects.equals(parcela.getDebito().getId(), debito.getId()))
                       .collect(Collectors.toList());
    }

    /**
     * Keeps each tax line of the debt whose tax appears on at least one selected installment, with
     * duplicates removed.
     */
    private List<DebitoTributo> filterTributosByDebito(Debito debito, List<DebitoParcela> parcelas) {
        return debito.getTributos()
                     .stream()
                     .filter(pt -> filterDebitoTributoByParcelas(pt, parcelas))
                     .distinct()
                     .collect(Collectors.toList());
    }

    /**
     * Flattens the tax lines of all given installments and compares tax identifiers, so one match
     * on any installment is enough.
     */
    private boolean filterDebitoTributoByParcelas(DebitoTributo debitoTributo, List<DebitoParcela> parcelas) {
        return parcelas.stream()
                       .flatMap(parcela -> parcela.getTributos().stream())
                       .anyMatch(parcelaTributo -> debitoTributo.getId().getTributo().equals(parcelaTributo.getTributo()));
    }
}
