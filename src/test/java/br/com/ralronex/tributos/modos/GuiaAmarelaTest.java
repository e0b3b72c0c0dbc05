package br.com.ralronex.tributos.modos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.cadastros.Imoveis;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * Group 14 (guia amarela) where its feature toggle is on (the console's GUIA_AMARELA of tenant oxy): its zones, the
 * zoneamentos of an imóvel made through POST /api/cadastro-imobiliario (/api/cadastro-imobiliario-zoneamento) and the
 * print of one guia per zoneamento of the imóvel (the report configured for GUIA_AMARELA_FOZ, by the report executor),
 * zipped.
 */
class GuiaAmarelaTest extends MultiTenantIntegrationTest {

    @Test
    void zonesZoneamentosOfAnImovelAndTheirGuiasWorkWhereTheFeatureIsOn() throws Exception {
        Api oxy = in(TENANT_OXY);
        // The principal entity is created only when this lookup does not answer 200, because the
        // tenant's database may already hold one from an earlier run.
        if (oxy.get("/api/entidades/principal/entidade").status() != HttpStatus.OK) {
            oxy.post("/api/entidades", Map.of("nome", ENTIDADE_NOME, "principal", true, "cnpj", ENTIDADE_CNPJ,
                    "unidadeFederacao", "PR")).ok();
        }
        long zona = oxy.post("/api/guia-amarela/zona", Map.of("descricao", "Zona central")).ok().path("id").asLong();
        // The listing is paged, so the new zone's id is looked for in its content.
        assertThat(values(oxy.get("/api/guia-amarela/zona").ok().path("content"), "id")).contains(String.valueOf(zona));

        // Creating the imóvel is expected to answer 201, where the other creations in this test
        // only need a success status.
        JsonNode imovel = oxy.post("/api/cadastro-imobiliario", Imoveis.imovel(oxy, "T", "0009"))
                .expect(HttpStatus.CREATED);
        long residencial = oxy.post("/api/zoneamentos", Map.of("descricao", "Residencial 1", "sigla", "ZR/1")).ok()
                .path("id").asLong();
        oxy.post("/api/cadastro-imobiliario-zoneamento", Map.of("idCadastroImobiliario", imovel.path("id").asLong(),
                "zoneamento", Map.of("id", residencial))).ok();
        JsonNode zoneamentos = oxy.get("/api/cadastro-imobiliario-zoneamento/por-cadastro-imobiliario/"
                + imovel.path("id").asLong()).ok();
        // The imóvel was just created and linked once, so the query by imóvel returns exactly one
        // zoneamento row.
        assertThat(values(zoneamentos, "idCadastroImobiliario")).containsExactly(imovel.path("id").asText());

        UUID relatorio = UUID.randomUUID();
        // The report's SQL takes the zoneamento parameter and selects sigla and descricao. The
        // final assertion expects those two columns printed as "sigla: ZR/1; descricao:
        // Residencial 1", and the inscricaoCadastral parameter printed under its caption.
        repositorio(Map.of("id", relatorio, "name", "Guia Amarela", "modulo", "OXY_TRIBUTOS", "params", List.of(
                        Map.of("id", UUID.randomUUID(), "name", "inscricaoCadastral", "caption", "Inscrição",
                                "inputType", "TEXT"),
                        Map.of("id", UUID.randomUUID(), "name", "zoneamento", "caption", "Zoneamento",
                                "inputType", "INTEGER")),
                "reportQuery", Map.of("sql", "select z.sigla, z.descricao from tribzoneamento z"
                        + " where z.idzoneamento = :zoneamento")));
        // the tenant's database outlives a run: its configuration of the report is made once, then pointed at this one
        JsonNode configurada = oxy.get("/api/config-relatorio?search=tipoRelatorio==GUIA_AMARELA_FOZ").ok()
                .path("content").path(0);
        Map<String, Object> configuracao = new HashMap<>(Map.of("tipoRelatorio", "GUIA_AMARELA_FOZ", "relatorio",
                relatorio));
        // No configuration exists yet, so one is created; otherwise the existing one is updated to
        // point at the report just stored.
        if (configurada.isMissingNode()) {
            oxy.post("/api/config-relatorio", configuracao).ok();
        } else {
            // The id is sent in the body as well as in the PUT path.
            configuracao.put("id", configurada.path("id").asLong());
            oxy.put("/api/config-relatorio/" + configurada.path("id").asLong(), configuracao).ok();
        }
        // the report executor's stand-in runs the report's SQL on the tenant's database
        String antes = System.setProperty("spring.datasource.url", DATABASE_A);
        List<String> guias = new ArrayList<>();
        // The folders present before printing are recorded; the check after the download requires
        // the same set, so printing must leave no tmpGuiaAmarela folder behind.
        List<Path> pastas = temporaryFolders("tmpGuiaAmarela");
        // The response body is a zip; each entry is read in full and parsed as a PDF, and its text
        // is kept prefixed by the entry name.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(oxy.bytes(HttpMethod.GET,
                "/api/guia-amarela/imprimir-todos?idCadastroImobiliario=" + imovel.path("id").asLong()
                        + "&inscricaoCadastral=" + imovel.path("inscricaoCadastral").asText(), null)))) {
            for (ZipEntry entrada = zip.getNextEntry(); entrada != null; entrada = zip.getNextEntry()) {
                try (PDDocument pdf = PDDocument.load(zip.readAllBytes())) {
                    guias.add(entrada.getName() + ": " + new PDFTextStripper().getText(pdf));
                }
            }
        } finally {
            // This runs in finally, so the earlier datasource URL comes back, or the property is
            // cleared if none was set, even when the download or a PDF parse fails.
            if (antes == null) {
                System.clearProperty("spring.datasource.url");
            } else {
                System.setProperty("spring.datasource.url", antes);
            }
        }
        assertThat(temporaryFolders("tmpGuiaAmarela")).isEqualTo(pastas);
        // There is one guia because the imóvel has one zoneamento; the expected entry name uses
        // the sigla ZR/1 with its slash turned into an underscore, followed by the zoneamento id.
        assertThat(guias).singleElement().asString().startsWith("Guia_ZR_1_" + residencial + ".pdf")
                .contains("Inscrição: " + imovel.path("inscricaoCadastral").asText(),
                        "sigla: ZR/1; descricao: Residencial 1");
    }

    /** Keeps a report definition in the report repository's stand-in. */
    private static void repositorio(Map<String, Object> relatorio) throws Exception {
        HttpResponse<String> resposta = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(STUBS.get("eureka-host") + "/repository-api/api/report"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(new ObjectMapper().writeValueAsString(relatorio))).build(),
                HttpResponse.BodyHandlers.ofString());
        // Any status below 300 passes; on failure, as(...) puts the response body into the
        // message.
        assertThat(resposta.statusCode()).as(resposta.body()).isLessThan(300);
    }
}
