package br.com.ralronex.tributos.integracoes;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 72 (the external business register): a company of the external register becomes a business register
 * (tipo de cadastro 2) with its CNPJ, its situation as the current one, its CEP in digits and its telephone; an
 * unknown situation or a company without address is refused.
 */
class MobiliarioIntegracaoTest extends IntegrationTest {

    @Test
    void externalCompanyBecomesABusinessRegister() {
        entidadePrincipal();
        long situacao = api.post("/api/situacoes-mobiliario", Map.of("descricao", "Ativa (integração 992141)")).ok()
                .path("id").asLong();

        Map<String, Object> empresa = empresa(situacao);
        JsonNode previa = api.post("/api/integracao/mobiliario/preview", empresa).ok();
        assertThat(previa.path("registroFederal").asText()).isEqualTo("11222333000181");
        assertThat(previa.path("cep").asLong()).isEqualTo(80010000L);
        assertThat(previa.path("telefone").asText()).isEqualTo("(41) 32345678");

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
        empresa.put("cnpj", "11222333000181");
        empresa.put("situacaoCadastral", situacao);
        empresa.put("ddd", "41");
        empresa.put("telefone", "32345678");
        empresa.put("dataConstituicao", "2020-05-04");
        empresa.put("endereco", Map.of("cep", "80010-000", "numero", "100"));
        empresa.put("atividades", List.of());
        empresa.put("socios", List.of());
        return empresa;
    }
}
