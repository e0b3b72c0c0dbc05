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
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.springframework.http.HttpStatus;

/**
 * Base of the tests on registers made through the routes a user calls: territorial imóveis (POST
 * /api/cadastro-imobiliario, on the testada of {@link Imoveis}) and empresas (POST /api/cadastro-mobiliario), each of
 * a new owner, and open debts launched on them by hand.
 */
public abstract class CadastroRotaTest extends DebitosTest {

    protected static final ObjectMapper JSON = new ObjectMapper();

    private static final AtomicInteger LOTES = new AtomicInteger();

    private static final AtomicInteger TRIBUTOS = new AtomicInteger(3100);

    /** A new territorial imóvel of a new owner, as POST /api/cadastro-imobiliario answers it. */
    protected JsonNode imovel(String dono) {
        return api.post("/api/cadastro-imobiliario", novoImovel(dono)).expect(HttpStatus.CREATED);
    }

    /**
     * The body of a new territorial imóvel (Imoveis: 360 m², one testada) of a new owner, numbered as its lot (from
     * 3101 on, apart from the numbers the registers' sequences give).
     */
    protected ObjectNode novoImovel(String dono) {
        entidadePrincipal();
        int numero = 3100 + LOTES.incrementAndGet();
        ObjectNode imovel = Imoveis.imovel(api, "T", String.valueOf(numero)).put("cadastroGeral", numero);
        ((ObjectNode) imovel.path("proprietarios").path(0)).set("pessoa",
                JSON.createObjectNode().put("id", pessoa(dono, cnpj()).path("id").asLong()));
        return imovel;
    }

    /**
     * A new empresa (numbered by its sequence: CODIGOMOBILIARIOSEQUENCIAL S) of a new company, as the route answers it
     * to an AISE user.
     */
    protected JsonNode empresa(String nome) throws Exception {
        entidadePrincipal();
        Parametros.gerais(api, "CODIGOMOBILIARIOSEQUENCIAL", "S", "VALIDACAOATIVIDADEMOBILIARIO", "N");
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

    /** The street of the imóveis' testada. */
    private long logradouro() {
        return Imoveis.imovel(api, "T", "0000").path("testadas").path(0).path("logradouroTestada").path("logradouro")
                .path("id").asLong();
    }
}
