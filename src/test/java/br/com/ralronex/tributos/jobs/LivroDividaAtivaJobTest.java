package br.com.ralronex.tributos.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.dividaativa.DividaAtivaTest;
import br.com.ralronex.tributos.domain.JobType;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.JobExecution;

/**
 * Group 10 (inscrição em dívida ativa): POST /api/gera-livro-divida-ativa/simular makes a simulation book and runs
 * CREATE_LIVRO_DIVIDA_ATIVA over the overdue debts of the filter (whose due-date range the filter must give); the job
 * ends COMPLETED, the book is kept as a simulation stamped with its execution, with one register per debt valued
 * with its interest, and the debts' parcels are left as they were.
 */
class LivroDividaAtivaJobTest extends DividaAtivaTest {

    @Test
    void simulacaoDoLivroEndsWithTheBookStampedAsSimulation() throws Exception {
        long entidade = configuraInscricao();
        long divida = novaDivida("Taxa de licença");
        long ana = novoContribuinte("Ana Inscrita");
        long bruno = novoContribuinte("Bruno Inscrito");
        debitoVencido(ana, divida);
        debitoVencido(bruno, divida);

        api.post("/api/gera-livro-divida-ativa/simular", filtro(entidade, ana, bruno)).ok();

        JobExecution execution = completed(JobType.CREATE_LIVRO_DIVIDA_ATIVA);
        long livro = livroDoJob();
        Map<String, Object> book = jdbc.queryForMap("select tipolivro, idjob from triblivro where entidade = ? and "
                + "exercicio = ? and livro = ?", entidade, EXERCICIO, livro);
        assertThat(String.valueOf(book.get("tipolivro"))).isEqualTo("SIMULACAO");
        assertThat(((Number) book.get("idjob")).longValue()).isEqualTo(execution.getId());
        List<Map<String, Object>> registros = jdbc.queryForList("select cadastrogeral, valororiginal, valorjuros "
                + "from triblivroregistro where entidade = ? and exercicio = ? and livro = ? order by cadastrogeral",
                entidade, EXERCICIO, livro);
        assertThat(registros).extracting(r -> ((Number) r.get("cadastrogeral")).longValue()).containsExactly(ana, bruno);
        assertThat(registros).allSatisfy(r -> {
            assertThat((BigDecimal) r.get("valororiginal")).isEqualByComparingTo("100.00");
            assertThat((BigDecimal) r.get("valorjuros")).isPositive();
        });
        assertThat(jdbc.queryForObject("select count(*) from tribdebitoparcela where cadastrogeral in (?, ?) "
                + "and tipocadastro = 9 and livro is null", Long.class, ana, bruno)).isEqualTo(4);
    }
}
