/*
 * Drives the contencioso recalculation through the HTTP API and checks its effects in the
 * database. Each test launches IPTU for one imóvel and opens a contencioso over its debt as user
 * FISCAL. It then posts recalcular with tipo GERACAO_DEBITO and waits for CONTENCIOSO_RECALCULO,
 * and posts gerar-boletos and waits for CONTENCIOSO_RECALCULO_BOLETO, whose execution id selects
 * the zip downloaded at the end. The order matters: the boleto job works on the debt the
 * recalculation made, and formaPadrao runs before the launch so the dívida's formas include the
 * default one. The FISCAL user and the default forma are created only when missing, so both tests
 * can share them.
 */
package br.com.ralronex.tributos.calculo;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * Batch group 16 (contencioso): the IPTU of a challenged imóvel is calculated again by its dívida's formula and value
 * table, on the memória of the corrected register taken with the challenge (and taken again by its route), into a
 * new debt due from the date given (CONTENCIOSO_RECALCULO); the boletos of that debt are made, printed by AISE and
 * zipped into the file storage (CONTENCIOSO_RECALCULO_BOLETO).
 */
class ContenciosoRecalculoTest extends CalculoTest {

    @Test
    void debitoRecalculadoTemSeusBoletos() throws Exception {
        long entidade = entidadePrincipal();
        long[] parcelado = formaPagamento(entidade, "P", "Parcelado IPTUO");
        // formaPadrao either returns the forma already set as FORMAPAGTOPADRAO or makes the new
        // forma the default, so padrao equals parcelado[0] only in the second case.
        long padrao = formaPadrao(entidade, parcelado[0]);
        // When the default is another forma, it is offered by the dívida too, paired with the
        // second element of the created forma's array; when both are the same, only one array is
        // passed so the list holds no duplicate.
        iptuLancado("IPTUO", 1571, 915571, 300, 2, padrao == parcelado[0] ? List.of(parcelado)
                : List.of(parcelado, new long[] {padrao, parcelado[1]}));
        // The recalcular request names the target dívida by this idkey of the tribguiarecolhimento
        // row, not by its number 1571.
        long divida = jdbc.queryForObject("select idkey from tribguiarecolhimento where exercicio = ? and "
                + "guiarecolhimento = 1571", Long.class, EXERCICIO);
        // FISCAL is created only when the GET answers with a missing node, so a run after the
        // other test, which creates the same user, does not post it twice.
        if (api.get("/api/tributos-usuarios/FISCAL").ok().isMissingNode()) {
            api.post("/api/tributos-usuarios", Map.of("id", "FISCAL", "nome", "Fiscal", "ativo", true,
                    "permissaoTotalDivida", true)).ok();
        }
        Api fiscal = apiAs("FISCAL");
        // A new tipo de contencioso per test, with no document or protocol generated; only its id
        // is sent on.
        long tipo = api.post("/api/tipo-contencioso", Map.of("descricao", "Revisão de lançamento", "ativo", true,
                "emiteDocumento", false, "geraProtocolo", false)).ok().path("id").asLong();
        Map<String, Object> debitoId = Map.of("entidade", entidade, "exercicio", EXERCICIO, "tipoCadastro", 1,
                "cadastroGeral", 915571, "divida", 1571, "subDivida", 0);
        // A HashMap because Map.of stops at ten pairs, which this map already uses, and debitos is
        // put afterwards; a Map.of result would also reject that put.
        Map<String, Object> contencioso = new HashMap<>(Map.of("entidade", entidade, "exercicio", EXERCICIO,
                "data", LocalDate.now().toString(), "instancia", 1, "situacao", "A", "situacaoContencioso", "R",
                "observacao", "A área do lote está errada", "tipoContencioso", Map.of("id", tipo), "usuario", "FISCAL"));
        // The parcel situation with id 1 is read once and embedded whole as situacaoDebito of each
        // parcel.
        JsonNode aberta = api.get("/api/situacoes-parcela/1").ok();
        // One entry for each of parcels 1 and 2, each keyed by a mutable copy of debitoId plus its
        // parcela; putting into debitoId itself would throw, since Map.of results are
        // unmodifiable.
        List<Map<String, Object>> parcelas = List.of(1, 2).stream().map(parcela -> {
            Map<String, Object> parcelaId = new HashMap<>(debitoId);
            parcelaId.put("parcela", parcela);
            return Map.<String, Object>of("id", parcelaId, "selecionado", true, "situacaoDebito", aberta);
        }).toList();
        contencioso.put("debitos", List.of(Map.of("id", debitoId, "situacao", "A", "selecionado", true,
                "parcelas", parcelas)));
        // the area is corrected before the challenge, whose memória of the register the recalculation reads
        jdbc.update("update tribcadastroimobiliario set arealote = 500 where cadastrogeral = 915571");
        // The id returned is the key for every later contencioso call and for the SQL that
        // follows.
        long id = fiscal.post("/api/contenciosos", contencioso).ok().path("id").asLong();
        // the memória of the register is taken again (a second one of the same imóvel)
        String memoria = "select idmemoriacadastro from tribcontenciosodebito where idcontencioso = " + id;
        // The memória id linked when the contencioso was created, kept to compare with the one
        // taken again.
        long primeira = jdbc.queryForObject(memoria, Long.class);
        fiscal.post("/api/contenciosos/" + id + "/gerar-cadastro-memoria", null).ok();
        // A larger id after gerar-cadastro-memoria shows that a new memória row is now linked to
        // the contencioso debt.
        assertThat(jdbc.queryForObject(memoria, Long.class)).isGreaterThan(primeira);
        // The new memória must carry the corrected arealote of 500, since the recalculation reads
        // the register from it.
        assertThat(jdbc.queryForObject("select arealote from tribcadastroimobiliariomemoria where idmemoriacadastro = ("
                + memoria + ")", Double.class)).isEqualTo(500.0);
        // The recalculation key is the debt key plus the contencioso id.
        Map<String, Object> recalculado = new HashMap<>(debitoId);
        recalculado.put("idContencioso", id);
        LocalDate vencimento = LocalDate.now().plusMonths(1);

        // This post only starts the job, so nothing is read from the tables until completed
        // returns below.
        fiscal.post("/api/contenciosos/" + id + "/recalcular", Map.of("tipo", "GERACAO_DEBITO", "idDivida", divida,
                "debitos", List.of(Map.of("id", recalculado, "selecionado", true,
                        "dataPrimeiroVencimento", vencimento.toString())))).ok();

        completed(JobType.CONTENCIOSO_RECALCULO);
        // queryForMap needs exactly one row, so this also checks that the contencioso holds a
        // single debt.
        Map<String, Object> linha = jdbc.queryForMap("select situacaorecalculo, valorrecalculo, iddebitorecalculo from"
                + " tribcontenciosodebito where idcontencioso = ?", id);
        assertThat(linha.get("situacaorecalculo")).isEqualTo("DEBITO_GERADO");
        // Read through Number because the Java type returned depends on the column; 500.0 is the
        // value expected from the recalculation on the memória whose arealote is 500.
        assertThat(((Number) linha.get("valorrecalculo")).doubleValue()).isEqualTo(500.0);
        // The new tribdebito row, whose key columns are joined below to its parcels.
        long novo = ((Number) linha.get("iddebitorecalculo")).longValue();
        // Two parcels ordered by number: the first due on dataPrimeiroVencimento, a month from
        // today, and the second one month later.
        assertThat(jdbc.queryForList("select p.datavencimento from tribdebitoparcela p join tribdebito d using (entidade,"
                + " exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida) where d.iddebito = ?"
                + " order by p.parcela", LocalDate.class, novo)).containsExactly(vencimento, vencimento.plusMonths(1));

        // the boletos are of the default forma de pagamento (FORMAPAGTOPADRAO), which the dívida offers
        fiscal.post("/api/contenciosos/" + id + "/gerar-boletos", Map.of("formasDePagamento",
                List.of(Map.of("id", parcelado[0])), "gerarCarne", false)).ok();

        // The boleto job's execution id is what the download endpoint takes.
        long execucao = completed(JobType.CONTENCIOSO_RECALCULO_BOLETO).getId();
        // Exactly two boleto rows exist for the imóvel once the job ends.
        assertThat(jdbc.queryForObject("select count(*) from tribbloqueto where tipocadastro = 1 and cadastrogeral"
                + " = 915571", Long.class)).isEqualTo(2);
        byte[] zip = api.bytes(HttpMethod.GET, "/api/contenciosos/download-boleto-carne/" + execucao, null);
        // Only the first zip entry is read, and its name must be one of those built in SQL from
        // cadastro 915571 and a bloqueto number.
        try (ZipInputStream entradas = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // named by the cadastro and the boleto, so two boletos of one cadastro don't collide
            assertThat(jdbc.queryForList("select '915571_' || bloqueto || '.pdf' from tribbloqueto where tipocadastro"
                    + " = 1 and cadastrogeral = 915571", String.class)).contains(entradas.getNextEntry().getName());
        }
    }

    /**
     * Two debts of one imóvel (dívidas 1593 and 1594) in one contencioso, each recalculated into its dívida: with
     * gerarCarne the zip holds a carnê of each, named by the cadastro and the carnê.
     */
    @Test
    void debitosRecalculadosDeUmImovelTemCadaUmSeuCarne() throws Exception {
        long entidade = entidadePrincipal();
        long[] parcelado = formaPagamento(entidade, "P", "Parcelado IPTUJ");
        long padrao = formaPadrao(entidade, parcelado[0]);
        // The same choice of formas as in the first test, kept in a variable because both dívidas
        // of this test receive it.
        List<long[]> formas = padrao == parcelado[0] ? List.of(parcelado) : List.of(parcelado, new long[] {padrao, parcelado[1]});
        iptuLancado("IPTUJ", 1593, 915593, 300, 2, formas);
        // max(id) picks the newest receita with code IPTUJ, which the second dívida then charges.
        long iptu = jdbc.queryForObject("select max(id) from tribreceita where receita = 'IPTUJ'", Long.class);
        // A second dívida, 1594, with the same formas, two due dates and a script whose iptu is
        // arealote times 0.2.
        long segunda = divida(entidade, 1594, "I", formas, iptu);
        vencimentos(entidade, segunda, 2);
        script(entidade, segunda, iptu, "iptu", null, null, "iptu", "cadastro.arealote * 0.2");
        // Its debt is made by simulating cadastro 915593 and then posting gerar-debito, waiting
        // for each job in turn, since the debt is generated from the finished simulation.
        long calculo = simular("I", "915593", segunda);
        completed(JobType.SIMULACAO_CALCULO);
        api.post("/api/calculo/" + calculo + "/gerar-debito", null).ok();
        completed(JobType.GERACAO_DEBITO_CALCULO);
        if (api.get("/api/tributos-usuarios/FISCAL").ok().isMissingNode()) {
            api.post("/api/tributos-usuarios", Map.of("id", "FISCAL", "nome", "Fiscal", "ativo", true,
                    "permissaoTotalDivida", true)).ok();
        }
        Api fiscal = apiAs("FISCAL");
        long tipo = api.post("/api/tipo-contencioso", Map.of("descricao", "Revisão de área", "ativo", true,
                "emiteDocumento", false, "geraProtocolo", false)).ok().path("id").asLong();
        JsonNode aberta = api.get("/api/situacoes-parcela/1").ok();
        // One debt entry for each dívida, 1593 and 1594, each with parcels 1 and 2, all selected
        // in the same contencioso.
        List<Map<String, Object>> debitos = List.of(1593, 1594).stream().map(divida -> {
            Map<String, Object> debitoId = Map.of("entidade", entidade, "exercicio", EXERCICIO, "tipoCadastro", 1,
                    "cadastroGeral", 915593, "divida", divida, "subDivida", 0);
            List<Map<String, Object>> parcelas = List.of(1, 2).stream().map(parcela -> {
                Map<String, Object> parcelaId = new HashMap<>(debitoId);
                parcelaId.put("parcela", parcela);
                return Map.<String, Object>of("id", parcelaId, "selecionado", true, "situacaoDebito", aberta);
            }).toList();
            return Map.<String, Object>of("id", debitoId, "situacao", "A", "selecionado", true, "parcelas", parcelas);
        }).toList();
        Map<String, Object> contencioso = new HashMap<>(Map.of("entidade", entidade, "exercicio", EXERCICIO,
                "data", LocalDate.now().toString(), "instancia", 1, "situacao", "A", "situacaoContencioso", "R",
                "observacao", "A área do lote está errada", "tipoContencioso", Map.of("id", tipo), "usuario", "FISCAL"));
        contencioso.put("debitos", debitos);
        long id = fiscal.post("/api/contenciosos", contencioso).ok().path("id").asLong();
        // Each debt gets its own recalcular request into its own dívida, whose idkey is looked up
        // by guiarecolhimento; waiting inside the loop lets each recalculation finish before the
        // next is requested.
        for (Map<String, Object> debito : debitos) {
            // The id map is copied because the one built above with Map.of is unmodifiable.
            Map<String, Object> recalculado = new HashMap<>((Map<String, Object>) debito.get("id"));
            recalculado.put("idContencioso", id);
            long divida = jdbc.queryForObject("select idkey from tribguiarecolhimento where exercicio = ? and "
                    + "guiarecolhimento = ?", Long.class, EXERCICIO, recalculado.get("divida"));
            fiscal.post("/api/contenciosos/" + id + "/recalcular", Map.of("tipo", "GERACAO_DEBITO", "idDivida", divida,
                    "debitos", List.of(Map.of("id", recalculado, "selecionado", true,
                            "dataPrimeiroVencimento", LocalDate.now().plusMonths(1).toString())))).ok();
            completed(JobType.CONTENCIOSO_RECALCULO);
        }

        // Boletos of both recalculated debts are requested in one job, for the same forma as in
        // the first test.
        fiscal.post("/api/contenciosos/" + id + "/gerar-boletos", Map.of("formasDePagamento",
                List.of(Map.of("id", parcelado[0])), "gerarCarne", true)).ok();

        long execucao = completed(JobType.CONTENCIOSO_RECALCULO_BOLETO).getId();
        byte[] zip = api.bytes(HttpMethod.GET, "/api/contenciosos/download-boleto-carne/" + execucao, null);
        List<String> entradas = new java.util.ArrayList<>();
        try (ZipInputStream leitura = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Reads entries until getNextEntry returns null, keeping only their names.
            for (var entrada = leitura.getNextEntry(); entrada != null; entrada = leitura.getNextEntry()) {
                entradas.add(entrada.getName());
            }
        }
        // Two distinct names with the same cadastro prefix, so one debt's file does not take the
        // place of the other's.
        assertThat(entradas).hasSize(2).allMatch(nome -> nome.startsWith("915593_")).doesNotHaveDuplicates();
    }

    /** The default forma de pagamento of the exercise (this one, when none is set yet). */
    private long formaPadrao(long entidade, long forma) {
        // The parameter is read for module 05 with the entidade in a header; a missing node means
        // the exercise has no default yet.
        JsonNode padrao = api.withHeader("entidade", String.valueOf(entidade))
                .get("/api/parametros-entidade-exercicio?modulo=05&parametro=FORMAPAGTOPADRAO").ok();
        if (!padrao.isMissingNode()) {
            // An existing default wins and the forma passed in is not used; the value is stored as
            // text and read back as a number.
            return padrao.path("valor").asLong();
        }
        // The exercise row is inserted only when none exists for this exercicio and entidade,
        // because the parameter refers to it by idkey.
        jdbc.update("insert into exercicio (idkey, exercicio, entidade) select 990401, ?, ? where not exists "
                + "(select 1 from exercicio where exercicio = ? and entidade = ?)", EXERCICIO, entidade, EXERCICIO, entidade);
        long exercicio = jdbc.queryForObject("select idkey from exercicio where exercicio = ? and entidade = ?",
                Long.class, EXERCICIO, entidade);
        // Saved with the forma id as text, so later calls find it and return it.
        api.post("/api/parametros-entidade-exercicio", Map.of("exercicio", Map.of("id", exercicio), "modulo", "05",
                "parametro", "FORMAPAGTOPADRAO", "valor", String.valueOf(forma))).ok();
        return forma;
    }
}
