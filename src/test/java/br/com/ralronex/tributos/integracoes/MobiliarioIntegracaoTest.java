package br.com.ralronex.tributos.integracoes;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 72 (the external business register): a company of the external register, which names its person and
 * address by their Único ids, becomes a business register (tipo de cadastro 2) of that person, with its CNPJ, its
 * situation as the current one, its CEP in digits and its telephone; an unknown situation or a company without
 * address is refused.
 */
class MobiliarioIntegracaoTest extends IntegrationTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void externalCompanyBecomesABusinessRegister() {
        entidadePrincipal();
        long situacao = api.post("/api/situacoes-mobiliario", Map.of("descricao", "Ativa (integração 992141)")).ok()
                .path("id").asLong();
        // the person, city and street as the Único registry knows them (its ids)
        long pessoa = api.post("/api/pessoa", Map.of("nome", "Empresa Integrada", "cnpjCpf", "99214100000188")).ok()
                .path("id").asLong();
        jdbc.update("update pessoa set idunico = 992141 where pessoa = ?", pessoa);
        long cidade = api.post("/api/cidades", Map.of("descricao", "Curitiba", "unidadeFederacao", "PR",
                "codigoIbge", 4106902, "ativa", true)).ok().path("id").asLong();
        jdbc.update("update cidade set idunico = 992141 where cidade = ?", cidade);
        long logradouro = api.post("/api/logradouros", Map.of("cidade", Map.of("id", cidade),
                "descricao", "Rua da Junta Comercial")).ok().path("id").asLong();
        jdbc.update("update logradouro set idunico = 992141 where idkey = ?", logradouro);

        Map<String, Object> empresa = empresa(situacao);
        JsonNode previa = api.post("/api/integracao/mobiliario/preview", empresa).ok();
        assertThat(previa.path("registroFederal").asText()).isEqualTo("99214100000188");
        assertThat(previa.path("cep").asLong()).isEqualTo(80010000L);
        assertThat(previa.path("telefone").asText()).isEqualTo("(41) 32345678");
        assertThat(previa.path("enderecoCorrespondencia").asText()).isEqualTo("Rua da Junta Comercial");

        JsonNode criado = api.post("/api/integracao/mobiliario", empresa).ok();
        assertThat(criado.path("cadastroGeral").asLong()).isPositive();

        Api.Response desconhecida = api.post("/api/integracao/mobiliario/preview", empresa(992199));
        assertThat(desconhecida.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(desconhecida.body()).contains("não encontrada");
        Map<String, Object> semEndereco = empresa(situacao);
        semEndereco.remove("endereco");
        assertThat(api.post("/api/integracao/mobiliario", semEndereco).status()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    private static Map<String, Object> empresa(long situacao) {
        Map<String, Object> empresa = new HashMap<>();
        empresa.put("cnpj", "99214100000188");
        empresa.put("idPessoa", 992141);
        empresa.put("situacaoCadastral", situacao);
        empresa.put("ddd", "41");
        empresa.put("telefone", "32345678");
        empresa.put("dataConstituicao", "2020-05-04");
        empresa.put("endereco", Map.of("cep", "80010-000", "numero", "100", "idCidade", 992141, "idLogradouro", 992141,
                "idBairro", 992141));
        empresa.put("atividades", List.of());
        empresa.put("socios", List.of());
        return empresa;
    }
}
