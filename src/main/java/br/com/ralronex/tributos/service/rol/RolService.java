/*
 * Generates a debt roll in the background. It persists the Rol, registers an asynchronous task
 * execution, stores the serialized parameters on the Rol and notifies the user. It then inserts
 * debts, installments and taxes one exercise at a time, each exercise in its own committed
 * transaction. Finally it stamps the end date and closes the task as completed or failed. A
 * restart rebuilds the GeraRolDTO from the stored JSON and runs the same generation with isNew
 * false, which skips the final emptiness check. The repository and the accrual service do the SQL
 * and calculation work, while this class orders the steps, sums row counts and drives transactions
 * by hand through PlatformTransactionManager.
 */
package br.com.ralronex.tributos.service.rol;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.core.utils.ObjectMapperUtils;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.rol.Rol;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.rol.GeraRolDTO;
import br.com.ralronex.tributos.dto.rol.RolDebitoParcelaTributoDTO;
import br.com.ralronex.tributos.repository.rol.GeraRolRepository;
import br.com.ralronex.tributos.repository.rol.RolRepository;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;

@Service
@Transactional
@RequiredArgsConstructor
@Slf4j
public class RolService extends CrudService<Rol, Long> {

    private final ParametroGeralService parametroGeralService;

    private final CalculoAcrescimoService calculoAcrescimoService;

    private final FormaPagamentoService formaPagamentoService;

    private final TarefaAssincronaService tarefaAssincronaService;

    private final NotificacaoService notificacaoService;

    private final RolRepository rolRepository;

    private final GeraRolRepository geraRolRepository;

    private final PlatformTransactionManager transactionManager;

    private final ObjectMapper mapper;

    /**
     * Only these three statuses have a message; any other status passed to notificaCliente gets a
     * null message.
     */
    private static final Map<NotificationStatus, String> messagesNotificacao = Map.of(
        NotificationStatus.STARTED, "Iniciado geração do rol de dívidas",
        NotificationStatus.COMPLETED, "Concluído geração do rol de dívidas",
        NotificationStatus.FAILED, "Geração do rol de dívidas falhou"
    );

    /**
     * Order matters: createRolAndPrepareDTO sets the dto's idRol before the task is created from
     * dto.getIdRol(), and the parameters are serialized only after that. An exception in these
     * first steps escapes the async method with no FAILED status or notification, because only
     * gerarRol catches.
     */
    @Async
    public void gerarRolAsync(
        GeraRolDTO dto,
        UserSecurityDTO user
    ) {
        log.info(
            "gerarRolAsync - Criando e persistindo estado inicial do rol de dívidas, no caso o rol sem os seus débitos. Utilizado os seguintes dados como base de criação: {}",
            dto
        );
        Rol rol = createRolAndPrepareDTO(dto);

        TarefaAssincronaExecucao tarefaEmExecucao =
            tarefaAssincronaService.createTarefaAssincronaGerarRol(dto.getIdRol());

        updateRolAfterStartTarefaAssincrona(dto, rol, tarefaEmExecucao);

        // The first notification is sent with no id; the returned UUID, which may be null, is
        // passed on so the final status updates the same notification.
        UUID idNotificacao = notificaCliente(tarefaEmExecucao, null, user, NotificationStatus.STARTED);

        gerarRol(user, dto, rol, tarefaEmExecucao, idNotificacao, Boolean.TRUE);
    }

    @Async
    public void reiniciarRolAsync(
        Long idTarefaAssincronaExecucao,
        UserSecurityDTO user
    ) {
        // Fails with EloValidationException when no Rol is linked to the given execution id.
        Rol rol = rolRepository.findByIdTarefaAssincronaExecucao(idTarefaAssincronaExecucao)
            .orElseThrow(
                () ->
                    new EloValidationException(
                        String.format("Não foi possível encontrar o rol com o id de tarefa %d", idTarefaAssincronaExecucao)
                    )
            );

        log.info("reiniciarRolAsync - Reiniciando geração do rol de dívidas para o rol de id {}", rol.getId());
        TarefaAssincronaExecucao tarefaEmExecucao =
            tarefaAssincronaService.reiniciarTarefaAssincronaExecucao(idTarefaAssincronaExecucao);

        // When the task service returns no execution, the method ends without notifying or
        // generating anything.
        if (Objects.isNull(tarefaEmExecucao)) {
            return;
        }

        UUID idNotificacao = notificaCliente(tarefaEmExecucao, null, user, NotificationStatus.STARTED);

        // Reads back the JSON written by updateRolAfterStartTarefaAssincrona, so the idRol and the
        // ignore list from the first run are reused.
        GeraRolDTO dto = ObjectMapperUtils.read(mapper, rol.getParametros(), GeraRolDTO.class);
        gerarRol(user, dto, rol, tarefaEmExecucao, idNotificacao, Boolean.FALSE);
    }

    private void gerarRol(
        UserSecurityDTO user,
        GeraRolDTO dto,
        Rol rol,
        TarefaAssincronaExecucao tarefaEmExecucao,
        UUID idNotificacao,
        boolean isNew
    ) {
        // Every exception is caught here and turned into a FAILED status, not rethrown. Exercises
        // committed before the failure stay in the database.
        try {
            log.info("gerarRol - Iniciando geração dos débitos, parcelas e tributos do rol de dívidas");

            gerarDebitosParcelasTributosPorExercicio(dto, isNew);

            log.info(
                "gerarRol - Finalizado a inserção dos débitos, parcelas e tributos do rol de dívidas. Esses são dados que já foram persistidos no banco em outra transação"
            );

            updateRolDataFim(rol);

            log.info("gerarRol - Atualizado a data fim do rol de dívidas");

            stopTarefaAssincrona(tarefaEmExecucao, idNotificacao, user, NotificationStatus.COMPLETED, null);

            log.info("gerarRol - Finalizado a geração do rol de dívidas");
        } catch (Exception ex) {
            log.error("gerarRol - Erro ao realizar rotina de geração do rol de dívidas", ex);
            stopTarefaAssincrona(tarefaEmExecucao, idNotificacao, user, NotificationStatus.FAILED, ex);
        }
    }

    private void gerarDebitosParcelasTributosPorExercicio(GeraRolDTO dto, boolean isNew) {
        // These are running totals summed over all exercises, read only after the loop and in the
        // check below.
        AtomicLong rowsDebitos = new AtomicLong(0L);
        AtomicLong rowsParcelas = new AtomicLong(0L);
        AtomicLong rowsTributos = new AtomicLong(0L);

        List<Long> exercicios = findExercicios(dto, isNew);

        // Both values are null when accruals are off. They are computed once and reused for every
        // exercise.
        Long formaPagamento = findFormaPagamentoPadrao(dto);
        ListasNecessariasCalculaAcrescimoDTO listas = createNecessariasCalculaAcrescimo(dto);

        // Each exercise is committed in its own transaction
        for (Long exercicio : exercicios) {
            // When an exercise fails, only its own transaction is rolled back. Earlier exercises
            // stay committed, and the exception goes on to gerarRol.
            TransactionStatus transaction = transactionManager.getTransaction(new DefaultTransactionAttribute(TransactionDefinition.PROPAGATION_REQUIRES_NEW));
            try {
                log.info("gerarDebitosParcelasTributosPorExercicio - Iniciando geração dos débitos do rol de dívidas para o exercício {}", exercicio);
                rowsDebitos.set(rowsDebitos.get() + gerarDebitos(dto, exercicio));

                // The test uses the cumulative debt total, not this exercise's count. Example:
                // 2020 inserts 5 debts and 2021 inserts 0, so the total is 5 and installments and
                // taxes are still generated for 2021.
                if (rowsDebitos.get() > 0L) {
                    log.info("gerarDebitosParcelasTributosPorExercicio - Iniciando geração das parcelas do rol de dívidas para o exercício {}", exercicio);
                    rowsParcelas.set(rowsParcelas.get() + gerarParcelas(dto, exercicio));

                    log.info("gerarDebitosParcelasTributosPorExercicio - Iniciando geração dos tributos do rol de dívidas para o exercício {}", exercicio);
                    rowsTributos.set(rowsTributos.get() + gerarTributos(dto, exercicio, formaPagamento, listas));
                }
                // Flush sends pending changes before the commit, and clear detaches entities so
                // the persistence context does not grow from one exercise to the next.
                getEm().flush();
                getEm().clear();
                transactionManager.commit(transaction);
            } catch (Exception e) {
                transactionManager.rollback(transaction);
                throw e;
            }
        }

        // Runs only after every exercise has committed, so a failure here marks the task FAILED
        // but leaves all inserted rows in place.
        validateAfterGerarDebitosParcelasTributos(isNew, rowsDebitos.get(), rowsParcelas.get(), rowsTributos.get());
    }

    private List<Long> findExercicios(GeraRolDTO dto, boolean isNew) {
        // Exercises are processed in ascending order, whatever order the repository returns them
        // in.
        return geraRolRepository.findExercicios(dto, isNew)
            .stream()
            .sorted(Comparator.comparing(e -> e))
            .toList();
    }

    private Long findFormaPagamentoPadrao(GeraRolDTO dto) {
        return dto.calcularAcrescimos()
            ? formaPagamentoService.findFormaPagamentoPadrao(Optional.empty()).getId()
            : null;
    }

    private ListasNecessariasCalculaAcrescimoDTO createNecessariasCalculaAcrescimo(GeraRolDTO dto) {
        return dto.calcularAcrescimos()
            ? calculoAcrescimoService.createNecessariasCalculaAcrescimo()
            : null;
    }

    private void validateAfterGerarDebitosParcelasTributos(
        boolean isNew,
        Long rowsDebitos,
        Long rowsParcelas,
        Long rowsTributos
    ) {
        // Only a new roll is checked; a restart with zero totals completes normally. Example:
        // debts 3, installments 3, taxes 0 throws here, and gerarRol records the task as FAILED.
        if (isNew && (rowsDebitos < 1L || rowsParcelas < 1L || rowsTributos < 1L)) {
            throw new EloValidationException(
                "Não foi gerado nenhum débito/parcela/tributo para o rol. Possíveis soluções: "
                    + "1. O débito deve estar constituído; "
                    + "2. Data de inclusão ou data de contabilização devem ser menor ou igual a data de referência; "
                    + "3. Deve ser débito/parcela com a situação aberta ou a data de situação da parcela deve ser maior que a data de referência; "
                    + "4. Verifique se existe algum débito com o filtro informado."
            );
        }
    }

    private UUID notificaCliente(
        TarefaAssincronaExecucao execucao,
        UUID idNotificacao,
        UserSecurityDTO user,
        NotificationStatus status
    ) {
        String titulo = "Geração do Rol de Dívidas";
        String message = messagesNotificacao.get(status);

        TarefaAssincrona tarefa = execucao.getTarefaAssincrona();

        // The notification id is empty on the first call. The method returns null when the
        // notification service returns an empty Optional.
        return notificacaoService.send(
                titulo,
                message,
                tarefa,
                Optional.ofNullable(idNotificacao),
                user,
                status
            ).orElse(null);
    }

    private void stopTarefaAssincrona(
        TarefaAssincronaExecucao execucao,
        UUID idNotificacao,
        UserSecurityDTO user,
        NotificationStatus status,
        Exception exception
    ) {
        // The FAILED branch reads exception.getMessage(), so that status must come with a non-null
        // exception. The COMPLETED call passes null safely because it takes the other branch.
        if (status.equals(NotificationStatus.FAILED)) {
            tarefaAssincronaService.marcarExecucaoComErro(execucao, exception.getMessage());
        } else {
            tarefaAssincronaService.finalizarExecucao(execucao);
        }

        notificaCliente(execucao, idNotificacao, user, status);
    }

    private Rol createRolAndPrepareDTO(GeraRolDTO dto) {
        // The Rol insert is committed before the task is created, so the id set on the dto refers
        // to a stored row. The method mutates the dto (ignore list and idRol), and callers rely on
        // that.
        TransactionStatus transaction = transactionManager.getTransaction(new DefaultTransactionAttribute(TransactionDefinition.PROPAGATION_REQUIRES_NEW));
        try {
            Rol rol = rolRepository.saveAndFlush(dto.toEntity());

            // A malformed parameter value makes this throw, which rolls back the Rol insert.
            dto.setIgnorarIntervaloDividas(getIgnorarIntervaloDividas());
            dto.setIdRol(rol.getId());

            transactionManager.commit(transaction);
            return rol;
        } catch (Exception e) {
            transactionManager.rollback(transaction);
            throw e;
        }
    }

    private void updateRolAfterStartTarefaAssincrona(
        GeraRolDTO dto,
        Rol rol,
        TarefaAssincronaExecucao tarefaAssincronaExecucao) {

        TransactionStatus transaction = transactionManager.getTransaction(new DefaultTransactionAttribute(TransactionDefinition.PROPAGATION_REQUIRES_NEW));
        try {
            // The dto is serialized here, after the ignore list and idRol were set, so a restart
            // sees the same inputs.
            rol.setParametros(getStringGeraRolDTO(dto));
            rol.setIdTarefaAssincronaExecucao(tarefaAssincronaExecucao.getId());

            rolRepository.saveAndFlush(rol);

            transactionManager.commit(transaction);
            return;
        } catch (Exception e) {
            transactionManager.rollback(transaction);
            throw e;
        }
    }

    private String getStringGeraRolDTO(GeraRolDTO dto) {
        try {
            // A Jackson failure is replaced by EloValidationException, and the original cause is
            // not attached.
            return mapper.writeValueAsString(dto);
        } catch (JsonProcessingException e) {
            throw new EloValidationException("Erro ao converter parâmetros do rol de dívidas para JSON");
        }
    }

    /**
     * Parses a comma-separated parameter, e.g. "10, 20,30" becomes [10, 20, 30]. A blank value
     * gives an empty list, and an empty or non-numeric entry such as "10,,20" makes Long.valueOf
     * throw NumberFormatException.
     */
    private List<Long> getIgnorarIntervaloDividas() {
        String ignorarIntervaloDividas = parametroGeralService.getParamValueAsString(ParametroGeralEnum.ROL_GERACAO_IGNORAR_DIVIDAS, ModuloEnum.MODULO_TRIBUTARIO.getValue());

        if (StringUtils.isBlank(ignorarIntervaloDividas)) {
            return Collections.emptyList();
        }

        return Arrays.stream(ignorarIntervaloDividas.split(","))
            .map(String::trim)
            .map(Long::valueOf)
            .toList();
    }

    private long gerarDebitos(GeraRolDTO dto, Long exercicio) {
        // Returns the number of rows the repository inserted for this exercise, which is added to
        // the running debt total.
        return geraRolRepository.insertDebitos(dto, exercicio);
    }

    private long gerarParcelas(GeraRolDTO dto, Long exercicio) {
        return geraRolRepository.insertParcelas(dto, exercicio);
    }

    private long gerarTributos(GeraRolDTO dto, Long exercicio, Long formaPagamento, ListasNecessariasCalculaAcrescimoDTO listas) {
        // Without accruals the taxes are inserted directly by the repository; otherwise each tax
        // row is first loaded and recalculated in Java.
        if (dto.calcularAcrescimos()) {
            return gerarTributosComAcrescimos(dto, exercicio, formaPagamento, listas);
        }
        return geraRolRepository.insertTributosSemAcrescimos(dto, exercicio);
    }

    /**
     * Loads this exercise's tax rows, runs the accrual calculation at the reference date with the
     * default payment form, and builds one VALUES string for a single insert. If addComma appends
     * one comma, the values A and B become "A,B," and then "A,B".
     */
    private long gerarTributosComAcrescimos(GeraRolDTO dto, Long exercicio, Long formaPagamento, ListasNecessariasCalculaAcrescimoDTO listas) {
        // Joins all value tuples and drops the trailing comma
        String insertValues = calculoAcrescimoService.calculaAcrescimos(
                geraRolRepository.findTributos(dto, exercicio),
                formaPagamento,
                dto.getDataReferencia(),
                listas,
                Boolean.FALSE
            )
            .stream()
            .map(RolDebitoParcelaTributoDTO::buildInsertValues)
            .map(RolDebitoParcelaTributoDTO::addComma)
            .reduce(String::concat)
            .map(s -> s.substring(0, s.length() - 1))
            .orElse("");

        // When no rows were calculated the string is empty, and the method returns 0 without
        // running an insert.
        return StringUtils.isNotBlank(insertValues)
            ? geraRolRepository.insertTributosComAcrescimos(insertValues, exercicio)
            : 0L;
    }

    private void updateRolDataFim(Rol rol) {
        // The JPQL bulk update bypasses the persistence context. Clearing first leaves no managed
        // Rol whose dataFim would be out of date.
        getEm().clear();
        String jpql = "update Rol r set r.dataFim = :dataFim where r.id = :id";

        // The end date comes from LocalDate.now() in the server's default time zone.
        getEm().createQuery(jpql)
            .setParameter("dataFim", LocalDate.now())
            .setParameter("id", rol.getId())
            .executeUpdate();
    }
}
