package br.com.ralronex.tributos.arrecadacao;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * REST group 37 (pagamento negociado): the open debts of a register are listed with their values at a date, and a
 * negotiated value is spread over them in order: paid in full while it lasts, in part for the next, ignored after.
 */
class PagamentoNegociadoTest extends DebitosTest {

    @Test
    void negotiatedValueIsSpreadOverTheOpenDebtsInOrder() throws Exception {
        long divida = novaDivida("TXNEG", "Taxa negociada");
        acrescimos();
        long cadastro = avulso("Nina Negociante", "91717000304");
        debitoManual(cadastro, divida, "TXNEG", 40.00, 40.00, 40.00);

        JsonNode debitos = api.get("/api/pagamento-negociado/debitos?tipoCadastro=AVULSO&cadastroGeral=" + cadastro
                + "&dataReferencia=" + LocalDate.now()).ok().path("debitos");
        assertThat(debitos).hasSize(3);
        double primeiro = debitos.path(0).path("valorTotal").asDouble();

        JsonNode simulacao = api.post("/api/pagamento-negociado/simular", Map.of("valorNegociado", primeiro + 5,
                "debitos", debitos)).ok().path("debitos");
        assertThat(values(simulacao, "status")).containsExactly("TOTAL", "PARCIAL", "IGNORADO");
        assertThat(simulacao.path(1).path("valorAbatido").asDouble()).isEqualTo(5.0);
    }
}
