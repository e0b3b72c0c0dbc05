/*
 * Prints the mirrors of an imóvel and an empresa, and issues the laudo de avaliação of an imóvel.
 * Each test first calls tributacao so the entity has its settings for the exercise. It then seeds
 * the report and document rows with plain SQL, and creates the registers through the
 * CadastroRotaTest helpers. The printed PDFs are reduced to text by pdf, and the checks look for
 * the entity name, the register as kind/number, and the owner or inscription. The laudo test also
 * checks the order in which the appraisals are listed, and that an imóvel without any appraisal is
 * refused.
 */
package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.atendimento.Parametros;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * Group 62 and the laudos: the mirrors of an imóvel (full, specific full and summary) and of an empresa made by
 * their routes, printed by the AISE server from the reports their parameters name; the laudo de avaliação of an
 * imóvel, issued by the AISE server at the value of its appraisal or at the value the requester informs, and the
 * appraisals the register's laudos list; an imóvel without value is refused its laudo.
 */
class EspelhoLaudoTest extends CadastroRotaTest {

    @Test
    void mirrorsOfAnImovelAndAnEmpresaArePrintedWithTheirData() throws Exception {
        long entidade = entidadePrincipal();
        tributacao(entidade);
        // Each row holds the report number, its description, the general parameter that names the
        // report, and the parameter of its kind. The number is both the report row's key and the
        // first parameter's value.
        String[][] relatorios = {{"6231", "Espelho do imóvel", "RELATORIOCADIMOBILIARIOWEB", "TIPORELATORIOCADIMOBILIARIOWEB"},
            {"6232", "Espelho específico completo", "ESPESPECIFICOCOMPLETOIMOB", "TIPOESPESPECIFICOCOMPLETOIMOB"},
            {"6233", "Espelho específico resumido", "ESPESPECIFICORESUMIDOIMOB", "TIPOESPESPECIFICORESUMIDOIMOB"},
            {"6234", "Espelho da empresa", "RELATORIOCADMOBILIARIOWEB", "TIPORELATORIOCADMOBILIARIOWEB"}};
        for (String[] relatorio : relatorios) {
            // the reports come with the legacy database's report register
            jdbc.update("insert into relatorio (modulo, tiporelatorio, relatorio, descricao, nome) values ('05', 0, ?, ?,"
                    + " ?) on conflict do nothing", Integer.valueOf(relatorio[0]), relatorio[1], "espelho" + relatorio[0]);
            Parametros.gerais(api, relatorio[2], relatorio[0], relatorio[3], "S");
        }
        JsonNode imovel = imovel("Olga Espelho");
        long cadastro = imovel.path("cadastroGeral").asLong();
        JsonNode empresa = empresa("Espelhos Rota Ltda");

        for (String[] espelho : new String[][] {{"imprimir-espelho", "Espelho do imóvel"},
            {"imprimir-espelho-especifico-completo", "Espelho específico completo"},
            {"imprimir-espelho-especifico-resumido", "Espelho específico resumido"}}) {
            // "Cadastro 1/" is the imóvel's register kind, the same tipoCadastro 1 used for the
            // laudo below. The empresa's mirror shows kind 2.
            assertThat(pdf(api.bytes(HttpMethod.GET, "/api/cadastro-imobiliario/" + espelho[0] + "?cadastroGeral="
                    + cadastro, null))).contains(espelho[1], "PNomeEntidade=" + ENTIDADE_NOME, "Cadastro 1/" + cadastro
                    + " Olga Espelho", "inscrição " + imovel.path("inscricaoCadastral").asText());
        }
        assertThat(pdf(api.bytes(HttpMethod.GET, "/api/cadastro-mobiliario/imprimir-espelho?cadastroGeral="
                + empresa.path("cadastroGeral").asLong(), null))).contains("Espelho da empresa",
                "Cadastro 2/" + empresa.path("cadastroGeral").asLong() + " Espelhos Rota Ltda");
    }

    @Test
    void laudoDeAvaliacaoIsIssuedAtItsValueAndListedWithTheAppraisals() throws Exception {
        long entidade = entidadePrincipal();
        tributacao(entidade);
        // the document type of the laudo (47) and its report come with the legacy database
        jdbc.update("insert into relatorio (modulo, tiporelatorio, relatorio, descricao, nome) values ('05', 0, 47,"
                + " 'Laudo de avaliação', 'laudo') on conflict do nothing");
        jdbc.update("insert into tribdocumentotipo (tipodocumento, descricao, tiporelatorio, relatorio, exigeprocesso,"
                + " exigeprojeto, exigefinalidade, inativo, armazenarcomopdf, geradocumentocentral, porcadastrogeral)"
                + " values (47, 'Laudo de avaliação', 0, 47, 'N', 'N', 'N', 'N', 'N', 'S', 'S') on conflict do nothing");
        // Situação 1 is created only when the GET finds no id, so a database that already has it
        // reuses it.
        if (api.get("/api/situacoes-documento/1").json().path("id").isMissingNode()) {
            api.post("/api/situacoes-documento", Map.of("id", 1, "descricao", "Aberto", "cancelamento", false)).ok();
        }
        JsonNode imovel = imovel("Lia Laudo");
        long cadastro = imovel.path("cadastroGeral").asLong();
        // The two ITBI values add up to 80000 + 40000 = 120000, which is the value the second
        // listed appraisal must show.
        api.post("/api/cadastro-imobiliario-avaliacao", Map.of("cadastroGeral", Map.of("id", imovel.path("id").asLong()),
                "origem", "MANUAL", "exercicio", EXERCICIO, "valorVenalTerritorialItbi", 80000,
                "valorVenalPredialItbi", 40000)).ok();

        JsonNode impresso = api.get("/api/laudoavaliacao?cadastroGeral=" + cadastro).ok();
        assertThat(pdf(impresso.path("url").asText())).contains("Documento", "tipo 47", "Cadastro 1/" + cadastro);

        // A random identifier, so the tribdocumento row of this issue can be found by its stored
        // idlaudo.
        String laudo = UUID.randomUUID().toString();
        JsonNode documentos = api.post("/api/laudoavaliacao/documento", List.of(Map.of("tipoCadastro", 1,
                "cadastroGeral", cadastro, "idLaudo", laudo, "valorVenalInformado", 150000,
                "nomeRequerente", "Lia Laudo", "cpfRequerente", "52998224725"))).ok();
        assertThat(documentos.path(0).path("tipoDocumento").asLong()).isEqualTo(47);
        assertThat(jdbc.queryForObject("select cast(idlaudo as varchar) from tribdocumento where tipodocumento = 47 and"
                + " documento = ? and exercicio = ?", String.class, documentos.path(0).path("documento").asLong(),
                EXERCICIO)).isEqualTo(laudo);

        JsonNode avaliacoes = api.get("/api/laudoavaliacao/avaliacoesaise?tipocadastro=1&cadastro=" + cadastro
                + "&maxSize=5").ok();
        // Two appraisals are expected: the 150000 the requester informed, listed first, then the
        // manual 120000.
        assertThat(avaliacoes).hasSize(2);
        assertThat(avaliacoes.path(0).path("valorTransacaoAvaliacao").decimalValue()).isEqualByComparingTo("150000");
        assertThat(avaliacoes.path(1).path("valorTransacaoAvaliacao").decimalValue()).isEqualByComparingTo("120000");

        // A fresh imóvel with no appraisal has no value for the laudo, so the route must answer
        // with an error.
        Api.Response semValor = api.get("/api/laudoavaliacao?cadastroGeral="
                + imovel("Caio Sem Avaliação").path("cadastroGeral").asLong());
        assertThat(semValor.status().isError()).isTrue();
        assertThat(semValor.body()).contains("sem valor venal para o laudo de avaliação");
    }

    /** The entity's tax settings of the exercise (the mirrors' inscription mask, the documents' numbering). */
    private void tributacao(long entidade) {
        // The settings are created only when the entity has no exercise on file, so the tests can
        // run in any order and more than once.
        if (api.withHeader("entidade", String.valueOf(entidade)).get("/api/entidade-tributacao/entidade").json()
                .path("exercicio").isMissingNode()) {
            api.post("/api/entidade-tributacao", Map.of("entidade", Map.of("id", entidade), "exercicio", EXERCICIO))
                    .ok();
        }
    }
}
