/*
 * Manages Super Simples event files and applies their events to taxpayers' fiscal regime periods.
 * An upload is read as UTF-8 and hashed with SHA-256; a hash already on record blocks the import.
 * Otherwise a record is saved in CRIADO and the file is sent to storage, and the hash and storage
 * id are kept on the record. Import status moves through IMPORTANDO, IMPORTADO or ERRO_IMPORTACAO,
 * and an error clears the hash so the same file can be sent again. Per-CNPJ items can be searched
 * with RSQL. An async task applies each item's inclusion, exclusion or rectification to the
 * matching registrations, with start and finish notifications.
 */
package br.com.ralronex.tributos.service.supersimples.evento;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscal;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscalPeriodo;
import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesArquivoEvento;
import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesArquivoEventoCnpj;
import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesEvento;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.supersimples.evento.SuperSimplesArquivoEventoItemDTO;
import br.com.ralronex.tributos.enums.supersimples.evento.SituacaoSuperSimplesArquivoEvento;
import br.com.ralronex.tributos.enums.supersimples.evento.TipoEventoSuperSimples;
import br.com.ralronex.tributos.repository.supersimples.evento.SuperSimplesArquivoEventoCnpjRepository;
import br.com.ralronex.tributos.repository.supersimples.evento.SuperSimplesArquivoEventoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.CadastroMobiliarioService;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.RegimeFiscalPeriodoService;
import br.com.ralronex.tributos.service.RegimeFiscalService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.domain.TipoArquivoEnum;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.digest.DigestUtils;
import org.openl.util.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@RequiredArgsConstructor
public class SuperSimplesArquivoEventoService extends CrudService<SuperSimplesArquivoEvento, Long> {

    private final SuperSimplesArquivoEventoRepository arquivoEventoRepository;
    private final SuperSimplesArquivoEventoCnpjRepository arquivoEventoCnpjRepository;
    private final RegimeFiscalPeriodoService regimeFiscalPeriodoService;
    private final ArquivoStorageFeignClient arquivoStorageClient;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final NotificacaoService notificacaoService;
    private final RegimeFiscalService regimeFiscalService;
    private final CadastroMobiliarioService cadastroMobiliarioService;
    private final ParametroGeralService parametroGeralService;

    /**
     * notifyCliente looks up the notification text here by status; a status missing from this map
     * gives a null message.
     */
    private static final Map<NotificationStatus, String> mensagensNotificacaoAtualizacaoRegimeFiscal = Map.of(
            NotificationStatus.STARTED, "Iniciado atualização do regime fiscal",
            NotificationStatus.COMPLETED, "Concluído atualização do regime fiscal",
            NotificationStatus.FAILED, "Atualização do regime fiscal falhou");

    /**
     * The hash is taken over the decoded UTF-8 text, not the raw bytes. The record is saved before
     * the upload because its generated id goes into the upload metadata. If the upload call
     * throws, that saved record stays in CRIADO with no hash or storage id.
     */
    public SuperSimplesArquivoEvento prepareImportFile(MultipartFile file) throws IOException {
        String conteudo = new String(file.getBytes(), StandardCharsets.UTF_8);
        String hash = DigestUtils.sha256Hex(conteudo);
        // Only a record that still holds this hash blocks the import. Records that ended in
        // ERRO_IMPORTACAO had their hash cleared, so they do not block it.
        this.findByHash(hash).ifPresent(arquivo -> {
            throw new EloValidationException(String.format("Esse arquivo já foi importado no arquivo de evento %d.",
                    arquivo.getId()));
        });

        SuperSimplesArquivoEvento arquivoEvento = this.createArquivoEvento(file.getOriginalFilename());
        this.uploadArquivoEvento(arquivoEvento, file, hash);

        return arquivoEvento;
    }

    public Optional<SuperSimplesArquivoEvento> findByHash(String hash) {
        return this.arquivoEventoRepository.findByHash(hash);
    }

    /**
     * save returns the persisted entity, whose generated id later callers depend on.
     */
    public SuperSimplesArquivoEvento createArquivoEvento(String nomeArquivo) {
        SuperSimplesArquivoEvento arquivoEvento = new SuperSimplesArquivoEvento();
        arquivoEvento.setNomeArquivo(nomeArquivo);
        arquivoEvento.setDataImportacao(LocalDate.now());
        arquivoEvento.setUsuario(SecurityUtils.getUserAise());
        arquivoEvento.setSituacao(SituacaoSuperSimplesArquivoEvento.CRIADO);

        return this.arquivoEventoRepository.save(arquivoEvento);
    }

    /**
     * Expects an already saved event whose id is set, because that id is written into the storage
     * metadata under "idarquivoevento".
     */
    public void uploadArquivoEvento(SuperSimplesArquivoEvento arquivoEvento, MultipartFile file, String hash) {
        Map<String, String> metadados = new HashMap<>();
        metadados.put("idarquivoevento", arquivoEvento.getId().toString());

        ArquivoDTO arquivoDTO = new ArquivoDTO(null, file.getOriginalFilename(), SecurityUtils.getUserId(),
                TipoArquivoEnum.OUTROS, Modulo.OXY_TRIBUTOS, "/super-simples-evento", LocalDate.now(), "text/plain",
                null, null, metadados);

        // The returned storage id becomes idArquivo, which the job starter later passes to the
        // batch job.
        ArquivoDTO result = this.arquivoStorageClient.createWithFile(arquivoDTO, file);

        // The hash and storage id are set only after the storage call returns, so a failed upload
        // leaves no hash to block a retry.
        arquivoEvento.setHash(hash);
        arquivoEvento.setIdArquivo(result.getId());
        this.arquivoEventoRepository.save(arquivoEvento);
    }

    /**
     * A missing id raises a validation error that names the id, rather than returning null.
     */
    private SuperSimplesArquivoEvento getArquivoEvento(Long id) {
        return this.arquivoEventoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(
                String.format("Não foi possível encontrar o arquivo de evento do Super Simples com o id %d.", id)));
    }

    public void iniciarImportacao(Long idArquivoEvento) {
        this.updateSituacaoArquivo(idArquivoEvento, SituacaoSuperSimplesArquivoEvento.IMPORTANDO, Boolean.FALSE);
    }

    public void finalizarImportacaoSucesso(Long idArquivoEvento) {
        this.updateSituacaoArquivo(idArquivoEvento, SituacaoSuperSimplesArquivoEvento.IMPORTADO, Boolean.FALSE);
    }

    public void finalizarImportacaoErro(Long idArquivoEvento) {
        this.updateSituacaoArquivo(idArquivoEvento, SituacaoSuperSimplesArquivoEvento.ERRO_IMPORTACAO, Boolean.TRUE);
    }

    /**
     * limparHash is unboxed, so it must not be null; the three public callers always pass a
     * constant. Clearing the hash on error takes the file out of the duplicate check in
     * prepareImportFile.
     */
    private void updateSituacaoArquivo(Long idArquivoEvento, SituacaoSuperSimplesArquivoEvento situacao,
                                       Boolean limparHash) {
        SuperSimplesArquivoEvento arquivoEvento = this.getArquivoEvento(idArquivoEvento);
        if (limparHash) {
            arquivoEvento.setHash(null);
        }
        arquivoEvento.setSituacao(situacao);
        this.arquivoEventoRepository.save(arquivoEvento);
    }

    /**
     * The user's filter is wrapped in parentheses and ANDed with the event-file filter, so an "or"
     * inside it cannot widen the results to other files. For example, id 7 with search "cnpj==1"
     * gives "(id.arquivoEvento.id==7) and (cnpj==1)". Unbalanced parentheses are rejected because
     * they could break that grouping.
     */
    public Page<SuperSimplesArquivoEventoItemDTO> searchItens(Long idArquivoEvento, String search, Pageable pageable) {
        String queryArquivo = String.format("id.arquivoEvento.id==%d", idArquivoEvento);
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        String queryFinal = StringUtils.isBlank(search) ? queryArquivo : String.format("(%s) and (%s)", queryArquivo,
                search);

        Specification<SuperSimplesArquivoEventoCnpj> specification = RsqlUtils.createSpecFrom(getEm(), queryFinal);

        return this.arquivoEventoCnpjRepository.findAll(specification, pageable)
                .map(SuperSimplesArquivoEventoItemDTO::from);
    }

    /**
     * The user is captured first because the task record and both notifications use it. Any
     * exception from the update is caught and recorded as a failed execution with a FAILED
     * notification, so it never leaves this method.
     */
    @Async
    @Transactional
    public void updateRegimeFiscalAsync(Long idArquivoEvento) {
        UserSecurityDTO user = SecurityUtils.getUserSecurityDTO();
        TarefaAssincronaExecucao execucao = this.startTarefaAtualizacaoRegimeFiscal(idArquivoEvento);

        Optional<UUID> notificacao = this.notifyInicio(execucao, user);
        try {
            this.updateRegimeFiscalByArquivoEvento(idArquivoEvento);
            this.stopTarefa(execucao, notificacao, user, NotificationStatus.COMPLETED, null);
        } catch (Exception e) {
            this.stopTarefa(execucao, notificacao, user, NotificationStatus.FAILED, e);
        }
    }

    private TarefaAssincronaExecucao startTarefaAtualizacaoRegimeFiscal(Long idArquivoEvento) {
        return this.tarefaAssincronaService.createTarefaAtualizacaoRegimeFiscalSuperSimples(idArquivoEvento);
    }

    /**
     * The id from the start notification is passed back in on completion or failure, and the
     * notification service receives it together with the new status.
     */
    private Optional<UUID> notifyCliente(TarefaAssincronaExecucao execucao, Optional<UUID> idNotificacao,
                                         UserSecurityDTO user, NotificationStatus status) {
        TarefaAssincrona tarefa = execucao.getTarefaAssincrona();

        return this.notificacaoService.send(tarefa.getTipo().getDescricao(),
                mensagensNotificacaoAtualizacaoRegimeFiscal.get(status), tarefa, idNotificacao, user, status);
    }

    private Optional<UUID> notifyInicio(TarefaAssincronaExecucao execucao, UserSecurityDTO user) {
        return this.notifyCliente(execucao, Optional.empty(), user, NotificationStatus.STARTED);
    }

    /**
     * A FAILED status needs a non-null exception, because its message is what gets stored on the
     * execution.
     */
    private void stopTarefa(TarefaAssincronaExecucao execucao, Optional<UUID> idNotificacao,
                            UserSecurityDTO user, NotificationStatus status, Exception exception) {
        if (status == NotificationStatus.FAILED) {
            this.tarefaAssincronaService.marcarExecucaoComErro(execucao, exception.getMessage());
        } else {
            this.tarefaAssincronaService.finalizarExecucao(execucao);
        }

        this.notifyCliente(execucao, idNotificacao, user, status);
    }

    /**
     * A null value from the general parameter service becomes a validation error that names the
     * missing parameter.
     */
    private Long getParametroObrigatorio(ParametroGeralEnum parametro) {
        return Optional.ofNullable(this.parametroGeralService.getParamValueAsLong(parametro,
                        ModuloEnum.MODULO_TRIBUTARIO.getValue()))
                .orElseThrow(() -> new EloValidationException("O parametro " + parametro.getValue() +
                        " não foi configurado."));
    }

    /**
     * Only the digits are checked. For example, "00.000.000/0000-00" reduces to all zeros and is
     * skipped, while "12.345.678/0001-90" is processed.
     */
    public boolean isCnpjValidoParaProcessamento(String cnpj) {
        if (cnpj == null || cnpj.isBlank()) {
            return false;
        }
        String somenteDigitos = cnpj.replaceAll("\\D", "");
        // CNPJ composto apenas por zeros não é processado
        return !somenteDigitos.matches("0+");
    }

    /**
     * Both regime ids are read once, before any item is touched, so a missing parameter aborts the
     * run without changing anything. Items are then handled one by one, and an exception on one
     * item stops all the items after it.
     */
    public void updateRegimeFiscalByArquivoEvento(Long idArquivoEvento) {
        Long idRegimeFiscalSimei = this.getParametroObrigatorio(ParametroGeralEnum.REGIME_FISCAL_SIMEI);
        Long idRegimeFiscalSuperSimples = this.getParametroObrigatorio(ParametroGeralEnum.REGIME_FISCAL_SUPER_SIMPLES);

        this.arquivoEventoCnpjRepository.findByIdArquivoEvento(idArquivoEvento)
                .stream()
                .filter(item -> this.isCnpjValidoParaProcessamento(item.getCnpj()))
                .forEach(item -> this.handleItemAtualizacaoRegimeFiscal(item,
                            idRegimeFiscalSimei, idRegimeFiscalSuperSimples));
    }

    /**
     * Items with no event, or an event with no type, are skipped. The SIMEI regime is chosen
     * whenever the item has a SIMEI option number; otherwise the Super Simples regime is used.
     * Every registration the CNPJ lookup returns gets the event applied, and an empty result
     * changes nothing.
     */
    private void handleItemAtualizacaoRegimeFiscal(SuperSimplesArquivoEventoCnpj item, Long idRegimeFiscalSimei,
                                                   Long idRegimeFiscalSuperSimples) {
        TipoEventoSuperSimples tipoEvento = Optional.ofNullable(item.getEvento())
                .map(SuperSimplesEvento::getTipoEvento)
                .orElse(null);
        if (tipoEvento == null) {
            return;
        }

        Long idRegimeFiscal = item.getNumeroOpcaoSimei() != null ? idRegimeFiscalSimei : idRegimeFiscalSuperSimples;

        this.cadastroMobiliarioService.findByCnpjBaseAndSituacaoAtual(item.getCnpj())
                .forEach(cadastro -> this.applyEventoRegimeFiscal(tipoEvento, item, cadastro, idRegimeFiscal));
    }

    private void applyEventoRegimeFiscal(TipoEventoSuperSimples evento, SuperSimplesArquivoEventoCnpj item,
                                         CadastroMobiliario cadastro, Long idRegimeFiscal) {
        // Event types other than these three fall into the empty default branch and are ignored.
        switch (evento) {
            case EXCLUSAO -> this.executeExclusaoRegimeFiscal(item, cadastro.getCadastroGeralISS());
            case RETIFICACAO -> this.executeRetificacaoRegimeFiscal(item, cadastro.getCadastroGeralISS());
            case INCLUSAO -> this.executeInclusaoRegimeFiscal(item, cadastro, idRegimeFiscal);
            default -> {
            }
        }
    }

    /**
     * Closes the period that has the item's option number, falling back to the registration's last
     * period. The period's end date is set to the event's effect date, and nothing happens if
     * neither period exists.
     */
    private void executeExclusaoRegimeFiscal(SuperSimplesArquivoEventoCnpj item, Long cadastroGeralISS) {
        this.regimeFiscalPeriodoService.findByCadastroGeralCadastroGeralISSAndNumeroOpcao(
                cadastroGeralISS, item.getNumeroOpcao())
                .or(() -> this.regimeFiscalPeriodoService.getLastPeriodo(cadastroGeralISS))
                .ifPresent(periodo -> this.regimeFiscalPeriodoService.updateDataFinal(periodo, item.getDataEfeito()));
    }

    /**
     * Moves the start date of the last period if it is still open (no end date), or its end date
     * if it is closed. The new date is always the event's effect date.
     */
    private void executeRetificacaoRegimeFiscal(SuperSimplesArquivoEventoCnpj item, Long cadastroGeralISS) {
        this.regimeFiscalPeriodoService.getLastPeriodo(cadastroGeralISS)
                .ifPresent(periodo -> {
                    if (periodo.getDataFinal() == null) {
                        this.regimeFiscalPeriodoService.updateDataInicio(periodo, item.getDataEfeito());
                    } else {
                        this.regimeFiscalPeriodoService.updateDataFinal(periodo, item.getDataEfeito());
                    }
                });
    }

    /**
     * An existing period with the same option number only gets its start date updated, so the same
     * inclusion can be reapplied without creating a second period. The regime id is used only when
     * creating a new period, and an id that is not found there throws NoSuchElementException.
     */
    private void executeInclusaoRegimeFiscal(SuperSimplesArquivoEventoCnpj item, CadastroMobiliario cadastro,
                                             Long idRegimeFiscal) {
        LocalDate dataEfeito = item.getDataEfeito();
        Long cadastroIss = cadastro.getCadastroGeralISS();
        Optional<RegimeFiscalPeriodo> periodoExistente =
                this.regimeFiscalPeriodoService.findByCadastroGeralCadastroGeralISSAndNumeroOpcao(cadastroIss,
                        item.getNumeroOpcao());
        if (periodoExistente.isPresent()) {
            this.regimeFiscalPeriodoService.updateDataInicio(periodoExistente.get(), dataEfeito);
        } else {
            RegimeFiscal regimeFiscal = this.regimeFiscalService.findById(idRegimeFiscal)
                    .orElseThrow();
            this.regimeFiscalPeriodoService.createPeriodo(cadastro, regimeFiscal, item.getNumeroOpcao(), dataEfeito,
                    item.getProcessoAdministrativo());
        }
    }
}
