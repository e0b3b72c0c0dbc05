/*
 * Drives the certidão routes over HTTP through the inherited api client, then reads what they
 * stored in tribdocumento and related tables through jdbc, so each assertion ties a response to
 * the row it wrote. Each test prepares its own data first: document types through
 * Documentos.tipos, a fresh CNPJ so its lookups match only its own rows, and, for the business
 * register, rows inserted straight into tribcadastrogeral, tribcadastromobiliario and
 * tribmobiliariosituacao. The debt test depends on the order of its steps. The refused request,
 * the negative issue and the sequence check run before any debt exists, and the overdue check runs
 * only after the due date is moved back.
 */
package br.com.ralronex.tributos.documentos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * Groups 46–48 through AISE and the business register: the certidão de débitos of a register (/api/certidao/gera,
 * issued by AISE, the OXY issue being off) for the purpose it names is negative without debts, positive with negative
 * effect while its open debt is not yet due and positive once it is overdue; one of a register that does not exist
 * is refused; the program's own certidão of the type (/api/certidao-debitos/cadastro) is numbered next. The termo
 * de isenção configured on an ITBI declaration's parameter is printed. The certidões de encerramento and de cadastro
 * desatualizado of a business register need it in a closed (inactive) situation, which the issued document keeps.
 */
class CertidoesAiseTest extends DebitosTest {

    @Test
    void certidaoDeDebitosOfARegisterFollowsItsOpenDebts() throws Exception {
        // Makes type 2 and, if it is in no group yet, a new group numbered per exercício; the
        // sequence check further down reads its numbers from that group.
        Documentos.tipos(jdbc, api, entidadePrincipal(), Map.of(2L, "Certidão de débitos do cadastro"));
        String cnpj = cnpj();
        // The vínculo with id 1 is posted only when the GET returns no content, so a database that
        // already has it is left as it is.
        if (api.get("/api/vinculos/1").ok().isMissingNode()) {
            api.post("/api/vinculos", Map.of("id", 1, "descricao", "Principal", "tipoVinculo", 1, "ativo", true)).ok();
        }
        api.post("/api/pessoa", Map.of("nome", "Padaria Certidão Ltda", "cnpjCpf", cnpj, "tipoPessoa", "J")).ok();
        // The register's id returned here is what /api/certidao-debitos/cadastro takes, while the
        // number numero derives from it is what the certidão request and the debt use as
        // cadastroGeral.
        long idCadastro = api.post("/api/cadastros-avulso/by-pessoa/cnpjcpf/" + cnpj, null).ok().path("id").asLong();
        long cadastro = numero(idCadastro);
        // the purpose the app lists for the certidão and sends back
        ObjectNode tipo = (ObjectNode) api.get("/api/documentos-tipos/2").ok();
        // The purpose's description carries the CNPJ so that it is unique to this run and the
        // search below picks out only this one.
        tipo.withArray("finalidades").addObject().put("descricao", "Licitação " + cnpj).put("exercicio", EXERCICIO);
        api.put("/api/documentos-tipos/2", tipo).ok();
        JsonNode finalidade = null;
        // The loop keeps the last item whose description matches. If none matches, finalidade
        // stays null and Map.of below throws NullPointerException, failing the test before any
        // request is sent.
        for (JsonNode item : api.get("/api/documentofinalidade?tipoCertidao=certidaoCadMunicipal").ok()) {
            finalidade = item.path("descricao").asText().equals("Licitação " + cnpj) ? item : finalidade;
        }
        // A HashMap copy, because Map.of is immutable and cadastroGeral is replaced below; it
        // starts at -1, a register number that does not exist.
        Map<String, Object> pedido = new HashMap<>(Map.of("tipoCadastro", 9, "cadastroGeral", -1, "tipoPessoa", "J",
                "cnpj", cnpj, "tipoPessoaRequerente", "J", "cnpjRequerente", cnpj, "nomeRequerente", "Padaria Certidão Ltda",
                "finalidade", finalidade));
        // The absent register must be answered with NOT_FOUND rather than with an issued certidão.
        assertThat(api.post("/api/certidao/gera", pedido).status()).isEqualTo(HttpStatus.NOT_FOUND);

        pedido.put("cadastroGeral", cadastro);
        // Only the number comes back, so the row is found by type 2, that number and the
        // exercício, since a group numbered per exercício can repeat numbers across years.
        long documento = api.post("/api/certidao/gera", pedido).ok().path("documento").asLong();
        Map<String, Object> emitida = jdbc.queryForMap("select subtipo, requerente, tribdocumentofinalidade_idkey finalidade"
                + " from tribdocumento where tipodocumento = 2 and documento = ? and exercicio = ?", documento, EXERCICIO);
        // Subtype N is expected because the register has no debt yet.
        assertThat(emitida.get("subtipo")).isEqualTo("N");
        assertThat(emitida.get("requerente")).isEqualTo("Padaria Certidão Ltda");
        // queryForMap returns numeric columns as some Number subtype, hence the cast and longValue
        // before comparing with the JSON id.
        assertThat(((Number) emitida.get("finalidade")).longValue()).isEqualTo(finalidade.path("id").asLong());
        // the program's own certidão of the type follows it, numbered from the same sequence of the type's group
        Documentos.parametrosRastreamento(jdbc, api);
        // This issue must happen before any debt is added, and its observação carries the CNPJ so
        // its row can be found. If the first certidão got 41, this one must get 42; any other
        // certidão of the group issued in between breaks that.
        apiAs("FISCAL").post("/api/certidao-debitos/cadastro", Map.of("pessoaNome", "Padaria Certidão Ltda", "pessoaCpfCnpj",
                cnpj, "tipoPessoa", "J", "idCadastro", idCadastro, "tipoCadastro", 9, "observacao", "Certidão " + cnpj)).ok();
        assertThat(jdbc.queryForObject("select documento from tribdocumento where tipodocumento = 2 and observacao = ?",
                Long.class, "Certidão " + cnpj)).isEqualTo(documento + 1);

        // A manual debt of 120 on the register under a new dívida coded CNDX; the status asserted
        // next depends on its parcel not yet being due.
        debitoManual(cadastro, novaDivida("CNDX", "Taxa de licença"), "CNDX", 120);
        assertThat(api.post("/api/certidao/gera", pedido).ok().path("situacao").asText())
                .isEqualTo("Positiva com efeito de negativa");
        // Moving every parcel of the register to yesterday makes the debt overdue; the request
        // itself is unchanged, so this is the only difference between the two issues.
        jdbc.update("update tribdebitoparcela set datavencimento = current_date - 1 where tipocadastro = 9 and cadastrogeral = ?",
                cadastro);
        assertThat(api.post("/api/certidao/gera", pedido).ok().path("situacao").asText()).isEqualTo("Positiva");
    }

    @Test
    void termoDeIsencaoOfADeclarationIsPrinted() {
        // Report 4801 of module 05 is written directly, with on conflict do nothing, so an
        // existing row is kept; the parameter below refers to it by module, type and number.
        jdbc.update("insert into relatorio (modulo, tiporelatorio, relatorio, descricao, nome) values ('05', 0, 4801,"
                + " 'Termo de isenção de ITBI', 'termoisencaoitbi') on conflict do nothing");
        // novaDivida gives the dívida's number, and its idkey is looked up by entity, exercício
        // and that number because the /api/divida routes below take the idkey.
        long divida = jdbc.queryForObject("select idkey from tribguiarecolhimento where entidade = ? and exercicio = ?"
                + " and guiarecolhimento = ?", Long.class, entidadePrincipal(), EXERCICIO, novaDivida("TISEN", "ITBI"));
        // The parameter embeds the dívida and its first tributo exactly as the API returned them.
        // If the tributos page has no content, get(0) yields null and Map.of throws
        // NullPointerException.
        Map<String, Object> parametro = new HashMap<>(Map.of("descricao", "ITBI de doação", "aliquotaPadrao", "2.00",
                "divida", api.get("/api/divida/" + divida).ok(),
                "tributoPadrao", api.get("/api/divida/" + divida + "/tributos").ok().path("content").get(0),
                "termoIsencao", Map.of("id", Map.of("modulo", "05", "tipoRelatorio", "SISTEMA", "relatorio", 4801))));
        long idParametro = api.post("/api/parametros-itbi", parametro).ok().path("id").asLong();
        // Reading the parameter back shows that the termo's key was resolved to the report row
        // with its description.
        assertThat(api.get("/api/parametros-itbi/" + idParametro).ok().path("termoIsencao").path("descricao").asText())
                .isEqualTo("Termo de isenção de ITBI");

        // The owner of the register that avulso makes is read back and used as the seller of the
        // declaration.
        long imovel = avulso("Doador do Imóvel Ltda", cnpj());
        long doador = jdbc.queryForObject("select pessoa from tribcadastrogeral where tipocadastro = 9 and cadastrogeral = ?",
                Long.class, imovel);
        String cnpj = cnpj();
        api.post("/api/pessoa", Map.of("nome", "Donatário Isento", "cnpjCpf", cnpj)).ok();
        long donatario = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cnpj);
        // The same map serves as both buyer and new owner, each at 100 percent.
        Map<String, Object> dono = Map.of("pessoa", donatario, "principal", true, "vinculo", 1, "percentual", 100);
        long id = api.post("/api/itbi", Map.of("parametroItbi", idParametro, "tipoCadastro", 9, "cadastroGeral", imovel,
                "valor", 100000, "baseCalculo", 100000, "aliquota", 2, "compradores", List.of(dono), "novosProprietarios",
                List.of(dono), "vendedores", List.of(Map.of("pessoa", doador, "principal", true, "percentual", 100))))
                .ok().path("idItbi").asLong();

        // Only the first five bytes, the PDF header, are checked; a body shorter than five bytes
        // makes new String throw IndexOutOfBoundsException.
        byte[] pdf = api.bytes(HttpMethod.POST, "/api/itbi/imprimir-termo-isencao", Map.of("idItbi", id));
        assertThat(new String(pdf, 0, 5)).isEqualTo("%PDF-");
    }

    @Test
    void certidoesOfABusinessRegisterNeedItClosed() throws Exception {
        // Types 12 and 29 go into one new group, made only for whichever of them has no group yet.
        Documentos.tipos(jdbc, api, entidadePrincipal(), Map.of(12L, "Certidão de encerramento",
                29L, "Certidão de cadastro desatualizado"));
        String cnpj = cnpj();
        api.post("/api/pessoa", Map.of("nome", "Bar Fechado Ltda", "cnpjCpf", cnpj)).ok();
        long pessoa = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cnpj);
        // A random number from 5,000,000 to 5,999,999 serves as both idkey and register number of
        // a register of type 2 written straight into the tables.
        long empresa = 5_000_000 + ThreadLocalRandom.current().nextInt(1_000_000);
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, exclusaologica, datainclusao, pessoa)"
                + " values (?, 2, ?, 'N', current_date, ?)", empresa, empresa, pessoa);
        jdbc.update("insert into tribcadastromobiliario (tribcadastrogeral_idkey, tipocadastro, cadastrogeral) values (?, 2, ?)",
                empresa, empresa);
        // This situation's kind neither closes nor inactivates, so the register starts active.
        long ativa = situacao("Em atividade " + cnpj, false);
        // The situation row takes the register number as its idkey, which is how the update
        // further down finds it again.
        jdbc.update("insert into tribmobiliariosituacao (idkey, sequencia, tribcadastrogeral_idkey, atual, situacaomobiliario,"
                + " datainclusao) values (?, 1, ?, 'S', ?, current_date)", empresa, empresa, ativa);

        // Each entry holds the route, the document type it must store, and a text that its refusal
        // must contain.
        String[][] certidoes = {{"certidao-encerramento", "12", "'Encerrado'"}, {"certidao-cadastro-desatualizado", "29", "'Inativo'"}};
        Map<String, Object> pedido = new HashMap<>(Map.of("pessoa", Map.of("id", pessoa), "pessoaNome", "Bar Fechado Ltda",
                "pessoaCpfCnpj", cnpj, "tipoPessoa", "J", "idCadastro", empresa, "tipoCadastro", 2));
        for (String[] certidao : certidoes) {
            // While the register is active, each route's answer body must name both the current
            // situation and the one required; only the body text is asserted, not a status.
            assertThat(apiAs("FISCAL").post("/api/" + certidao[0], pedido).body()).contains("Em atividade " + cnpj, certidao[2]);
        }

        // The kind of Baixada both closes and inactivates. Switching the existing row to it is the
        // only change before the routes are called again.
        long encerrada = situacao("Baixada " + cnpj, true);
        jdbc.update("update tribmobiliariosituacao set situacaomobiliario = ? where idkey = ?", encerrada, empresa);
        for (String[] certidao : certidoes) {
            // A distinct observação for each route, so each issued row is found on its own.
            pedido.put("observacao", certidao[0] + " " + cnpj);
            apiAs("FISCAL").post("/api/" + certidao[0], pedido).ok();
            Map<String, Object> emitida = jdbc.queryForMap("select tipodocumento, pessoa, situacaocadastral from tribdocumento"
                    + " where observacao = ?", certidao[0] + " " + cnpj);
            assertThat(emitida.get("tipodocumento").toString()).isEqualTo(certidao[1]);
            assertThat(((Number) emitida.get("pessoa")).longValue()).isEqualTo(pessoa);
            // situacaocadastral holds the situation's description text, not its id.
            assertThat(emitida.get("situacaocadastral")).isEqualTo("Baixada " + cnpj);
        }
    }

    /** A new situation of business registers, of a new kind that closes (and inactivates) the register or not. */
    private long situacao(String descricao, boolean encerra) {
        // The kind is made first because the situation refers to it by id; its encerramento and
        // inativo flags always take the same value.
        long tipo = api.post("/tipos-situacaomobiliario", Map.of("descricao", descricao, "encerramento", encerra,
                "inativo", encerra)).ok().path("id").asLong();
        return api.post("/api/situacoes-mobiliario", Map.of("descricao", descricao, "tipoSituacaoMobiliario",
                Map.of("id", tipo))).ok().path("id").asLong();
    }
}
