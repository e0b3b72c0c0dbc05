package br.com.ralronex.tributos.calculo;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Group 1 (CALCULO_GERACAO_CARNE) and group 18: the debt of a calculated imóvel is put in a print lot, and the carnê
 * of the lot's item is made, with one boleto per parcel and one of the cota única.
 */
class CalculoGeracaoCarneTest extends CalculoTest {

    @Test
    void carneOfThePrintLotIsMade() {
        long entidade = entidadePrincipal();
        long[] parcelado = formaPagamento(entidade, "P", "Parcelado IPTU");
        long[] cotaUnica = formaPagamento(entidade, "U", "Cota única IPTU");
        long calculo = iptuLancado("IPTUC", 1551, 915501, 200, 2, List.of(parcelado, cotaUnica));

        JsonNode formas = api.get("/api/calculo/" + calculo + "/formas-pagamento-disponiveis").ok();
        assertThat(formas).hasSize(2);
        api.post("/api/calculo/" + calculo + "/formas-pagamento", formas).expect(org.springframework.http.HttpStatus.NO_CONTENT);
        api.post("/api/lotes-geracao", Map.of("idCalculo", calculo, "descricao", "Lote IPTU", "quantidadePorLote", 10))
                .ok();
        assertThat(api.post("/api/calculo/" + calculo + "/finalizar-geracao-lote", null).ok().path("situacao").asText())
                .isEqualTo("LOTE_GERADO");

        api.post("/api/calculo/" + calculo + "/gerarCarnes", null).ok();

        completed(JobType.CALCULO_GERACAO_CARNE);
        assertThat(api.get("/api/calculo/" + calculo + "/resumo").ok().path("situacao").asText())
                .isEqualTo("CARNE_GERADO");
        assertThat(jdbc.queryForObject("select count(*) from calculocadastro where idcalculo = ? and numerocarne is not null",
                Long.class, calculo)).isEqualTo(1);
    }
}
