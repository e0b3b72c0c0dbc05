package br.com.ralronex.tributos.debitos;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.Year;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the debt tests: a dívida with one tributo of the current exercise, the parcel situations the debt rules
 * name, and a debt of a new avulso register launched by hand (POST /api/debitos/manual) by a user with permission on
 * every dívida.
 */
public abstract class DebitosTest extends IntegrationTest {

    protected static final long EXERCICIO = Year.now().getValue();

    private static final AtomicLong NUMERO = new AtomicLong(700);

    /** The AISE user that launches the debts (permission on every dívida). */
    protected static final String FISCAL = "FISCAL";

    /** Calls as the AISE user FISCAL, made on first use with permission on every dívida. */
    protected Api fiscal() throws Exception {
        if (api.get("/api/tributos-usuarios/" + FISCAL).ok().isMissingNode()) {
            api.post("/api/tributos-usuarios", Map.of("id", FISCAL, "nome", "Fiscal", "ativo", true,
                    "permissaoTotalDivida", true)).ok();
        }
        return apiAs(FISCAL);
    }

    /** A new dívida (number returned) of the current exercise with one tributo of this code. */
    protected long novaDivida(String tributo, String descricao) {
        long entidade = entidadePrincipal();
        long numero = NUMERO.incrementAndGet();
        if (api.get("/api/forma-correcao/1").ok().isMissingNode()) {
            api.post("/api/forma-correcao", Map.of("id", 1, "descricao", "Sem correção", "meses", 0,
                    "tipoCorrecao", "V")).ok();
        }
        long tipo = api.post("/api/tipos-tributo", Map.of("descricao", "Taxas")).ok().path("id").asLong();
        Map<String, Object> novoTributo = new HashMap<>();
        novoTributo.put("entidade", entidade);
        novoTributo.put("exercicio", EXERCICIO);
        novoTributo.put("tributo", tributo);
        novoTributo.put("tipoTributo", Map.of("id", tipo));
        novoTributo.put("descricao", descricao);
        novoTributo.put("ativa", true);
        long idTributo = api.post("/api/tributos", novoTributo).ok().path("id").asLong();
        Map<String, Object> divida = new HashMap<>();
        divida.put("entidade", entidade);
        divida.put("exercicio", EXERCICIO);
        divida.put("divida", numero);
        divida.put("descricao", descricao);
        divida.put("apelido", tributo);
        divida.put("tipoDivida", "O");
        divida.put("formaCorrecao", Map.of("id", 1));
        divida.put("tributos", List.of(Map.of("ordem", 1, "receitaSemMovimento", false,
                "tributo", api.get("/api/tributos/" + idTributo).ok())));
        api.post("/api/divida", divida).ok();
        return numero;
    }

    /**
     * Launches by hand a debt of the register (avulso) on the dívida with its tributo: one parcel per value, due
     * monthly from the 10th of next month. Returns the answer (id and key of the debt).
     */
    protected JsonNode debitoManual(long cadastro, long divida, String tributo, double... parcelas) throws Exception {
        double total = 0;
        List<Map<String, Object>> listaParcelas = new java.util.ArrayList<>();
        LocalDate vencimento = LocalDate.now().plusMonths(1).withDayOfMonth(10);
        for (int parcela = 0; parcela < parcelas.length; parcela++) {
            total += parcelas[parcela];
            listaParcelas.add(Map.of("parcela", parcela + 1, "dataVencimento", vencimento.plusMonths(parcela).toString(),
                    "valor", parcelas[parcela], "valorBaseCalculo", parcelas[parcela]));
        }
        Map<String, Object> debito = new HashMap<>();
        debito.put("exercicio", EXERCICIO);
        debito.put("tipoCadastro", 9);
        debito.put("cadastroGeral", cadastro);
        debito.put("divida", divida);
        debito.put("dataLancamento", LocalDate.now().toString());
        debito.put("tributos", List.of(Map.of("tributo", tributo, "valorTributo", total, "valorRenuncia", 0,
                "valorBaseCalculo", total)));
        debito.put("parcelas", listaParcelas);
        return fiscal().post("/api/debitos/manual", debito).ok();
    }
}
