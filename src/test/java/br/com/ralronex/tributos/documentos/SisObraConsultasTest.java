package br.com.ralronex.tributos.documentos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 52 (SisObra): with the entity's e-CNPJ stored, the connection to the Receita's SisObra (stand-in) is tested
 * over mutual TLS; a query of the Receita is refused for a document the SisObra list does not hold.
 */
class SisObraConsultasTest extends IntegrationTest {

    @Test
    void conexaoComOSisObraETestadaComOCertificadoDaEntidade() throws Exception {
        entidadePrincipal();
        System.setProperty("javax.net.ssl.trustStore", STUBS.get("javax.net.ssl.trustStore"));
        System.setProperty("javax.net.ssl.trustStorePassword", STUBS.get("javax.net.ssl.trustStorePassword"));
        SisObraTest.parametro(api, "URLSERVICOSISOBRA", STUBS.get("URLSERVICOSISOBRA"));
        SisObraTest.parametro(api, "MTLSSISOBRAATIVO", "S");
        api.upload("/api/sisobra/certificado", "arquivo", "municipio.pfx",
                SisObraTest.certificado("MUNICIPIO DE TESTE:" + ENTIDADE_CNPJ), Map.of("senha", SisObraTest.SENHA)).ok();

        JsonNode teste = api.post("/api/sisobra/testar-conexao", null).ok();
        assertThat(teste.path("sucesso").asBoolean()).as(teste.toString()).isTrue();
        assertThat(teste.path("mensagem").asText()).startsWith("Conexão com o SisObra estabelecida (HTTP ");

        Api.Response inexistente = api.post("/api/sisobra/alvara/" + Long.MAX_VALUE + "/consultar-receita", null);
        assertThat(inexistente.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(inexistente.body()).contains("Documento não encontrado.");
    }
}
