/*
 * Validates a SIM-AM data-generation request and starts one of three batch jobs chosen by the
 * requested file type. When both exercício and competência are given, it derives a period that
 * runs from the first to the last day of that month. Otherwise the start is null and the end date
 * comes from the request. Each job is started only after its month-status checks pass; any failing
 * check throws before a job starts.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.SimamGeracaoDadosDTO;
import br.com.ralronex.tributos.service.ExercicioMesService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.batch.simam.ImplantacaoSaldoJobStarter;
import br.com.ralronex.tributos.service.batch.simam.MovimentacaoMensalJobStarter;
import br.com.ralronex.tributos.service.batch.simam.ValidaRegrasImportacaoSimAMJobStarter;

import java.time.LocalDate;
import java.time.Month;
import java.time.temporal.TemporalAdjusters;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
@RequiredArgsConstructor
public class SimAmGeracaoDadosService {

    private final ImplantacaoSaldoJobStarter implantacaoSaldoJobStarter;
    private final MovimentacaoMensalJobStarter movimentacaoMensalJobStarter;
    private final ValidaRegrasImportacaoSimAMJobStarter validaRegrasImportacaoSimAMJobStarter;
    private final ExercicioMesService exercicioMesService;
    private final ParametroGeralService parametroGeralService;

    /**
     * Competência 1 is January, the only month that skips the following-month check.
     */
    private static final Long COMPETENCIA_JANEIRO = 1L;

    public void iniciarTarefa(SimamGeracaoDadosDTO dados) throws Exception {

        // LocalDate.of throws DateTimeException when competência is outside 1 to 12. For example,
        // competência 2 gives the first of February, and the next line moves it to the 28th or
        // 29th.
        LocalDate dataInicial = Objects.nonNull(dados.getExercicio()) && Objects.nonNull(dados.getCompetencia()) ?
                LocalDate.of(dados.getExercicio().intValue(), dados.getCompetencia().intValue(), 1) : null;

        // With no exercício or competência, dataInicial stays null and the request's own dataFinal
        // is used as the end.
        LocalDate dataFinal = Objects.nonNull(dataInicial) ? dataInicial.with(TemporalAdjusters.lastDayOfMonth()) : dados.getDataFinal();

        // A missing flag means the existing load is not replaced.
        Boolean substituir = Objects.nonNull(dados.getSubstituirCargaExistente()) ? dados.getSubstituirCargaExistente() : false;

        switch (dados.getTipoArquivo()) {
            case IMPLANTACAO_SALDO:
                // Only an explicit FALSE parameter value blocks the job; null lets it proceed.
                Boolean habilitaImplantacaoSaldo = parametroGeralService.getParamValueAsBoolean(
                        ParametroGeralEnum.HABILITA_IMPLANTACAO_SALDO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
                if (Boolean.FALSE.equals(habilitaImplantacaoSaldo)) {
                    throw new EloValidationException("A Implantação de Saldo não está habilitada");
                }
                // The balance load always requires January of the exercício to be open, whatever
                // competência was sent.
                exercicioMesService.validaMesAberto((long) Month.JANUARY.getValue(), dados.getExercicio());
                implantacaoSaldoJobStarter.startJob(dados.getEntidade(), dados.getExercicio(), dataFinal, substituir);
                break;
            case ARQUIVOS_DE_MOVIMENTACAO_MENSAL:
                exercicioMesService.validaMesAberto(dados.getCompetencia(), dados.getExercicio());
                // For January only the open-month check applies. Other months must also directly
                // follow the last closed month.
                if (!Objects.equals(dados.getCompetencia(), COMPETENCIA_JANEIRO)) {
                    exercicioMesService.validaMesSeguinteAoUltimoFechado(dados.getCompetencia(), dados.getExercicio());
                }
                movimentacaoMensalJobStarter.startJob(dataInicial, dataFinal, dados.getEntidade(), dados.getExercicio(), substituir);
                break;
            case VALIDACAO_ARQUIVOS_MENSAIS:
                exercicioMesService.validaMesAberto(dados.getCompetencia(), dados.getExercicio());
                // The validation job takes no replace flag, since it does not load data.
                validaRegrasImportacaoSimAMJobStarter.startJob(dataInicial, dataFinal, dados.getEntidade(), dados.getExercicio());
                break;
            // Any other file type is rejected with HTTP 400.
            default:
                throw new ResponseStatusException(
                        HttpStatus.BAD_REQUEST,
                        "Tipo de arquivo não implementado"
                );
        }
    }
}
