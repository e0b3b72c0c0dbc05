/*
 * Generates two rols through POST /api/rol/gerar, one for a register with a launched IPTU debt and
 * one for cadastro 915499, for which nothing is launched here. It then polls the database until
 * both asynchronous executions have ended before checking them, and finds each rol by the
 * description its request set.
 */
package br.com.ralronex.tributos.calculo;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 19 (rol de lançamento): the constituted IPTU debt of an imóvel enters the rol generated for its register,
 * by the asynchronous task that POST /api/rol/gerar starts; a rol that finds no debt ends without a closing date.
 */
class RolTest extends CalculoTest {

    @Test
    void constitutedDebtEntersTheRol() throws InterruptedException {
        // Launches IPTU for cadastro 915401 in guia 1541, the pair that must appear in the rol.
        iptuLancado("IPTUL", 1541, 915401, 400, 1);
        parametro("ROLGERACAOIGNORARDIVIDAS", "");

        // Both requests only start the task, hence 202 Accepted; the second one covers a rol that
        // finds no debt.
        api.post("/api/rol/gerar", Map.of("dataReferencia", LocalDate.now().toString(), "tipoCadastro", 1,
                "cadastroGeral", "915401", "calcularAcrescimos", false, "observacao", "Rol 915401")).expect(HttpStatus.ACCEPTED);
        api.post("/api/rol/gerar", Map.of("dataReferencia", LocalDate.now().toString(), "tipoCadastro", 1,
                "cadastroGeral", "915499", "calcularAcrescimos", false, "observacao", "Rol 915499")).expect(HttpStatus.ACCEPTED);

        // Polls up to 60 times, 500 ms apart (about 30 seconds), until both executions matched by
        // the 'Rol 9154%' prefix have a datafim; if the wait runs out, the assertions run anyway.
        for (int i = 0; i < 60 && jdbc.queryForObject("select count(*) from tribrol r join tarefaassincronaexecucao e"
                + " on e.id = r.idtarefaassincronaexecucao where r.descricao like 'Rol 9154%' and e.datafim is not null",
                Long.class) < 2; i++) {
            Thread.sleep(500);
        }
        long rol = jdbc.queryForObject("select idrol from tribrol where descricao = 'Rol 915401'", Long.class);
        // datahorafim, read as a LocalDate, must be today for the rol that found a debt.
        assertThat(jdbc.queryForObject("select datahorafim from tribrol where idrol = ?", LocalDate.class, rol))
                .isEqualTo(LocalDate.now());
        // Exactly one debt in the rol, shown as cadastro and guia joined by a space.
        assertThat(jdbc.queryForList("select cadastrogeral || ' ' || guiarecolhimento from tribroldebito where idrol = ?",
                String.class, rol)).containsExactly("915401 1541");
        assertThat(jdbc.queryForObject("select count(*) from tribrol where descricao = 'Rol 915499' and datahorafim is null",
                Long.class)).isEqualTo(1);
    }
}
