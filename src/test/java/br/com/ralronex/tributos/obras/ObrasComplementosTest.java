/*
 * Exercises three areas of routes on the inherited debt fixtures, each test building its own data
 * through the API and a few jdbc inserts, then checking answers against direct SQL. Composite keys
 * read from one answer feed the paths and bodies of the next calls. New numbers are taken as max +
 * 1 from the tables, and users and parameters are created or set when a route needs them. The
 * project test ties them together: a saved formula is tried by script, simulated and then launched
 * as debt. The results of all three steps must agree on one value.
 */
package br.com.ralronex.tributos.obras;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.integracoes.ImoveisCib;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Groups 50, 51 and 54, their own routes: an imóvel's value in a contribuição de melhoria edital is kept, changed and
 * removed by its six-part key (an unknown key is refused); a project's fee formula is refused with a repeated
 * identifier or as a second one of its dívida and tributo, offers the item fields only to per-item formulas, is tried
 * on a project and launches the project's debt; a construtora is shown with its professionals (an unknown one is
 * refused); a kind of request lists the service fees (one without value is refused) and the items of the current
 * exercise only.
 */
class ObrasComplementosTest extends DebitosTest {

    @Test
    void melhoriaValueOfAnImovelIsKeptByItsKey() {
        long entidade = entidadePrincipal();
        long divida = novaDivida("MELHI", "Contribuição de melhoria por imóvel");
        long idDivida = idDivida(entidade, divida);
        // The route takes the dívida's idkey; one instalment on 10 March of EXERCICIO, and the
        // group number comes from the answer's composite id.
        long grupo = api.post("/api/grupo-vencimento/" + idDivida, Map.of("id", Map.of("entidade", entidade, "exercicio",
                EXERCICIO), "numeroParcelas", 1, "dataBase", EXERCICIO + "-03-10", "parcelas", List.of(Map.of("id",
                Map.of("parcela", 1), "dataPagamento", EXERCICIO + "-03-10")))).ok().path("id").path("grupoVencimento").asLong();
        // Next free edital number, or 1 on an empty table.
        long edital = jdbc.queryForObject("select coalesce(max(numeroedital), 0) + 1 from tribmelhoriaedital", Long.class);
        Map<String, Object> novo = new HashMap<>(Map.of("entidade", entidade, "exercicio", EXERCICIO, "numeroEdital", edital,
                "idDivida", idDivida, "divida", divida, "grupoVencimento", grupo));
        novo.put("dataInclusao", LocalDate.now().toString());
        api.post("/api/contribuicao-melhoria/dto", novo).ok();
        long cadastro = ImoveisCib.livre(jdbc);
        // imovel's result is used as idCadastro and cadastro as cadastroGeral; both form part of
        // the key below.
        long idCadastro = ImoveisCib.imovel(api, jdbc, cadastro, 80000000L);

        Map<String, Object> melhoria = new HashMap<>(Map.of("entidade", entidade, "exercicio", EXERCICIO,
                "numeroEdital", edital, "idCadastro", idCadastro, "tipoCadastro", 1, "cadastroGeral", cadastro,
                "valor", 420, "valorizacao", 15000));
        assertThat(api.post("/api/melhoria-imobiliario/dto", melhoria).ok().path("valor").decimalValue())
                .isEqualByComparingTo("420");
        // Key order: entidade, exercicio, edital, idCadastro, tipoCadastro 1, cadastroGeral, the
        // same values posted above.
        String chave = "/" + entidade + "/" + EXERCICIO + "/" + edital + "/" + idCadastro + "/1/" + cadastro;
        melhoria.put("valor", 380);
        // Only valor changes; valorizacao is checked afterwards to show the put keeps the other
        // fields at 15000.
        api.put("/api/melhoria-imobiliario/dto" + chave, melhoria).ok();
        JsonNode lido = api.get("/api/melhoria-imobiliario/dto" + chave).ok();
        assertThat(lido.path("valor").decimalValue()).isEqualByComparingTo("380");
        assertThat(lido.path("valorizacao").decimalValue()).isEqualByComparingTo("15000");
        // The search filters through the edital's id, and only this edital's single register
        // should be listed.
        assertThat(values(api.get("/api/melhoria-imobiliario/dto?search=id.melhoriaEdital.id.numeroEdital==" + edital)
                .ok().path("content"), "cadastroGeral")).containsExactly(String.valueOf(cadastro));

        // The same key with cadastroGeral + 1, which has no value in this edital, so the put must
        // answer 404 instead of creating a row.
        String outro = "/" + entidade + "/" + EXERCICIO + "/" + edital + "/" + idCadastro + "/1/" + (cadastro + 1);
        assertThat(api.put("/api/melhoria-imobiliario/dto" + outro, melhoria).status()).isEqualTo(HttpStatus.NOT_FOUND);
        // The delete uses the route without /dto but the same key; the count afterwards must be
        // zero.
        api.delete("/api/melhoria-imobiliario" + chave).ok();
        assertThat(jdbc.queryForObject("select count(*) from tribmelhoriaimobiliario where entidade = ? and exercicio = ?"
                + " and numeroedital = ?", Long.class, entidade, EXERCICIO, edital)).isZero();
    }

    @Test
    void projectFeeFormulaIsUniqueAndLaunchesTheProjectsDebt() throws Exception {
        long entidade = entidadePrincipal();
        // The tributo code CPROJ is the one named again in formulasProjeto of the launch request.
        long divida = dividaComBoleto("CPROJ");
        long idDivida = idDivida(entidade, divida);
        JsonNode dividaJson = api.get("/api/divida/" + idDivida).ok();
        // The dívida's first tributo, as the API returns it, is reused in the formula and in the
        // launch request.
        JsonNode tributo = dividaJson.path("tributos").path(0).path("tributo");
        Map<String, Object> formula = new HashMap<>();
        formula.put("entidade", entidade);
        formula.put("exercicio", EXERCICIO);
        formula.put("divida", dividaJson);
        formula.put("tributo", tributo);
        formula.put("tipo", "GERAL");
        formula.put("identificadorResultado", "taxa");
        // Two lines both assigning taxa must be refused with the duplicated-identifier message.
        formula.put("script", List.of(linha(1, "taxa", "projeto.area * 2.5"), linha(2, "taxa", "#taxa + 1")));
        assertThat(api.post("/api/calculo-projeto", formula).body()).contains("Identificador taxa está duplicado.");
        // With one line the save succeeds; a second save for the same exercise, dívida and tributo
        // is then refused with the already-exists message.
        formula.put("script", List.of(linha(1, "taxa", "projeto.area * 2.5")));
        long id = api.post("/api/calculo-projeto", formula).ok().path("id").asLong();
        assertThat(api.post("/api/calculo-projeto", formula).body()).contains("Já existe um registro no exercicio "
                + EXERCICIO + " para a divida " + divida + " e tributo " + tributo.path("tributo").asText() + ".");

        // Fixed-field origins per formula kind: GERAL offers PROJETO and not PROJETOITEM, while
        // SEGMENTO lists PROJETOITEM first.
        List<String> geral = values(api.get("/api/calculo-projeto/auxiliares?exercicio=" + EXERCICIO + "&tipo=GERAL").ok()
                .path("camposFixos"), "origem");
        List<String> segmento = values(api.get("/api/calculo-projeto/auxiliares?exercicio=" + EXERCICIO
                + "&tipo=SEGMENTO").ok().path("camposFixos"), "origem");
        assertThat(geral).contains("PROJETO").doesNotContain("PROJETOITEM");
        assertThat(segmento.get(0)).isEqualTo("PROJETOITEM");

        String cpf = cnpj();
        // A standalone register of tipoCadastro 9 becomes the project's owner; numero gives the
        // number used as cadastrogeral in the lookups below.
        long cadastro = numero(cadastroAvulso("Obra " + cpf, cpf));
        // A new project type is inserted by SQL with the next free number, active and with
        // percentualentrada 0.
        long tipoProjeto = jdbc.queryForObject("select coalesce(max(tipoprojeto), 0) + 1 from tribtipoprojeto", Long.class);
        jdbc.update("insert into tribtipoprojeto (tipoprojeto, descricao, ativo, projeto, percentualentrada)"
                + " values (?, 'Análise de projeto', true, true, 0)", tipoProjeto);
        Map<String, Object> projeto = new HashMap<>();
        projeto.put("cadastroGeral", api.get("/api/cadastro-geral/" + jdbc.queryForObject("select idkey from tribcadastrogeral"
                + " where tipocadastro = 9 and cadastrogeral = ?", Long.class, cadastro)).ok());
        projeto.put("pessoa", Map.of("id", jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cpf)));
        projeto.put("tipoVinculo", 51);
        projeto.put("nomeObra", "Galpão " + cadastro);
        projeto.put("area", 120);
        projeto.put("tipoProjeto", Map.of("id", tipoProjeto));
        JsonNode chave = api.post("/api/projeto", projeto).ok().path("id");
        // One item of area 120 is inserted under the project's composite key, with exercicio and
        // projeto read from the create answer.
        long item = jdbc.queryForObject("select coalesce(max(projetoitem), 0) + 1 from tribprojetoitem", Long.class);
        jdbc.update("insert into tribprojetoitem (projetoitem, entidade, exercicio, projeto, area) values (?, ?, ?, ?, 120)",
                item, entidade, chave.path("exercicio").asLong(), chave.path("projeto").asLong());

        Map<String, Object> teste = new HashMap<>();
        teste.put("identificador", "taxa");
        teste.put("calculoProjeto", api.get("/api/calculo-projeto/" + id).ok());
        teste.put("entidade", entidade);
        teste.put("exercicioProjeto", chave.path("exercicio").asLong());
        teste.put("projeto", chave.path("projeto").asLong());
        teste.put("projetoItem", item);
        JsonNode resultado = api.post("/api/calculo-projeto/teste-script", teste).ok();
        // Trace: area 120 × 2.5 = 300, the result the taxa line must give.
        assertThat(resultado.path("resultados").path(0).path("valor").asDouble()).isEqualTo(300.0);

        // the debt by the formulas is launched under the caller's user name, who must be allowed the dívida
        parametro("USACADASTRODOPROJETOAOGERARDEB", "N");
        // Creates user projetista with permissaoTotalDivida only if it does not exist yet, so
        // reruns reuse it.
        if (api.get("/api/tributos-usuarios/projetista").ok().isMissingNode()) {
            api.post("/api/tributos-usuarios", Map.of("id", "projetista", "nome", "Projetista", "ativo", true,
                    "permissaoTotalDivida", true)).ok();
        }
        Map<String, Object> pedido = new HashMap<>();
        pedido.put("projetoId", chave);
        pedido.put("exercicio", EXERCICIO);
        pedido.put("tipoCadastro", 9);
        pedido.put("cadastroGeral", cadastro);
        pedido.put("divida", divida);
        pedido.put("tributo", tributo);
        pedido.put("dataLancamento", LocalDate.now().toString());
        pedido.put("dataVencimento", LocalDate.now().plusDays(30).toString());
        pedido.put("numeroParcelas", 1);
        // Names the same dívida and tributo CPROJ with config GERAL, so the launch uses the
        // formula saved above.
        pedido.put("formulasProjeto", List.of(Map.of("divida", Map.of("divida", divida), "tipoCalculoConfig", "GERAL",
                "tributo", Map.of("tributo", "CPROJ", "descricaoTributo", "Taxa de análise de projeto"))));
        Api projetista = apiAs("projetista");
        // The simulation must reach the same 300 as the script test before the real launch.
        assertThat(projetista.post("/api/projeto/simulate-debito-por-formula", pedido).ok().path(0).path("valor")
                .decimalValue()).isEqualByComparingTo("300");
        projetista.post("/api/projeto/debito/formula", pedido).ok();
        // Sums the instalment revenue rows joined to the project's debt link on the full debt key;
        // the launched total must also be 300.
        assertThat(jdbc.queryForObject("select sum(r.valor) from tribprojetodebito p join tribdebitoparcelareceita r"
                + " on r.entidade = p.entidade and r.exercicio = p.exerciciodebito and r.tipocadastro = p.tipocadastro"
                + " and r.cadastrogeral = p.cadastrogeral and r.guiarecolhimento = p.guiarecolhimento and r.subdivida = p.subdivida"
                + " where p.entidade = ? and p.exercicioprojeto = ? and p.projeto = ?", java.math.BigDecimal.class, entidade,
                chave.path("exercicio").asLong(), chave.path("projeto").asLong())).isEqualByComparingTo("300");
    }

    @Test
    void kindOfRequestListsTheFeesAndItemsOfTheCurrentExercise() {
        long entidade = entidadePrincipal();
        long divida = novaDivida("TSERV", "Taxa de serviços diversos");
        JsonNode dividaJson = api.get("/api/divida/" + idDivida(entidade, divida)).ok();
        JsonNode tributo = dividaJson.path("tributos").path(0).path("tributo");
        Map<String, Object> tipo = new HashMap<>();
        tipo.put("descricao", "Poda de árvore " + divida);
        tipo.put("divida", dividaJson);
        tipo.put("tipoVencimento", "DIAS_ACRESCIDOS");
        tipo.put("prazoPagamento", 10);
        // Two items are sent, but only the TSERV one is expected back for this kind of request.
        tipo.put("itens", List.of(Map.of("tributo", "TSERV", "descricao", "Poda", "valorUnitario", 80),
                Map.of("tributo", "XSERV", "descricao", "Remoção", "valorUnitario", 50)));
        long tipoRequerimento = api.post("/api/tipos-requerimentos", tipo).ok().path("id").asLong();
        JsonNode itens = api.get("/api/tipo-requerimento-itens/por-tipo-requerimento/" + tipoRequerimento).ok();
        assertThat(values(itens, "descricao")).containsExactly("Poda");

        Map<String, Object> servico = new HashMap<>();
        servico.put("id", Map.of("entidade", entidade, "exercicio", EXERCICIO));
        servico.put("descricao", "Caminhão de poda");
        servico.put("quantidade", 2);
        servico.put("tributo", tributo);
        servico.put("tipoRequerimento", Map.of("id", tipoRequerimento));
        // Without valor the post answers 400 with the null-value message.
        Api.Response semValor = api.post("/api/servicos-taxas-materiais", servico);
        assertThat(semValor.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semValor.body()).contains("Valor não pode ser nulo.");
        servico.put("valor", 150);
        api.post("/api/servicos-taxas-materiais", servico).ok();
        // A second fee in EXERCICIO + 1; the listing must still show only the current exercise's
        // fee.
        servico.put("id", Map.of("entidade", entidade, "exercicio", EXERCICIO + 1));
        servico.put("descricao", "Caminhão de poda do ano seguinte");
        api.post("/api/servicos-taxas-materiais", servico).ok();
        JsonNode servicos = api.get("/api/servicos-taxas-materiais/tipo-requerimento/" + tipoRequerimento).ok();
        assertThat(values(servicos, "descricao")).containsExactly("Caminhão de poda");
        assertThat(servicos.path(0).path("valor").decimalValue()).isEqualByComparingTo("150");
    }

    @Test
    void construtoraIsShownWithItsProfessionals() {
        String cnpj = cnpj();
        long idCadastro = cadastroAvulso("Construtora " + cnpj, cnpj);
        String cpf = cnpj();
        // cnpj() is called again to get a fresh document number for the person.
        long engenheiro = api.post("/api/pessoa", Map.of("nome", "Engenheira " + cpf, "cnpjCpf", cpf)).ok().path("id").asLong();
        // Registers her as a professional and project author, so the construtora can list her.
        api.post("/api/profissional", Map.of("id", Map.of("pessoa", Map.of("id", engenheiro)), "autorProjeto", true)).ok();
        // tipoCadastro 9 and numero(idCadastro) point the construtora at the standalone register,
        // valid for one year from today.
        Map<String, Object> construtora = Map.of("idCadastro", idCadastro, "tipoCadastro", 9, "cadastroGeral",
                numero(idCadastro), "validade", LocalDate.now().plusYears(1).toString(), "ativo", true,
                "profissionais", List.of(Map.of("id", engenheiro)));
        long id = api.post("/api/construtora/dto", construtora).ok().path("id").asLong();
        JsonNode lida = api.get("/api/construtora/dto/" + id).ok();
        assertThat(lida.path("nomeConstrutora").asText()).isEqualTo("Construtora " + cnpj);
        assertThat(values(lida.path("profissionais"), "nome")).containsExactly("Engenheira " + cpf);
        // max + 1 is past every existing id, so the read must answer the not-found message naming
        // that id.
        long ausente = jdbc.queryForObject("select max(idconstrutora) + 1 from tribconstrutora", Long.class);
        assertThat(api.get("/api/construtora/dto/" + ausente).body())
                .contains("Não foi possível encontrar a construtora com id " + ausente);
    }

    /**
     * Maps a dívida number in EXERCICIO to its idkey, which the dívida and grupo-vencimento routes
     * take.
     */
    private long idDivida(long entidade, long divida) {
        return jdbc.queryForObject("select idkey from tribguiarecolhimento where entidade = ? and exercicio = ?"
                + " and guiarecolhimento = ?", Long.class, entidade, EXERCICIO, divida);
    }

    /**
     * One NORMAL, non-mandatory formula line that assigns expressao to identificador at position
     * ordem.
     */
    private static Map<String, Object> linha(int ordem, String identificador, String expressao) {
        return Map.of("ordem", ordem, "identificador", identificador, "tipo", "NORMAL", "expressao", expressao,
                "obrigatorio", false);
    }
}
