package br.com.ralronex.tributos.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.atendimento.Parametros;
import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.JobExecution;

/**
 * Group 10 (inscrição em dívida ativa): POST /api/gera-livro-divida-ativa/simular makes a simulation book and runs
 * CREATE_LIVRO_DIVIDA_ATIVA over the debts of the filter; the job ends COMPLETED and the book is kept as a
 * simulation stamped with its execution. The exercise row and the payment form come from the accounting side (no
 * route here), so they are written directly.
 */
class LivroDividaAtivaJobTest extends JobTest {

    private static final long EXERCICIO = LocalDate.now().getYear();

    @Test
    void simulacaoDoLivroEndsWithTheBookStampedAsSimulation() throws Exception {
        long entidade = entidadePrincipal();
        jdbc.update("insert into exercicio (idkey, exercicio, entidade) select 990401, ?, ? where not exists "
                + "(select 1 from exercicio where exercicio = ? and entidade = ?)", EXERCICIO, entidade, EXERCICIO, entidade);
        long exercicio = jdbc.queryForObject("select idkey from exercicio where exercicio = ? and entidade = ?",
                Long.class, EXERCICIO, entidade);
        jdbc.update("insert into tribformapagamento (formapagamento, descricao, ordememissao) select 990, 'Parcelado', 1 "
                + "where not exists (select 1 from tribformapagamento where formapagamento = 990)");
        api.post("/api/parametros-entidade-exercicio", Map.of("exercicio", Map.of("id", exercicio), "modulo", "05",
                "parametro", "NUMEROREGISTROFOLHA", "valor", "20")).ok();
        // the service desk tests (atendimento) write it too
        Parametros.entidadeExercicio(api, jdbc, entidade, EXERCICIO, "FORMAPAGTOPADRAO", "990");
        api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", "TIPOINSCRICAODIVIDAATIVA", "valor", "D")).ok();

        api.post("/api/gera-livro-divida-ativa/simular", Map.of("entidade", entidade, "exercicio", EXERCICIO,
                "cadastroGeral", "999001", "dataInscricao", LocalDate.now().toString())).ok();

        JobExecution execution = completed(JobType.CREATE_LIVRO_DIVIDA_ATIVA);
        Map<?, ?> livroId = new ObjectMapper().readValue(execution.getJobParameters().getString("livroId"), Map.class);
        Map<String, Object> livro = jdbc.queryForMap("select tipolivro, idjob from triblivro where entidade = ? and "
                + "exercicio = ? and livro = ?", entidade, EXERCICIO, ((Number) livroId.get("livro")).longValue());
        assertThat(String.valueOf(livro.get("tipolivro"))).isIn("S", "SIMULACAO");
        assertThat(((Number) livro.get("idjob")).longValue()).isEqualTo(execution.getId());
    }
}
