/*
 * Checks that an auto de infração produces its debt exactly once. A fiscal type and a fiscal are
 * made first, then an auto type bound to the dívida and tributo that dividaETributo returns, then
 * an auto for a new taxpayer posted as FISCAL. gerar-debito is called twice: the first call must
 * create one parcel, with the auto's due date and a value of 300, in the debt's subdívida. The
 * second call is expected to fail with a message that a debt already exists.
 */
package br.com.ralronex.tributos.dividaativa;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 45 (auto de infração): an auto of a type bound to a dívida and its tributo, drawn up by a fiscal, makes its
 * debt (POST /api/auto-infracao/{id}/gerar-debito): one parcel of the auto's value, due on its due date, in a new
 * subdívida of the taxpayer; a second debt of the same auto is refused.
 */
class AutoInfracaoTest extends DividaAtivaTest {

    @Test
    void autoGeraSeuDebitoUmaUnicaVez() throws Exception {
        // The setup that the dívida ativa tests rest on is made before the dívida is created.
        configuraInscricao();
        long divida = novaDivida("Multa de posturas");
        long gabriel = novoContribuinte("Gabriel Autuado");
        long tipoFiscal = api.post("/api/tipos-fiscal", Map.of("descricao", "Fiscal de posturas")).ok().path("id").asLong();
        long fiscal = api.post("/api/fiscais", Map.of("tipo", Map.of("id", tipoFiscal), "fiscal", 1,
                "nome", "Helena Fiscal")).ok().path("id").asLong();
        // Element 0 is the dívida and element 1 is its tributo, both in the shape that the auto
        // type's fields take.
        JsonNode[] dividaETributo = dividaETributo(divida);
        Map<String, Object> tipo = new HashMap<>(Map.of("descricao", "Obra sem alvará", "divida", dividaETributo[0],
                "tributo", dividaETributo[1], "diasVencimento", 30, "origemExercicioDebito", 1));
        long idTipo = api.post("/api/tipos-auto-infracao", tipo).ok().path("id").asLong();
        // This is the same 30 days as the type's diasVencimento, and the auto states it as its due
        // date.
        LocalDate vencimento = LocalDate.now().plusDays(30);
        Map<String, Object> auto = new HashMap<>(Map.of("exercicio", EXERCICIO, "autoInfracaoFiscal", 1,
                "tipo", Map.of("id", idTipo), "cadastroGeral", Map.of("tipoCadastro", 9, "cadastroGeral", gabriel),
                "tipoFiscal", Map.of("id", tipoFiscal), "fiscal", Map.of("id", fiscal), "valorAuto", 300,
                "valorTotal", 300, "dataVencimento", vencimento.toString()));
        Api fiscalApi = fiscal();
        // The auto is created by the same user who will generate its debt, and creation must
        // answer 201.
        long id = fiscalApi.post("/api/auto-infracao", auto).expect(HttpStatus.CREATED).path("id").asLong();

        // The route takes no body, and the created debt is read from the debito field of the
        // answer.
        JsonNode debito = fiscalApi.post("/api/auto-infracao/" + id + "/gerar-debito", null).ok().path("debito");

        assertThat(debito.path("cadastroGeral").asLong()).isEqualTo(gabriel);
        assertThat(debito.path("divida").asLong()).isEqualTo(divida);
        // queryForMap throws unless exactly one row comes back, so grouping by due date also
        // checks that the subdívida has a single due date; the revenue values of its parcels are
        // summed into that row.
        Map<String, Object> parcela = jdbc.queryForMap("select p.datavencimento, sum(r.valor) as valor from "
                + "tribdebitoparcela p join tribdebitoparcelareceita r on r.entidade = p.entidade and r.exercicio = "
                + "p.exercicio and r.tipocadastro = p.tipocadastro and r.cadastrogeral = p.cadastrogeral and "
                + "r.guiarecolhimento = p.guiarecolhimento and r.subdivida = p.subdivida and r.parcela = p.parcela "
                + "where p.tipocadastro = 9 and p.cadastrogeral = ? and p.subdivida = ? group by p.datavencimento",
                gabriel, debito.path("subDivida").asLong());
        assertThat(parcela.get("datavencimento").toString()).isEqualTo(vencimento.toString());
        // The comparison ignores the scale of the database's decimal, so 300.00 equals 300.
        assertThat((BigDecimal) parcela.get("valor")).isEqualByComparingTo("300");
        // A second generation for the same auto is refused, and the body names the existing debt.
        assertThat(fiscalApi.post("/api/auto-infracao/" + id + "/gerar-debito", null).body())
                .contains("já existe um débito para este");
    }
}
