/*
 * Sends files through a multipart upload built by importar. Each file holds valid JSON with an
 * empty declaration list, so every refusal here depends only on the file name. The code lists are
 * checked first, and after the two refusals the list of imports is still empty.
 */
package br.com.ralronex.tributos.integracoes;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Group 69 (integração cartórios): the registry office's declarations file is refused, before it is read or stored,
 * when its name does not follow CNS{cartório}_IBGE{município}_Periodo{período}_Importado{data} or names an office
 * that is not registered; the code lists of the declarations are offered.
 */
class IntegracaoCartorioTest extends IntegrationTest {

    /**
     * Posts the multipart upload with its own bearer token.
     */
    @Autowired
    private TestRestTemplate rest;

    @Value("${keycloak.realm:OxyRalronex}")
    private String realm;

    @Test
    void declarationFilesAreCheckedByNameAndOffice() {
        assertThat(api.get("/api/integracao-cartorio-declaracao/tipos-servico").ok()).isNotEmpty();
        assertThat(api.get("/api/integracao-cartorio-declaracao/tipos-operacao-imobiliaria").ok()).isNotEmpty();

        ResponseEntity<String> semPadrao = importar("declaracoes-janeiro.json");
        assertThat(semPadrao.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semPadrao.getBody()).contains("O nome do arquivo não segue o padrão esperado");

        // This name follows the pattern, so the check reaches the office: CNS 987654 is read from
        // the name, and no office with it is registered.
        ResponseEntity<String> semCartorio = importar("CNS987654_IBGE4119905_Periodo202601_Importado15012026.json");
        assertThat(semCartorio.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semCartorio.getBody()).contains("Não há nenhum cartório cadastrado com o CNS 987654.");

        // Neither refused file left an import behind.
        assertThat(api.get("/api/integracao-cartorio-importacao").ok().path("content")).isEmpty();
    }

    private ResponseEntity<String> importar(String nome) {
        // A plain ByteArrayResource has no file name, and Spring's form converter sends a part as
        // a file only when getFilename returns one, so it is overridden to return the name under
        // test.
        ByteArrayResource arquivo = new ByteArrayResource("{\"declaracoes\": []}".getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return nome;
            }
        };
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("file", arquivo);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        // Token for user "teste", signed for the realm read above.
        headers.setBearerAuth(KEYCLOAK.token(realm).username("teste").sign());
        return rest.postForEntity("/api/integracao-cartorio-importacao/importar", new HttpEntity<>(form, headers),
                String.class);
    }
}
