/*
 * Integration tests drive debt-inscription books through the HTTP API and then read the results
 * straight from the database through jdbc. The entity, debts, taxpayers and effective book come
 * from the inherited helpers. The first test depends on its order: the book is made effective, a
 * second effectivation is refused, Carla's register is reversed, and then the same reversal is
 * refused. The helper parcelas turns the parcels' state into strings that the assertions compare.
 */
package br.com.ralronex.tributos.dividaativa;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import br.com.ralronex.tributos.support.Api;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 38 (livros de dívida ativa): a simulated book is made effective (its debts' parcels are inscribed: book,
 * legal situation dívida ativa), once only; one register is reversed (its parcels back in the exercise); the filter
 * checks its required dates.
 */
class LivroDividaAtivaTest extends DividaAtivaTest {

    @Test
    void efetivacaoInscreveAsParcelasEEstornoDeUmRegistroAsDevolve() throws Exception {
        long entidade = configuraInscricao();
        long divida = novaDivida("Taxa de vigilância");
        long carla = novoContribuinte("Carla Inscrita");
        long davi = novoContribuinte("Davi Inscrito");
        debitoVencido(carla, divida);
        debitoVencido(davi, divida);

        long livro = livroEfetivo(entidade, filtro(entidade, carla, davi));

        assertThat(jdbc.queryForObject("select tipolivro from triblivro where entidade = ? and exercicio = ? and livro = ?",
                String.class, entidade, EXERCICIO, livro)).isEqualTo("EFETIVO");
        // Each debtor has two parcels, so there are four entries, and every one shows the book
        // number with situation 1.
        assertThat(parcelas(carla, davi)).containsExactly(livro + "/1", livro + "/1", livro + "/1", livro + "/1");
        // Making the same book effective a second time is refused with 422.
        assertThat(api.post("/api/gera-livro-divida-ativa/" + entidade + "/" + EXERCICIO + "/" + livro + "/efetivar",
                null).status()).isEqualTo(HttpStatus.UNPROCESSABLE_ENTITY);

        // The reversal endpoint finds a register by entity, exercise, book and sequence, so
        // Carla's sequence is read here.
        long sequencia = jdbc.queryForObject("select sequencia from triblivroregistro where entidade = ? and exercicio = ? "
                + "and livro = ? and cadastrogeral = ?", Long.class, entidade, EXERCICIO, livro, carla);
        // The reversal request refers to a deduction reason by id, so one is created first.
        long motivo = api.post("/api/motivos-deducao", Map.of("entidade", entidade, "exercicio", EXERCICIO,
                "descricao", "Inscrição indevida em dívida ativa")).ok().path("id").asLong();
        api.post("/api/livros-estorno/por-registros", Map.of("estornos", List.of(Map.of("entidade", entidade,
                "exercicio", EXERCICIO, "livro", livro, "sequencia", sequencia)), "motivoDeducao", Map.of("id", motivo))).ok();

        // The coalesce in parcelas writes a parcel with no book as "null".
        assertThat(parcelas(carla)).containsExactly("null/0", "null/0");
        assertThat(parcelas(davi)).containsExactly(livro + "/1", livro + "/1");
        // After the reversal, Carla's register has no debts left, so repeating the same request
        // finds nothing to reverse.
        assertThat(api.post("/api/livros-estorno/por-registros", Map.of("estornos", List.of(Map.of("entidade", entidade,
                "exercicio", EXERCICIO, "livro", livro, "sequencia", sequencia)), "motivoDeducao", Map.of("id", motivo)))
                .body()).contains("Não há débitos para estornar no livro " + livro);
    }

    @Test
    void filtroSemDataDeVencimentoInicialERecusado() {
        long entidade = configuraInscricao();
        // The map is copied into a HashMap so the key can be removed, whatever kind of map filtro
        // returns.
        Map<String, Object> filtro = new java.util.HashMap<>(filtro(entidade, 1));
        filtro.remove("dataVencimentoInicial");

        Api.Response resposta = api.post("/api/gera-livro-divida-ativa/filtrar-debitos", filtro);

        assertThat(resposta.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(resposta.body()).contains("A data de vencimento inicial é obrigatória.");
    }

    /** Book and legal situation of the parcels of these registers, as "livro/situacaolegal", in register order. */
    private List<String> parcelas(long... cadastros) {
        StringBuilder lista = new StringBuilder();
        for (long cadastro : cadastros) {
            // This builds the SQL id list, so registers 5 and 7 give "5,7".
            lista.append(lista.length() == 0 ? "" : ",").append(cadastro);
        }
        // Rows come ordered by register id and then by parcel, not in the order the arguments were
        // passed.
        return jdbc.queryForList("select coalesce(livro::text, 'null') || '/' || situacaolegal from tribdebitoparcela where tipocadastro = 9 "
                + "and cadastrogeral in (" + lista + ") order by cadastrogeral, parcela", String.class)
                .stream().map(String::valueOf).toList();
    }
}
