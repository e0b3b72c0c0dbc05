package br.com.ralronex.tributos.servicos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Year;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Group 54 (requerimentos e taxas de serviço): a kind of request charges through a dívida and computes the due
 * date of its debt from a base date: so many days later, or the next fixed day of the month (in the base date's
 * month when that day is still ahead, else in the following month).
 */
class TipoRequerimentoTest extends IntegrationTest {

    private static final long EXERCICIO = Year.now().getValue();

    @Test
    void dueDateFollowsTheKindOfRequest() {
        long entidade = entidadePrincipal();
        Map<String, Object> novaDivida = new HashMap<>();
        novaDivida.put("entidade", entidade);
        novaDivida.put("exercicio", EXERCICIO);
        novaDivida.put("divida", 954);
        novaDivida.put("descricao", "Taxas de expediente");
        novaDivida.put("apelido", "TAXAS");
        novaDivida.put("tipoDivida", "I");
        novaDivida.put("tributos", List.of());
        long idDivida = api.post("/api/divida", novaDivida).ok().path("id").asLong();
        JsonNode divida = api.get("/api/divida/" + idDivida).ok();

        long diasAcrescidos = tipo(divida, "Segunda via de alvará", "DIAS_ACRESCIDOS", "prazoPagamento", 15);
        long diaFixo = tipo(divida, "Certidão de numeração predial", "DIA_FIXO", "diaFixoVencimento", 10);

        assertThat(vencimento(diasAcrescidos, "2020-01-20")).isEqualTo("2020-02-04");
        assertThat(vencimento(diaFixo, "2020-01-05")).isEqualTo("2020-01-10");
        assertThat(vencimento(diaFixo, "2020-01-20")).isEqualTo("2020-02-10");

        JsonNode lista = api.get("/api/tipos-requerimentos/search?search=descricao=='*numeração predial'").ok();
        assertThat(values(lista.path("content"), "id")).containsExactly(String.valueOf(diaFixo));
    }

    private long tipo(JsonNode divida, String descricao, String tipoVencimento, String campo, long valor) {
        Map<String, Object> tipo = new HashMap<>();
        tipo.put("descricao", descricao);
        tipo.put("divida", divida);
        tipo.put("tipoVencimento", tipoVencimento);
        tipo.put(campo, valor);
        return api.post("/api/tipos-requerimentos", tipo).ok().path("id").asLong();
    }

    private String vencimento(long tipo, String dataBase) {
        return api.get("/api/tipos-requerimentos/" + tipo + "/tipo-vencimento/data-vencimento?database=" + dataBase)
                .ok().asText();
    }
}
