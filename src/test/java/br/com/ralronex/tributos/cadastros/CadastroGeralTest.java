/*
 * Three independent tests drive the notice routes (/api/aviso-cadastro) and the required-field
 * routes (/api/campos-obrigatorios) through the inherited api client. The first switches one
 * notice off and on, checking the list of active notices for its kind at each step; the second
 * posts two avulso registers and a notice whose filter matches only one name; the third makes two
 * required fields and flips one. Each test reads back through the API what it has just written, so
 * the order of calls inside a test matters.
 */
package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Jobs of group 1 (cadastro geral): the notices shown on a kind of register (created, switched off and on,
 * listed while active, shown on the registers that match their filter) and the required fields of a kind of
 * register (listed in tab order, switched).
 */
class CadastroGeralTest extends IntegrationTest {

    @Test
    void noticesOfAKindOfRegisterAreSwitchedOffAndOn() {
        // Kind 3 is the one the route below addresses as RURAL; an empty filter list is sent.
        JsonNode aviso = api.post("/api/aviso-cadastro", Map.of("tipoCadastro", 3, "aviso", "Imóvel rural em revisão",
                "status", true, "filtro", List.of())).ok();
        long id = aviso.path("id").asLong();
        assertThat(api.get("/api/aviso-cadastro/" + id).ok().path("aviso").asText()).isEqualTo("Imóvel rural em revisão");
        // containsExactly assumes no other active RURAL notice is present when this runs.
        assertThat(values(api.get("/api/aviso-cadastro/tipo-cadastro/RURAL").ok(), "id")).containsExactly(String.valueOf(id));

        // The status route takes no body and flips the stored status, answering with the notice;
        // once off, it leaves the active list.
        assertThat(api.put("/api/aviso-cadastro/status/" + id, null).ok().path("status").asBoolean()).isFalse();
        assertThat(api.get("/api/aviso-cadastro/tipo-cadastro/RURAL").ok()).isEmpty();

        // A full PUT with status true switches it back on while changing its text.
        api.put("/api/aviso-cadastro/" + id, Map.of("tipoCadastro", 3, "aviso", "Imóvel rural revisado",
                "status", true, "filtro", List.of())).ok();
        JsonNode ativos = api.get("/api/aviso-cadastro/tipo-cadastro/RURAL").ok();
        assertThat(values(ativos, "aviso")).containsExactly("Imóvel rural revisado");
        // The pattern's leading asterisk matches any start, so only texts ending in "revisado"
        // come back, paged under content.
        assertThat(values(api.get("/api/aviso-cadastro?search=aviso=='*revisado'").ok().path("content"), "id"))
                .containsExactly(String.valueOf(id));
    }

    @Test
    void noticeIsShownOnTheRegistersThatMatchItsFilter() {
        long carlos = cadastroAvulso("Carlos Avisado", "86288366757");
        long dora = cadastroAvulso("Dora Sem Aviso", "71428793860");
        // The condition's value is lowercase while the name is "Carlos Avisado", so the match is
        // expected to ignore case.
        Map<String, Object> nomeContemCarlos = Map.of("campo", Map.of("tabela", "p", "nome", "nome", "tipo", "TEXTO"),
                "operador", "CONTEM", "valor", "carlos");
        api.post("/api/aviso-cadastro", Map.of("tipoCadastro", 9, "aviso", "Contribuinte com pendência documental",
                "status", true, "filtro", List.of(nomeContemCarlos))).ok();

        JsonNode aviso = api.get("/api/aviso-cadastro/consulta/tipo/AVULSO/id/" + carlos).ok();
        assertThat(aviso.toString()).contains("Contribuinte com pendência documental");
        // A register the filter does not match answers 404 rather than an empty body.
        assertThat(api.get("/api/aviso-cadastro/consulta/tipo/AVULSO/id/" + dora).status()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void requiredFieldsOfAKindOfRegister() {
        // logradouro starts as not required, on tab LOCALIZACAO; its id is kept for the switch
        // below.
        long logradouro = api.post("/api/campos-obrigatorios", Map.of("tipoCadastro", 2, "aba", "LOCALIZACAO",
                "campo", "logradouro", "descricaoCampo", "Logradouro", "obrigatorio", false)).ok().path("id").asLong();
        api.post("/api/campos-obrigatorios", Map.of("tipoCadastro", 2, "aba", "DADOSEMPRESA",
                "campo", "nomeFantasia", "descricaoCampo", "Nome fantasia", "obrigatorio", true)).ok();

        JsonNode campos = api.get("/api/campos-obrigatorios/tipocadastro/2").ok();
        // nomeFantasia, made second, is listed first because the list follows the tabs,
        // DADOSEMPRESA before LOCALIZACAO.
        assertThat(values(campos, "campo")).containsExactly("nomeFantasia", "logradouro");

        api.patch("/api/campos-obrigatorios/" + logradouro + "/true/alterar", null).ok();
        JsonNode alterado = api.get("/api/campos-obrigatorios/tipocadastro/2").ok();
        // Index 1 is logradouro, given the order checked above.
        assertThat(alterado.path(1).path("obrigatorio").asBoolean()).isTrue();
    }
}
