package br.com.ralronex.tributos.relatorios;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.atendimento.Parametros;
import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * Group 62 (relatórios Jasper): a municipality's own layout of a report, uploaded as a .jrxml of its type, takes
 * the place of the layout shipped with the program when the report is printed, until it is deleted; it is listed and
 * downloaded as uploaded; a file that is not a .jrxml is refused.
 */
class ArquivoJasperTest extends IntegrationTest {

    private static final String TIPO = "rastreamento-debitos-detalhado";

    @Test
    void uploadedLayoutReplacesTheShippedOneUntilDeleted() throws Exception {
        entidadePrincipal();
        Parametros.rastreamento(api);
        long cadastro = cadastroAvulso("Iara Leiaute Souza", "80090010380");
        String leiaute = new String(new ClassPathResource("reports/" + TIPO + ".jrxml").getInputStream().readAllBytes(),
                StandardCharsets.UTF_8).replace("Rastreamento de Cadastros", "Rastreamento do Município");

        Api.Response texto = api.postFile("/api/arquivos-jasper?nomeInternoArquivo=" + TIPO, "arquivo", TIPO + ".txt",
                leiaute.getBytes(StandardCharsets.UTF_8));
        // refused by the file check of the route (ValidFile: .jrxml only)
        assertThat(texto.status().isError()).isTrue();
        assertThat(texto.body()).contains("Valida");
        JsonNode salvo = api.postFile("/api/arquivos-jasper?nomeInternoArquivo=" + TIPO, "arquivo", TIPO + ".jrxml",
                leiaute.getBytes(StandardCharsets.UTF_8)).expect(HttpStatus.CREATED);
        assertThat(new String(api.bytes(HttpMethod.GET, "/api/arquivos-jasper/download/" + salvo.path("id").asLong(), null),
                StandardCharsets.UTF_8)).isEqualTo(leiaute);

        assertThat(values(api.get("/api/arquivos-jasper").ok().path("content"), "id"))
                .contains(salvo.path("id").asText());
        JsonNode rastreados = api.get("/api/rastreamento/cadastro/" + cadastro).ok();
        assertThat(impresso(rastreados)).contains("Rastreamento do Município", "Iara Leiaute Souza")
                .doesNotContain("Rastreamento de Cadastros");

        // deleted, the shipped layout is printed again
        api.delete("/api/arquivos-jasper/" + salvo.path("id").asLong()).expect(HttpStatus.NO_CONTENT);
        assertThat(impresso(rastreados)).contains("Rastreamento de Cadastros", "Iara Leiaute Souza");
    }

    private String impresso(JsonNode rastreados) throws Exception {
        byte[] pdf = api.bytes(HttpMethod.POST, "/api/rastreamento/imprimir-rastreamento-detalhado", rastreados);
        try (PDDocument document = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }
}
