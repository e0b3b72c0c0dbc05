package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.atendimento.Parametros;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.springframework.http.HttpStatus;

/**
 * Imóveis as a user makes them through the routes (of any tenant, by the Api given): the inscription's configuration,
 * the general parameters of the imóvel, distrito 28, setor 028 and its quadra 001 (POST /api/quadras, found by its
 * codes), a logradouro testada on face A of it, an owner (principal vínculo) who also has an avulso register, and the
 * body of a POST /api/cadastro-imobiliario on that testada; and a number of an avulso register for a register of
 * another kind.
 */
public final class Imoveis {

    /** The CPF of the owner of the imóveis. */
    public static final String DONO = "28280000100";

    private static final ObjectMapper JSON = new ObjectMapper();

    private Imoveis() {
    }

    /** The inscription's configuration: distrito 2, setor 3, quadra 3, lote 4 and unidade 3 digits. */
    public static void inscricao(Api api) {
        api.put("/api/inscricao-cadastral/configuracao/salvar", Map.of("id", 1,
                "quadricula", item("Quadrícula", 2, false), "distrito", item("Distrito", 2, true),
                "setor", item("Setor", 3, true), "quadra", item("Quadra", 3, true), "lote", item("Lote", 4, true),
                "unidade", item("Unidade", 3, true), "caractereSeparador", ".")).ok();
    }

    /** The body of a new imóvel (tipo T or P) of lot 360 m² on the testada of quadra 28.028.001, made once. */
    public static ObjectNode imovel(Api api, String tipo, String lote) {
        territorio(api);
        JsonNode quadra = api.get("/api/quadras?distrito=28&setor=028&quadra=001").ok();
        long testada = api.get("/api/logradouros-testada?search=setorQuadra.id==" + quadra.path("id").asLong()).ok()
                .path("content").path(0).path("id").asLong();
        long logradouro = api.get("/api/logradouros-testada/" + testada).ok().path("logradouro").path("id").asLong();
        ObjectNode imovel = JSON.createObjectNode();
        imovel.put("tipoImovel", tipo).put("loteLocalizacao", lote).put("unidadeLocalizacao", "001")
                .put("areaLote", 360);
        imovel.set("distritoLocalizacao", api.get("/api/distritos/28").ok());
        imovel.set("setorLocalizacao", api.get("/api/setores?distrito=28&setor=028").ok());
        imovel.set("quadraLocalizacao", quadra);
        imovel.set("testadas", JSON.valueToTree(List.of(Map.of("principal", true, "utilizaParaCalculo", true,
                "tamanhoTestada", 12, "numero", "100", "logradouroTestada", Map.of("id", testada,
                        "logradouro", Map.of("id", logradouro), "idSetorQuadra", quadra.path("id").asLong())))));
        ObjectNode proprietario = JSON.createObjectNode().put("principal", true).put("percentual", 100);
        proprietario.set("pessoa", JSON.createObjectNode().put("id",
                api.get("/api/pessoa?cnpjCpf=" + DONO).ok().path("id").asLong()));
        proprietario.set("vinculo", api.get("/api/vinculos/1").ok());
        imovel.set("proprietarios", JSON.createArrayNode().add(proprietario));
        return imovel;
    }

    private static void territorio(Api api) {
        Parametros.gerais(api, "CASASDECIMAISIMOBILIARIO", "2", "VALIDAINSCRICAODUPLICADA", "N",
                "UTILIZATESTADAGENERICA", "N", "SOMAAREACONSTRUCAOCOBERTA", "N", "CODIGOIMOBILIARIOSEQUENCIAL", "N");
        Api.Response existente = api.get("/api/setores?distrito=28&setor=028");
        if (existente.status() == HttpStatus.OK && !existente.json().isMissingNode()) {
            return;
        }
        if (api.get("/api/vinculos/1").ok().isMissingNode()) {
            api.post("/api/vinculos", Map.of("id", 1, "descricao", "Principal", "tipoVinculo", 1, "ativo", true)).ok();
        }
        api.post("/api/pessoa", Map.of("nome", "Dono do Terreno", "cnpjCpf", DONO)).ok();
        api.post("/api/cadastros-avulso/by-pessoa/cnpjcpf/" + DONO, null).ok();
        inscricao(api);
        api.post("/api/distritos", Map.of("distrito", "28", "descricao", "Distrito 28")).ok();
        JsonNode setor = api.post("/api/setores", Map.of("distrito", Map.of("distrito", "28"), "setor", "028",
                "descricao", "Setor 28")).ok();
        long quadra = api.post("/api/quadras", Map.of("setor", setor, "quadra", "001")).ok().path("id").asLong();
        assertThat(api.get("/api/quadras?distrito=28&setor=028&quadra=001").ok().path("id").asLong()).isEqualTo(quadra);
        long cidade = api.post("/api/cidades", Map.of("descricao", "Curitiba", "unidadeFederacao", "PR",
                "codigoIbge", 4106902, "ativa", true)).ok().path("id").asLong();
        long logradouro = api.post("/api/logradouros", Map.of("cidade", Map.of("id", cidade),
                "descricao", "Rua das Quadras")).ok().path("id").asLong();
        api.post("/api/logradouros-testada", Map.of("logradouro", Map.of("id", logradouro),
                "setorQuadra", Map.of("id", quadra), "faceQuadra", "A")).ok();
    }

    /**
     * The number of a new avulso register (of a new person) that no register of this kind (IMOBILIARIO, RURAL...) has:
     * each kind numbers from its own sequence, so a register given this number stands beside an avulso of the same
     * number.
     */
    public static long numeroDeAvulso(Api api, String tipoCadastro) {
        if (api.get("/api/vinculos/1").ok().isMissingNode()) {
            api.post("/api/vinculos", Map.of("id", 1, "descricao", "Principal", "tipoVinculo", 1, "ativo", true)).ok();
        }
        while (true) {
            String cpf = cpf(ThreadLocalRandom.current().nextLong(100_000_000, 999_999_999));
            api.post("/api/pessoa", Map.of("nome", "Avulso " + cpf, "cnpjCpf", cpf)).ok();
            long numero = api.post("/api/cadastros-avulso/by-pessoa/cnpjcpf/" + cpf, null).ok().path("cadastroGeral")
                    .asLong();
            if (api.get("/api/cadastro-geral?tipoCadastro=" + tipoCadastro + "&cadastroGeral=" + numero).status()
                    == HttpStatus.NOT_FOUND) {
                return numero;
            }
        }
    }

    private static String cpf(long numero) {
        StringBuilder cpf = new StringBuilder(String.valueOf(numero));
        for (int digito = 0; digito < 2; digito++) {
            int soma = 0;
            for (int i = 0; i < cpf.length(); i++) {
                soma += (cpf.charAt(i) - '0') * (cpf.length() + 1 - i);
            }
            cpf.append(soma % 11 < 2 ? 0 : 11 - soma % 11);
        }
        return cpf.toString();
    }

    private static Map<String, Object> item(String descricao, int tamanho, boolean ativo) {
        return Map.of("descricao", descricao, "tamanho", tamanho, "ativo", ativo);
    }
}
