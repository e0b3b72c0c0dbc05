package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The lookup tables of the cadastros (groups 1, 3, 5, 7, 8, 9, 12, 13 and the auxiliary tables of 15 and 16),
 * kept through the generic routes: a row made by POST gets its id from its sequence, is read back by id and found by an RSQL
 * search on its description.
 */
class TabelasAuxiliaresTest extends IntegrationTest {

    @ParameterizedTest
    @ValueSource(strings = {
            // 1, 3: cadastro geral, imobiliário
            "/api/tipo-cadastro-geral-imagem", "/api/tipos-caucao",
            // 5: tabelas do imobiliário
            "/classificacoesedificacao", "/classificacoesuso", "/api/tipos-areaverde", "/api/tipos-segmento",
            "/api/situacoes-segmento", "/api/situacoesimobiliario", "/api/tipossituacaoimobiliario", "/api/utilizacoes",
            // 7: mobiliário
            "/api/veiculo-categorias", "/api/horarios-especiais", "/api/situacoes-mobiliario",
            "/api/classificacoes-mobiliario", "/api/categorias-mobiliario", "/api/natureza-juridica",
            "/tipos-situacaomobiliario",
            // 8: atividades e serviços
            "/api/atividades", "/api/lista-servicos", "/api/ramos-atividade", "/api/configuracoes-atividade",
            // 9: publicidade
            "/api/modalidade-publicidade", "/api/situacao-publicidade",
            // 12, 13: vínculos, território
            "/api/vinculos", "/api/cidades", "/api/zoneamentos", "/api/eixos",
            // 15 and 16
            "/api/tipos-tributo", "/api/tiposdeducao", "/api/motivosexclusaologica", "/api/isencoes"})
    void rowIsCreatedReadAndFound(String route) {
        String descricao = "Teste " + UUID.randomUUID().toString().substring(0, 8);

        JsonNode created = api.post(route, Map.of("descricao", descricao)).ok();
        long id = created.path("id").asLong();
        assertThat(id).isPositive();

        assertThat(api.get(route + "/" + id).ok().path("descricao").asText()).isEqualTo(descricao);
        JsonNode found = api.get(route + "?search=descricao=='" + descricao + "'").ok();
        assertThat(values(found.path("content"), "id")).containsExactly(String.valueOf(id));
    }
}
