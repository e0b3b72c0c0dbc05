package br.com.ralronex.tributos.calculo;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * Group 1 (GERACAO_DEBITO_CALCULO) and group 17 (debt constitution): the simulated IPTU of an imóvel becomes its
 * debt, in the parcels of the dívida's due-date group; the debts of a simple calculation are constituted at once,
 * and constituting them again is refused.
 */
class GeracaoDebitoCalculoTest extends CalculoTest {

    @Test
    void simulatedAssessmentBecomesTheConstitutedDebtOfTheImovel() {
        long calculo = iptuLancado("IPTUD", 1511, 915101, 300, 2);

        assertThat(api.get("/api/calculo/" + calculo + "/resumo").ok().path("situacao").asText())
                .isEqualTo("DEBITO_GERADO");
        assertThat(jdbc.queryForList("select sum(valor) from tribdebitoparcelareceita where tipocadastro = 1"
                + " and cadastrogeral = ? and guiarecolhimento = 1511 group by parcela order by parcela",
                Double.class, 915101L)).containsExactly(150.0, 150.0);

        assertThat(jdbc.queryForObject("select constituido from tribdebito where tipocadastro = 1 and cadastrogeral = ?"
                + " and guiarecolhimento = 1511", String.class, 915101L)).isEqualTo("S");
        assertThat(api.put("/api/calculo/" + calculo + "/constituir-debitos", null).body())
                .contains("O cálculo " + calculo + " já está com os débitos constituídos.");
    }
}
