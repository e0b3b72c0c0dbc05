package br.com.ralronex.tributos.atendimento;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Groups 57 (rastreamento cadastral do balcão) and 62 (relatórios Jasper): the registers of a taxpayer are traced
 * from one of them, and the tracing is printed as a PDF from the report layout shipped with the program.
 */
class RastreamentoTest extends IntegrationTest {

    private static final String CPF = "60070080020";

    @Test
    void registersAreTracedFromOneOfThemAndPrinted() {
        entidadePrincipal();
        Parametros.rastreamento(api);
        long id = cadastroAvulso("Lúcia Rastreada Dias", CPF);
        JsonNode rastreados = api.get("/api/rastreamento/cadastro/" + id).ok();
        assertThat(values(rastreados, "idCadastro")).contains(String.valueOf(id));
        JsonNode avulso = null;
        for (JsonNode cadastro : rastreados) {
            if (cadastro.path("idCadastro").asLong() == id) {
                avulso = cadastro;
            }
        }
        assertThat(avulso.path("tipoCadastro").asLong()).isEqualTo(9);
        assertThat(avulso.path("cpfCnpj").asText()).isEqualTo(CPF);

        String pdf = api.post("/api/rastreamento/imprimir-rastreamento-simples", rastreados).body();
        assertThat(pdf).startsWith("%PDF");
    }
}
