package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.atendimento.Parametros;
import br.com.ralronex.tributos.debitos.DebitosTest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.springframework.http.HttpStatus;

/**
 * Base of the tests on registers made through the routes a user calls: territorial imóveis on quadra 31.031.001
 * (POST /api/cadastro-imobiliario) and empresas (POST /api/cadastro-mobiliario), each of a new owner, and open debts
 * launched on them by hand.
 */
public abstract class CadastroRotaTest extends DebitosTest {

    protected static final ObjectMapper JSON = new ObjectMapper();

    private static final AtomicInteger LOTES = new AtomicInteger();

    private static final AtomicInteger TRIBUTOS = new AtomicInteger(3100);

    /** A new territorial imóvel of a new owner, as POST /api/cadastro-imobiliario answers it. */
    protected JsonNode imovel(String dono) {
        return api.post("/api/cadastro-imobiliario", novoImovel(dono)).expect(HttpStatus.CREATED);
    }

    /** The body of a new territorial imóvel (360 m², next lot of the quadra, one testada) of a new owner. */
    protected ObjectNode novoImovel(String dono) {
        territorio();
        JsonNode quadra = api.get("/api/quadras?distrito=31&setor=031&quadra=001").ok();
        JsonNode testada = api.get("/api/logradouros-testada?search=setorQuadra.id==" + quadra.path("id").asLong()).ok()
                .path("content").path(0);
        ObjectNode imovel = JSON.createObjectNode().put("tipoImovel", "T").put("unidadeLocalizacao", "001")
                .put("loteLocalizacao", String.format("%04d", LOTES.incrementAndGet())).put("areaLote", 360);
        imovel.set("distritoLocalizacao", api.get("/api/distritos/31").ok());
        imovel.set("setorLocalizacao", api.get("/api/setores?distrito=31&setor=031").ok());
        imovel.set("quadraLocalizacao", quadra);
        imovel.set("testadas", JSON.valueToTree(List.of(Map.of("principal", true, "utilizaParaCalculo", true,
                "tamanhoTestada", 12, "numero", "100", "logradouroTestada", Map.of("id", testada.path("id").asLong(),
                        "logradouro", Map.of("id", logradouro()), "idSetorQuadra", quadra.path("id").asLong())))));
        imovel.set("proprietarios", JSON.valueToTree(List.of(Map.of("principal", true, "percentual", 100,
                "pessoa", Map.of("id", pessoa(dono, cnpj()).path("id").asLong()), "vinculo", vinculoPrincipal()))));
        return imovel;
    }

    /**
     * A new empresa (its number given: CODIGOMOBILIARIOSEQUENCIAL N) of a new company, as the route answers it to
     * an AISE user.
     */
    protected JsonNode empresa(String nome) throws Exception {
        territorio();
        Parametros.gerais(api, "CODIGOMOBILIARIOSEQUENCIAL", "N", "VALIDACAOATIVIDADEMOBILIARIO", "N");
        JsonNode pessoa = pessoa(nome, cnpj());
        long cidade = api.get("/api/logradouros/" + logradouro()).ok().path("cidade").path("id").asLong();
        // the neighbourhoods come from the people register (Único): no route makes them
        Long bairro = jdbc.query("select idkey from bairro where cidade = ? and descricao = 'Rota Centro'",
                rs -> rs.next() ? rs.getLong(1) : null, cidade);
        if (bairro == null) {
            bairro = jdbc.queryForObject("select coalesce(max(idkey), 0) + 1 from bairro", Long.class);
            jdbc.update("insert into bairro (idkey, bairro, descricao, cidade) values (?, ?, 'Rota Centro', ?)", bairro,
                    bairro, cidade);
        }
        Map<String, Object> empresa = new HashMap<>();
        empresa.put("cadastroGeral", ThreadLocalRandom.current().nextLong(3_100_000, 3_200_000));
        empresa.put("pessoa", Map.of("id", pessoa.path("id").asLong(), "nome", nome, "cnpjCpf",
                pessoa.path("cnpjCpf").asText()));
        empresa.put("cidade", Map.of("id", cidade));
        empresa.put("logradouro", Map.of("id", logradouro()));
        empresa.put("bairro", Map.of("id", bairro));
        empresa.put("numero", "31");
        empresa.put("pessoaMobiliario", api.post("/api/pessoa-mobiliario", Map.of("descricao", "Jurídica")).ok());
        empresa.put("situacaoMobiliario", api.post("/api/situacoes-mobiliario", Map.of("descricao", "Ativa")).ok()
                .path("id").asLong());
        empresa.put("areaUtilizada", 85);
        empresa.put("proprietarios", List.of(Map.of("pessoa", Map.of("id", pessoa.path("id").asLong()),
                "principal", true)));
        return fiscal().post("/api/cadastro-mobiliario", empresa).ok();
    }

    /** Launches by hand an open debt of the register (type, number) on a new dívida: one parcel due next month. */
    protected JsonNode debitoAberto(int tipoCadastro, long cadastro, double valor) throws Exception {
        String tributo = "R" + TRIBUTOS.incrementAndGet();
        long divida = novaDivida(tributo, "Taxa do cadastro " + cadastro);
        Map<String, Object> debito = new HashMap<>(Map.of("exercicio", EXERCICIO, "tipoCadastro", tipoCadastro,
                "cadastroGeral", cadastro, "divida", divida, "dataLancamento", LocalDate.now().toString()));
        debito.put("tributos", List.of(Map.of("tributo", tributo, "valorTributo", valor, "valorRenuncia", 0,
                "valorBaseCalculo", valor)));
        debito.put("parcelas", List.of(Map.of("parcela", 1, "dataVencimento",
                LocalDate.now().plusMonths(1).toString(), "valor", valor, "valorBaseCalculo", valor)));
        return fiscal().post("/api/debitos/manual", debito).ok();
    }

    /** The text of the PDF at this address (the AISE server's printed files). */
    protected static String pdf(String url) throws IOException, InterruptedException {
        HttpResponse<byte[]> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertThat(response.statusCode()).as(url).isEqualTo(200);
        return pdf(response.body());
    }

    protected static String pdf(byte[] conteudo) throws IOException {
        try (PDDocument document = PDDocument.load(conteudo)) {
            return new PDFTextStripper().getText(document);
        }
    }

    private JsonNode pessoa(String nome, String cnpj) {
        return api.post("/api/pessoa", Map.of("nome", nome, "cnpjCpf", cnpj)).ok();
    }

    private JsonNode vinculoPrincipal() {
        if (api.get("/api/vinculos/1").ok().isMissingNode()) {
            api.post("/api/vinculos", Map.of("id", 1, "descricao", "Principal", "tipoVinculo", 1, "ativo", true)).ok();
        }
        return api.get("/api/vinculos/1").ok();
    }

    /** The street of the quadra's testada. */
    private long logradouro() {
        long quadra = api.get("/api/quadras?distrito=31&setor=031&quadra=001").ok().path("id").asLong();
        long testada = api.get("/api/logradouros-testada?search=setorQuadra.id==" + quadra).ok().path("content").path(0)
                .path("id").asLong();
        return api.get("/api/logradouros-testada/" + testada).ok().path("logradouro").path("id").asLong();
    }

    /**
     * The general parameters of the imóvel, the inscription's configuration and, once, distrito 31, setor 031, its
     * quadra 001 and a logradouro testada on face A of it.
     */
    private void territorio() {
        entidadePrincipal();
        Parametros.gerais(api, "CASASDECIMAISIMOBILIARIO", "2", "VALIDAINSCRICAODUPLICADA", "N",
                "UTILIZATESTADAGENERICA", "N", "SOMAAREACONSTRUCAOCOBERTA", "N", "CODIGOIMOBILIARIOSEQUENCIAL", "N");
        JsonNode existente = api.get("/api/setores?distrito=31&setor=031").json();
        if (existente != null && !existente.path("id").isMissingNode()) {
            return;
        }
        api.put("/api/inscricao-cadastral/configuracao/salvar", Map.of("id", 1,
                "quadricula", item("Quadrícula", 2, false), "distrito", item("Distrito", 2, true),
                "setor", item("Setor", 3, true), "quadra", item("Quadra", 3, true), "lote", item("Lote", 4, true),
                "unidade", item("Unidade", 3, true), "caractereSeparador", ".")).ok();
        api.post("/api/distritos", Map.of("distrito", "31", "descricao", "Distrito 31")).ok();
        JsonNode setor = api.post("/api/setores", Map.of("distrito", Map.of("distrito", "31"), "setor", "031",
                "descricao", "Setor 31")).ok();
        long quadra = api.post("/api/quadras", Map.of("setor", setor, "quadra", "001")).ok().path("id").asLong();
        long cidade = api.post("/api/cidades", Map.of("descricao", "Ponta Grossa", "unidadeFederacao", "PR",
                "codigoIbge", 4119905, "ativa", true)).ok().path("id").asLong();
        long logradouro = api.post("/api/logradouros", Map.of("cidade", Map.of("id", cidade),
                "descricao", "Rua dos Registros")).ok().path("id").asLong();
        api.post("/api/logradouros-testada", Map.of("logradouro", Map.of("id", logradouro),
                "setorQuadra", Map.of("id", quadra), "faceQuadra", "A")).ok();
    }

    private static Map<String, Object> item(String descricao, int tamanho, boolean ativo) {
        return Map.of("descricao", descricao, "tamanho", tamanho, "ativo", ativo);
    }
}
