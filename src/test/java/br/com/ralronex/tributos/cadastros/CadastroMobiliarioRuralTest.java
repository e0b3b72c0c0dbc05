/*
 * Two tests that build every row an empresa or a rural property points to, then post, read, PUT
 * and search it. The empresa test sets the sequential numbering and activity-validation parameters
 * through Parametros.gerais, writes a bairro by SQL since no route makes one, and sends create and
 * update as the TRIBUTOS user. The rural test makes an avulso register so the owner person exists,
 * creates a distrito and setor, and takes the register number from Imoveis.numeroDeAvulso. Each
 * test ends by checking that a text search finds the register; the rural one also checks that an
 * unrelated text does not.
 */
package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.atendimento.Parametros;
import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Jobs of groups 7 and 10 made through the routes a user calls: an empresa (POST /api/cadastro-mobiliario, numbered by
 * its sequence) and a rural property (POST /api/cadastro-rural, numbered beside an avulso register of the same number),
 * read back, updated with what was read and found by search.
 */
class CadastroMobiliarioRuralTest extends IntegrationTest {

    /**
     * Used only to write the bairro row.
     */
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void empresaIsMadeReadUpdatedAndFound() throws Exception {
        entidadePrincipal();
        // Parametros.gerais writes a parameter only when missing, so a value another test wrote
        // first stays.
        Parametros.gerais(api, "CODIGOMOBILIARIOSEQUENCIAL", "S", "VALIDACAOATIVIDADEMOBILIARIO", "N");
        String cnpj = cnpj();
        long pessoa = api.post("/api/pessoa", Map.of("nome", "Tecidos Rota Ltda", "cnpjCpf", cnpj)).ok().path("id")
                .asLong();
        long cidade = api.post("/api/cidades", Map.of("descricao", "Curitiba", "unidadeFederacao", "PR",
                "codigoIbge", 4106902, "ativa", true)).ok().path("id").asLong();
        long logradouro = api.post("/api/logradouros", Map.of("cidade", Map.of("id", cidade),
                "descricao", "Rua do Comércio")).ok().path("id").asLong();
        // the neighbourhoods come from the people register (Único): no route makes them
        long bairro = jdbc.queryForObject("select coalesce(max(idkey), 0) + 1 from bairro", Long.class);
        // The id is one past the highest, also used as the bairro code; two tests computing it at
        // once could collide.
        jdbc.update("insert into bairro (idkey, bairro, descricao, cidade) values (?, ?, 'Centro', ?)", bairro, bairro,
                cidade);
        // The situação goes as a bare id, the pessoaMobiliario as the whole JSON read back.
        long situacao = api.post("/api/situacoes-mobiliario", Map.of("descricao", "Ativa")).ok().path("id").asLong();
        JsonNode juridica = api.post("/api/pessoa-mobiliario", Map.of("descricao", "Jurídica")).ok();

        Map<String, Object> empresa = new HashMap<>();
        empresa.put("pessoa", Map.of("id", pessoa, "nome", "Tecidos Rota Ltda", "cnpjCpf", cnpj));
        empresa.put("cidade", Map.of("id", cidade));
        empresa.put("logradouro", Map.of("id", logradouro));
        empresa.put("bairro", Map.of("id", bairro));
        empresa.put("numero", "55");
        empresa.put("pessoaMobiliario", juridica);
        empresa.put("situacaoMobiliario", situacao);
        empresa.put("atividadePrincipal", "Comércio varejista de tecidos");
        empresa.put("proprietarios", List.of(Map.of("pessoa", Map.of("id", pessoa), "principal", true)));
        // the user of the register is the AISE user of the signed-in one (claim usuario_aise)
        Api tributos = apiAs("TRIBUTOS");
        // The number comes from the sequence, so only its sign is checked.
        JsonNode criada = tributos.post("/api/cadastro-mobiliario", empresa).ok();
        assertThat(criada.path("cadastroGeral").asLong()).isPositive();

        // Read through the default client, updated through tributos so the change carries that
        // user.
        ObjectNode lida = (ObjectNode) api.get("/api/cadastro-mobiliario/find/" + criada.path("id").asLong()).ok();
        assertThat(lida.path("atividadePrincipal").asText()).isEqualTo("Comércio varejista de tecidos");
        lida.put("areaUtilizada", 85);
        JsonNode alterada = tributos.put("/api/cadastro-mobiliario/" + lida.path("id").asLong(), lida).ok();
        assertThat(alterada.path("areaUtilizada").decimalValue()).isEqualByComparingTo("85");
        // its history, filtered by a field name of a lone asterisk (any field)
        assertThat(api.get("/api/cadastro-mobiliario/" + lida.path("id").asLong() + "/historico?search=fieldName==*")
                .ok().path("content")).isNotEmpty();

        // Lowercase "tecidos" against "Tecidos Rota Ltda" expects a search that ignores case.
        JsonNode achadas = api.post("/api/cadastro-mobiliario/search", Map.of("search", "tecidos")).ok();
        assertThat(values(achadas.path("cadastros").path("content"), "idCadastro")).contains(lida.path("id").asText());
    }

    @Test
    void ruralPropertyIsMadeReadUpdatedAndFound() {
        entidadePrincipal();
        // The avulso register creates the person with this CPF, whose id is read on the next line.
        cadastroAvulso("Dono do Sítio", "28280000445");
        long pessoa = api.get("/api/pessoa?cnpjCpf=28280000445").ok().path("id").asLong();
        Imoveis.inscricao(api);
        api.post("/api/distritos", Map.of("distrito", "29", "descricao", "Distrito rural")).ok();
        // The setor points to its distrito by code "29", not by id.
        JsonNode setor = api.post("/api/setores", Map.of("distrito", Map.of("distrito", "29"), "setor", "029",
                "descricao", "Setor rural")).ok();

        Map<String, Object> rural = new HashMap<>();
        rural.put("nomePropriedade", "Sítio Boa Rota");
        // The distrito goes as the whole JSON read back.
        rural.put("distrito", api.get("/api/distritos/29").ok());
        rural.put("setor", setor);
        rural.put("lote", "12");
        rural.put("areaTotal", 24.2);
        // A single owner at 100 percent, with vínculo 1 read from the API.
        rural.put("proprietarios", List.of(Map.of("pessoa", Map.of("id", pessoa), "principal", true, "percentual", 100,
                "vinculo", api.get("/api/vinculos/1").ok())));
        // Numbered as an avulso of kind RURAL; the create must keep the number, as checked below.
        long numero = Imoveis.numeroDeAvulso(api, "RURAL");
        rural.put("cadastroGeral", numero);
        JsonNode criado = api.post("/api/cadastro-rural", rural).ok();
        assertThat(criado.path("cadastroGeral").asLong()).isEqualTo(numero);

        ObjectNode lido = (ObjectNode) api.get("/api/cadastro-rural/find/" + criado.path("id").asLong()).ok();
        // The setor comes back as a nested object holding code 029.
        assertThat(lido.path("setor").path("setor").asText()).isEqualTo("029");
        lido.put("areaTotal", 30.5);
        JsonNode alterado = api.put("/api/cadastro-rural/" + lido.path("id").asLong(), lido).ok();
        assertThat(alterado.path("areaTotal").decimalValue()).isEqualByComparingTo("30.5");

        JsonNode achados = api.post("/api/cadastro-rural/search", Map.of("search", "Boa Rota")).ok();
        assertThat(values(achados.path("cadastros").path("content"), "idCadastro")).contains(lido.path("id").asText());
        // A text that no field of this property holds must not bring it back.
        JsonNode outros = api.post("/api/cadastro-rural/search", Map.of("search", "Quixeramobim")).ok();
        assertThat(values(outros.path("cadastros").path("content"), "idCadastro")).doesNotContain(lido.path("id").asText());
    }
}
