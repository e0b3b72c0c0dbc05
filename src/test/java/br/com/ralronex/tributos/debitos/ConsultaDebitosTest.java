package br.com.ralronex.tributos.debitos;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Jobs of group 21 (consulta de débitos): the debts of a register grouped, a debt's parcels and their detail.
 */
class ConsultaDebitosTest extends DebitosTest {

    @Test
    void debtLaunchedByHandIsReadWithItsParcels() throws Exception {
        long cadastro = cadastroAvulso("Elisa Devedora", "52998224725");
        long divida = novaDivida("TXEXP", "Taxa de expediente");
        long id = debitoManual(cadastro, divida, "TXEXP", 60.00, 40.00).path("idDebito").asLong();

        System.out.println("OUT CONSULTA " + api.get("/api/debitos/" + id + "/consulta").body());
        System.out.println("OUT PARCELA " + api.get("/api/debitos/" + id + "/parcelas/2").body());
        System.out.println("OUT TRIB " + api.get("/api/debitos/" + id + "/tributos/2").body());
        System.out.println("OUT ABERTOS " + api.get("/api/debitos/abertos/9/" + cadastro).body());
        System.out.println("OUT SEARCH " + api.get("/api/debitos/search?search=cadastroGeralId==" + cadastro).body());
    }
}
