package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Job of group 2 (campos dinâmicos): a group of dynamic fields of a register is saved with its fields, whose
 * identifiers are unique in the register, and they are offered to the validations of that register.
 */
class CamposDinamicosTest extends IntegrationTest {

    @Test
    void groupOfDynamicFieldsIsSavedAndOfferedToValidations() {
        Map<String, Object> area = Map.of("ordem", 1, "identificador", "AREA_CONSTRUIDA_AVULSA",
                "descricao", "Área construída", "codigo", 1, "tipo", "DECIMAL");
        long grupo = api.post("/api/grupo-campo", Map.of("descricao", "Dados do avulso", "funcionalidade", "AVULSO",
                "campos", List.of(area))).ok().path("id").asLong();
        assertThat(api.get("/api/grupo-campo/" + grupo).ok().path("campos").path(0).path("identificador").asText())
                .isEqualTo("AREA_CONSTRUIDA_AVULSA");

        JsonNode campos = api.get("/api/grupo-campo/campos-validacao?funcionalidade=AVULSO").ok();
        assertThat(values(campos, "nome")).containsExactly("AREA_CONSTRUIDA_AVULSA");
        assertThat(campos.path(0).path("descricaoGrupo").asText()).isEqualTo("Dados do avulso");

        Api.Response duplicado = api.post("/api/grupo-campo", Map.of("descricao", "Outro grupo",
                "funcionalidade", "AVULSO", "campos", List.of(area)));
        assertThat(duplicado.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(duplicado.body()).contains("Existem identificadores duplicados na funcionalidade Avulso: AREA_CONSTRUIDA_AVULSA.");
    }
}
