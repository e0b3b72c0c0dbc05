package br.com.ralronex.tributos.contabilidade;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.atendimento.Parametros;
import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 59 (integração contábil): the days closed in the tax office are integrated with the accounting (their
 * payments, returns and patrimonial provisions published for it) and end closed in the accounting; a day still open
 * is refused.
 */
class IntegracaoContabilTest extends IntegrationTest {

    @Test
    void closedDaysAreIntegratedAndEndClosedInTheAccounting() throws Exception {
        entidadePrincipal();
        Parametros.gerais(api, "CONTABILIZAREGIMEDATAPAGAMENTO", "N", "INTEGRACAOPATRIMONIALENTIDADE", "N");
        api.put("/api/movimentacao-diaria/abrir", List.of("2018-04-02", "2018-04-03")).ok();
        api.put("/api/movimentacao-diaria/fechar", List.of("2018-04-02")).ok();

        Api.Response aberto = api.post("/api/integracao-contabil/integrar-datas", List.of("2018-04-02", "2018-04-03"));
        assertThat(aberto.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(aberto.body()).contains("Só é permitida a integração com a contabilidade se data estiver com "
                + "situação Fechado na Tributação. Verifique a(s) data(s) 03/04/2018.");

        api.post("/api/integracao-contabil/integrar-datas", List.of("2018-04-02")).ok();
        String situacao = "";
        for (int tentativa = 0; tentativa < 40 && !"C".equals(situacao); tentativa++) {
            Thread.sleep(250);
            situacao = api.get("/api/movimentacao-diaria/situacao?dataMovimento=2018-04-02").ok()
                    .path("codigoSituacao").asText();
        }
        assertThat(situacao).isEqualTo("C");
        assertThat(api.get("/api/movimentacao-diaria/situacao?dataMovimento=2018-04-03").ok()
                .path("codigoSituacao").asText()).isEqualTo("A");
        // an integrated day is no longer closed in the tax office
        assertThat(api.post("/api/integracao-contabil/integrar-datas", List.of("2018-04-02")).status())
                .isEqualTo(HttpStatus.BAD_REQUEST);
    }
}
