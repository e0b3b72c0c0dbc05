package br.com.ralronex.tributos.arrecadacao;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.domain.JobType;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Jobs of group 6 (atualização monetária e parcelamentos) as far as they run without a parcelamento (which the AISE
 * service makes): a readjustment lot of no parcelamento runs REAJUSTE_PARCELAMENTO_EM_LOTE over nothing, the monthly
 * update of a month without parcelamento debts and the reversal of an unknown update are refused before any job.
 */
class ParcelamentoJobsTest extends DebitosTest {

    @Test
    void readjustmentLotWithoutParcelamentosRunsAndUpdatesWithoutDebtsAreRefused() throws Exception {
        long entidade = entidadePrincipal();
        parametro("ATUALIZACAOTIPOREAJUSTE", "1");
        parametro("PERMITEATUALIZACAOMONETMENSAL", "S");

        fiscal().post("/api/atualizacao-monetaria/atualizar/loteReajuste", Map.of("ano", EXERCICIO, "mes", 1,
                "envioEmLote", false, "observacao", "Reajuste sem contratos")).expect(HttpStatus.ACCEPTED);
        assertThat(completed(JobType.REAJUSTE_PARCELAMENTO_EM_LOTE).getStepExecutions().iterator().next().getReadCount())
                .isZero();

        assertThat(fiscal().post("/api/atualizacao-monetaria/mensal", Map.of("entidade", entidade, "exercicio",
                EXERCICIO, "mes", 1, "idsParcelamento", List.of(99_170_001L))).body())
                .contains("Não foi encontrado nenhum débito para ser atualizado");
        assertThat(fiscal().post("/api/atualizacao-monetaria/estornar", Map.of("idAtualizacao", 99_170_001L,
                "motivoEstorno", 1, "observacao", "Atualização indevida")).body())
                .contains("Não foi possível encontrar atualização com o id 99170001");
    }
}
