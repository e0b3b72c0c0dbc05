package br.com.ralronex.tributos.debitos;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongFunction;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Base of the debt tests: a dívida with one tributo of the current exercise, the parcel situations the debt rules
 * name, and a debt of a new avulso register launched by hand (POST /api/debitos/manual) by a user with permission on
 * every dívida.
 */
public abstract class DebitosTest extends IntegrationTest {

    protected static final long EXERCICIO = Dividas.EXERCICIO;

    /** The AISE user that launches the debts (permission on every dívida). */
    protected static final String FISCAL = "FISCAL";

    @Autowired
    protected JdbcTemplate jdbc;


    /** Calls as the AISE user FISCAL, made on first use with permission on every dívida. */
    protected Api fiscal() throws Exception {
        if (api.get("/api/tributos-usuarios/" + FISCAL).ok().isMissingNode()) {
            api.post("/api/tributos-usuarios", Map.of("id", FISCAL, "nome", "Fiscal", "ativo", true,
                    "permissaoTotalDivida", true)).ok();
        }
        return apiAs(FISCAL);
    }

    /** The number of a new avulso register (cadastroAvulso) of a new person with this CPF. */
    protected long avulso(String nome, String cpf) {
        return numero(cadastroAvulso(nome, cpf));
    }

    /** The number of the register of this id. */
    protected long numero(long idCadastro) {
        return jdbc.queryForObject("select cadastrogeral from tribcadastrogeral where idkey = ?", Long.class, idCadastro);
    }

    /** A new dívida (number returned) of the current exercise with one tributo of this code. */
    protected long novaDivida(String tributo, String descricao) {
        return novaDivida(tributo, descricao, numero -> Map.of());
    }

    /** A new dívida as {@link #novaDivida(String, String)}, with these more fields (given its number). */
    protected long novaDivida(String tributo, String descricao, LongFunction<Map<String, Object>> mais) {
        return dividas().nova(tributo, descricao, mais);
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

    /** Sets a general parameter of the tax module (05) through its route, when it is not set yet. */
    protected void parametro(String parametro, String valor) {
        dividas().parametro(parametro, valor);
    }

    /**
     * What the accruals of an open debt rest on, made once: the parameters they read, the exercise's default payment
     * form and the main entidade de correção of the exercise (no correction, interest or fine).
     */
    protected void acrescimos() {
        dividas().acrescimos();
    }

    /** A new motive of cancellation (kind of deduction Cancelamento, 3), with what a cancellation rests on. */
    protected JsonNode motivoCancelamento() {
        long entidade = entidadePrincipal();
        acrescimos();
        if (api.get("/api/tiposdeducao/3").ok().isMissingNode()) {
            api.post("/api/tiposdeducao", Map.of("id", 3, "descricao", "Cancelamento")).ok();
            // kinds made earlier without an id took theirs from the sequence, which must now pass 3
            jdbc.queryForList("select setval(s, (select max(tipodeducao) from tribtipodeducao)) from "
                    + "to_regclass('s05tipodeducao') s where s is not null");
        }
        return api.post("/api/motivos-deducao", Map.of("entidade", entidade, "exercicio", EXERCICIO,
                "descricao", "Lançamento indevido do débito", "tipoDeducao", Map.of("id", 3), "tipoMotivoDesconto", 1)).ok();
    }

    /** The payment form 990 (of kind Parcelado), the exercise's default (FORMAPAGTOPADRAO), made once. */
    protected void formaPagamentoPadrao() {
        dividas().formaPagamentoPadrao();
    }

    /**
     * A new dívida whose boletos are issued, in the default payment form (990), with a new model: a bank convênio of
     * DAM bar codes (Banco do Brasil), its bar code and instruction.
     */
    protected long dividaComBoleto(String tributo) {
        return dividaComBoleto(tributo, 1, "Banco do Brasil");
    }

    /** As {@link #dividaComBoleto(String)}, with the convênio in this bank. */
    protected long dividaComBoleto(String tributo, long banco, String nomeBanco) {
        return dividaComBoleto(tributo, banco, nomeBanco, Map.of());
    }

    /** The same, with these fields of the convênio besides (such as its barcode type); returns the dívida. */
    protected long dividaComBoleto(String tributo, long banco, String nomeBanco, Map<String, Object> convenioExtras) {
        return dividas().comBoleto(tributo, banco, nomeBanco, convenioExtras);
    }

    private Dividas dividas() {
        return new Dividas(api, jdbc, this::entidadePrincipal);
    }
}
