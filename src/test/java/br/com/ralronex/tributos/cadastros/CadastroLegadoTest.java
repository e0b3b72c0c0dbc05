/*
 * Tests on registers made by inherited helpers (imovel, empresa, novoImovel, debitoAberto, cnpj,
 * fiscal) that return the created JSON. The memória test opens a contencioso on an imóvel's open
 * debt so that a memória of the register is taken, then corrects the memória and checks that the
 * live imóvel keeps its area. The representative test posts one representative and expects the
 * same body a second time to be refused. The unification test proves that an imóvel with an open
 * debt blocks unification, then unifies two clean imóveis and divides the result.
 */
package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Jobs of groups 3, 7 and 16 on registers made by their routes, which the legacy key (tipocadastro, cadastrogeral) of
 * the register's rows joins: the memória of an imóvel taken with a contencioso, read and corrected; a legal
 * representative of an empresa; the unification of imóveis (refused while one has open debts) and the division of
 * one.
 */
class CadastroLegadoTest extends CadastroRotaTest {

    @Test
    void memoriaOfAnImovelIsTakenReadAndCorrected() throws Exception {
        JsonNode imovel = imovel("Marta Memória");
        long cadastro = imovel.path("cadastroGeral").asLong();
        // The contencioso needs the dívida of an open debt on this imóvel; taking it is what makes
        // the memória.
        long contencioso = contencioso(cadastro, debitoAberto(1, cadastro, 80).path("divida").asLong());
        // The memória is found by a description containing "Contencioso <id>/", so this relies on
        // that wording.
        long memoria = api.get("/api/memoria-cadastros/search?search=descricao=='*Contencioso " + contencioso + "/*'")
                .ok().path("content").path(0).path("id").asLong();

        // The route takes the memória id, register kind 1 and the register number.
        String porCadastro = "/api/memoria-cadastros/by-cadastro/" + memoria + "/1/" + cadastro;
        JsonNode lida = api.get(porCadastro).ok().path("imobiliario");
        // 360 is the lot area the imóvel was made with.
        assertThat(lida.path("areaLote").decimalValue()).isEqualByComparingTo("360");
        assertThat(lida.path("testadas")).hasSize(1);
        assertThat(lida.path("proprietarios").path(0).path("pessoa").path("nome").asText()).isEqualTo("Marta Memória");

        ((ObjectNode) lida).put("areaLote", 500);
        // Correcting the memória changes only the memória: the live imóvel keeps 360, as the last
        // check shows.
        api.put("/api/memoria-cadastros/imobiliario", lida).ok();
        assertThat(api.get(porCadastro).ok().path("imobiliario").path("areaLote").decimalValue())
                .isEqualByComparingTo("500");
        assertThat(api.get("/api/cadastro-imobiliario/" + imovel.path("id").asLong()).ok().path("areaLote")
                .decimalValue()).isEqualByComparingTo("360");
    }

    @Test
    void legalRepresentativeOfAnEmpresaIsRegisteredOnce() throws Exception {
        JsonNode empresa = empresa("Representada Rota Ltda");
        String rota = "/api/cadastro-mobiliario/" + empresa.path("id").asLong() + "/representantes-legais";
        String tipos = "/api/cadastro-mobiliario/representantes-legais/tipos";
        // Kind 31 is posted only when the GET finds none, so a database where another run made it
        // is reused as is.
        if (api.get(tipos + "/31").ok().isMissingNode()) {
            api.post(tipos, Map.of("id", 31, "descricao", "Procurador", "administrador", false)).ok();
        }
        long pessoa = api.post("/api/pessoa", Map.of("nome", "Rui Procurador", "cnpjCpf", cnpj())).ok().path("id")
                .asLong();
        // The same body is posted twice: the first succeeds, the second must be refused.
        Map<String, Object> representante = Map.of("data", LocalDate.now().toString(), "cadastroMobiliario", empresa,
                "pessoa", Map.of("id", pessoa), "tipoRepresentante", Map.of("id", 31));

        api.post(rota, representante).ok();

        JsonNode representantes = api.get(rota).ok();
        assertThat(representantes).hasSize(1);
        assertThat(representantes.path(0).path("pessoa").path("nome").asText()).isEqualTo("Rui Procurador");
        Api.Response repetido = api.post(rota, representante);
        assertThat(repetido.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(repetido.body()).contains("Representante já vinculado a este cadastro mobiliario.");
    }

    @Test
    void imoveisAreUnifiedWithoutOpenDebtsAndOneIsDivided() throws Exception {
        JsonNode origem = imovel("Ana Unifica");
        JsonNode unificado = imovel("Beto Unifica");
        JsonNode devedor = imovel("Caio Devedor");
        // Caio's imóvel gets an open debt of 50 and is still listed as a candidate; the refusal
        // comes at unification.
        debitoAberto(1, devedor.path("cadastroGeral").asLong(), 50);
        JsonNode candidatos = api.get("/api/cadastro-imobiliario/" + origem.path("id").asLong()
                + "/imoveis-para-unificacao").ok();
        assertThat(values(candidatos, "cadastroGeral")).contains(unificado.path("cadastroGeral").asText(),
                devedor.path("cadastroGeral").asText());

        // The refusal is a 400 naming the indebted register's number.
        Api.Response recusada = api.post("/api/divisao-unificacao-lote/unificar", unificacao(origem, devedor));
        assertThat(recusada.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(recusada.body()).contains("O cadastro " + devedor.path("cadastroGeral").asLong()
                + " possui débitos pendentes.");

        // The unified lot is expected as type U, kept under the origin's register number.
        JsonNode lote = api.post("/api/divisao-unificacao-lote/unificar", unificacao(origem, unificado)).ok();
        assertThat(lote.path("tipo").asText()).isEqualTo("U");
        assertThat(lote.path("cadastroImobiliario").path("cadastroGeral").asLong())
                .isEqualTo(origem.path("cadastroGeral").asLong());
        ObjectNode unificada = (ObjectNode) api.get("/api/cadastro-imobiliario/" + origem.path("id").asLong()).ok();
        // 720 = 360 + 360, the two lots' areas summed into the origin.
        assertThat(unificada.path("areaLote").decimalValue()).isEqualByComparingTo("720");
        // The absorbed imóvel is excluded logically, as exclusaoLogica true asked in the request.
        assertThat(api.get("/api/cadastro-imobiliario/" + unificado.path("id").asLong()).ok().path("exclusaoLogica")
                .asBoolean()).isTrue();

        // The origin drops to 520 while the new part takes 200, so 520 + 200 keeps the 720 total.
        unificada.put("areaLote", 520);
        // the new imóvel is named by the next number of the imóveis' sequence (GET /sequence)
        ObjectNode parte = novoImovel("Dora Desmembra").put("areaLote", 200)
                .put("cadastroGeral", api.get("/api/cadastro-imobiliario/sequence").ok().asLong());
        // The division route answers with the division's id alone.
        long divisao = api.post("/api/divisao-unificacao-lote/desmembrar", Map.of("cadastroOrigem", unificada,
                "novosCadastros", List.of(parte))).ok().asLong();
        JsonNode dividido = api.get("/api/divisao-unificacao-lote/dto/" + divisao).ok();
        assertThat(dividido.path("tipo").asText()).isEqualTo("D");
        assertThat(dividido.path("cadastrosImobiliarios")).hasSize(1);
        assertThat(dividido.path("cadastrosImobiliarios").path(0).path("areaLote").decimalValue())
                .isEqualByComparingTo("200");
    }

    /**
     * Body of a unification: the origin id, the logical-exclusion flag and the single selected
     * imóvel, kind 1.
     */
    private static Map<String, Object> unificacao(JsonNode origem, JsonNode unificado) {
        return Map.of("idCadastroOrigem", origem.path("id").asLong(), "exclusaoLogica", true,
                "cadastrosSelecionados", List.of(Map.of("id", unificado.path("id").asLong(), "tipoCadastro", 1,
                        "cadastroGeral", unificado.path("cadastroGeral").asLong())));
    }

    /** A contencioso (impugnação) of the imóvel's debt of this dívida, whose memória of the register it takes. */
    private long contencioso(long cadastro, long divida) throws Exception {
        // The debt is addressed by a composite id (entidade, exercício, kind 1, register, dívida,
        // subdívida 0); the parcel id copies it and adds parcela 1.
        long entidade = entidadePrincipal();
        long tipo = api.post("/api/tipo-contencioso", Map.of("descricao", "Impugnação", "ativo", true,
                "emiteDocumento", false, "geraProtocolo", false)).ok().path("id").asLong();
        Map<String, Object> debitoId = Map.of("entidade", entidade, "exercicio", EXERCICIO, "tipoCadastro", 1,
                "cadastroGeral", cadastro, "divida", divida, "subDivida", 0);
        // A copy, so adding parcela leaves debitoId without it.
        Map<String, Object> parcelaId = new HashMap<>(debitoId);
        parcelaId.put("parcela", 1);
        Map<String, Object> contencioso = new HashMap<>(Map.of("entidade", entidade, "exercicio", EXERCICIO,
                "data", LocalDate.now().toString(), "instancia", 1, "situacao", "A", "situacaoContencioso", "R",
                "observacao", "A área do lote está errada", "tipoContencioso", Map.of("id", tipo), "usuario", FISCAL));
        // Debt and its single parcel are marked selected; the parcel's situation is the one read
        // from /api/situacoes-parcela/1.
        contencioso.put("debitos", List.of(Map.of("id", debitoId, "situacao", "A", "selecionado", true,
                "parcelas", List.of(Map.of("id", parcelaId, "selecionado", true,
                        "situacaoDebito", api.get("/api/situacoes-parcela/1").ok())))));
        // Posted by the fiscal() client, the user named in the body.
        return fiscal().post("/api/contenciosos", contencioso).ok().path("id").asLong();
    }
}
