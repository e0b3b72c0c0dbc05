/*
 * Seeds one imóvel straight into the legacy tables: a random distrito, a setor, a quadra, an owner
 * made through the API, and a cadastro geral with its imobiliário row. It then calls the roçada
 * lot summary endpoint twice. The first call looks up by location and expects the register and lot
 * area back; the second looks up by register and expects the same location back. Both answers are
 * checked against the seeded rows, so the lookup is tested in both directions on the same data.
 */
package br.com.ralronex.tributos.servicos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 53 (roçada de terrenos): the lot summary of a roçada's screen finds the imóvel at a location (distrito, setor,
 * quadra and lote) with its lot area, and the location and lot area of an imóvel.
 */
class RocadaResumoImobiliarioTest extends IntegrationTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void summaryFindsTheLotOfALocationAndTheLocationOfALot() {
        entidadePrincipal();
        // The distrito is "R" plus six random digits (100000 to 999999, e.g. "R123456"), so runs
        // against a database that keeps its rows do not collide.
        String distrito = "R" + ThreadLocalRandom.current().nextInt(100_000, 1_000_000);
        // the territory as the legacy database holds it (its routes need the inscrição's configuration)
        jdbc.update("insert into tribdistrito (distrito, descricao) values (?, 'Distrito da roçada')", distrito);
        // A new key is the table's largest idkey plus 100000, or 100000 on an empty table, which
        // places it past any existing row; the quadra gets its key the same way.
        long setor = jdbc.queryForObject("select coalesce(max(idkey), 0) + 100000 from tribsetor", Long.class);
        jdbc.update("insert into tribsetor (idkey, distrito, setor, descricao, ativo) values (?, ?, '003', 'Setor',"
                + " 'S')", setor, distrito);
        long quadra = jdbc.queryForObject("select coalesce(max(idkey), 0) + 100000 from tribsetorquadra", Long.class);
        jdbc.update("insert into tribsetorquadra (idkey, tribsetor_idkey, quadra, distrito, setor, aprovada)"
                + " values (?, ?, '017', ?, '003', 'N')", quadra, setor, distrito);
        // The owner gets a random valid CNPJ, so each run makes a new person whose id the cadastro
        // geral can point at.
        long pessoa = api.post("/api/pessoa", Map.of("nome", "Dono do Lote Sujo", "cnpjCpf", cnpj())).ok()
                .path("id").asLong();
        long id = jdbc.queryForObject("select coalesce(max(idkey), 0) + 1000 from tribcadastrogeral", Long.class);
        // Register numbers count within tipocadastro 1, so the next one is that type's largest
        // number plus 1, or 1 when there is none.
        long cadastro = jdbc.queryForObject("select coalesce(max(cadastrogeral), 0) + 1 from tribcadastrogeral"
                + " where tipocadastro = 1", Long.class);
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica,"
                + " englobado, datainclusao) values (?, 1, ?, ?, 'N', 'N', ?)", id, cadastro, pessoa, LocalDate.now());
        // The inscrição joins the four location parts with dots (e.g. "R123456.003.017.0042"),
        // matching the setor '003', quadra '017' and lote '0042' columns and the setor idkey
        // seeded above.
        jdbc.update("insert into tribcadastroimobiliario (tribcadastrogeral_idkey, tipocadastro, cadastrogeral, arealote,"
                + " areatotalconstruida, inscricaocadastral, tipoimovel, distrito_inscricaocadastral, tribsetor_idkey,"
                + " setor_inscricaocadastral, quadra_inscricaocadastral, lote_inscricaocadastral) values"
                + " (?, 1, ?, 512.5, 0, ?, 'T', ?, ?, '003', '017', '0042')", id, cadastro,
                distrito + ".003.017.0042", distrito, setor);

        // Lookup by location: the distrito by its code, the zona by the setor's idkey, the quadra
        // by its idkey, and the lote as text.
        JsonNode lote = api.post("/api/rocadas/resumo-imobiliario", Map.of("tipoAtualizacao", "ALTERACAO_LOTE",
                "distrito", Map.of("distrito", distrito), "zona", Map.of("id", setor), "quadra", Map.of("id", quadra),
                "lote", "0042")).ok();
        assertThat(lote.path("cadastro").path("tipoCadastro").asLong()).isEqualTo(1);
        assertThat(lote.path("cadastro").path("cadastroGeral").asLong()).isEqualTo(cadastro);
        // isEqualByComparingTo ignores scale, so a 512.50 read from a numeric column still matches
        // 512.5.
        assertThat(lote.path("areaLote").decimalValue()).isEqualByComparingTo("512.5");

        // Reverse lookup: the register key alone must give back every seeded location part, as
        // well as the lot area.
        JsonNode localizacao = api.post("/api/rocadas/resumo-imobiliario", Map.of("tipoAtualizacao",
                "ALTERACAO_CADASTRO", "cadastro", Map.of("tipoCadastro", 1, "cadastroGeral", cadastro))).ok();
        assertThat(localizacao.path("distrito").path("distrito").asText()).isEqualTo(distrito);
        assertThat(localizacao.path("zona").path("id").asLong()).isEqualTo(setor);
        assertThat(localizacao.path("quadra").path("id").asLong()).isEqualTo(quadra);
        assertThat(localizacao.path("quadra").path("quadra").asText()).isEqualTo("017");
        assertThat(localizacao.path("lote").asText()).isEqualTo("0042");
        assertThat(localizacao.path("areaLote").decimalValue()).isEqualByComparingTo("512.5");
    }
}
